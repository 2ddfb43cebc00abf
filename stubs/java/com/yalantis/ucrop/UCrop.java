/*
 * Small working replacement for the image crop library's entry point (com.yalantis.ucrop.UCrop; the
 * served library is built on the old support library and cannot run beside AndroidX). Only what the
 * app calls: of, withOptions, withMaxResultSize, withAspectRatio, start (request code 69), getOutput
 * and the four Options setters. The crop itself is done by the stand-in UCropActivity.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {

    public static final int REQUEST_CROP = 69;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.input_uri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.output_uri";
    static final String EXTRA_ASPECT_X = "com.yalantis.ucrop.aspect_x";
    static final String EXTRA_ASPECT_Y = "com.yalantis.ucrop.aspect_y";
    static final String EXTRA_MAX_WIDTH = "com.yalantis.ucrop.max_width";
    static final String EXTRA_MAX_HEIGHT = "com.yalantis.ucrop.max_height";
    static final String EXTRA_CIRCLE_DIMMED_LAYER = "com.yalantis.ucrop.circle_dimmed_layer";
    static final String EXTRA_COMPRESSION_QUALITY = "com.yalantis.ucrop.compression_quality";
    static final String EXTRA_MAX_BITMAP_SIZE = "com.yalantis.ucrop.max_bitmap_size";
    static final String EXTRA_TOOLBAR_TITLE = "com.yalantis.ucrop.toolbar_title";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_X, x);
        extras.putFloat(EXTRA_ASPECT_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        extras.putInt(EXTRA_MAX_WIDTH, width);
        extras.putInt(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.extras);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, UCropActivity.class).putExtras(extras), REQUEST_CROP);
    }

    /** The cropped image's Uri from the result of the crop screen. */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static class Options {
        final Bundle extras = new Bundle();

        public void setCircleDimmedLayer(boolean circle) {
            extras.putBoolean(EXTRA_CIRCLE_DIMMED_LAYER, circle);
        }

        public void setCompressionQuality(int quality) {
            extras.putInt(EXTRA_COMPRESSION_QUALITY, quality);
        }

        /** Longest side, in pixels, the source is decoded at (halved until it fits). */
        public void setMaxBitmapSize(int size) {
            extras.putInt(EXTRA_MAX_BITMAP_SIZE, size);
        }

        public void setToolbarTitle(String title) {
            extras.putString(EXTRA_TOOLBAR_TITLE, title);
        }
    }
}
