package com.fr.json;

/**
 * Thrown when JSON text cannot be read, or when a value is missing or of the wrong type.
 */
public class JSONException extends Exception {

    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        // Takes the cause's message as its own; a null cause throws NullPointerException.
        super(cause.getMessage(), cause);
    }
}
