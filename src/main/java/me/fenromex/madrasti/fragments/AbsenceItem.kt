/*
 * Draws one absence as an absence_list_row row. Each time Groupie binds the row, it fills the
 * date, lesson and reason text views from the absence's absenceFragment data.
 */
package me.fenromex.madrasti.fragments

import android.widget.TextView
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder
import me.fenromex.madrasti.GetStudentsAbscenQuery
import me.fenromex.madrasti.R

class AbsenceItem(val absence: GetStudentsAbscenQuery.Absence, val colorr: String) : Item<ViewHolder>(){

    override fun getLayout(): Int {
        return R.layout.absence_list_row
    }

    override fun bind(viewHolder: ViewHolder, position: Int) {
        val tv = viewHolder.itemView.findViewById<TextView>(R.id.date_textview_absence_list_row)
        // The date is shown through its toString, so the text format depends on the type of
        // absenceDate.
        tv.text = this.absence.fragments().absenceFragment().absenceDate().toString()
        val tv1= viewHolder.itemView.findViewById<TextView>(R.id.lesson_textview_absence_list_row)
        tv1.text = this.absence.fragments().absenceFragment().lesson()
        val tv2= viewHolder.itemView.findViewById<TextView>(R.id.reason_textview_absence_list_row)
        tv2.text = this.absence.fragments().absenceFragment().reason()
    }
}
