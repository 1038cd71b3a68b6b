/*
 * Feeds a list of subjects to a drop-down, showing each entry's arabicName in a row inflated from
 * view_drop_down_menu. A new row keeps its ItemRowHolder in its tag, and a reused convertView
 * reads that holder back instead of searching for the label again.
 */
package me.fenromex.madrasti.fragments.teacher

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import me.fenromex.madrasti.Objects.TeacherSubjects
import me.fenromex.madrasti.R

class CustomSubjectsDropDownAdapter : BaseAdapter {


    val context: Context
    var listItemsTxt: List<TeacherSubjects>
    val mInflater: LayoutInflater

    constructor(context: Context, listItemsTxt: List<TeacherSubjects>) {

        this.context = context
        this.listItemsTxt = listItemsTxt
        mInflater = LayoutInflater.from(this.context)

    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val view: View
        val vh: ItemRowHolder
        if (convertView == null) {
            view = mInflater.inflate(R.layout.view_drop_down_menu, parent, false)
            vh = ItemRowHolder(view)
            view.tag = vh
        } else {
            view = convertView
            vh = convertView.tag as ItemRowHolder
        }
        // Every row, new or reused, is set to a height of 60 pixels.
        var params = view.layoutParams
        params.height = 60
        view.layoutParams = params
        // The label shows arabicName rather than a name field.
        vh.label.setText(listItemsTxt[position].arabicName)

        return view


    }

    /**
     * Together with getItemId, this returns null and an id of 0 for every position, so the subject
     * at a position can only be reached through listItemsTxt.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0

    }

    private class ItemRowHolder(row: View?) {

        val label = row?.findViewById(R.id.txtDropDownLabeldd) as TextView

    }

    override fun getCount(): Int {
        return listItemsTxt.size
    }
}
