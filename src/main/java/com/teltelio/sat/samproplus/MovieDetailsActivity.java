/*
 * Shows the details of one video-on-demand item whose id comes from the launching intent's "vodId"
 * extra. onCreate binds the views and shows a loading animation. If the device is online, it sends
 * one asynchronous request carrying the "TOKEN" value from the "MyPrefs" preferences. A response
 * with a body fills the text views, rating bar and cover image, and stores the stream, trailer,
 * description and extra strings in public fields. The play and trailer listeners are given the
 * activity itself, and these fields stay null until that response arrives. Being offline, or
 * getting a null body, opens a dialog with only a cancel button.
 */
package com.teltelio.sat.samproplus;

import com.squareup.picasso.RequestCreator;

import com.squareup.picasso.Picasso;

import app.picasso.OkHttpDownloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import com.device.net.utils.NetworkUtils;

import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pl.droidsonroids.gif.GifImageView;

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
     * Each call builds a new title-less dialog with a transparent background from custom_dialog
     * and overwrites the dialog field. The validate button is hidden, so cancel is the only
     * choice. The dismiss listener is attached after show(), and both listeners receive this
     * activity.
     */
    public void showDialog(String message) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_dialog);
        Button validateButton = (Button) dialog.findViewById(R.id.btn_validate);
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
        TextView alertMessage = (TextView) dialog.findViewById(R.id.alert_msg);
        alertMessage.setText(message);
        validateButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new MovieDetailsDismissClickListener(this));

        dialog.show();
        dialog.setOnDismissListener(new MovieDetailsDismissListener(this));
    }

    @Override
    public void onBackPressed() {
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
        // The token is null if "TOKEN" was never stored, and it is passed to the request
        // unchanged.
        String apiToken = prefs.getString("TOKEN", null);

        // The launching intent must carry an extras bundle, or getExtras() returns null and this
        // line throws. vodId itself is null when the key is absent.
        String vodId = getIntent().getExtras().getString("vodId");

        loadingGif = findViewById(R.id.loading_gif);
        // Only a response with a body, or a failure, hides this animation. A null-body response
        // leaves it visible behind the dialog.
        loadingGif.setVisibility(View.VISIBLE);
        coverImage = findViewById(R.id.cover_img);
        vodName = findViewById(R.id.vod_name);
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

        // Connectivity is checked once, before the request. When offline, no request is sent, but
        // the click listeners below are still attached.
        if (NetworkUtils.isConnected(getApplicationContext())) {

            SamInterface samInterface = SamClient.getRetrofit().create(SamInterface.class);
            // Retrofit on Android delivers this callback on the main thread, which the view
            // updates inside it rely on.
            samInterface.doGetMovieDetails(apiToken, vodId, null).enqueue(new Callback<VodDetails>() {
                @Override
                public void onResponse(Call<VodDetails> call, Response<VodDetails> response) {
                    if (response.body() != null) {
                        loadingGif.setVisibility(View.GONE);
                        vodName.setText(response.body().getName());
                        movieTitle = response.body().getName();
                        genre.setText(response.body().getGenre());
                        year.setText(response.body().getReleaseDate());
                        // The rating is out of 10; without one the bar shows full stars
                        float r = response.body().getRating() != null && !response.body().getRating().equals("") ? Float.parseFloat(response.body().getRating()) / 2 : 5;
                        ratingBar.setRating(r);
                        duration.setText(response.body().getDuration());
                        plot.setText(response.body().getPlot());
                        coverUrl = response.body().getImage();
                        // The image loader is built once and then shared by every response.
                        Picasso picasso = OkHttpDownloader.picasso(MovieDetailsActivity.this);
                        RequestCreator requestCreator = picasso.load(response.body().getImage());
                        requestCreator.placeholder(R.drawable.movies_default);
                        requestCreator.error(R.drawable.movies_default);
                        requestCreator.into(coverImage, null);

                        // The stream and trailer URLs are stored exactly as returned and may be
                        // null.
                        streamUrl = response.body().getUrl();
                        trailerUrl = response.body().getTrailerUrl();
                        // A null licence URL or user agent becomes an empty string, so
                        // movieDescription and movieExtra are non-null after a response with a
                        // body.
                        movieDescription = response.body().getLicenceUrl() != null ? response.body().getLicenceUrl() : "";
                        movieExtra = response.body().getUserAgent() != null ? response.body().getUserAgent() : "";
                    } else {
                        String message = getString(R.string.no_connection);
                        showDialog(message);
                    }
                }

                @Override
                public void onFailure(Call<VodDetails> call, Throwable t) {
                    loadingGif.setVisibility(View.GONE);
                }
            });

        } else {
            String message = getString(R.string.no_connection);
            showDialog(message);
        }

        // The listeners are attached whatever the connectivity or response outcome. A click before
        // the response arrives finds the public fields still null.
        playButton.setOnClickListener(new MovieDetailsPlayClickListener(this));
        trailerButton.setOnClickListener(new TrailerClickListener(this));
    }
}
