/*
 * Renders one student grade as a Groupie row whose single label joins subject, month and grade.
 */
package me.fenromex.madrasti.fragments

import android.widget.TextView
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder
import me.fenromex.madrasti.GetStudentsDegreesQuery
import me.fenromex.madrasti.R

class DegreeItem(val degree : GetStudentsDegreesQuery.Degree , val colorr:String):Item<ViewHolder>(){

    override fun bind(viewHolder: ViewHolder, position: Int) {

        // For example, subject "Math", month 3 and grade 90 give "Math - 3 - 90". String
        // concatenation prints a null month or grade as "null".
        viewHolder.itemView.findViewById<TextView>(R.id.subject_textview_degree_list_row).text = degree.subject().name() + " - "+degree.month()+" - "+degree.degree()

    }

    override fun getLayout(): Int {
        return R.layout.degree_list_row
    }

}
