/*
 * Shows Glide-loaded images in an ImageView and, when the result is an animated GIF, sets how many
 * times it loops before showing it.
 */
package com.app.fluently.Manager;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;

public class GifDrawableImageViewTarget extends ImageViewTarget<Drawable> {
    /**
     * Defaults to looping forever, but both constructors overwrite it.
     */
    private int mLoopCount = GifDrawable.LOOP_FOREVER;
    public GifDrawableImageViewTarget(ImageView view, int loopcount) {
        super(view);
        mLoopCount = loopcount;
    }

    public GifDrawableImageViewTarget(ImageView view, int loopcount, boolean waitForLayout) {
        super(view, waitForLayout);
        mLoopCount = loopcount;
    }

    @Override
    protected void setResource(Drawable resource) {
        if (resource instanceof GifDrawable) {
            GifDrawable mGifDrawable = (GifDrawable) resource;
            mGifDrawable.setLoopCount(mLoopCount);
        }
        view.setImageDrawable(resource);
    }
}
