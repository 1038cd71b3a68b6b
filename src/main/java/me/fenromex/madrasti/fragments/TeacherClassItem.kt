/*
 * A Groupie list row that shows one student as name and school joined by " - ", e.g. name A at
 * school B reads "A - B", using the classes_list_row layout.
 */
package me.fenromex.madrasti.fragments

import android.widget.TextView
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder
import me.fenromex.madrasti.DB.Students
import me.fenromex.madrasti.R

class TeacherClassItem(val user: Students): Item<ViewHolder>() {
    override fun bind(viewHolder: ViewHolder, position: Int) {

        var nameView = viewHolder.itemView.findViewById<TextView>(R.id.name_textview_class_list_row)
        nameView.text = user.name + " - " + user.schoolName
    }

    override fun getLayout(): Int {
        return R.layout.classes_list_row
    }

}
