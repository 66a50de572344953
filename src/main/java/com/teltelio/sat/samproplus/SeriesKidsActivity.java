/*
 * Shows a five-column grid of kids series for one category and plays looping background music
 * while the screen is visible. onCreate reads a stored access token and the category id, then asks
 * the server asynchronously for the "kids" series list of that category. A non-null reply fills
 * the grid through SeriesGridAdapter, while a null reply opens a custom dialog that shows the
 * no-connection message. The mediaPlayer field is created again in onResume and released in onStop
 * and onDestroy.
 */
package com.teltelio.sat.samproplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelio.sat.samproplus.adapters.SeriesGridAdapter;
import app.model.SeriesSummary;
import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeriesKidsActivity  extends Activity {
    public RecyclerView seriesGrid;
    public SharedPreferences prefs;
    public MediaPlayer mediaPlayer;
    public final static int DEFAULT_FLAG = 0;
    public Dialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_kids);
        // The token is read from the private "MyPrefs" store under "TOKEN"; it is null if none was
        // saved, and it is passed to the request unchanged.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        String accessToken = prefs. getString("TOKEN", null);
        // The category to list comes from the "catId" extra of the intent that started this
        // screen.
        String catId = getIntent().getExtras().getString("catId");
        seriesGrid = findViewById(R.id.series_kids_grid);
        // enqueue returns at once and the callback runs later, so the grid stays empty until the
        // reply arrives.
        SamClient.getRetrofit().create(SamInterface.class).doGetSeriesList(accessToken,catId,"kids").enqueue(new Callback<List<SeriesSummary>>() {
            @Override
            public void onResponse(Call<List<SeriesSummary>> call, Response<List<SeriesSummary>> response) {
                // Retrofit gives a null body for an unsuccessful HTTP reply. An empty list still
                // counts as a reply here and yields a grid with no items.
                if (response.body() != null) {
                    List<SeriesSummary> seriesTest = (List<SeriesSummary>) response.body();
                    ArrayList<SeriesSummary> categoryList1 = (ArrayList<SeriesSummary>) response.body();
                    // Five items fill each row, so for example 12 series lay out as rows of 5, 5
                    // and 2.
                    GridLayoutManager gridLayoutManager_series = new GridLayoutManager(SeriesKidsActivity.this, 5);
                    seriesGrid.setLayoutManager(gridLayoutManager_series);
                    SeriesGridAdapter listAdapter = new SeriesGridAdapter(seriesTest, SeriesKidsActivity.this);
                    seriesGrid.setAdapter(listAdapter);

                } else {
                    String alert_msg = getString(R.string.no_connection);
                    // The dialog is kept in a field so that the cancel listener below can dismiss
                    // it.
                    alertDialog = new Dialog(SeriesKidsActivity.this);

                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.setContentView(R.layout.custom_dialog);

                    Button btn_validate = alertDialog.findViewById(R.id.btn_validate);
                    Button btn_cancel = alertDialog.findViewById(R.id.btn_cancel);
                    TextView msg_alert = alertDialog.findViewById(R.id.alert_msg);
                    msg_alert.setText(alert_msg);
                    // Hiding the validate button leaves cancel as the dialog's only button.
                    btn_validate.setVisibility(View.GONE);
                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    //Shows the custom dialog on the screen
                    alertDialog.show();

                    //Calls onDismiss on dialog.dismiss()
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });

                }
            }
            @Override
            public void onFailure(Call<List<SeriesSummary>> call, Throwable t) {
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }
    @Override
    public void onResume() {
        super.onResume();
        // A new player is created on every resume, replacing and releasing any earlier one, and is
        // released in onStop, so each return to the screen starts the track again from the beginning.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(this, R.raw.series_screen_kids);
        // With looping on, the track repeats until the player is released.
        mediaPlayer.setLooping(true);
        mediaPlayer.start();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing here stops the music as soon as the screen is no longer visible; the next
        // onResume builds a fresh player.
        mediaPlayer.release();
    }
}
