package com.fr.stable.script;

/**
 * A part of a formula that names cells.
 */
public interface Atom extends Node {
}
