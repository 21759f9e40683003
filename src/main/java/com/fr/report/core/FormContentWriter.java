package com.fr.report.core;

/**
 * The report engine's writer of the content of a form, which the engine module registers under the
 * mark "com.fr.base.ContentWriter" for the form module to make. Nothing of the program asks for
 * the mark yet, so it has no members of its own.
 */
public class FormContentWriter {
}
