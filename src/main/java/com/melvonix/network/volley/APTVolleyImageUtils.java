/*
 * Loads a remote image into an ImageView through one static Volley ImageLoader, so every view
 * shares one in-memory bitmap cache. The view's tag records the URL it should show. The
 * placeholder is set at once, and a posted task tags the view and requests the bitmap at the
 * view's measured size. A result is applied only while the tag still matches, so a view reused for
 * another URL ignores late bitmaps.
 */
package com.melvonix.network.volley;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * An image loading helper class that wraps {@link ImageLoader} for convenient usage.
 */
public class APTVolleyImageUtils {

    /**
     * Created on the first call that has both a view and a URL, from a new APTVolleyHttpClient
     * built on the application context; later calls reuse it and its 20-entry cache.
     */
    private static ImageLoader sImageLoader;

    public static void setImage(String imageUrl, ImageView imageView) {
        setImage(imageUrl, imageView, 0);
    }

    public static void setImage(
            @Nullable final String imageUrl,
            @Nullable final ImageView imageView,
            @DrawableRes int placeHolderId) {
        // A null URL clears the tag, so any load still pending for this view fails the tag check
        // and is dropped.
        if (imageView == null) {
            return;
        } else if (imageUrl == null) {
            imageView.setTag(null);
            return;
        }

        if (sImageLoader == null) {
            sImageLoader = new APTVolleyHttpClient(imageView.getContext()
                    .getApplicationContext())
                    .getImageLoader();
        }

        // Skipping the placeholder when the tag already holds this URL keeps a rebind of the same
        // image from flashing.
        if (imageView.getTag() == null || !imageView.getTag().equals(imageUrl)) {
            imageView.setImageResource(placeHolderId);
        }

        // An empty URL shows only the placeholder and starts no load.
        if (imageUrl.length() > 0) {

            // This line must be added, otherwise getHeight() would return 0 while calling later
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    // The requested maximum size is the view size times density: a 100 by 50 view
                    // at density 2.0 asks for at most 200 by 100, fitted with CENTER_INSIDE.
                    DisplayMetrics metrics = imageView.getContext()
                            .getResources()
                            .getDisplayMetrics();

                    imageView.setTag(imageUrl);

                    // Regardless of imageView width and height will be changed like in reusable
                    // ListView or RecyclerView, always do the following in post() in order to
                    // retrieve the correct imageView.width and imageView.height.
                    sImageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response != null
                                    && response.getBitmap() != null
                                    && imageView.getTag() != null
                                    && ViewCompat.isAttachedToWindow(imageView)
                                    && imageView.getVisibility() == View.VISIBLE
                                    && imageView.getTag().equals(imageUrl)) {
                                Bitmap bitmap = response.getBitmap();

                                // Set it to imageView
                                imageView.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures are only logged, and the placeholder stays.
                            Log.e("OBDVolleyImageUtils", "Image loading error = " + error);
                        }
                    }, (int) (imageView.getWidth() * metrics.density),
                            (int) (imageView.getHeight() * metrics.density),
                            ImageView.ScaleType.CENTER_INSIDE);
                }
            });
        }
    }

}
