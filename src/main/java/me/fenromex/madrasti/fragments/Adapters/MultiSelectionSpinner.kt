/*
 * A Spinner whose entries are replaced wholesale by setItems, each string shown in the platform's
 * stock dropdown row.
 */
package me.fenromex.madrasti.fragments.Adapters

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.Spinner

class MultiSelectionSpinner(context: Context, attrs: AttributeSet?) : Spinner(context, attrs) {

    fun setItems(items: List<String>) {
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, items)
    }
}
