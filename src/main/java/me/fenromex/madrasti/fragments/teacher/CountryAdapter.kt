/*
 * Binds a list of students to rows that show a name, an id and a check box, and keeps a running
 * list of the ids of students marked absent. Clicking a row's name flips that student's selected
 * flag and its check box, and adds or removes the shown id in abscentStudents. The selected flags
 * in studentsList are state shared between the click handler, which writes them, and each bind,
 * which reads them back. returnStud hands out that same list of ids.
 */
package me.fenromex.madrasti.fragments.teacher

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import me.fenromex.madrasti.Objects.TeacherStudents
import me.fenromex.madrasti.R

class CountryAdapter(private val con: Context, private val studentsList: List<TeacherStudents>) : RecyclerView.Adapter<CountryAdapter.MyViewHolder>() {


    var abscentStudents = arrayListOf<String>()

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {


        var list: List<TeacherStudents> = arrayListOf()
        var nameText: TextView = view.findViewById(R.id.tv_list_item_country_nm) as TextView
        var idText: TextView = view.findViewById(R.id.tv_list_item_population) as TextView
        var checkBox = view.findViewById(R.id.checkBox) as CheckBox
    }

    override fun onBindViewHolder(holder: CountryAdapter.MyViewHolder, position: Int) {
        val c = studentsList[position]
        holder.nameText.text = c.name
        holder.idText.text = c.id
        // The position goes into the tag so that the click handler can tell which list entry this
        // row shows at click time, even after the holder has been reused for another position.
        holder.checkBox.tag = position
        // A recycled row shows this student's own mark, not the one of the row it showed before.
        holder.checkBox.isChecked = c.selected
        // Toggles the student's absence when the row's name is clicked
        holder.nameText.setOnClickListener {


            // Walks up from the clicked name to the row layout to reach its sibling views, which
            // assumes that the name view is a direct child of the row.
            val lay = it.parent as View
            val idView = lay.findViewById<View>(R.id.tv_list_item_population) as TextView

            // The id shown in idText, not the name, is what gets recorded as absent.
            val studentId = idView.text.toString()

            val checkBox = lay.findViewById<View>(R.id.checkBox) as CheckBox

            // The selected flag decides the branch, not abscentStudents. A selected student is
            // unmarked and its id is removed only if it is present; otherwise the id is appended.
            if (studentsList[checkBox.tag as Int].selected) {
                Log.d("absence", "absecnt students remove clicked")
                if (abscentStudents.indexOf(studentId) != -1) {
                    Log.d("absence", "absecnt students if remove  != -1")
                    abscentStudents.remove(studentId)
                }
                checkBox.isChecked = false
                studentsList[checkBox.tag as Int].selected = false


            } else {
                Log.d("absence", "absecnt students add clicked")
                abscentStudents.add(studentId)
                checkBox.isChecked = true
                studentsList[checkBox.tag as Int].selected = true

            }


        }


    }


    override fun getItemCount(): Int {
        return studentsList.size
    }


    /**
     * Returns the list object itself, so later clicks keep changing what the caller holds.
     */
    fun returnStud(): ArrayList<String> {
        return abscentStudents
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.teacher_absence_row_item, parent, false)
        return MyViewHolder(v)
    }

}
