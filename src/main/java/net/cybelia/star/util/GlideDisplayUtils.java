/*
 * Loads images into an ImageView through Glide, with a placeholder shown while loading and a
 * fallback drawable on error. The overloads narrow down to one builder, where resizing happens
 * only when both target dimensions are positive. GIFs take a separate path that keeps the
 * animation and caches the source data.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import net.cybelia.star.R;

public class GlideDisplayUtils {

    public static void display(Context context, ImageView imageView, String uri) {

        display(context, imageView, uri, R.drawable.ic_image_default, R.drawable.ic_image_loading);
    }

    public static void display(Context context, ImageView imageView, String uri, int defaultResource, int placeholderResource) {

        // Passing 0 for both sizes skips the override and crop branch.
        display(context, imageView, uri, defaultResource, placeholderResource, 0, 0);
    }

    public static void display(Context context, ImageView imageView, String uri, int defaultResource, int placeholderResource, int sizeX, int sizeY) {

        DrawableTypeRequest<String> request =  Glide.with(context).load(uri);

        request.placeholder(placeholderResource);

        request.error(defaultResource);

        // Both dimensions must be positive; with only one set, the image loads at its natural size
        // without centerCrop.
        if (sizeX > 0 && sizeY > 0) {

            request.override(sizeX, sizeY);

            request.centerCrop();
        }

        // Disabling the animation drops Glide's default fade, so the image replaces the
        // placeholder at once.
        request.dontAnimate();

        request.into(imageView);
    }

    public static void displayAsGif(Context context, ImageView imageView, String uri) {

        displayAsGif(context, imageView, uri, R.drawable.ic_image_default, R.drawable.ic_image_loading);
    }

    public static void displayAsGif(Context context, ImageView imageView, String uri, int defaultResource, int placeholderResource) {

        // DiskCacheStrategy.SOURCE caches the original downloaded bytes, and no size override is
        // applied on this path.
        Glide.with(context).load(uri).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(placeholderResource).error(defaultResource).into(imageView);
    }
}
