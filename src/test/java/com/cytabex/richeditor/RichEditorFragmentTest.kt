/*
 * Hosts RichEditorFragment in a Robolectric FragmentActivity and checks both directions of its
 * link to the page. Actions on the fragment's views are checked through the last script evaluated
 * by the WebView shadow. The page's reports are played by calling the object registered as the
 * RichEditorBridge JavaScript interface directly. Settings reach the fragment as a serializable
 * under ARG_SETTINGS. Most bridge calls are followed by a main-looper idle before views are read,
 * while onChange and the html it sets are read back without one.
 */
package com.cytabex.richeditor

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.NumberPicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The editor fragment as its hosts use it: settings in, toolbar to page, page reports back. */
@RunWith(RobolectricTestRunner::class)
class RichEditorFragmentTest {

    private lateinit var fragment: RichEditorFragment
    private val editor get() = fragment.editor
    /**
     * Calling this object stands in for the page calling the app.
     */
    private val bridge get() = shadowOf(editor).getJavascriptInterface("RichEditorBridge") as RichEditor.Bridge
    /**
     * Only the last evaluated script is kept, so each check must read it straight after the action
     * that sent it.
     */
    private val lastJs get() = shadowOf(editor).lastEvaluatedJavascript

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Default settings unless a test passes its own; commitNow makes the fragment's view exist
     * when this returns, so buttons and editor can be read at once.
     */
    private fun open(settings: RichEditorSettings = RichEditorSettings()) {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fragment = RichEditorFragment()
        fragment.arguments = Bundle().apply { putSerializable("ARG_SETTINGS", settings) }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, "editor").commitNow()
    }

    /**
     * The fragment holds back all scripts until onReady, which is why lastJs is still null before
     * this in the first test.
     */
    private fun ready() {
        bridge.onReady()
        idle()
    }

    private fun button(id: Int) = fragment.view!!.findViewById<ImageButton>(id)

    private fun click(id: Int): String {
        button(id).performClick()
        return lastJs
    }

    /**
     * Resource id the button's current drawable came from, used to tell the plain icon from its _c
     * variant.
     */
    private fun icon(id: Int) = shadowOf(button(id).drawable).createdFromResId

    @Test
    fun settingsAndHtmlReachThePageOnceItIsReady() {
        open(RichEditorSettings().apply {
            isToolbarHidden = true
            fontSize = 22
            setPadding(93, 10, 10, 10)
            placeholder = "Contenido"
            html = "<p>Hola</p>"
        })
        // Nothing is evaluated before the page is ready, yet the editor already answers html and
        // font size from the settings.
        assertNull(lastJs)
        assertEquals("<p>Hola</p>", editor.html)
        assertEquals(22, editor.getEditorFontSize())

        // On ready all settings go out as one script, in this order: background, font size,
        // padding, placeholder, input state and finally the html. The html is double-quoted, with
        // the slash in </p> escaped as <\/p>.
        ready()
        assertEquals("RE.setBackgroundColor('#FFFFFF');RE.setFontSize(22);RE.setPadding(93,10,10,10);"
                + "RE.setPlaceholder(\"Contenido\");RE.setInputEnabled(false);RE.setHtml(\"<p>Hola<\\/p>\");", lastJs)
    }

    @Test
    fun eachToolbarButtonSendsItsCommandAndIconsFollowTheReportedState() {
        open()
        ready()
        // Each entry pairs a toolbar button with the exact script its click must send. Heading 2
        // is left out because its command depends on the reported state and is tested below.
        val commands = mapOf(
                R.id.action_undo to "RE.exec('undo');", R.id.action_redo to "RE.exec('redo');",
                R.id.action_bold to "RE.exec('bold');", R.id.action_italic to "RE.exec('italic');",
                R.id.action_underline to "RE.exec('underline');", R.id.action_strikethrough to "RE.exec('strikeThrough');",
                R.id.action_heading1 to "RE.setHeading(1);", R.id.action_heading3 to "RE.setHeading(3);",
                R.id.action_indent to "RE.exec('indent');", R.id.action_outdent to "RE.exec('outdent');",
                R.id.action_align_left to "RE.exec('justifyLeft');", R.id.action_align_center to "RE.exec('justifyCenter');",
                R.id.action_align_right to "RE.exec('justifyRight');", R.id.action_align_justify to "RE.exec('justifyFull');",
                R.id.action_insert_bullets to "RE.exec('insertUnorderedList');",
                R.id.action_insert_numbers to "RE.exec('insertOrderedList');",
                R.id.action_insert_separator to "RE.insertSeparator();", R.id.action_insert_checkbox to "RE.insertCheckbox();")
        for ((id, js) in commands) assertEquals(js, click(id))

        // A click flips the icon at once; the page's report then decides.
        bridge.onDecorationChange("")
        idle()
        assertEquals(R.drawable.ic_format_bold, icon(R.id.action_bold))
        // Starting from an empty report, the bold icon changes to its _c form before any new
        // report arrives.
        click(R.id.action_bold)
        assertEquals(R.drawable.ic_format_bold_c, icon(R.id.action_bold))
        // A report is a comma-separated list of active states. Bold is missing from it, so its
        // icon goes back to plain, and each listed state gets its _c icon.
        bridge.onDecorationChange("ITALIC,H2,JUSTIFYCENTER,BULLETSLIST")
        idle()
        assertEquals(R.drawable.ic_format_bold, icon(R.id.action_bold))
        assertEquals(R.drawable.ic_format_italic_c, icon(R.id.action_italic))
        assertEquals(R.drawable.ic_format_header_2_c, icon(R.id.action_heading2))
        assertEquals(R.drawable.ic_format_align_center_c, icon(R.id.action_align_center))
        assertEquals(R.drawable.ic_format_list_bulleted_c, icon(R.id.action_insert_bullets))
        // The reported heading level is removed by its own button.
        assertEquals("RE.removeHeading();", click(R.id.action_heading2))
        // An empty report clears the heading, so the same button sets level 2 again.
        bridge.onDecorationChange("")
        idle()
        assertEquals(R.drawable.ic_format_header_2, icon(R.id.action_heading2))
        assertEquals("RE.setHeading(2);", click(R.id.action_heading2))
    }

    @Test
    fun coloursAndFontSizeReachThePageAndTheTableDialogGivesColumnsThenRows() {
        open()
        ready()
        // One row of swatches serves text colour, text background and editor background; the
        // button pressed last decides which of them a swatch click applies to.
        val swatches = fragment.view!!.findViewById<LinearLayout>(R.id.layoutColors)
        click(R.id.action_colors)
        idle()
        swatches.getChildAt(5).performClick()
        assertEquals("RE.setTextColor('#FF5722');", lastJs)
        click(R.id.textBackColor)
        swatches.getChildAt(8).performClick()
        assertEquals("RE.setTextBackgroundColor('#FFEB3B');", lastJs)
        click(R.id.editorBackColor)
        swatches.getChildAt(2).performClick()
        assertEquals("RE.setBackgroundColor('#000000');", lastJs)
        // The background colour is also kept on the view as an int, with #000000 becoming
        // 0xFF000000 at full alpha.
        assertEquals(0xFF000000.toInt(), editor.backgroundColor)

        // The font size picker sets the note's size, which is what a save stores.
        val picker = fragment.view!!.findViewById<NumberPicker>(R.id.npTextSize)
        picker.value = 30
        // NumberPicker.setValue does not notify the listener, so the test calls it with old value
        // 18 and new value 30.
        shadowOf(picker).onValueChangeListener.onValueChange(picker, 18, 30)
        assertEquals("RE.setFontSize(30);", lastJs)
        assertEquals(30, editor.getEditorFontSize())

        // The table dialog may be a framework or a support AlertDialog, so both are accepted.
        // Pressing OK with its defaults must give insertTable with 2 columns first, then 3 rows.
        click(R.id.action_insert_table)
        val dialog = ShadowDialog.getLatestDialog()
        val positive = when (dialog) {
            is android.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            is android.support.v7.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            else -> throw AssertionError("no table dialog: $dialog")
        } as Button
        positive.performClick()
        idle()
        assertEquals("RE.insertTable(2,3);", lastJs)
    }

    @Test
    fun theHtmlThePageReportsIsKeptAndAnsweredAtOnce() {
        open()
        ready()
        // onChange updates the stored html at once, with no idle needed before reading it.
        bridge.onChange("<div><b>Hola</b></div>")
        assertEquals("<div><b>Hola</b></div>", editor.html)
        // Null is stored as an empty string and sent to the page straight away.
        editor.html = null
        assertEquals("", editor.html)
        assertEquals("RE.setHtml(\"\");", lastJs)
    }

    @Test
    fun twoEditorsRecreatedTogetherEachKeepTheirOwnSettings() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // Two fragments in one activity, sizes 12 and 30, told apart by the tags editor0 and
        // editor1.
        listOf(12, 30).forEachIndexed { i, size ->
            val editorFragment = RichEditorFragment()
            editorFragment.arguments = Bundle().apply { putSerializable("ARG_SETTINGS", RichEditorSettings().apply { fontSize = size }) }
            controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, editorFragment, "editor$i").commitNow()
        }
        // A rotation creates both fragments before either builds its view.
        controller.recreate()
        // Each recreated fragment must read its own arguments; if a value were shared between
        // them, both would report the same size here.
        val sizes = listOf("editor0", "editor1").map { (controller.get().supportFragmentManager.findFragmentByTag(it) as RichEditorFragment).editor.getEditorFontSize() }
        assertEquals(listOf(12, 30), sizes)
    }

    @Test
    fun searchReportsResultsToItsCallbackAndItsMarksAreRemovedForExport() {
        open()
        ready()
        val results = mutableListOf<String>()
        // Each onSearch report from the page reaches this callback in the order sent, once the
        // main looper has run.
        editor.search("hola", object : TextCallback {
            override fun onText(text: String) {
                results.add(text)
            }
        })
        assertEquals("RE.search(\"hola\");", lastJs)
        bridge.onSearch("1/2")
        editor.findNext()
        assertEquals("RE.findNext();", lastJs)
        bridge.onSearch("2/2")
        idle()
        assertEquals(listOf("1/2", "2/2"), results)

        // What the page holds while marks are shown (as rich_editor.js writes them).
        bridge.onChange("<div><mark data-markjs=\"true\" style=\"\">Hola</mark> y <b><mark data-markjs=\"true\" "
                + "style=\"background: orange;\">hola</mark></b></div>")
        // removeMarkTags drops each mark element whatever its attributes, keeping its text and the
        // tags around it.
        assertEquals("<div>Hola y <b>hola</b></div>", HtmlSanitizer.removeMarkTags(editor.html))
        // Turning search off clears the marks on the page.
        editor.enBusqueda = false
        assertEquals("RE.clearSearch();", lastJs)
    }
}
