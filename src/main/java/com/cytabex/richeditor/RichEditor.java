/*
 * Each public setter stores its value in a field and also sends it as a script through exec. exec
 * drops the script until Bridge.onReady has run on the main thread; aplicarConfiguracion then
 * replays the stored fields in one script. Formatting commands, headings, colours, tables and
 * searches are not stored, so any issued before the page is ready never reach it. Bridge calls
 * arrive off the main thread, and all of them except onChange are posted to mainHandler before
 * touching listeners or state.
 */
package com.cytabex.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A WebView that edits HTML in the page assets/rich_editor.html. Every call is sent to the page's
 * script (RE.*) once the page reports that it is ready; the page reports each change of its HTML,
 * the decoration at the cursor and the search results back through RichEditorBridge. The HTML and
 * the settings are kept here, so getHtml answers at once and a page that loads late gets them all.
 */
public class RichEditor extends WebView {

    public interface OnDecorationChangeListener {
        void onDecorationChange(String text, List<DecorationType> types);
    }

    public enum DecorationType {
        BOLD, ITALIC, SUBSCRIPT, SUPERSCRIPT, STRIKETHROUGH, UNDERLINE, H1, H2, H3, H4, H5, H6,
        ORDEREDLIST, BULLETSLIST, JUSTIFYCENTER, JUSTIFYFULL, JUSTIFYLEFT, JUSTIFYRIGHT
    }

    private static final String PAGE = "file:///android_asset/rich_editor.html";

