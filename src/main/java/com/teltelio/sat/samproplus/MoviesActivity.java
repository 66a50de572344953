/*
 * Shows a list of movie categories and a five-column grid of movies, with a search box that
 * filters the grid by name. onCreate registers the search watcher, shows the loading animation
 * and, when online, requests the categories. A non-null category list goes to getData, which
 * requests the first category's movies through MoviesRefreshCallback and installs the category
 * adapter. showMovies takes a movie list, keeps it in movies as the unfiltered source and rebuilds
 * the grid. filter derives a subset from that source and hands it to the adapter.
 */
package com.teltelio.sat.samproplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.MoviesCategoryClickListener;
import app.listeners.MoviesDismissClickListener;
import app.listeners.MoviesDismissListener;
import app.listeners.MoviesRefreshCallback;
import app.adapters.CategoryAdapter;
import app.adapters.MovieAdapter;
import app.model.Category;
import app.model.VodSummary;

import com.device.net.utils.NetworkUtils;

import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pl.droidsonroids.gif.GifImageView;

public class MoviesActivity extends Activity {

    public RecyclerView moviesGrid;
    public ArrayList<VodSummary> movies;
    public EditText searchBox;
    public ListView categoryList;
    public GifImageView loadingGif;
    public SharedPreferences prefs;
    public Dialog dialog;

    public MovieAdapter movieAdapter;
    public CategoryAdapter categoryAdapter;

    /**
     * Same dialog setup as the other screens: a new title-less, transparent dialog each call,
     * validate hidden, and the activity given to both listeners.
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
        cancelButton.setOnClickListener(new MoviesDismissClickListener(this));

        dialog.show();
        dialog.setOnDismissListener(new MoviesDismissListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies);

        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String apiToken = prefs.getString("TOKEN", null);

        searchBox = findViewById(R.id.edt_search);
        // filter runs on every text change. Until showMovies has stored a non-empty movies list,
        // it changes nothing.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        loadingGif = findViewById(R.id.loading_gif);
        loadingGif.setVisibility(View.VISIBLE);

        // When offline at start, the request is skipped without a dialog, and the loading
        // animation stays visible.
        if (NetworkUtils.isConnected(this)) {
            SamInterface samInterface = SamClient.getRetrofit().create(SamInterface.class);
            samInterface.doGetCategoryList(apiToken, null).enqueue(new Callback<List<Category>>() {
                @Override
                public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                    // Connectivity is checked again when the response arrives. If it was lost, the
                    // animation stays and the no-connection dialog opens.
                    if (NetworkUtils.isConnected(getApplicationContext())) {
                        // A null body hides the loading animation and leaves the category list
                        // empty.
                        loadingGif.setVisibility(View.GONE);
                        if (response.body() != null) {
                            getData(MoviesActivity.this, response.body());
                        }
                    } else {
                        String message = getString(R.string.no_connection);
                        showDialog(message);
                    }
                }

                @Override
                public void onFailure(Call<List<Category>> call, Throwable t) {
                    // A failure only hides the animation, so the category list and grid stay
                    // empty.
                    loadingGif.setVisibility(View.GONE);
                }
            });
        }

        categoryList = findViewById(R.id.cat_list);
        // The click listener is attached before any categories arrive and captures the token read
        // above.
        categoryList.setOnItemClickListener(new MoviesCategoryClickListener(this, apiToken));
    }

    // Loads the movies of the first category and fills the category list
    private static void getData(MoviesActivity activity, List<Category> categories) {
        activity.prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String apiToken = activity.prefs.getString("TOKEN", null);
        SamInterface samInterface = SamClient.getRetrofit().create(SamInterface.class);
        // The first category must be non-null and have a non-empty id. For example, an empty list
        // fails this check, so no movie request is sent and no adapter is installed.
        if (categories != null && !categories.isEmpty() && categories.get(0) != null && !categories.get(0).getId().equals("")) {
            samInterface.doGetMoviesList(apiToken, categories.get(0).getId(), null).enqueue(new MoviesRefreshCallback(activity));
            activity.categoryList = activity.findViewById(R.id.cat_list);
            activity.categoryAdapter = new CategoryAdapter(activity, categories);
            activity.categoryList.setAdapter(activity.categoryAdapter);
            // Focus moves to the category list once it is filled, so key navigation starts there.
            activity.categoryList.requestFocus();
        }
    }

    /**
     * items must be an ArrayList at runtime or this cast throws ClassCastException. Its element
     * type is not checked here, but filter later reads each element as a VodSummary.
     */
    public static void showMovies(MoviesActivity activity, List items) {
        activity.movies = (ArrayList<VodSummary>) items;
        activity.moviesGrid = activity.findViewById(R.id.movies_grid);
        activity.moviesGrid.removeAllViews();
        // Five columns per row; for example, 12 movies fill rows of 5, 5 and 2.
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 5);
        activity.moviesGrid.setLayoutManager(mLayoutManager);
        activity.movieAdapter = new MovieAdapter(items, activity);
        activity.moviesGrid.setAdapter(activity.movieAdapter);
    }

    /**
     * Matching is a case-insensitive substring test using the default locale's lower-casing. For
     * example, "MAT" matches "The Matrix" because "the matrix" contains "mat".
     */
    private void filter(String searchText) {
        ArrayList<VodSummary> filteredMovies = new ArrayList<>();
        if (movies != null && !movies.isEmpty()) {
            for (VodSummary item : movies) {
                if (item.getName().toLowerCase().contains(searchText.toLowerCase())) {
                    filteredMovies.add(item);
                }
            }
            // Only the adapter's list is replaced. movies keeps the full set, so each new search
            // starts from every movie, not from the previous result.
            movieAdapter.movies = filteredMovies;
            movieAdapter.notifyDataSetChanged();
        }
    }

}
