/*
 * Kids home screen: three image buttons each open another screen (live TV, movie categories,
 * series categories), and a looping sound from a raw resource plays while this screen is in front.
 * The sound player is rebuilt in onResume and released in onStop and onDestroy.
 */
package com.teltelio.sat.samproplus;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class MainActivityKids extends Activity {

    /**
     * Created in onResume and released in onStop and onDestroy; the field is never set back to
     * null, so after the first resume it holds the last instance even once released.
     */
    public MediaPlayer mediaPlayer;
    public ImageButton liveButton;
    public ImageButton moviesButton;
    public ImageButton seriesButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_kids);

        liveButton = findViewById(R.id.live_kids_img);
        moviesButton = findViewById(R.id.movies_kids_img);
        seriesButton = findViewById(R.id.series_kids_img);


        // Each button starts its screen on top of this one without finishing it, so back returns
        // here and onResume restarts the sound.
        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivityKids.this, KidsLiveTVActivity.class);
                startActivity(intent);
            }
        });


        moviesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivityKids.this, MoviesCatsKidsActivity.class);
                startActivity(intent);
            }
        });


        seriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivityKids.this, SeriesCatsKidsActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // A new player is created on every resume; one kept across a pause without a stop is
        // released first.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // create prepares the player from the raw resource, so start can follow at once; looping
        // keeps the sound going until onStop.
        mediaPlayer = MediaPlayer.create(this, R.raw.main_screen_kids);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the same instance that onStop has already released, since that field is not
        // cleared.
        mediaPlayer.release();
    }

    @Override
    public void onStop() {
        super.onStop();

        mediaPlayer.release();
    }
}
