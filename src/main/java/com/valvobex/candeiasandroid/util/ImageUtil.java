/*
 * Loads remote images with Glide. The two displayImage overloads wait for the ImageView's next
 * pre-draw, then size the request to the view, show a color placeholder, fall back to a drawable
 * on error, and bind the result to the view. changeButtonImage instead fetches a center-cropped
 * bitmap on a background thread, sized to the button's current background, and posts it back as
 * the new background. Exceptions are swallowed silently, leaving the view unchanged or showing the
 * fallback.
 */
package com.valvobex.candeiasandroid.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valvobex.candeiasandroid.R;

public class ImageUtil {

    public static void displayImage(final ImageView img, final String imageURL) {
        // Load only once the view is about to be drawn, so its size is known.
        img.getViewTreeObserver().addOnPreDrawListener(
            new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    try {
                        // The listener removes itself first, because pre-draw fires before every
                        // frame and the load must start only once.
                        img.getViewTreeObserver().removeOnPreDrawListener(this);
                        // The request is sized to the view's laid-out width and height. The error
                        // drawable is resolved with the view's theme.
                        RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .override(img.getWidth(), img.getHeight())
                            .error(img.getContext().getResources().getDrawable(R.drawable.bnr_image_fallback, img.getContext().getTheme()))
                            .placeholder(R.color.monochromaticLighten);

                        Glide
                            .with(img.getContext())
                            .asBitmap()
                            .apply(options)
                            .load(imageURL)
                            .into(img);
                    } catch (Exception e) {
                    }
                    // Returning true lets the current frame draw; returning false would cancel it.
                    return true;
                }
            }
        );
    }

    /**
     * Works like the overload above, except the caller supplies the error drawable's resource id.
     */
    public static void displayImage(final ImageView img, final String imageURL, final int fallback) {
        // Load only once the view is about to be drawn, so its size is known.
        img.getViewTreeObserver().addOnPreDrawListener(
            new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    try {
                        // The same one-shot listener removal as above keeps this load from
                        // repeating on later frames.
                        img.getViewTreeObserver().removeOnPreDrawListener(this);
                        RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .override(img.getWidth(), img.getHeight())
                            .error(img.getContext().getResources().getDrawable(fallback, img.getContext().getTheme()))
                            .placeholder(R.color.monochromaticLighten);

                        Glide
                            .with(img.getContext())
                            .asBitmap()
                            .apply(options)
                            .load(imageURL)
                            .into(img);
                    } catch (Exception e) {
                    }
                    return true;
                }
            }
        );
    }

    public static void changeButtonImage(final Button button, final String url) {
        try {
            final Context context = button.getContext();
            // AsyncTask.execute with a Runnable uses the default serial executor, so concurrent
            // calls download one at a time and queue behind other AsyncTasks.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The target size is the intrinsic size of the button's current background, so
                    // the new image replaces that background at the same dimensions.
                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .override(button.getBackground().getIntrinsicWidth()
                                    , button.getBackground().getIntrinsicHeight())
                            .error(context.getResources().getDrawable(R.drawable.destinos, context.getTheme()))
                            .placeholder(R.color.monochromaticLighten);

                    try {
                        // into(width, height).get() blocks this worker thread until Glide delivers
                        // the bitmap, which is why the call is not made on the main thread.
                        Bitmap bitmap = Glide
                                .with(context)
                                .asBitmap()
                                .apply(options)
                                .load(url)
                                .centerCrop()
                                .into(button.getBackground().getIntrinsicWidth(), button.getBackground().getIntrinsicHeight())
                                .get();

                        // The drawable uses the context's resources, so the bitmap is scaled for
                        // the screen density.
                        final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                        // Sets the background back on the UI thread.
                        button.post(new Runnable() {
                            @Override
                            public void run() {
                                button.setBackground(drawable);
                            }
                        });
                    } catch (Exception e) {
                        // Failed to download the image
                    }
                }
            });
        } catch (Exception ex) {
        }
    }
}
