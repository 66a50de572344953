/*
 * Shows one series' details and its seasons. onCreate reads "serieId" and "serieImg" from the
 * launching intent and the token from "MyPrefs", then asks the server for the series info. The
 * first element of the reply fills the text fields, the rating and the cover, and the whole list
 * goes to a horizontal SeasonAdapter. Picking a season calls onSelect, which opens
 * EpisodesActivity with the series id and a season number counted from 1. When the "intent" extra
 * is true, as SplashActivity sets it for deep links, Back starts MainActivity instead.
 */
package com.teltelio.sat.samproplus;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.device.net.utils.NetworkUtils;
import app.listeners.SerieDetailsDismissListener;
import app.listeners.SeriesDetailsDismissListener;
import app.adapters.SeasonAdapter;
import app.adapters.SelectionCallback;
import app.model.Series;
import app.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SerieDetailsActivity extends Activity implements SelectionCallback {

    public TextView nameText, genreText, yearText, plotText;
    public RatingBar ratingBar;
    /**
     * Holds the reply list, and is set only after the season adapter has been built from it.
     */
    public List<Series> seasons;
    public RecyclerView seasonsList;
    public ImageView coverImage;
    public SharedPreferences prefs;
    public Dialog dialog;

    @Override
    public void onBackPressed() {
        // A missing "intent" extra reads as false, so only an explicit true skips the default Back
        // behaviour. In that case MainActivity is started and this activity is not finished here.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            Boolean isIntent = extras.getBoolean("intent");
            if(isIntent){
                Intent mainActivity = new Intent(this, MainActivity.class);
                startActivity(mainActivity);
            }else{
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onSelect(View view, int seasonId) {
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        String serieId = extras.getString("serieId");
        Intent movieDetailsActivity = new Intent(this, EpisodesActivity.class);
        movieDetailsActivity.putExtra("serieId", serieId);
        movieDetailsActivity.putExtra("seasonId", String.valueOf(seasonId+1));
        startActivity(movieDetailsActivity);
    }

    /**
     * Uses the same dialog layout as the other screens with the validate button hidden. The cancel
     * click and the dismiss go to two different listener classes, SeriesDetailsDismissListener and
     * SerieDetailsDismissListener.
     */
    public void showAlert(String message){

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_dialog);
        Button btPositive = dialog.findViewById(R.id.btn_validate);
        Button btCancel = dialog.findViewById(R.id.btn_cancel);
        TextView txtAlert = dialog.findViewById(R.id.alert_msg);
        txtAlert.setText(message);
        btPositive.setVisibility(View.GONE);
        btCancel.setOnClickListener(new SeriesDetailsDismissListener(this));
        dialog.show();
        dialog.setOnDismissListener(new SerieDetailsDismissListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serie_details);

        // The launching intent must carry extras. serieId selects the series, and serieImg is a
        // fallback cover URL used only when the reply has no cover.
        Bundle extras = getIntent().getExtras();
        final String serieId = extras.getString("serieId");
        String serieImg = extras.getString("serieImg");
        seasonsList = findViewById(R.id.saisons_list);
        coverImage = findViewById(R.id.cover_img);
        nameText = findViewById(R.id.txt_serie_name);
        genreText = findViewById(R.id.txt_genre);
        yearText = findViewById(R.id.txt_year);
        ratingBar = findViewById(R.id.rating_bar);
        TextView durationText = findViewById(R.id.txt_duration);
        plotText = findViewById(R.id.txt_plot);
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        final String token = prefs.getString("TOKEN", null);
        // Focus starts on the season list, before any seasons are loaded.
        seasonsList.requestFocus();

        // When offline, no request is made and no alert is shown; the views keep their layout
        // defaults.
        if (NetworkUtils.isConnected(this.getApplicationContext())) {
            SamInterface samInterface = SamClient.getRetrofit().create(SamInterface.class);
            samInterface.doGetSerieInfo(token, serieId, null)
                    .enqueue(new Callback<List<Series>>() {
                        @Override
                        public void onResponse(Call<List<Series>> call, Response<List<Series>> response) {
                            // The reply is used only when it has at least one element and the
                            // first element's seasons value is not an empty string; otherwise the
                            // no-connection alert is shown.
                            if (response.body() != null && !response.body().isEmpty() && !response.body().get(0).getSeasons().equals("")) {
                                nameText.setText(response.body().get(0).getName());
                                genreText.setText(response.body().get(0).getGenre());
                                yearText.setText(response.body().get(0).getReleaseDate());
                                if (response.body() != null && response.body().get(0).getRating() != null && !response.body().get(0).getRating().equals("")) {
                                    // The server rating is halved, so "7.4" becomes 3.7. A missing
                                    // or empty rating shows 5.
                                    ratingBar.setRating(Float.parseFloat(response.body().get(0).getRating()) / 2);
                                } else {
                                    ratingBar.setRating(5);
                                }
                                plotText.setText(response.body().get(0).getPlot());
                                Picasso.Builder builder;
                                RequestCreator requestCreator;
                                // The cover URL from the reply takes priority over the serieImg
                                // extra. Both go through the Picasso instance from
                                // OkHttpDownloader.
                                if (response.body().get(0).getCover() != null && !response.body().get(0).getCover().equals("")) {
                                    String url = response.body().get(0).getCover();
                                    Picasso picasso = OkHttpDownloader.picasso(SerieDetailsActivity.this);
                                    requestCreator = picasso.load(url);
                                } else {
                                    Picasso picasso = OkHttpDownloader.picasso(SerieDetailsActivity.this);
                                    requestCreator = picasso.load(serieImg);
                                }
                                // series_default shows while the image loads and again if it
                                // fails. into gets a null callback, so the result is not reported.
                                requestCreator.placeholder(R.drawable.series_default);
                                requestCreator.error(R.drawable.series_default);
                                requestCreator.into(coverImage, null);
                                // Connectivity is checked again when the reply arrives. If it has
                                // dropped, the details already filled in stay on screen, but the
                                // seasons list is replaced by an alert.
                                if (NetworkUtils.isConnected(getApplicationContext())) {
                                    // The whole reply list goes to the adapter, not just the first
                                    // element that filled the details.
                                    prepareSeries(response.body());
                                    seasons = response.body();
                                } else {
                                    showAlert(getString(R.string.no_connection));
                                }
                            } else {
                                showAlert(getString(R.string.no_connection));
                            }
                        }

                        // A network failure leaves the screen unchanged and shows nothing.
                        @Override
                        public void onFailure(Call<List<Series>> call, Throwable t) {

                        }
                    });
        }
    }

    private void prepareSeries(List<Series> seriesList){
        setAdapter(seriesList);
    }

    /**
     * Looks the view up again and clears its child views before attaching a new horizontal layout
     * manager and adapter. The activity is passed in both of the adapter's last arguments; it is
     * also the SelectionCallback whose onSelect handles picks.
     */
    private void setAdapter(List<Series>  redModelList){
        seasonsList = findViewById(R.id.saisons_list);
        seasonsList.removeAllViews();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        seasonsList.setLayoutManager(linearLayoutManager);
        SeasonAdapter recyclerAdapter = new SeasonAdapter(redModelList, this, this);
        seasonsList.setAdapter(recyclerAdapter);
    }

}
