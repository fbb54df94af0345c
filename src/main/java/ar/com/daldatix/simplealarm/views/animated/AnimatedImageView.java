/*
 * Tints the image with a chosen colour only while the view is pressed. applyHighlightTint must run
 * first, because until then the highlight flag stays false and every state change just clears the
 * colour filter.
 */
package ar.com.daldatix.simplealarm.views.animated;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

/**
 * An image button that is tinted with its highlight colour while pressed.
 */
public class AnimatedImageView extends AppCompatImageView {

    private int highlightColor;
    private boolean highlight = false;

    public AnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Resolves the colour once, at call time, and turns the highlight on for all later presses.
     */
    public void applyHighlightTint(Context context, int colorResource) {
        highlightColor = ContextCompat.getColor(context, colorResource);
        highlight = true;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (highlight && isPressed()) {
            setColorFilter(highlightColor);
        } else {
            // Also removes any colour filter set on this view by other code, on every state change
            // that is not a highlighted press.
            clearColorFilter();
        }
    }
}
