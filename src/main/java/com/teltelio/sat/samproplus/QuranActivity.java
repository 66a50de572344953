/*
 * Shows Quran categories and a five-column grid of the items in the selected category, with a
 * search box that filters by name. onCreate starts the category request when online and only
 * afterwards looks up the loading animation and search box. The response hands the categories to
 * loadQuran, which requests the first category's items through QuranDataCallback and installs the
 * category adapter. showSurahs stores the received list as the unfiltered source and rebuilds the
 * grid. filter narrows that source into the adapter's list.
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

import app.listeners.QuranCategoryClickListener;
import app.listeners.QuranDataCallback;
import app.listeners.QuranDialogDismissListener;
import app.listeners.QuranDismissClickListener;
import app.adapters.QuranAdapter;
import app.adapters.QuranCategoryAdapter;
import app.model.Category;
import app.model.QuranItem;

import com.device.net.utils.NetworkUtils;

import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pl.droidsonroids.gif.GifImageView;

public class QuranActivity extends Activity {

    public EditText searchBox;
    public ListView categoryList;
    public RecyclerView quranGrid;
    public List<QuranItem> surahs;
    public GifImageView loadingGif;
    public Dialog dialog;
    public SharedPreferences prefs;

    public QuranAdapter surahAdapter;
    public QuranCategoryAdapter categoryAdapter;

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
        cancelButton.setOnClickListener(new QuranDismissClickListener(this));

        dialog.show();
        dialog.setOnDismissListener(new QuranDialogDismissListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quran);

        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String apiToken = prefs.getString("TOKEN", null);

        if (NetworkUtils.isConnected(getApplicationContext())) {
            SamInterface samInterface = SamClient.getRetrofit().create(SamInterface.class);
            // The request is enqueued before loadingGif is assigned further down. The callback is
            // posted to the main thread, so it cannot run until onCreate returns, and by then the
            // field is set.
            samInterface.doGetQuranCategoryList(apiToken, null).enqueue(new Callback<List<Category>>() {
                @Override
                public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                    // The animation is hidden for every response, before connectivity and the body
                    // are checked.
                    loadingGif.setVisibility(View.GONE);
                    // If connectivity was lost or the body is null, nothing further happens and no
                    // dialog is shown.
                    if (NetworkUtils.isConnected(getApplicationContext()) && response.body() != null) {
                        // The body is only checked for null; loadQuran assumes it is
                        // non-empty.
                        loadQuran(QuranActivity.this, response.body());
                    }
                }

                @Override
                public void onFailure(Call<List<Category>> call, Throwable t) {
                    // A failure only hides the animation, so the list and grid stay empty.
                    loadingGif.setVisibility(View.GONE);
                }
            });
        } else {
            String message = getString(R.string.no_connection);
            showDialog(message);
        }

        loadingGif = findViewById(R.id.loading_gif);
        loadingGif.setVisibility(View.VISIBLE);

        searchBox = findViewById(R.id.edt_search);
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

        categoryList = findViewById(R.id.quran_cat_list);
        // The click listener captures the token read at the start of onCreate.
        categoryList.setOnItemClickListener(new QuranCategoryClickListener(this, apiToken));
    }

    // Loads the surahs of the first category and fills the category list
    private static void loadQuran(QuranActivity activity, List<Category> categories) {
        activity.prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String apiToken = activity.prefs.getString("TOKEN", null);
        SamClient.getRetrofit().create(SamInterface.class).doGetQuran(apiToken, categories.get(0).getId(), null).enqueue(new QuranDataCallback(activity));
        activity.categoryList = activity.findViewById(R.id.quran_cat_list);
        activity.categoryAdapter = new QuranCategoryAdapter(activity, categories);
        activity.categoryList.setAdapter(activity.categoryAdapter);
    }

    /**
     * The raw list is stored as it is, without a cast. filter later reads its elements as
     * QuranItem.
     */
    public static void showSurahs(QuranActivity activity, List listItems) {
        activity.surahs = listItems;
        activity.quranGrid = activity.findViewById(R.id.quran_grid);
        activity.quranGrid.removeAllViews();
        // Five columns per row; for example, 7 items fill rows of 5 and 2.
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 5);
        activity.quranGrid.setLayoutManager(mLayoutManager);
        activity.surahAdapter = new QuranAdapter(listItems, activity);
        activity.quranGrid.setAdapter(activity.surahAdapter);
    }

    /**
     * Matching is a case-insensitive substring test using the default locale's lower-casing. It
     * does nothing until showSurahs has stored a non-empty list.
     */
    private void filter(String searchText) {
        ArrayList<QuranItem> filteredList = new ArrayList<>();
        if (surahs != null && !surahs.isEmpty()) {
            for (QuranItem item : surahs) {
                if (item.getName().toLowerCase().contains(searchText.toLowerCase())) {
                    filteredList.add(item);
                }
            }
            // Only the adapter's list is replaced. surahs keeps every item, so each search filters
            // the full list again.
            surahAdapter.quranItems = filteredList;
            surahAdapter.notifyDataSetChanged();
        }
    }

}
