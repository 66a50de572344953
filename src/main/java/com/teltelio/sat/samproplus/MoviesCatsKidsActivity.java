/*
 * Shows the kids movie categories as one horizontal row loaded from the server and plays a looping
 * background track while the screen is in front. Choosing a category opens that category's movie
 * list. onCreate reads the stored token and, when a network is present, requests the "kids"
 * category list asynchronously. The response fills both the adapter and the categories field,
 * which onSelect later indexes by position. Without a network a message dialog appears instead,
 * and dismissing it closes the screen if the device is still offline.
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
 * Serves as the SelectionCallback for its category adapter, which is built with this activity; a
 * tap on a category arrives in onSelect with the adapter position.
 */
public class MoviesCatsKidsActivity extends Activity implements SelectionCallback {

    public SharedPreferences prefs;
    public MediaPlayer mediaPlayer;
    public RecyclerView catGrid;
    public Dialog dialog;
    /**
     * Null until the category response arrives, then the same list the adapter shows, so an
     * adapter position maps to the same Category here.
     */
    public List<Category> categories;
    public MoviesCatsKidsAdapter categoryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movies_cats_kids);

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        // Null when no token has been stored; it is sent with the request unchanged.
        String token = prefs.getString("TOKEN", null);

        catGrid = findViewById(R.id.cat_movies_kids_grid);
        ImageButton catLeft = findViewById(R.id.cat_movies_left);
        ImageButton catRight = findViewById(R.id.cat_movies_right);

        // When this check fails, no request is sent and only the dialog path runs.
        if (NetworkUtils.isConnected(getApplicationContext())){

            SamClient.getRetrofit().create(SamInterface.class).doGetCategoryList(token, "kids")
                    .enqueue(new Callback<List<Category>>() {
                        @Override
                        public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {

                            // Connectivity is checked again when the response arrives; if the
                            // network dropped in the meantime the body is ignored and the row
                            // stays empty.
                            if (NetworkUtils.isConnected(getApplicationContext())) {

                                // The response body passed to the adapter here is the same one
                                // stored in categories below, which keeps onSelect's positions
                                // aligned with what is on screen.
                                categoryAdapter = new MoviesCatsKidsAdapter(response.body(), MoviesCatsKidsActivity.this, MoviesCatsKidsActivity.this);

                                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

                                // Horizontal orientation turns the list into a single scrolling
                                // row of categories.
                                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                                catGrid.setLayoutManager(layoutManager);
                                catGrid.setAdapter(categoryAdapter);

                                // Moves input focus into the freshly filled row.
                                catGrid.requestFocus();

                                categories = response.body();

                            }

                        }

                        // Transport errors show no message; the row simply stays empty.
                        @Override
                        public void onFailure(Call<List<Category>> call, Throwable t) {
                        }
                    });

        } else {

            String msg = getString(R.string.no_connection);

            // Reuses the shared dialog layout with the validate button hidden, so cancel is the
            // only action.
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.custom_dialog);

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

            // Dismissal by cancel or back closes the screen only while the device is still
            // offline; if the network came back, the activity stays open with no categories
            // loaded.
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

        // The category id travels under the extra key "catId", which MoviesKidsActivity reads with
        // getString.
        Intent intent = new Intent(this, MoviesKidsActivity.class);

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
        // A new player is built each time the screen returns to the front; any earlier one is
        // released first so only one instance plays the looping track.
        mediaPlayer = MediaPlayer.create(this, R.raw.movies_screen_kids);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();

    }

    @Override
    public void onStop() {
        super.onStop();

        // The player is released as soon as the screen leaves view, and onResume builds a fresh
        // one on return.
        this.mediaPlayer.release();
    }
}
