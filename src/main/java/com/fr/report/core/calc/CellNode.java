package com.fr.report.core.calc;

/**
 * A result cell seen as a node of the tree its expansion made.
 */
public interface CellNode {
}
