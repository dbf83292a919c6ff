/*
 * Shows a list of image URLs in a black, swipeable ViewPager built in code, with no layout file.
 * Each page is a NetworkImageView loaded through the application's shared ImageLoader. A page is
 * created when the pager needs it and removed when it moves out of range.
 */
package com.quavodor.chat.application.controller;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.chat.application.QuavodorApplication;

import java.util.ArrayList;

/**
 * Full-screen pictures to swipe through: extras "imageUrls" and, optionally, "position" of the
 * first one shown.
 */
public class ImageViewerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> imageUrls = getIntent().getStringArrayListExtra("imageUrls");
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing "imageUrls" extra gives an empty pager rather than an exception.
                return imageUrls == null ? 0 : imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is its own view, since instantiateItem returns the view
                // itself.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                NetworkImageView image = new NetworkImageView(ImageViewerActivity.this);
                image.setImageUrl(imageUrls.get(position), QuavodorApplication.getInstance().getImageLoader());
                // Added at full size; the pager keeps only the current page and its neighbours,
                // and destroyItem removes the rest.
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // ViewPager clamps the start position to the valid range, so position 7 with three URLs
        // opens on the third picture.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
        setContentView(pager);
    }
}
