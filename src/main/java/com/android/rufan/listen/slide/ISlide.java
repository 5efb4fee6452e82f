package com.android.rufan.listen.slide;

/**
 * A list row that slides open to show its actions.
 */
public interface ISlide {

    /**
     * Slides the row back, hiding its actions.
     */
    void close();
}
