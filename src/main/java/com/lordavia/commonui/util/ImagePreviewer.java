/*
 * Drives one overlay ImageView: show loads the URL and fades the view in, and a tap on the view
 * fades it out and hides it.
 */
package com.lordavia.commonui.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows an image over the screen, fading in; a tap on it fades it out.
 */
public class ImagePreviewer {
    private final ViewGroup container;
    private final ImageView imageView;
    private final int duration;

    public ImagePreviewer(ViewGroup container, ImageView imageView, int duration) {
        this.container = container;
        this.imageView = imageView;
        this.duration = duration;
        // Fades to transparent over duration milliseconds, then hides the view so it stops taking
        // taps.
        imageView.setOnClickListener(v -> imageView.animate().alpha(0).setDuration(duration)
                .withEndAction(() -> imageView.setVisibility(View.GONE)));
    }

    public void show(View from, String url) {
        Glide.with(container.getContext()).load(url).into(imageView);
        // Reset to transparent first so every show fades in from nothing, including the first,
        // when alpha still starts at 1.
        imageView.setAlpha(0f);
        imageView.setVisibility(View.VISIBLE);
        imageView.animate().alpha(1).setDuration(duration);
    }
}
