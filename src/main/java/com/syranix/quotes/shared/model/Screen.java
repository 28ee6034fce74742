package com.syranix.quotes.shared.model;

/**
 * The device screen in pixels and its orientation (of the screen, not of any view).
 */
public class Screen {

    private final int width;
    private final int height;
    private final boolean portrait;

    public Screen(int width, int height, boolean portrait) {
        this.width = width;
        this.height = height;
        this.portrait = portrait;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isPortrait() {
        return portrait;
    }
}
