package com.fr.web.core.reserve;

/**
 * The base of the built-in export formats of {@link ExportFactory}: each sets its own headers and
 * makes its own collection.
 */
public abstract class DefaultOperate implements Operate {
}
