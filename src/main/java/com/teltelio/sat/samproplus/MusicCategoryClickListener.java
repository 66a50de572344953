package com.teltelio.sat.samproplus;

import android.view.View;
import android.widget.AdapterView;

import com.device.net.utils.NetworkUtils;
import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

/**
 * Marks the chosen music category and loads its songs.
 */
public final class MusicCategoryClickListener implements AdapterView.OnItemClickListener {
    public final MusicActivity activity;
    public final String token;

    public MusicCategoryClickListener(MusicActivity activity, String token) {
        this.activity = activity;
        this.token = token;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.categoryAdapter.selectedPosition = position;
        activity.categoryAdapter.notifyDataSetChanged();
        if (!NetworkUtils.isConnected(activity.getApplicationContext())) {
            activity.showDialog(activity.getString(R.string.no_connection));
            return;
        }
        activity.loadingGif.setVisibility(View.VISIBLE);
        SamClient.getRetrofit().create(SamInterface.class)
                .doGetMusics(token, activity.categoryAdapter.categories.get(position).getId(), null)
                .enqueue(new MusicListCallback(activity));
    }
}