    /**
     * Bound to the main looper, so posted bridge work runs on the UI thread, where
     * evaluateJavascript and the listeners are called.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by onChange on the bridge thread and read by getHtml on others; volatile makes the
     * latest write visible without a lock.
     */
    private volatile String html = "";
    /**
     * Read and written only on the main thread, since onReady sets it inside a posted task.
     */
    private boolean ready = false;
    private int backgroundColor = Color.WHITE;
    private int fontSize = 18;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private String placeholder = "";
    private boolean inputEnabled = true;
    private boolean enBusqueda = false;
    private TextCallback searchCallback;
    private OnDecorationChangeListener decorationListener;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // The name must match the object the page's script calls. It is added before loadUrl
        // because WebView injects interfaces when a page loads.
        addJavascriptInterface(new Bridge(), "RichEditorBridge");
        loadUrl(PAGE);
    }

    /** Called by the page's script, on a background thread. */
    public class Bridge {
        @JavascriptInterface
        public void onReady() {
            mainHandler.post(() -> {
                ready = true;
                aplicarConfiguracion();
            });
        }

        @JavascriptInterface
        public void onChange(String contents) {
            html = contents;
        }

        @JavascriptInterface
        public void onDecorationChange(final String state) {
            mainHandler.post(() -> {
                List<DecorationType> types = new ArrayList<>();
                // Unknown names are skipped and the raw state is still passed on. Example:
                // "BOLD,H2,foo" gives [BOLD, H2]; an empty state splits to [""] and gives an empty
                // list.
                for (String name : state.split(",")) {
                    for (DecorationType type : DecorationType.values()) {
                        if (type.name().equals(name)) types.add(type);
                    }
                }
                if (decorationListener != null) decorationListener.onDecorationChange(state, types);
            });
        }

        @JavascriptInterface
        public void onSearch(final String result) {
            mainHandler.post(() -> {
                if (searchCallback != null) searchCallback.onText(result);
            });
        }
    }

    private void exec(String script) {
        // Nothing is queued: before ready the script is discarded, and the null callback ignores
        // any result.
        if (ready) evaluateJavascript(script, null);
    }

    private static String quote(String text) {
        // A JSON string literal is also a valid JavaScript string, so quotes, backslashes and
        // newlines in the text cannot end it early; null becomes the empty literal.
        return JSONObject.quote(text == null ? "" : text);
    }

    private static String cssColor(int color) {
        // The alpha byte is masked off: 0x80336699 becomes '#336699', so transparency never
        // reaches the page.
        return String.format("'#%06X'", 0xFFFFFF & color);
    }

    /** Sends every setting and the HTML kept here to the page. */
    public void aplicarConfiguracion() {
        // setHtml comes last, after the page has received all the settings.
        exec("RE.setBackgroundColor(" + cssColor(backgroundColor) + ");"
                + "RE.setFontSize(" + fontSize + ");"
                + "RE.setPadding(" + paddingLeft + "," + paddingTop + "," + paddingRight + "," + paddingBottom + ");"
                + "RE.setPlaceholder(" + quote(placeholder) + ");"
                + "RE.setInputEnabled(" + inputEnabled + ");"
                + "RE.setHtml(" + quote(html) + ");");
    }

    public void setOnDecorationChangeListener(OnDecorationChangeListener listener) {
        decorationListener = listener;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String contents) {
        html = contents == null ? "" : contents;
        exec("RE.setHtml(" + quote(html) + ");");
    }

    @Override
    public void setBackgroundColor(int color) {
        // super also paints the view itself, so the colour shows before the page has loaded.
        super.setBackgroundColor(color);
        backgroundColor = color;
        exec("RE.setBackgroundColor(" + cssColor(color) + ");");
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setEditorBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /** Font size of the whole note, in CSS px. */
    public void setEditorFontSize(int size) {
        fontSize = size;
        exec("RE.setFontSize(" + size + ");");
    }

    public int getEditorFontSize() {
        return fontSize;
    }

    /** Padding of the page's text, in CSS px; the view itself keeps none. */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        exec("RE.setPadding(" + left + "," + top + "," + right + "," + bottom + ");");
    }

    public void setPlaceholder(String text) {
        placeholder = text;
        exec("RE.setPlaceholder(" + quote(text) + ");");
    }

    public void enableInput() {
        inputEnabled = true;
        exec("RE.setInputEnabled(true);");
    }

    public void disableInput() {
        inputEnabled = false;
        exec("RE.setInputEnabled(false);");
    }

    public void focusEditor() {
        requestFocus();
        exec("RE.focus();");
    }

    private void command(String name) {
        // The name is placed inside quotes without escaping; every caller below passes a fixed
        // literal.
        exec("RE.exec('" + name + "');");
    }

    public void undo() { command("undo"); }

    public void redo() { command("redo"); }

    public void setBold() { command("bold"); }

    public void setItalic() { command("italic"); }

    public void setSubscript() { command("subscript"); }

    public void setSuperscript() { command("superscript"); }

    public void setStrikethrough() { command("strikeThrough"); }

    public void setUnderline() { command("underline"); }

    public void setIndent() { command("indent"); }

    public void setOutdent() { command("outdent"); }

    public void setAlignLeft() { command("justifyLeft"); }

    public void setAlignCenter() { command("justifyCenter"); }

    public void setAlignRight() { command("justifyRight"); }

    public void setAlignJustify() { command("justifyFull"); }

    public void setBullets() { command("insertUnorderedList"); }

    public void setNumbers() { command("insertOrderedList"); }

    public void setHeading(int level) {
        exec("RE.setHeading(" + level + ");");
    }

    public void removeHeading() {
        exec("RE.removeHeading();");
    }

    public void setTextColor(int color) {
        exec("RE.setTextColor(" + cssColor(color) + ");");
    }

    public void setTextBackgroundColor(int color) {
        exec("RE.setTextBackgroundColor(" + cssColor(color) + ");");
    }

    public void insertTable(int columns, int rows) {
        // Columns come before rows, the same order as the parameters.
        exec("RE.insertTable(" + columns + "," + rows + ");");
    }

    public void insertSeparator() {
        exec("RE.insertSeparator();");
    }

    public void insertCheckbox() {
        exec("RE.insertCheckbox();");
    }

    /** Marks every match of text; the result comes back through callback.onText. */
    public void search(String text, TextCallback callback) {
        // Each search replaces the stored callback, so a late result from an earlier search goes
        // to the newest callback.
        searchCallback = callback;
        exec("RE.search(" + quote(text) + ");");
    }

    public void findNext() {
        exec("RE.findNext();");
    }

    public void findPrevious() {
        exec("RE.findPrevious();");
    }

    public boolean getEnBusqueda() {
        return enBusqueda;
    }

    /** Leaving the search removes its marks. */
    public void setEnBusqueda(boolean enBusqueda) {
        this.enBusqueda = enBusqueda;
        // Setting true only records the flag; matches are marked by search.
        if (!enBusqueda) exec("RE.clearSearch();");
    }
}
