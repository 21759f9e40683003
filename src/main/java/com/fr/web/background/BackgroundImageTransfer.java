package com.fr.web.background;

/**
 * The report engine's processor of how background images are displayed, which the engine module
 * registers under the mark "BackgroundImageDisplayModeProcessor". Nothing of the program asks for
 * the mark yet, so it has no members of its own.
 */
public class BackgroundImageTransfer {
}
