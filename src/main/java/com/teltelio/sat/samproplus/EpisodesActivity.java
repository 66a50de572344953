/*
 * Fetches the episodes of one season of a series through the Retrofit SamInterface and shows them
 * in a five-column grid. The series and season ids come from the intent extras, and the stored
 * TOKEN is sent as the bearer. onCreate only queues the request; the work happens in the callback
 * when the answer arrives. Connectivity is checked at that point, and if the device is offline, a
 * dialog with a single cancel button takes the place of the grid. Its cancel and dismiss listeners
 * receive this activity. A failed request changes nothing on screen.
 */
package com.teltelio.sat.samproplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.EpisodeAdapter;
import app.common.util.CommonUtils;
import app.listeners.EpisodesCloseClickListener;
import app.listeners.EpisodesDismissListener;
import app.model.Episode;
import com.device.net.utils.NetworkUtils;

import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EpisodesActivity extends Activity {
    public RecyclerView episodesGrid;
    public SharedPreferences prefs;
    public Dialog dialog;
    public EpisodeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SamInterface apiService;
        setContentView(R.layout.activity_episodes);
        // The intent must carry extras; a missing serieId or seasonId is passed on as null.
        Bundle extras = getIntent().getExtras();
        String serie_id = extras.getString("serieId");
        String season_id = extras.getString("seasonId");
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // This is null if no token was ever stored, and it is sent as is.
        String bearer = prefs.getString("TOKEN", null);
        episodesGrid = (RecyclerView) findViewById(R.id.episodes_grid);
        apiService = SamClient.getRetrofit().create(SamInterface.class);
        apiService.doGetSerieEpisodes(bearer, serie_id, season_id, null).enqueue(new Callback<List<Episode>>() {
            @Override
            public void onResponse(Call<List<Episode>> call, Response<List<Episode>> response) {
                // Connectivity is tested when the response arrives, not before the request is
                // sent.
                if (NetworkUtils.isConnected(getApplicationContext()) != false) {
                    // Retrofit gives a null body for a non-2xx response, and that value goes
                    // straight to EpisodeAdapter.
                    final List<Episode> episodeList = response.body();
                    episodesGrid.setLayoutManager(new GridLayoutManager(EpisodesActivity.this, 5));
                    adapter = new EpisodeAdapter(episodeList, EpisodesActivity.this);
                    episodesGrid.setAdapter(adapter);
                    // Focus moves to the grid so that key navigation starts on the episodes.
                    episodesGrid.requestFocus();
                }else{
                    final String no_connection = getString(R.string.no_connection);
                    dialog = new Dialog(EpisodesActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    CommonUtils.setWindowBackgroundColor(Color.TRANSPARENT,dialog.getWindow());
                    dialog.setContentView(R.layout.custom_dialog);
                    Button btn_validate = (Button) dialog.findViewById(R.id.btn_validate);
                    Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
                    TextView alert_msg = (TextView) dialog.findViewById(R.id.alert_msg);
                    alert_msg.setText(no_connection);
                    // Only the cancel button stays; the validate button is removed from the
                    // layout.
                    btn_validate.setVisibility(View.GONE);
                    btn_cancel.setOnClickListener(new EpisodesCloseClickListener(EpisodesActivity.this));
                    dialog.show();
                    // The listener is set after show(), and it still fires when this dialog is
                    // dismissed later.
                    dialog.setOnDismissListener(new EpisodesDismissListener(EpisodesActivity.this));
                }
            }
            @Override
            public void onFailure(Call<List<Episode>> call, Throwable t) {
                // Request failures are ignored.
            }
        });
    }

}
