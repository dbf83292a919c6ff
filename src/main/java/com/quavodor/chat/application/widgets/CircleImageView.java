package com.quavodor.chat.application.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image, or any drawable, cut to a circle. A drawable set directly stays until a URL is
 * given.
 */
public class CircleImageView extends NetworkImageView {
    private final Path circle = new Path();
    private boolean hasUrl;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        hasUrl = url != null;
        super.setImageUrl(url, imageLoader);
    }

    /**
     * Without a URL, the network image would clear the drawable on layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (hasUrl) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
