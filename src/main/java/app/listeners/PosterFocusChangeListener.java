package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.R;
import com.teltelio.sat.samproplus.MainActivity.MenuHolder;

import app.model.MenuItem;

import java.util.Objects;

/**
 * Swaps the poster image between focused and normal artwork as a menu item gains or loses focus.
 */
public final class PosterFocusChangeListener implements View.OnFocusChangeListener {
    public final MenuHolder holder;
    public final c.m.a.t.b_2 imageLoader;
    public final l.n response;

    public PosterFocusChangeListener(MenuHolder menuHolder, c.m.a.t.b_2 picassoBuilder, l.n menuResponse) {
        this.holder = menuHolder;
        this.imageLoader = picassoBuilder;
        this.response = menuResponse;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        MenuHolder menuHolder = this.holder;
        Objects.requireNonNull(menuHolder);
         // z is the focus flag: true loads the focused image, false the normal one.
         c.m.a.x requestCreator = imageLoader.a().d(z ? ((MenuItem) this.response.b).getFocusedImage() : ((MenuItem) this.response.b).getImage());
        // The same drawable serves as both placeholder and error image, so a failed load still
        // shows a poster.
        requestCreator.e(R.drawable.pub_img);
        requestCreator.a(R.drawable.pub_img);
        requestCreator.c(menuHolder.activity.pubImg, null);
    }
}
