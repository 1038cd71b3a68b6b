/*
 * Groupie row that inflates classes_list_row and shows one TeacherClasses name; bind fills only
 * the name text view, and getLayout tells the adapter which layout to use.
 */
package me.fenromex.madrasti.fragments.teacher

import android.widget.TextView

import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder

import me.fenromex.madrasti.Objects.TeacherClasses
import me.fenromex.madrasti.R

class TeacherClassItem(val user: TeacherClasses): Item<ViewHolder>(){
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.name_textview_class_list_row).text = user.name

    }

    override fun getLayout(): Int {
        return R.layout.classes_list_row
    }
}
