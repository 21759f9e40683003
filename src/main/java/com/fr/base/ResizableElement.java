package com.fr.base;

/**
 * An element that fits itself to a new size, its fonts scaled as given.
 */
public interface ResizableElement {

    void resize(double newWidth, double newHeight, double newFontScale);
}
