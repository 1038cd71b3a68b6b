/*
 * Feeds a list of classes to a drop-down, showing each entry's name in a row inflated from
 * view_drop_down_menu. Rows are reused through convertView: a new row stores its ItemRowHolder in
 * its tag, and a reused row reads the holder back from there.
 */
package me.fenromex.madrasti.fragments.teacher

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import me.fenromex.madrasti.Objects.TeacherClasses
import me.fenromex.madrasti.R

class CustomDropDownAdapter : BaseAdapter {

    val context: Context
    var listItemsTxt: List<TeacherClasses>

    constructor(context: Context, listItemsTxt: List<TeacherClasses>) {

        this.context = context
        this.listItemsTxt = listItemsTxt
        mInflater = LayoutInflater.from(this.context)
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View
        val vh: ItemRowHolder
        if (convertView == null) {
            view = mInflater.inflate(R.layout.view_drop_down_menu, parent, false)
            vh = ItemRowHolder(view)
            view.setTag(vh)
        } else {
            view = convertView
            vh = convertView.getTag() as ItemRowHolder
        }
        // Every row, new or reused, is set to a height of 60 pixels.
        var params = view.getLayoutParams()
        params.height = 60
        view.setLayoutParams(params)
        vh.label.setText(listItemsTxt[position].name)

        return view

    }


    /**
     * Together with getItemId, this returns null and an id of 0 for every position, so the class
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

    /**
     * Set once in the constructor, so that getView can inflate rows without looking up an inflater
     * on each call.
     */
    val mInflater: LayoutInflater

    override fun getCount(): Int {
        return listItemsTxt.size
    }
}
