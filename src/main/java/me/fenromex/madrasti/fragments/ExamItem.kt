/*
 * Binds one GetExamsQuery exam into an ad_list_row row. The content text is "subject name - exam
 * type " built with String.format, and the date text is date().toString().
 */
package me.fenromex.madrasti.fragments

import android.widget.TextView
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder
import me.fenromex.madrasti.GetExamsQuery
import me.fenromex.madrasti.R

class ExamItem(val exam: GetExamsQuery.Exam): Item<ViewHolder>() {
    override fun getLayout(): Int {
        return R.layout.ad_list_row
    }

    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.content_textview_ad_list_row).setText(String.format("%s - %s ", exam.subject().name(), exam.examType()))
        viewHolder.itemView.findViewById<TextView>(R.id.date_textview_ad_list_row).setText(exam.date().toString())
    }
}
