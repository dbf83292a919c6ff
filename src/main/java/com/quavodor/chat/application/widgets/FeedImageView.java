/*
 * Measures a network image to its parent's width and gives it a height from the picture's aspect
 * ratio, capped by a height the caller can set. Until a drawable with a known width is present,
 * the normal measuring of the image view applies.
 */
package com.quavodor.chat.application.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image as wide as its parent, as tall as the picture's proportions give, up to a
 * maximum height.
 */
public class FeedImageView extends NetworkImageView {
    /**
     * The default of Integer.MAX_VALUE means no cap.
     */
    private int customMaxHeight = Integer.MAX_VALUE;

    public FeedImageView(Context context) {
        super(context);
    }

    public FeedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyCustomMaxHeight(int maxHeight) {
        customMaxHeight = maxHeight;
        // Asks for a new layout so the new cap takes effect at once.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // With no drawable or an unknown width, there is nothing to scale by, and dividing by zero
        // is avoided.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // A width of 1080 and an 800 x 600 picture give 810. With a cap of 500, the height becomes
        // 500.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, Math.min(height, customMaxHeight));
    }
}
