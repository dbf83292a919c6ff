/*
 * Shows a button that reports a tap to the activity hosting it, and that can bounce up and down
 * without end. The first tap calls the host's setResult with this button's id and false. Later
 * taps are ignored until resetActionConsumed clears the flag. If the context does not implement
 * ITouchCallbacks, taps do nothing.
 */
package com.quavodor.chat.application.widgets.bounce_button;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A call-screen button. A tap reports the button's id to the screen hosting it, once until the
 * screen calls resetActionConsumed; the accept button bounces to draw the eye.
 */
public class CustomBounceButton extends AppCompatButton {
    /**
     * Stops a second report of the same tap. It is set before the callback runs, so a repeated tap
     * during the callback is also ignored.
     */
    private boolean actionConsumed;

    public interface ITouchCallbacks {
        void setResult(int resultCode, boolean fromTaskBar);
    }

    public CustomBounceButton(Context context) {
        this(context, null);
    }

    public CustomBounceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!actionConsumed && getContext() instanceof ITouchCallbacks) {
                    actionConsumed = true;
                    ((ITouchCallbacks) getContext()).setResult(getId(), false);
                }
            }
        });
    }

    public void initAnimation(CustomBounceButton button, boolean animate) {
        if (animate) {
            // Moves 24 pixels up and back within each 900 ms cycle, repeating without end. Nothing
            // is animated when animate is false.
            ObjectAnimator bounce = ObjectAnimator.ofFloat(button, "translationY", 0f, -24f, 0f);
            bounce.setDuration(900);
            bounce.setRepeatCount(ValueAnimator.INFINITE);
            bounce.start();
        }
    }

    public void resetActionConsumed() {
        actionConsumed = false;
    }
}
