// Stand-in for com.smarteist.autoimageslider (no registry serves it): written here from the app's calls.
package com.smarteist.autoimageslider;

/**
 * How a page turns into the next one.
 */
public enum SliderAnimations {
    CUBEINROTATIONTRANSFORMATION
}
