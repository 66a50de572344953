/*
 * Lists the movies of one kids category in a five-column grid. It fetches them with the stored
 * token and the category id from the launching intent. The request runs asynchronously: a null
 * body brings up a message dialog, and otherwise the list goes to populateMovieGrid. Back
 * navigation depends on a boolean "intent" extra. A looping background track is created in
 * onResume and released in onStop and onDestroy.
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
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelio.sat.samproplus.adapters.MoviesKidsAdapter;
import app.model.VodSummary;
import com.device.net.utils.NetworkUtils;
import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MoviesKidsActivity extends Activity{

    public static final int DEFAULT_INDEX = 0;

    public SharedPreferences prefs;
    public Dialog dialog;
    public RecyclerView moviesGrid;
    public MediaPlayer mediaPlayer;

    @Override
    public void onBackPressed() {

        // If the launching intent carries "intent" set to true, back starts MainActivityKids as a
        // new activity without finishing this one. If the flag is false or absent, or there are no
        // extras at all, the normal back behavior runs; getBoolean returns false for a missing
        // key.
        Bundle extras = getIntent().getExtras();

        if (extras != null){
            if (extras.getBoolean("intent")){

                startActivity(new Intent(this, MainActivityKids.class));

            } else {

                super.onBackPressed();

            }
        } else {

            super.onBackPressed();

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movies_kids);

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        String token = prefs.getString("TOKEN", null);

        // The launching intent must carry extras holding a "catId" string; getExtras() returns
        // null when there are none.
        String catId = getIntent().getExtras().getString("catId");

        moviesGrid = findViewById(R.id.movies_kids_grid);

        // No connectivity check precedes this request; the outcome is decided only in onResponse
        // and onFailure.
        SamClient.getRetrofit().create(SamInterface.class).doGetMoviesList(token, catId, "kids")
                .enqueue(new Callback<List<VodSummary>>() {
                    @Override
                    public void onResponse(Call<List<VodSummary>> call, Response<List<VodSummary>> response) {

                        // Retrofit leaves the body null for unsuccessful HTTP responses, so those
                        // responses also end in the no-connection message.
                        if (response.body() == null){

                            String msg = getString(R.string.no_connection);

                            dialog = new Dialog(MoviesKidsActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setContentView(R.layout.custom_dialog);

                            // Only cancel stays visible; the validate button is hidden below.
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

                            // The screen closes on dismissal only when the device is offline; with
                            // a network present it stays open on an empty grid.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                    if (!NetworkUtils.isConnected(getApplicationContext())) {

                                        finish();

                                    }

                                }
                            });

                        } else {

                            List<VodSummary> moviesList = response.body();

                            populateMovieGrid(moviesList);

                        }

                    }

                    // Transport errors show no message and leave the grid empty.
                    @Override
                    public void onFailure(Call<List<VodSummary>> call, Throwable t) {

                    }
                });

    }

    private void populateMovieGrid(List<VodSummary> mList) {

        ArrayList<VodSummary> smallList = (ArrayList<VodSummary>) mList;

        MoviesKidsAdapter gridAdapter;

        // Five items per row; the adapter receives the list as delivered, so the grid follows the
        // server's order.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);

        moviesGrid.setLayoutManager(layoutManager);

        gridAdapter = new MoviesKidsAdapter(mList, MoviesKidsActivity.this);

        moviesGrid.setAdapter(gridAdapter);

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
        // Any earlier player is released before a new one is built, so returning to the screen
        // never leaves two looping tracks.
        mediaPlayer = MediaPlayer.create(this, R.raw.movies_screen_kids);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();

    }

    @Override
    public void onStop() {
        super.onStop();

        // Released on leaving view; onResume recreates it.
        this.mediaPlayer.release();
    }
}
