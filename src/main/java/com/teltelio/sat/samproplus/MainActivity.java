/*
 * Home screen that shows today's date, a clock in a bundled font, the stored expiry date and seven
 * image buttons. Six of the buttons open sections through listeners that receive this activity.
 * The seventh, pubImg, shows an ad that loadPub fetches through the Retrofit SamInterface and
 * loads with Picasso; what a click on it opens depends on the ad's type. loadPub runs from
 * onCreate when the device is connected and again from each onResume. Back opens a confirm-exit
 * dialog instead of closing the screen.
 */
package com.teltelio.sat.samproplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.common.util.CommonUtils;
import app.listeners.ConfigClickListener;
import app.listeners.MainDialogCloseListener;
import app.listeners.MainDismissListener;
import app.listeners.MainExitClickListener;
import app.listeners.MainLiveTvClickListener;
import app.listeners.MainLiveTvsClickListener;
import app.listeners.MainMoviesClickListener;
import app.listeners.MainSeriesClickListener;
import app.listeners.PosterFocusChangeListener;
import app.listeners.QuranClickListener;
import app.model.MenuItem;
import app.picasso.OkHttpDownloader;
import com.device.net.utils.NetworkUtils;

import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends Activity {
    public ImageButton liveImg;
    public ImageButton seriesImg;
    public ImageButton moviesImg;
    public ImageButton configImg;
    public ImageButton sportsImg;
    public ImageButton quranImg;
    public ImageButton pubImg;
    public SharedPreferences prefs;
    public TextView dateText;
    public TextClock dateTime;
    public TextView expireDate;
    public Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // If EXPIRE was never stored, exp is null, and String.format then writes the expire_at
        // text followed by "null".
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String exp = prefs.getString("EXPIRE",null);
        dateText = (TextView) findViewById(R.id.date_text);
        Date date = Calendar.getInstance().getTime();
        // The pattern gives the short day name, a two-digit day and the short month name, in the
        // device's default locale because no Locale is passed. The date is read once and is not
        // refreshed while the screen stays open.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd MMM");
        String dateJava = dateFormat.format(date);
        dateText.setText(dateJava);
        dateTime = (TextClock) findViewById(R.id.date_time);
        Typeface typeface = ResourcesCompat.getFont(this, R.font.nexaheavy);
        dateTime.setTypeface(typeface);
        liveImg = (ImageButton) findViewById(R.id.live_img);
        seriesImg = (ImageButton) findViewById(R.id.series_img);
        moviesImg = (ImageButton) findViewById(R.id.movies_img);
        configImg = (ImageButton) findViewById(R.id.config_img);
        sportsImg = (ImageButton) findViewById(R.id.sports_img);
        quranImg = (ImageButton) findViewById(R.id.quran_img);
        pubImg = (ImageButton) findViewById(R.id.pub_img);
        FrameLayout pubFrame = (FrameLayout) findViewById(R.id.pub_container);
        expireDate = (TextView) findViewById(R.id.expire_date);
        expireDate.setText(String.format("%s %s", getResources().getString(R.string.expire_at), exp));
        liveImg.setOnClickListener(new MainLiveTvClickListener(this));
        moviesImg.setOnClickListener(new MainMoviesClickListener(this));
        seriesImg.setOnClickListener(new MainSeriesClickListener(this));
        configImg.setOnClickListener(new ConfigClickListener(this));
        sportsImg.setOnClickListener(new MainLiveTvsClickListener(this));
        quranImg.setOnClickListener(new QuranClickListener(this));
        // This is checked only at creation; onResume, which also runs after onCreate, calls
        // loadPub again without any check.
        boolean internet = NetworkUtils.isConnected(getApplicationContext());
        if(internet){
            loadPub();
        }
    }

    /**
     * Requests the ad and, when the body is usable, loads its image into pubImg and sets its focus
     * and click handling. Listeners set by a later response replace those from an earlier one, but
     * a response that sets none leaves the earlier ones in place. On failure nothing changes, so
     * pubImg keeps its current image.
     */
    public void loadPub(){

        SamInterface apiService = SamClient.getRetrofit().create(SamInterface.class);

        // Inside this anonymous MenuHolder, this refers to the callback and not the activity,
        // which matters for the focus listener below.
        apiService.doGetPub().enqueue(new MenuHolder() {
            @Override
            public void onResponse(Call<MenuItem> call, Response<MenuItem> response) {
                // A null image passes this test, because Objects.equals(null, "") is false, and so
                // it reaches picasso.load.
                if(response.body() != null && !Objects.equals(response.body().getImage(), "")) {
                    // One Picasso instance, built on the first response, downloads through
                    // OkHttpDownloader and not the default downloader.
                    Picasso.Builder builder = new Picasso.Builder(getApplicationContext());
                    // The builder is never built here; it goes only to the focus listener below,
                    // while the image itself loads through OkHttpDownloader.picasso.
                    builder.downloader(new OkHttpDownloader(getApplicationContext()));
                    Picasso picasso = OkHttpDownloader.picasso(MainActivity.this);
                    RequestCreator creator = picasso.load(response.body().getImage());
                    // The pub_img drawable shows while the image loads and stays if loading fails.
                    creator.placeholder(R.drawable.pub_img);
                    creator.error(R.drawable.pub_img);
                    creator.into(pubImg, null);

                    // Here this is the MenuHolder instance, and the whole response is handed over,
                    // so the listener reads the ad from it.
                    pubImg.setOnFocusChangeListener(new PosterFocusChangeListener(this,builder,response));
                    // A switch on a String calls equals on it, so a null type throws
                    // NullPointerException before any case is checked.
                    String pub_type = response.body().getType();
                    // The ad opens in the browser for images and in the player for videos
                    switch (pub_type){
                        case "image":
                            // An empty link sets no new click handler, and any handler from an
                            // earlier response remains.
                            if(!Objects.equals(response.body().getLink(), "")) {
                                pubImg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(MainActivity.this, BrowserActivity.class);
                                        // body() is read again at click time and returns the
                                        // object this response already holds.
                                        intent.putExtra("link", response.body().getLink());
                                        startActivity(intent);
                                    }
                                });
                            }
                            break;
                        case "video":
                            if(!Objects.equals(response.body().getLink(), "")) {
                                pubImg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(MainActivity.this, VideoPubActivity.class);
                                        intent.putExtra("link", response.body().getLink());
                                        startActivity(intent);
                                    }
                                });
                            }
                            break;
                        // Any other type sets no click handler.
                        default:
                            break;
                    }
                }
            }
            @Override
            public void onFailure(Call<MenuItem> call, Throwable t) {
                // Request failures are ignored.
            }
        });
    }

    /**
     * The ad request's callback; the poster focus listener reaches the screen through it.
     */
    public abstract class MenuHolder implements Callback<MenuItem> {
        public final MainActivity activity = MainActivity.this;
    }

    /**
     * Because this runs right after onCreate, a connected device requests the ad twice on first
     * start; this call makes no connectivity check.
     */
    @Override
    public void onResume() {
        loadPub();
        super.onResume();
    }

    /**
     * super.onBackPressed() is never called, so Back only opens this dialog. The validate button
     * goes to MainExitClickListener and the cancel button to MainDialogCloseListener.
     */
    @Override
    public void onBackPressed() {
        // Each Back press creates a new Dialog, which replaces the one in the public dialog field
        // that listeners given this activity can reach.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtils.setWindowBackgroundColor(Color.TRANSPARENT,dialog.getWindow());
        dialog.setContentView(R.layout.custom_dialog);
        Button btn_validate = (Button) dialog.findViewById(R.id.btn_validate);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        TextView alert_msg = (TextView) dialog.findViewById(R.id.alert_msg);
        alert_msg.setText(R.string.exit_msg);
        btn_validate.setOnClickListener(new MainExitClickListener(this));
        btn_cancel.setOnClickListener(new MainDialogCloseListener(this));
        dialog.show();
        // The listener is set after show(), and it still fires when this dialog is dismissed
        // later.
        dialog.setOnDismissListener(new MainDismissListener(this));
    }
}
