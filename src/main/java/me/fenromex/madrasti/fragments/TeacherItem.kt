/*
 * A Groupie list row for one teacher-subject entry from the teacher chat query, showing the
 * teacher's name and, below it in the degree text view, the subject's name, using the
 * teacher_list_row layout.
 */
package me.fenromex.madrasti.fragments

import android.widget.TextView
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder
import me.fenromex.madrasti.GetTeacherChatQuery
import me.fenromex.madrasti.R

class TeacherItem(val user: GetTeacherChatQuery.Teacherssubject, val colorr: String): Item<ViewHolder>() {
    override fun bind(viewHolder: ViewHolder, position: Int) {
        var nameView = viewHolder.itemView.findViewById<TextView>(R.id.name_textview_teacher_list_row)
        nameView.text = user.teacher().name()
        var degreeView = viewHolder.itemView.findViewById<TextView>(R.id.degree_textview_teacher_list_row)
        // subject() is asserted non-null, so binding an entry without a subject throws.
        var subject = user.subject()!!
        degreeView.text = subject.name()
    }

    override fun getLayout(): Int {
        return R.layout.teacher_list_row
    }

}
