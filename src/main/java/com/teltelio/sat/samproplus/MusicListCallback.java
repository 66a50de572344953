package com.teltelio.sat.samproplus;

import android.view.View;

import com.teltelio.sat.samproplus.models.Music;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the songs of a music category in the grid.
 */
public class MusicListCallback implements Callback<List<Music>> {
    public final MusicActivity activity;

    public MusicListCallback(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Music>> call, Response<List<Music>> response) {
        activity.loadingGif.setVisibility(View.GONE);
        if (response.body() != null) {
            MusicActivity.populateMusicGrid(activity, response.body());
        } else {
            activity.showDialog(activity.getString(R.string.no_connection));
        }
    }

    @Override
    public void onFailure(Call<List<Music>> call, Throwable t) {
        activity.loadingGif.setVisibility(View.GONE);
    }
}
