package com.teltelio.sat.samproplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.listeners.MovieDetailsDismissClickListener;
import app.listeners.MovieDetailsDismissListener;
import app.listeners.MovieDetailsPlayClickListener;
import app.listeners.TrailerClickListener;
import app.model.VodDetails;

import c.f.a.d.a_2;
import c.m.a.t;
import c.m.a.x;

import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

import l.b_2;
import l.d_2;
import l.n;

import pl.droidsonroids.gif.GifImageView;

/**
 * Shows the details of one movie fetched by "vodId" and keeps the fields that the play and trailer
 * listeners read.
 */
public class MovieDetailsActivity extends Activity {

    public ImageView coverImage;
    public TextView vodName, genre, year, duration, plot;
    public RatingBar ratingBar;
    public Button playButton, trailerButton;
    public SharedPreferences prefs;
    public String streamUrl, trailerUrl, coverUrl, movieTitle, movieDescription, movieExtra;
    public GifImageView loadingGif;
    public Dialog dialog;

    /**
     * Builds an info dialog with only the cancel button; the validate button is hidden so the
     * message can only be dismissed.
     */
    public void showDialog(String message) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.custom_dialog);
        Button validateButton = (Button) dialog.findViewById(R.id.btn_validate);
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
        TextView alertMessage = (TextView) dialog.findViewById(R.id.alert_msg);
        alertMessage.setText(message);
        validateButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new MovieDetailsDismissClickListener(this));

        dialog.show();
        // The dismiss listener is attached after show(), so it handles every later dismissal of
        // this dialog, whether from cancel or back.
        dialog.setOnDismissListener(new MovieDetailsDismissListener(this));
    }

    @Override
    public void onBackPressed() {
        // A true "intent" extra makes back open MainActivity instead of returning to the previous
        // screen; a missing extra or a false value keeps the default behaviour.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Boolean status = extras.getBoolean("intent");
            if (status) {
                Intent goToMain = new Intent(MovieDetailsActivity.this, MainActivity.class);
                startActivity(goToMain);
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
        setContentView(R.layout.activity_movie_details);

        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String apiToken = prefs.getString("TOKEN", null);

        // Requires an extras bundle; without one this line throws before any view is set up.
        String vodId = getIntent().getExtras().getString("vodId");

        loadingGif = findViewById(R.id.loading_gif);
        loadingGif.setVisibility(View.VISIBLE);
        coverImage = findViewById(R.id.cover_img);
        vodName = findViewById(R.id.vod_name);
        // This second lookup replaces the first, so vodName ends up bound to txt_vod_name.
        vodName = findViewById(R.id.txt_vod_name);
        genre = findViewById(R.id.txt_genre);
        year = findViewById(R.id.txt_year);
        ratingBar = findViewById(R.id.rating_bar);
        duration = findViewById(R.id.txt_duration);
        plot = findViewById(R.id.txt_plot);
        playButton = findViewById(R.id.btn_play);
        trailerButton = findViewById(R.id.btn_trailer);
        trailerButton.setFocusable(true);
        trailerButton.setSelected(true);

        // Only in the connected branch does the request start; otherwise the dialog is shown and
        // the loading animation keeps running.
        if (a_2.d0(getApplicationContext())) {

            SamInterface samInterface = SamClient.getClient().b(SamInterface.class);
            samInterface.doGetMovieDetails(apiToken, vodId, null).J(new d_2<VodDetails>() {
                @Override
                public void a(b_2<VodDetails> call, n<VodDetails> response) {
                    // A response with no body also ends in the no-connection dialog, and the
                    // loading animation is left visible in that case.
                    if (response.b != null) {
                        loadingGif.setVisibility(View.GONE);
                        vodName.setText(response.b.getName());
                        movieTitle = response.b.getName();
                        genre.setText(response.b.getGenre());
                        year.setText(response.b.getReleaseDate());
                        // The rating is out of 10; without one the bar shows full stars
                        float r = response.b.getRating() != null && !response.b.getRating().equals("") ? Float.parseFloat(response.b.getRating()) / 2 : 5;
                        ratingBar.setRating(r);
                        duration.setText(response.b.getDuration());
                        plot.setText(response.b.getPlot());
                        coverUrl = response.b.getImage();
                        // A fresh image loader is built for every response rather than taken from
                        // a shared instance.
                        t.b_2 builder = new t.b_2(getApplicationContext());
                        builder.b(new c.g.a.a_2(getApplicationContext()));
                        t picasso = builder.a();
                        x requestCreator = picasso.d(response.b.getImage());
                        requestCreator.e(R.drawable.movies_default);
                        requestCreator.a(R.drawable.movies_default);
                        requestCreator.c(coverImage, null);

                        streamUrl = response.b.getUrl();
                        trailerUrl = response.b.getTrailerUrl();
                        // Null values become empty strings so the listeners that read these fields
                        // never get null.
                        movieDescription = response.b.getLicenceUrl() != null ? response.b.getLicenceUrl() : "";
                        movieExtra = response.b.getUserAgent() != null ? response.b.getUserAgent() : "";
                    } else {
                        String message = getString(R.string.no_connection);
                        showDialog(message);
                    }
                }

                @Override
                public void b(b_2<VodDetails> call, Throwable t) {
                    // On failure the fields stay null and no message is shown; only the loading
                    // animation is hidden.
                    loadingGif.setVisibility(View.GONE);
                }
            });

        } else {
            String message = getString(R.string.no_connection);
            showDialog(message);
        }

        // The listeners are attached even before the details arrive, so they may read streamUrl
        // and trailerUrl while those are still null.
        playButton.setOnClickListener(new MovieDetailsPlayClickListener(this));
        trailerButton.setOnClickListener(new TrailerClickListener(this));
    }
}
