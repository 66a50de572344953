/*
 * Border and zoom on focus: the wrapped image gets border_shape and the view scales to 110 percent
 * with Z of one over 30 ms. On blur, the image background turns transparent and the view returns
 * to 100 percent and Z zero over 10 ms.
 */
package app.adapters;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.teltelio.sat.samproplus.R;

// Focus listener that shows a border on the image and zooms the item view
public final class ImageZoomFocusListener implements View.OnFocusChangeListener {
    /**
     * Only this image's background changes; the scaling applies to the view given to
     * onFocusChange.
     */
    public final ImageView image;

    public ImageZoomFocusListener(ImageView img) {
        this.image = img;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        ViewPropertyAnimatorCompat anim;
        if (hasFocus) {
            image.setBackgroundResource(R.drawable.border_shape);
            anim = ViewCompat.animate(view);
            anim.scaleX(1.1F);
            anim.scaleY(1.1F);
            anim.setDuration(30L);
            anim.translationZ(1.0F);
        } else {
            image.setBackgroundColor(Color.TRANSPARENT);
            anim = ViewCompat.animate(view);
            anim.scaleX(1.0F);
            anim.scaleY(1.0F);
            anim.setDuration(10L);
            anim.translationZ(0.0F);
        }
        anim.start();
    }
}
