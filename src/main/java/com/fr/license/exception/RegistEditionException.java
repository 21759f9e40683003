package com.fr.license.exception;

import com.fr.license.function.VT4FR;

/**
 * Thrown where the licence does not allow a function.
 */
public class RegistEditionException extends RuntimeException {

    private final VT4FR function;
    private final boolean inSession;

    public RegistEditionException(VT4FR function) {
        // Outside a session, with no detail.
        this(function, false);
    }

    /**
     * @param inSession true where the refused request belongs to a report session
     */
    public RegistEditionException(VT4FR function, boolean inSession) {
        this(function, inSession, "");
    }

    public RegistEditionException(VT4FR function, boolean inSession, String detail) {
        // A detail is added after a space only when it has text; a null detail throws
        // NullPointerException.
        super("The licence does not allow the function " + function + "." + (detail.length() == 0 ? "" : " " + detail));
        this.function = function;
        this.inSession = inSession;
    }
}
