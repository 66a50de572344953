/*
 * Swaps the main screen's promotional image as a menu poster gains or loses focus. The listener
 * holds a menu holder, a Picasso builder and a menu response whose body is read as a MenuItem.
 * Each focus change loads that item's selected or plain image into the holder activity's image
 * view.
 */
package app.listeners;

import com.squareup.picasso.RequestCreator;

import com.squareup.picasso.Picasso;

import android.view.View;

import com.teltelio.sat.samproplus.R;
import com.teltelio.sat.samproplus.MainActivity.MenuHolder;

import app.model.MenuItem;

import java.util.Objects;

import retrofit2.Response;

public final class PosterFocusChangeListener implements View.OnFocusChangeListener {
    public final MenuHolder holder;
    public final Picasso.Builder imageLoader;
    public final Response response;
    /**
     * Built from imageLoader on the first focus change and reused for every later one.
     */
    private Picasso picasso;

    public PosterFocusChangeListener(MenuHolder menuHolder, Picasso.Builder picassoBuilder, Response menuResponse) {
        this.holder = menuHolder;
        this.imageLoader = picassoBuilder;
        this.response = menuResponse;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        MenuHolder menuHolder = this.holder;
        Objects.requireNonNull(menuHolder);
         // The focused image loads while the poster has focus, the normal one otherwise.
         if (picasso == null) {
             picasso = imageLoader.build();
         }
         // The body is cast to MenuItem without a check; a body of another type throws
         // ClassCastException.
         RequestCreator requestCreator = picasso.load(hasFocus ? ((MenuItem) this.response.body()).getImageSelected() : ((MenuItem) this.response.body()).getImage());
        // The same drawable is shown while loading and when loading fails.
        requestCreator.placeholder(R.drawable.pub_img);
        requestCreator.error(R.drawable.pub_img);
        requestCreator.into(menuHolder.activity.pubImg, null);
    }
}
