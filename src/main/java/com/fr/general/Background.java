package com.fr.general;

import java.awt.Graphics;
import java.awt.Shape;
import java.io.Serializable;

/**
 * The fill of a cell, a widget or a page. A background never changes.
 */
public interface Background extends Cloneable, Serializable {

    /**
     * Fills the shape on the graphics, which is a Graphics2D, and leaves its paint as it was.
     */
    void paint(Graphics g, Shape shape);

    Object clone() throws CloneNotSupportedException;
}
