/*
 * Shows a kids series' episodes in a five-column grid loaded from the server, and loops background
 * audio while the screen is visible. onCreate reads the series id and the stored token, then
 * queues an asynchronous episodes request. The response either fills the grid or, when the device
 * reports no connection, opens a dialog. onResume builds the media player from the intent's
 * trailer URL or a bundled theme, and onStop and onDestroy release it.
 */
package com.teltelio.sat.samproplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

import app.common.util.CommonUtils;
import com.device.net.utils.NetworkUtils;
import lib.feature.app.screens.EpisodesCancelClickListener;
import lib.feature.app.screens.EpisodesDismissListener;
import lib.feature.app.screens.adapters.EpisodeAdapter;
import app.model.Episode;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EpisodesKidsActivity extends Activity {

    /**
     * Created in onResume, which first releases any earlier instance, and released in onStop and
     * onDestroy.
     */
    public MediaPlayer trailerPlayer;
    public RecyclerView episodesGrid;
    public EpisodeAdapter episodesAdapter;
    public SharedPreferences preferences;
    public Dialog noConnectionDialog;

    @Override
    public void onBackPressed() {
        Bundle extra = getIntent().getExtras();
        // Defaults to false when there are no extras, so back keeps its normal behaviour.
        Boolean flag = false;
        if (extra != null) {
            flag = extra.getBoolean("intent");
        }
        // When the "intent" extra is true, this opens MainActivityKids; finish is not called, so
        // this activity stays on the back stack.
        if (flag) {
            startActivity(new Intent(this, MainActivityKids.class));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episodes_kids);
        // The launching intent must carry extras; if getExtras() returned null, this line would
        // throw.
        String serieId = getIntent().getExtras().getString("serieId");
        preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Null when no token was ever stored; it is passed on unchanged.
        String token = preferences.getString("TOKEN", null);

        episodesGrid = findViewById(R.id.kids_episodes_grid);
        Call<List<Episode>> invoker = SamClient.getRetrofit().create(SamInterface.class).doGetSerieEpisodes(token, serieId
                , null , "kids");

        // Retrofit on Android delivers these callbacks on the main thread, so the grid can be
        // changed directly inside them.
        invoker.enqueue(new Callback<List<Episode>>() {
            @Override
            public void onResponse(Call<List<Episode>> call, Response<List<Episode>> response) {
                // Connectivity is checked after the response arrives, so a received body is
                // dropped whenever this check reports offline.
                if (NetworkUtils.isConnected(getApplicationContext())) {
                    // The body can be null for unsuccessful responses and is handed to the adapter
                    // as is.
                    List<Episode> result = response.body();
                    // Five columns: for example, 12 episodes fill two full rows plus two items.
                    episodesGrid.setLayoutManager(new GridLayoutManager(EpisodesKidsActivity.this, 5));
                    episodesAdapter = new EpisodeAdapter(result, EpisodesKidsActivity.this);
                    episodesGrid.setAdapter(episodesAdapter);
                    episodesGrid.requestFocus();
                } else {
                    String message = getString(R.string.no_connection);
                    noConnectionDialog = new Dialog(EpisodesKidsActivity.this);
                    noConnectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    CommonUtils.setWindowBackgroundColor(0, noConnectionDialog.getWindow());
                    noConnectionDialog.setContentView(R.layout.custom_dialog);
                    Button validateBtn = (Button) noConnectionDialog.findViewById(R.id.btn_validate);
                    Button cancelBtn = (Button) noConnectionDialog.findViewById(R.id.btn_cancel);
                    TextView msg = (TextView) noConnectionDialog.findViewById(R.id.alert_msg);
                    msg.setText(message);
                    // Only the cancel button is shown; it and the dismiss listener both get this
                    // activity.
                    validateBtn.setVisibility(View.GONE);
                    cancelBtn.setOnClickListener(new EpisodesCancelClickListener(EpisodesKidsActivity.this));
                    noConnectionDialog.show();
                    noConnectionDialog.setOnDismissListener(new EpisodesDismissListener(EpisodesKidsActivity.this));
                }
            }

            @Override
            public void onFailure(Call<List<Episode>> call, Throwable t) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (trailerPlayer != null) {
            trailerPlayer.release();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        Bundle extra = getIntent().getExtras();
        // Audio plays only when the intent has extras.
        if (extra != null) {
            if (trailerPlayer != null) {
                trailerPlayer.release();
                trailerPlayer = null;
            }
            String trailerUrl = extra.getString("trailer");
            // Loop the trailer when a URL is given, otherwise the default kids series theme
            if (trailerUrl != null && !trailerUrl.equals("") && trailerUrl.contains("http")) {
                trailerPlayer = MediaPlayer.create(this, Uri.parse(trailerUrl));
                // create returns null when the stream can't be prepared, and then no audio plays.
                if (trailerPlayer == null) return;
            } else {
                trailerPlayer = MediaPlayer.create(this, R.raw.series_screen_kids);
            }
            trailerPlayer.setLooping(true);
            trailerPlayer.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (trailerPlayer != null) {
            trailerPlayer.release();
        }
    }
}
