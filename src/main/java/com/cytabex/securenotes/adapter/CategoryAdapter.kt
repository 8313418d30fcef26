/*
 * Shows a list of category strings in a RecyclerView, one inflated row per entry, and reports taps
 * through the listener given at construction. onBindViewHolder passes each row's text, the list
 * size and its position to bindCategory, which sets the label, shows the second divider only on
 * the last row and attaches the click handler.
 */
package com.cytabex.securenotes.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.cytabex.securenotes.R
import com.cytabex.securenotes.ResourceIds

/**
 * Adaptador para el RecyclerView de categorías
 */
class CategoryAdapter(
    private val categories: List<String>,
    private val callback: OnCategoryClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnCategoryClickListener {
        fun onCategorySelected(category: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.elemento_lista_categorias, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates CategoryViewHolder.
        val categoryHolder = holder as CategoryViewHolder
        categoryHolder.bindCategory(categories[position], categories.size, position, callback)
    }

    override fun getItemCount(): Int = categories.size

    /**
     * ViewHolder que maneja la lógica de vista de cada elemento
     */
    class CategoryViewHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView) {
        fun bindCategory(category: String, items: Int, position: Int, callback: OnCategoryClickListener) {
            with(containerView) {
                findViewById<TextView>(ResourceIds.ViewIds.elcTvCategoria).text = category

                // With three categories only position 2 equals items - 1 and shows the divider;
                // the else branch matters because a recycled row keeps its earlier visibility.
                if (position == items - 1) {
                    findViewById<LinearLayout>(ResourceIds.ViewIds.elcDivisor2).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(ResourceIds.ViewIds.elcDivisor2).visibility = View.GONE
                }

                // Each bind replaces the listener, so a recycled row reports its current category.
                setOnClickListener {
                    callback.onCategorySelected(category)
                }
            }
        }
    }
}
