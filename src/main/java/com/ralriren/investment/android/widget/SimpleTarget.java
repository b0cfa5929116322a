/*
 * Gives Picasso a load target that ignores every result, each of its three callbacks being empty.
 */
package com.ralriren.investment.android.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A Picasso Target whose callbacks do nothing, so a caller overrides only the ones it needs.
 */
public class SimpleTarget implements Target {

    public SimpleTarget() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Picasso keeps only a weak reference to a Target, so a caller must hold this object itself
     * until a callback arrives.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
    }

    /**
     * errorDrawable is whatever error image the request set, which may be null.
     */
    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }

    /**
     * Called before the load starts, with the request's placeholder, which may be null.
     */
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
