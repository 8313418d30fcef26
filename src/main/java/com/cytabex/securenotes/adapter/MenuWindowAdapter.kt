/*
 * Fills a popup menu's RecyclerView with MenuItem rows, each showing the item's text, an icon and
 * a text colour looked up from resource ids. Unless a callback is passed, the listener is the
 * Context cast to OnMenuItemSelectedListener, so a context that does not implement it makes
 * construction throw ClassCastException. A tapped row reports its item type and then dismisses the
 * PopupWindow that holds the list. Dividers separate rows, with none after the last one.
 */
package com.cytabex.securenotes.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.cytabex.securenotes.R
import com.cytabex.securenotes.ResourceIds
import com.cytabex.securenotes.model.MenuItem

/**
 * Adaptador para el RecyclerView del menú de ventana
 */
class MenuWindowAdapter(
    private val items: List<MenuItem>,
    private val context: Context,
    private val popupWindow: PopupWindow,
    private val callback: OnMenuItemSelectedListener = context as OnMenuItemSelectedListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnMenuItemSelectedListener {
        fun onItemSelected(type: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.elemento_menu_ventana, parent, false)
        return MenuItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates MenuItemViewHolder; the adapter's
        // own context is passed so the icon and colour resolve against it.
        val menuHolder = holder as MenuItemViewHolder
        menuHolder.bindMenuItem(items[position], position, items.size, context, popupWindow, callback)
    }

    override fun getItemCount(): Int = items.size

    /**
     * ViewHolder que maneja la lógica de vista de cada elemento del menú
     */
    class MenuItemViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun bindMenuItem(
            elementoMenu: MenuItem,
            position: Int,
            items: Int,
            context: Context,
            menuPopupWindow: PopupWindow,
            callback: MenuWindowAdapter.OnMenuItemSelectedListener
        ) {
            with(rootView) {
                // This is a process-wide AppCompat switch, set again on every bind before the icon
                // is loaded.
                AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

                // Configurar texto y apariencia
                findViewById<TextView>(ResourceIds.ViewIds.elementoMenuVentanaTvTexto).text = elementoMenu.text

                // imageId and textColor are resource ids, not ready values, and are resolved
                // through ContextCompat.
                findViewById<ImageView>(ResourceIds.ViewIds.elementoMenuVentanaIVImagen).setImageDrawable(
                    ContextCompat.getDrawable(context, elementoMenu.imageId)
                )

                findViewById<TextView>(ResourceIds.ViewIds.elementoMenuVentanaTvTexto).setTextColor(
                    ContextCompat.getColor(context, elementoMenu.textColor)
                )

                // Configurar interacción
                setOnClickListener {
                    // The type is reported before the dismiss, so the listener runs while the
                    // popup is still showing.
                    callback.onItemSelected(elementoMenu.type)
                    menuPopupWindow.dismiss()
                }

                // Configurar divisor
                if (position == items - 1) {
                    // With five items only position 4 hides the divider; both branches are set
                    // because a recycled row keeps its earlier visibility.
                    findViewById<LinearLayout>(ResourceIds.ViewIds.elementoMenuVentanaDivisor).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(ResourceIds.ViewIds.elementoMenuVentanaDivisor).visibility = View.VISIBLE
                }
            }
        }
    }
}
