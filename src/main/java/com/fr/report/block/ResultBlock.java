package com.fr.report.block;

/**
 * A block of a result sheet: what a template block became when it ran.
 */
public interface ResultBlock extends Block {
}
