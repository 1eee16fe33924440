package com.mivonia.professionalChinese.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Loads the images of an HTML text (the img tags given to Html.fromHtml) with Picasso. Each image
 * takes no room until it has arrived; then the TextView is laid out again to show it, scaled down
 * to the TextView's width when it is wider.
 */
public class UrlImageGetter implements Html.ImageGetter {

    private final TextView textView;
    private final Context context;

    public UrlImageGetter(TextView textView, Context context) {
        this.textView = textView;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        UrlDrawable urlDrawable = new UrlDrawable();
        if (source == null || source.trim().isEmpty()) {
            return urlDrawable;
        }
        // Picasso keeps only a weak reference to its target; the drawable, held by the text's
        // image span, keeps it alive until the image arrives.
        urlDrawable.target = new ImageTarget(urlDrawable);
        Picasso.with(context).load(source.replaceAll(" ", "%20")).into(urlDrawable.target);
        return urlDrawable;
    }

    private class ImageTarget implements Target {
        private final UrlDrawable urlDrawable;

        ImageTarget(UrlDrawable urlDrawable) {
            this.urlDrawable = urlDrawable;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
            if (maxWidth > 0 && width > maxWidth) {
                height = height * maxWidth / width;
                width = maxWidth;
            }
            Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            drawable.setBounds(0, 0, width, height);
            urlDrawable.drawable = drawable;
            urlDrawable.setBounds(0, 0, width, height);
            urlDrawable.target = null;
            // Setting the same text again measures the image spans anew.
            textView.setText(textView.getText());
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            urlDrawable.target = null;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    /**
     * Stands in the text for an image until it has been loaded.
     */
    private static class UrlDrawable extends Drawable {
        private Drawable drawable;
        private Target target;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
