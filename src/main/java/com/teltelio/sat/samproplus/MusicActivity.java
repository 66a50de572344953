/*
 * Browses music by category, with a category list beside a five-column grid of songs and a search
 * box that filters the loaded songs by name. When online, onCreate requests the category list, and
 * the response hides the loading animation and fills the category list. It also requests songs for
 * the first category, handing them to MusicListCallback. populateMusicGrid is public and static
 * and works through its activity argument, setting musicList and musicAdapter, which filter later
 * reads. When offline, showDialog displays the no-connection message.
 */
package com.teltelio.sat.samproplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelio.sat.samproplus.adapters.MusicAdapter;
import app.adapters.CategoryAdapter;
import app.model.Category;
import com.device.net.utils.NetworkUtils;
import com.teltelio.sat.samproplus.models.Music;
import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MusicActivity extends Activity {

    public SharedPreferences prefs;
    public ListView categoryListView;
    public Dialog dialog;

    public CategoryAdapter categoryAdapter;

    public MusicAdapter musicAdapter;

    public RecyclerView musicGrid;
    public List<Music> musicList;

    public EditText searchField;

    public GifImageView loadingGif;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_music);

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        final String token = prefs.getString("TOKEN", null);

        // When offline, no request is sent, so the loading animation set up further down stays
        // visible behind the dialog.
        if (NetworkUtils.isConnected(getApplicationContext())) {

            SamClient.getRetrofit().create(SamInterface.class).doGetMusicCategoryList(token, null)
                    .enqueue(new Callback<List<Category>>() {
                        @Override
                        public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {

                            // Retrofit on Android delivers callbacks on the main thread, which is
                            // still busy in onCreate until it returns, so loadingGif, assigned
                            // later in onCreate, is already set when this runs.
                            loadingGif.setVisibility(View.GONE);

                            if (NetworkUtils.isConnected(getApplicationContext())) {

                                List<Category> categories = response.body();

                                // A null or empty category list stops here, leaving the category
                                // list and grid empty; categories.get(0) below needs at least one
                                // entry.
                                if (categories == null || categories.isEmpty()) {
                                    return;
                                }

                                prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

                                // The token is read again from preferences inside the callback.
                                String token = prefs.getString("TOKEN", null);

                                // The songs of the first category are loaded right away.
                                SamClient.getRetrofit().create(SamInterface.class).doGetMusics(token, categories.get(0).getId(), null)
                                        .enqueue(new MusicListCallback(MusicActivity.this));

                                // Returns the same view found at the end of onCreate; setting the
                                // adapter keeps the item click listener attached there.
                                categoryListView = findViewById(R.id.music_cat_list);

                                categoryAdapter = new CategoryAdapter(MusicActivity.this, categories);

                                categoryListView.setAdapter(categoryAdapter);

                            }
                        }

                        @Override
                        public void onFailure(Call<List<Category>> call, Throwable t) {

                            loadingGif.setVisibility(View.GONE);

                        }
                    });

        } else {

            String msg = getString(R.string.no_connection);

            showDialog(msg);

        }

        // Each keystroke reruns filter with the whole current text, so the grid narrows or widens
        // as characters are typed or deleted.
        searchField = findViewById(R.id.edt_search);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                filter(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        loadingGif = findViewById(R.id.loading_gif);
        loadingGif.setVisibility(View.VISIBLE);

        categoryListView = findViewById(R.id.music_cat_list);

        // Category taps go to a listener built with this activity and the token read above.
        categoryListView.setOnItemClickListener(new MusicCategoryClickListener(this, token));

    }

    public static void populateMusicGrid(MusicActivity activity, List mList) {

        // Unchecked cast of the raw list to Music items. musicList keeps the full result, while
        // filter swaps only the adapter's list, so every later query starts from the complete set.
        activity.musicList = (List<Music>) mList;

        activity.musicGrid = activity.findViewById(R.id.music_grid);
        activity.musicGrid.removeAllViews();

        GridLayoutManager layoutManager = new GridLayoutManager(activity, 5);

        activity.musicGrid.setLayoutManager(layoutManager);

        // The adapter starts on the same list object held in musicList.
        activity.musicAdapter = new MusicAdapter((List<Music>) mList, activity);

        activity.musicGrid.setAdapter(activity.musicAdapter);

    }

    /**
     * Keeps songs whose name contains the query, ignoring case; for example "rain" keeps "Purple
     * Rain" and "RAINBOW". An empty query matches every name and restores the full list. Before
     * any song list has arrived, musicList is null or empty and nothing happens.
     */
    private void filter(String text){

        ArrayList<Music> filteredList = new ArrayList<>();

        if (musicList != null && !musicList.isEmpty()) {

            for (Music item : musicList) {

                if (item.getName().toLowerCase().contains(text.toLowerCase())) {

                    filteredList.add(item);

                }

            }

            // Only the adapter's list is replaced; musicList itself is never filtered, which is
            // what lets clearing the search bring back every song.
            musicAdapter.musicList = filteredList;
            musicAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Shows the shared message dialog with only the cancel button visible; its click and dismiss
     * handling go to listener classes that receive this activity.
     */
    public void showDialog(String string) {

        dialog = new Dialog(MusicActivity.this);
        dialog.requestWindowFeature(1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_dialog);

        final Button validate = (Button) dialog.findViewById(R.id.btn_validate);
        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        TextView message = dialog.findViewById(R.id.alert_msg);
        message.setText(string);
        validate.setVisibility(View.GONE);

        cancel.setOnClickListener(new MusicCancelClickListener(this));

        dialog.show();

        dialog.setOnDismissListener(new MusicDialogDismissListener(this));

    }

}
