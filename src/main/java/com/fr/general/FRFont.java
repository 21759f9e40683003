package com.fr.general;

import com.fr.stable.AssistUtils;

import java.awt.Color;
import java.awt.Font;

/**
 * A font with what a cell draws besides the glyphs: the text color, an underline style
 * (0 none), strikethrough, shadow, superscript and subscript. Sizes are in points; a font never
 * changes, the apply methods return a changed copy.
 */
public class FRFont extends Font {

    private final Color foreground;
    private final int underline;
    private final boolean strikethrough;
    private final boolean shadow;
    private final boolean superscript;
    private final boolean subscript;

    private FRFont(Font font, Color foreground, int underline, boolean strikethrough,
                   boolean shadow, boolean superscript, boolean subscript) {
        super(font);
        // Pure black is kept as the Color.BLACK constant, so callers may test it by reference.
        this.foreground = Color.BLACK.equals(foreground) ? Color.BLACK : foreground;
        this.underline = underline;
        this.strikethrough = strikethrough;
        this.shadow = shadow;
        this.superscript = superscript;
        this.subscript = subscript;
    }

    /**
     * @return the default font: plain 12pt sans serif in black
     */
    public static FRFont getInstance() {
        return getInstance(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
    }

    /**
     * @return the font itself where it is an FRFont, else the font in black without decoration
     */
    public static FRFont getInstance(Font font) {
        // An FRFont is returned as it is, keeping its color and decoration. Any other Font becomes
        // black, with underline 0 and no effects.
        return font instanceof FRFont ? (FRFont) font : new FRFont(font, Color.BLACK, 0, false, false, false, false);
    }

    public static FRFont getInstance(String name, int style, float size, Color foreground, int underline,
                                     boolean strikethrough, boolean shadow, boolean superscript, boolean subscript) {
        // The Font constructor takes a whole size, so the font is built at 1 and then derived.
        // This keeps fractional sizes such as 10.5.
        return new FRFont(new Font(name, style, 1).deriveFont(size), foreground, underline,
                strikethrough, shadow, superscript, subscript);
    }

    /**
     * @return this font at the size in points
     */
    public FRFont applySize(float size) {
        // The derived font keeps the name and style; color and every decoration are carried over.
        return new FRFont(deriveFont(size), foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    /**
     * @return this font sized in pixels of the resolution (dots per inch), to draw with
     */
    public FRFont applyResolutionNP(int resolution) {
        // A point is 1/72 inch, so 12pt at 96 dpi becomes a 16 unit font.
        return applySize(getSize2D() * resolution / 72f);
    }

    /**
     * @return the size in whole pixels at the resolution
     */
    public int getShowSize(int resolution) {
        // Rounded to the nearest pixel: 11pt at 96 dpi is 14.67, which gives 15.
        return Math.round(getSize2D() * resolution / 72f);
    }

    public Color getForeground() {
        return foreground;
    }

    public int getUnderline() {
        return underline;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    public boolean isShadow() {
        return shadow;
    }

    public boolean isSuperscript() {
        return superscript;
    }

    public boolean isSubscript() {
        return subscript;
    }

    public boolean equals(Object obj) {
        // The Font part (name, style, size and attributes) is compared first, then the decoration.
        if (!(obj instanceof FRFont) || !super.equals(obj)) {
            return false;
        }
        FRFont font = (FRFont) obj;
        return AssistUtils.equals(foreground, font.foreground) && underline == font.underline
                && strikethrough == font.strikethrough && shadow == font.shadow
                && superscript == font.superscript && subscript == font.subscript;
    }

    public int hashCode() {
        // Only some fields are hashed. Each of them is compared in equals, so equal fonts still
        // hash alike.
        return AssistUtils.hashCode(super.hashCode(), foreground, underline, strikethrough);
    }
}
