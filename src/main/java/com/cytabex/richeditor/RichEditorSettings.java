/*
 * A plain holder: every setter only stores its value, and the fields are primitives or Strings, so
 * the whole object serializes into fragment arguments. Some defaults match RichEditor's own,
 * namely the white background and size 18, while padding starts at 10 instead of 0.
 */
package com.cytabex.richeditor;

import java.io.Serializable;

/**
 * What RichEditorFragment applies to its editor and bars. Hosts put it in the fragment's arguments
 * under "ARG_SETTINGS"; a hidden toolbar also means the editor takes no input.
 */
public class RichEditorSettings implements Serializable {
    private boolean toolbarHidden = false;
    /**
     * ARGB ints; RichEditor's cssColor drops the alpha byte, so only the low 24 bits reach the
     * page.
     */
    private int backgroundColor = 0xFFFFFFFF;
    private int fontSize = 18;
    private int paddingLeft = 10, paddingTop = 10, paddingRight = 10, paddingBottom = 10;
    private String placeholder = "";
    /**
     * Null means no HTML was given; RichEditor.setHtml turns null into empty HTML.
     */
    private String html = null;
    private int colorsPaletteBackgroundColor = 0xFF37474F;
    private int buttonsBarBackgroundColor = 0xFF455A64;
    private int fixedButtonsColor = 0xFF607D8B;

    public boolean isToolbarHidden() { return toolbarHidden; }

    public void setToolbarHidden(boolean toolbarHidden) { this.toolbarHidden = toolbarHidden; }

    public int getBackgroundColor() { return backgroundColor; }

    public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }

    public int getFontSize() { return fontSize; }

    public void setFontSize(int fontSize) { this.fontSize = fontSize; }

    public int getPaddingLeft() { return paddingLeft; }

    public int getPaddingTop() { return paddingTop; }

    public int getPaddingRight() { return paddingRight; }

    public int getPaddingBottom() { return paddingBottom; }

    /**
     * Sets all four sides at once, in the same left, top, right, bottom order as
     * RichEditor.setPadding.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public String getPlaceholder() { return placeholder; }

    public void setPlaceholder(String placeholder) { this.placeholder = placeholder; }

    public String getHtml() { return html; }

    public void setHtml(String html) { this.html = html; }

    public int getColorsPaletteBackgroundColor() { return colorsPaletteBackgroundColor; }

    public void setColorsPaletteBackgroundColor(int color) { colorsPaletteBackgroundColor = color; }

    public int getButtonsBarBackgroundColor() { return buttonsBarBackgroundColor; }

    public void setButtonsBarBackgroundColor(int color) { buttonsBarBackgroundColor = color; }

    public int getFixedButtonsColor() { return fixedButtonsColor; }

    public void setFixedButtonsColor(int color) { fixedButtonsColor = color; }
}
