package com.syranix.quotes.shared.model;

/**
 * A background picture of a collection. The path is either a URL or a file name; its last path
 * segment, without the extension, is the name of the drawable in the collection's bundle that holds
 * the same picture. Pattern backgrounds are tiled; the others are drawn anchored bottom-right.
 */
public class Background {

    private final String path;
    private final boolean pattern;

    public Background(String path, boolean pattern) {
        this.path = path;
        this.pattern = pattern;
    }

    public String getPath() {
        return path;
    }

    public boolean isPattern() {
        return pattern;
    }

    /**
     * The drawable name for this background ("" when there is no path). When the bundle has no
     * drawable of that name, the picture is loaded from getPath().
     */
    public String getResourceName() {
        return Article.toResourceName(path);
    }
}
