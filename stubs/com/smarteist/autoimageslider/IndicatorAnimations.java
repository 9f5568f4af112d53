// Stand-in for com.smarteist.autoimageslider (no registry serves it): written here from the app's calls.
package com.smarteist.autoimageslider;

/**
 * How the page indicator moves between dots.
 */
public enum IndicatorAnimations {
    WORM
}
