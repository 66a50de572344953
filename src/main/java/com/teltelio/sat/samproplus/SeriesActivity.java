/*
 * Lists series by category and filters them by search text. onCreate asks for the series
 * categories. If the first category has a non-empty id, that category's series are requested at
 * once through SeriesLoadCallback, and the categories fill the side list. Clicks on a category go
 * to SeriesItemClickListener with the stored token. showSeries stores a series list and shows it
 * in a five-column grid backed by VodAdapter. filter then narrows that adapter's items by name as
 * the search text changes, always starting from the full stored list.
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

import com.device.net.utils.NetworkUtils;
import app.listeners.SeriesDialogCloseListener;
import app.listeners.SeriesDialogDismissListener;
import app.listeners.SeriesItemClickListener;
import app.listeners.SeriesLoadCallback;
import app.adapters.CategoryAdapter;
import app.adapters.VodAdapter;
import app.model.Category;
import app.model.SeriesSummary;

import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pl.droidsonroids.gif.GifImageView;

public class SeriesActivity extends Activity {

    public RecyclerView seriesGrid;
    public GifImageView loadingGif;
    public EditText searchEdit;
    public VodAdapter seriesAdapter;
    public CategoryAdapter categoryAdapter;
    public ArrayList<SeriesSummary> series;
    public ListView categoryList;
    public SharedPreferences prefs;
    public Dialog dialog;

    /**
     * Casts the list to ArrayList, so callers must pass an ArrayList, or a ClassCastException
     * follows. series keeps the full list so filter can start again from it; the adapter gets a
     * new instance on every call.
     */
    public static void showSeries(SeriesActivity activity, List<SeriesSummary>  series){
        activity.series = (ArrayList<SeriesSummary>) series;
        activity.seriesGrid = activity.findViewById(R.id.series_grid);
        activity.seriesGrid.removeAllViews();
        // The grid always has 5 columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 5);
        activity.seriesGrid.setLayoutManager(gridLayoutManager);
        activity.seriesAdapter = new VodAdapter(series, activity);
        activity.seriesGrid.setAdapter(activity.seriesAdapter);
    }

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
        btCancel.setOnClickListener(new SeriesDialogCloseListener(this));
        dialog.show();
        dialog.setOnDismissListener(new SeriesDialogDismissListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);

        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // This token is read once and captured by the category click listener at the end of
        // onCreate.
        final String token = prefs.getString("TOKEN", null);
		searchEdit = findViewById(R.id.edt_search_series);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // filter runs on every change with the whole current text, not just the edited
                // part.
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        loadingGif = findViewById(R.id.loading_gif);
        loadingGif.setVisibility(View.VISIBLE);

        SamInterface samInterface = SamClient.getRetrofit().create(SamInterface.class);
        samInterface.doGetSeriesCategoryList(token, null)
                .enqueue(new Callback<List<Category>>() {
                    @Override
                    public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                        // Connectivity is checked only after a reply has arrived. The loading
                        // image is hidden only in the connected branch.
                        if (NetworkUtils.isConnected(getApplicationContext())) {

                            loadingGif.setVisibility(View.GONE);
                            if (response.body() != null) {
                                final List<Category> categories = response.body();
                                prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                String token = prefs.getString("TOKEN", null);

                                // Only the first category is loaded automatically, and only when
                                // it exists and has a non-empty id; otherwise neither the series
                                // nor the category list is shown.
                                if (categories != null && categories.size() > 0 && !categories.get(0).getId().equals("")) {
                                    SamInterface samInterface = SamClient.getRetrofit().create(SamInterface.class);
                                    // The reply is handled by SeriesLoadCallback, which gets this
                                    // activity.
                                    samInterface.doGetSeriesList(token, categories.get(0).getId(), null).enqueue(new SeriesLoadCallback(SeriesActivity.this));

                                    categoryList = findViewById(R.id.cat_list);
                                    categoryAdapter = new CategoryAdapter(SeriesActivity.this, categories);
                                    categoryList.setAdapter(categoryAdapter);
                                    // Focus moves to the category list once it has data.
                                    categoryList.requestFocus();
                                }
                            }
                        } else {
                            showAlert(getString(R.string.no_connection));
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Category>> call, Throwable t) {
                        loadingGif.setVisibility(View.GONE);
                    }
                });
		
		// The click listener is attached right away, before the request finishes; the adapter is
		// attached later on the same ListView, inside the callback.
		categoryList = findViewById(R.id.cat_list);
        categoryList.setOnItemClickListener(new SeriesItemClickListener(this, token));

    }

    /**
     * Does nothing until a series list has been stored, so typing before loading leaves the
     * adapter alone.
     */
    void filter(String text) {
        ArrayList<SeriesSummary> filteredList = new ArrayList<>();

        if(series == null || series.isEmpty()){
            return;
        }

        for (SeriesSummary item : series) {
            // The match is a substring test that ignores case: "abc" matches "ABC Show". An empty
            // text matches every item, which brings back the full list.
            if (item.getName().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }

        // The adapter's items are replaced directly before notifyDataSetChanged redraws the grid.
        seriesAdapter.items = filteredList;
        seriesAdapter.notifyDataSetChanged();
    }
}
