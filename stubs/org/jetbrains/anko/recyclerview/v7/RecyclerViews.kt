// Small replacement for the members of Anko this app calls: the RecyclerView builder.
package org.jetbrains.anko.recyclerview.v7

import android.support.v7.widget.RecyclerView
import android.view.ViewManager
import org.jetbrains.anko.addDslView
import org.jetbrains.anko.dslContext

inline fun ViewManager.recyclerView(init: RecyclerView.() -> Unit): RecyclerView =
        addDslView(RecyclerView(dslContext()), init)
