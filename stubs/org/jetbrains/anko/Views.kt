// Small replacement for the members of Anko this app calls: view-building DSL, lparams, dip and view properties.
@file:Suppress("ClassName")

package org.jetbrains.anko

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.SearchView
import android.widget.Switch
import android.widget.TextView

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)

/** Collects the one top-level view built inside a DSL block that has no parent view yet. */
class SingleViewHolder(val ctx: Context) : ViewManager {
    var view: View? = null
        private set

    override fun addView(view: View, params: ViewGroup.LayoutParams?) {
        check(this.view == null) { "A custom view holds one top-level view" }
        if (params != null) view.layoutParams = params
        this.view = view
    }

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
        view.layoutParams = params
    }

    override fun removeView(view: View) {
        if (this.view === view) this.view = null
    }
}

@PublishedApi
internal fun ViewManager.dslContext(): Context = when (this) {
    is ViewGroup -> context
    is SingleViewHolder -> ctx
    else -> throw IllegalArgumentException("$this is neither a ViewGroup nor a custom view holder")
}

/** Runs [init] on [view], then adds it to this parent (as Anko does: configured first, added after). */
@PublishedApi
internal inline fun <T : View> ViewManager.addDslView(view: T, init: T.() -> Unit): T {
    view.init()
    if (this is ViewGroup) addView(view) else addView(view, null)
    return view
}

/** A LinearLayout whose children can set their LinearLayout.LayoutParams with lparams. */
open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, weight: Float = 0f,
                                    init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        val params = LinearLayout.LayoutParams(width, height, weight)
        params.init()
        layoutParams = params
        return this
    }
}

/** A RadioGroup whose children can set their RadioGroup.LayoutParams with lparams. */
open class _RadioGroup(ctx: Context) : RadioGroup(ctx) {
    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                                    init: RadioGroup.LayoutParams.() -> Unit = {}): T {
        val params = RadioGroup.LayoutParams(width, height)
        params.init()
        layoutParams = params
        return this
    }
}

inline fun ViewManager.view(init: View.() -> Unit): View = addDslView(View(dslContext()), init)

inline fun ViewManager.textView(text: CharSequence? = null, init: TextView.() -> Unit = {}): TextView =
        addDslView(TextView(dslContext())) {
            if (text != null) this.text = text
            init()
        }

/**
 * The init block has no default here, so it must always be passed, unlike Anko, which also offers
 * editText() and most other view builders without a lambda.
 */
inline fun ViewManager.editText(init: EditText.() -> Unit): EditText = addDslView(EditText(dslContext()), init)

inline fun ViewManager.imageButton(init: ImageButton.() -> Unit): ImageButton = addDslView(ImageButton(dslContext()), init)

inline fun ViewManager.numberPicker(init: NumberPicker.() -> Unit): NumberPicker = addDslView(NumberPicker(dslContext()), init)

inline fun ViewManager.horizontalProgressBar(init: ProgressBar.() -> Unit): ProgressBar =
        addDslView(ProgressBar(dslContext(), null, android.R.attr.progressBarStyleHorizontal), init)

inline fun ViewManager.switch(init: Switch.() -> Unit): Switch = addDslView(Switch(dslContext()), init)

inline fun ViewManager.radioButton(init: RadioButton.() -> Unit): RadioButton = addDslView(RadioButton(dslContext()), init)

inline fun ViewManager.searchView(init: SearchView.() -> Unit): SearchView = addDslView(SearchView(dslContext()), init)

inline fun ViewManager.scrollView(init: ScrollView.() -> Unit): ScrollView = addDslView(ScrollView(dslContext()), init)

inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout = addDslView(_LinearLayout(dslContext()), init)

inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout =
        addDslView(_LinearLayout(dslContext())) {
            orientation = LinearLayout.VERTICAL
            init()
        }

inline fun ViewManager.radioGroup(init: _RadioGroup.() -> Unit): RadioGroup = addDslView(_RadioGroup(dslContext()), init)

/**
 * Reading a set-only property throws UnsupportedOperationException in this stub, unlike Anko,
 * whose getters throw its own AnkoException, so code that catches AnkoException will not catch
 * this.
 */
private fun noGetter(): Nothing = throw UnsupportedOperationException("This property can only be set")

var View.padding: Int
    get() = noGetter()
    set(value) = setPadding(value, value, value, value)

var View.leftPadding: Int
    get() = paddingLeft
    set(value) = setPadding(value, paddingTop, paddingRight, paddingBottom)

var View.topPadding: Int
    get() = paddingTop
    set(value) = setPadding(paddingLeft, value, paddingRight, paddingBottom)

var View.rightPadding: Int
    get() = paddingRight
    set(value) = setPadding(paddingLeft, paddingTop, value, paddingBottom)

var View.bottomPadding: Int
    get() = paddingBottom
    set(value) = setPadding(paddingLeft, paddingTop, paddingRight, value)

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) { background = value }

var View.backgroundResource: Int
    get() = noGetter()
    set(value) = setBackgroundResource(value)

var View.backgroundColor: Int
    get() = noGetter()
    set(value) = setBackgroundColor(value)

var View.backgroundColorResource: Int
    get() = noGetter()
    set(value) = setBackgroundColor(ContextCompat.getColor(context, value))

var TextView.textColorResource: Int
    get() = noGetter()
    set(value) = setTextColor(ContextCompat.getColor(context, value))

var ImageView.imageResource: Int
    get() = noGetter()
    set(value) = setImageResource(value)

var ImageView.imageDrawable: Drawable?
    get() = drawable
    set(value) = setImageDrawable(value)

var LinearLayout.horizontalGravity: Int
    get() = noGetter()
    set(value) = setHorizontalGravity(value)

var LinearLayout.verticalGravity: Int
    get() = noGetter()
    set(value) = setVerticalGravity(value)

var ViewGroup.MarginLayoutParams.margin: Int
    get() = noGetter()
    set(value) = setMargins(value, value, value, value)
