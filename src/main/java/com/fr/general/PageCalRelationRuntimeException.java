package com.fr.general;

/**
 * Thrown by a formula that needs the pages (a page number) while the report is expanded.
 */
public class PageCalRelationRuntimeException extends RuntimeException {

    /**
     * Unchecked, so it passes up through formula calls that declare no exceptions.
     */
    public PageCalRelationRuntimeException(String message) {
        super(message);
    }
}
