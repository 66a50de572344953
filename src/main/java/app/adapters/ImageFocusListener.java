/*
 * On focus, gives the wrapped cover image the border_shape background and animates the focused
 * view to full scale and Z of one over 30 ms. On blur, it clears the image background to
 * transparent and shrinks the view to 80 percent and Z zero over 10 ms.
 */
package app.adapters;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.teltelio.sat.samproplus.R;

// Focus listener that shows a border on the cover image and animates the item view
public final class ImageFocusListener implements View.OnFocusChangeListener {
    /**
     * Only this image's background changes; the scaling applies to the view passed to
     * onFocusChange, which may be its parent row.
     */
    public final ImageView image;

    public ImageFocusListener(ImageView img) {
        this.image = img;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        ViewPropertyAnimatorCompat anim;
        if (hasFocus) {
            image.setBackgroundResource(R.drawable.border_shape);
            anim = ViewCompat.animate(view);
            anim.scaleX(1.0F);
            anim.scaleY(1.0F);
            anim.setDuration(30L);
            anim.translationZ(1.0F);
        } else {
            image.setBackgroundColor(Color.TRANSPARENT);
            anim = ViewCompat.animate(view);
            anim.scaleX(0.8F);
            anim.scaleY(0.8F);
            anim.setDuration(10L);
            anim.translationZ(0.0F);
        }
        anim.start();
    }
}
