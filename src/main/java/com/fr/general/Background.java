package com.fr.general;

import com.fr.base.background.BackgroundUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Dimension;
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

    /**
     * Redeclared so callers can clone through the interface.
     */
    Object clone() throws CloneNotSupportedException;

    /**
     * @return the background as the client draws it over an area of the size; the client fits it
     * to the area itself, so the size does not change the answer
     */
    default JSONObject toJSONObject(Repository repo, Dimension size) throws JSONException {
        // Implementations that draw differently by size override this overload.
        return BackgroundUtils.jsonBackground(this, repo);
    }

    /**
     * @return the background as the client draws it, whatever the size of the area
     */
    default JSONObject toJSONObject(Repository repo) throws JSONException {
        // A null size reaches the two-argument form, so an override there also serves this call.
        return toJSONObject(repo, null);
    }
}
