// Stand-in for MaterialStyledDialogs, which no registry serves: see README.md, "Stand-ins".
package com.github.javiersantos.materialstyleddialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

/**
 * A dialog with a coloured header holding an icon, a title, an optional custom view and a
 * negative button. Each dialog that build() gives is its own window.
 */
public class MaterialStyledDialog {
    private final Builder builder;
    private Dialog dialog;

    private MaterialStyledDialog(Builder builder) {
        this.builder = builder;
    }

    public Builder getBuilder() {
        return builder;
    }

    public void show() {
        dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static class Builder {
        private final Context context;
        private Drawable icon;
        private int headerColor = android.R.color.darker_gray;
        private String title;
        private String negativeText;
        private boolean darkerOverlay;
        private View customView;
        private int[] customViewPadding = new int[4];

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /**
         * The flag is ignored here, unlike MaterialStyledDialogs, where true animates the dialog
         * as it appears.
         */
        public Builder withDialogAnimation(boolean animate) {
            return this;
        }

        public Builder setHeaderColor(int colorRes) {
            this.headerColor = colorRes;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder withDarkerOverlay(boolean darkerOverlay) {
            this.darkerOverlay = darkerOverlay;
            return this;
        }

        public Builder setCustomView(View customView, int left, int top, int right, int bottom) {
            this.customView = customView;
            this.customViewPadding = new int[]{left, top, right, bottom};
            return this;
        }

        public MaterialStyledDialog build() {
            return new MaterialStyledDialog(this);
        }

        private Dialog create() {
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            FrameLayout header = new FrameLayout(context);
            header.setBackgroundColor(ContextCompat.getColor(context, headerColor));
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(icon);
            int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
            iconView.setPadding(padding, padding, padding, padding);
            header.addView(iconView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            content.addView(header);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setTextColor(Color.BLACK);
            titleView.setPadding(padding, padding / 2, padding, 0);
            content.addView(titleView);
            if (customView != null) {
                if (customView.getParent() != null) {
                    ((ViewGroup) customView.getParent()).removeView(customView);
                }
                customView.setPadding(customViewPadding[0], customViewPadding[1], customViewPadding[2], customViewPadding[3]);
                content.addView(customView);
            }
            AlertDialog alertDialog = new AlertDialog.Builder(context).setView(content)
                    .setNegativeButton(negativeText, null).create();
            if (darkerOverlay && alertDialog.getWindow() != null) {
                alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                alertDialog.getWindow().setDimAmount(0.8f);
            }
            return alertDialog;
        }
    }
}
