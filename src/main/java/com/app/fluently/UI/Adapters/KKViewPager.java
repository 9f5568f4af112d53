/*
 * A ViewPager that serves as its own page transformer. It registers itself in the constructor, and
 * the three setters only change fields that later transformPage calls read. Both effects are off
 * by default.
 */
package com.app.fluently.UI.Adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages shrink (animation) and fade (by the fade factor) as they slide away from
 * the centre.
 */
public class KKViewPager extends ViewPager implements ViewPager.PageTransformer {

    private boolean animationEnabled = false;
    private boolean fadeEnabled = false;
    private float fadeFactor = 0.5f;

    public KKViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // false keeps the normal drawing order of pages.
        setPageTransformer(false, this);
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setFadeFactor(float factor) {
        fadeFactor = factor;
    }

    @Override
    public void transformPage(View page, float position) {
        // position is 0 for the centred page and ±1 for a page one step away. Clamping keeps pages
        // further out at the one-page values.
        float away = Math.min(1f, Math.abs(position));
        // Shrinks to 80% at one page away: at position 0.5 the scale is 0.9.
        float scale = animationEnabled ? 1f - 0.2f * away : 1f;
        page.setScaleX(scale);
        page.setScaleY(scale);
        // With the default factor 0.5, a page half a step away has alpha 0.75 and one a full step
        // away has 0.5.
        page.setAlpha(fadeEnabled ? 1f - fadeFactor * away : 1f);
    }
}
