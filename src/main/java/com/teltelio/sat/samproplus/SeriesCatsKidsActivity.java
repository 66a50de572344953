/*
 * Shows the kids series categories in one horizontal row loaded from the server and opens
 * SeriesKidsActivity for the chosen one, while a looping background track plays whenever the
 * screen is in front. When online, an asynchronous "kids" request runs, and its body fills both
 * the adapter and the categories field. Without a network a no-connection dialog appears instead.
 * The row reuses MoviesCatsKidsAdapter, the adapter of the movie categories.
 */
package com.teltelio.sat.samproplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SelectionCallback;
import com.teltelio.sat.samproplus.adapters.MoviesCatsKidsAdapter;
import app.model.Category;
import com.device.net.utils.NetworkUtils;
import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The adapter reports taps back through onSelect, since this activity is passed to it as the
 * callback.
 */
public class SeriesCatsKidsActivity extends Activity implements SelectionCallback {

    public SharedPreferences prefs;
    public MediaPlayer mediaPlayer;
    public RecyclerView catGrid;
    public Dialog dialog;
    /**
     * Null until the response arrives; onSelect indexes it with positions coming from the adapter
     * built on the same body.
     */
    public List<Category> categories;
    public MoviesCatsKidsAdapter categoryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_series_cats_kids);

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        // Null when no token is stored; sent unchanged with the request.
        String token = prefs.getString("TOKEN", null);

        catGrid = findViewById(R.id.cat_series_kids_grid);
        ImageButton catLeft = findViewById(R.id.cat_movies_left);
        ImageButton catRight = findViewById(R.id.cat_movies_right);

        // When offline, no request is sent and only the dialog path below runs.
        if (NetworkUtils.isConnected(getApplicationContext())){

            SamClient.getRetrofit().create(SamInterface.class).doGetSeriesCategoryList(token, "kids")
                    .enqueue(new Callback<List<Category>>() {
                        @Override
                        public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {

                            // A response arriving after the network dropped is discarded, leaving
                            // the row empty.
                            if (NetworkUtils.isConnected(getApplicationContext())) {

                                // The same body goes to the adapter and to categories, so
                                // positions in onSelect match the row on screen.
                                categoryAdapter = new MoviesCatsKidsAdapter(response.body(), SeriesCatsKidsActivity.this, SeriesCatsKidsActivity.this);

                                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

                                // Lays the categories out as one horizontally scrolling row.
                                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                                catGrid.setLayoutManager(layoutManager);
                                catGrid.setAdapter(categoryAdapter);

                                catGrid.requestFocus();

                                categories = response.body();

                            }

                        }

                        // Transport errors show no message and the row stays empty.
                        @Override
                        public void onFailure(Call<List<Category>> call, Throwable t) {
                        }
                    });

        } else {

            String msg = getString(R.string.no_connection);

            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.custom_dialog);

            // The validate button is hidden below, so the dialog offers only cancel.
            final Button validate = (Button)dialog.findViewById(R.id.btn_validate);
            Button cancel = (Button)dialog.findViewById(R.id.btn_cancel);
            TextView message = dialog.findViewById(R.id.alert_msg);
            message.setText(msg);
            validate.setVisibility(View.GONE);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();

            // On dismissal the screen finishes only while still offline; if the network has
            // returned, it stays open with an empty row.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    if (!NetworkUtils.isConnected(getApplicationContext())) {

                        finish();

                    }

                }
            });

        }

    }

    @Override
    public void onSelect(View view, int position) {

        Intent intent = new Intent(this, SeriesKidsActivity.class);

        // The id goes under "catId" for the series screen to read.
        intent.putExtra("catId", categories.get(position).getId());
        startActivity(intent);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.mediaPlayer.release();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Any earlier player is released first, so each return to the screen starts exactly one
        // looping series track.
        mediaPlayer = MediaPlayer.create(this, R.raw.series_screen_kids);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();

    }

    @Override
    public void onStop() {
        super.onStop();

        // Released whenever the screen leaves view; onResume creates a new one.
        this.mediaPlayer.release();
    }
}
