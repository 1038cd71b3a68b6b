/*
 * Renders one day of a student's timetable as a Groupie list row. getLayout names the row layout
 * that the adapter inflates. bind fills that row's day label and eight period labels from one
 * query result object. Each period label is built the same way, joining subject name, teacher name
 * and time with " - ". A fixed Arabic placeholder replaces the teacher when it is missing, and
 * replaces some other fields only for a few periods.
 */
package me.fenromex.madrasti.fragments

import android.widget.TextView
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder
import me.fenromex.madrasti.GetStudentsDailyLessonsQuery
import me.fenromex.madrasti.R

/**
 * dailylesson is the only source for every label. bind reads it again each time the row is bound,
 * for example when a recycled view scrolls back into place.
 */
class DailyLessonItem(val dailylesson : GetStudentsDailyLessonsQuery.Dailylesson , val colorr:String):Item<ViewHolder>(){

    /**
     * Each TextView is looked up by id on every call, so the inflated layout must contain all nine
     * ids. If an id is missing, findViewById returns null and the text assignment throws.
     */
    override fun bind(viewHolder: ViewHolder, position: Int) {

        viewHolder.itemView.findViewById<TextView>(R.id.day_textview_dailylesson_list_row).text =
                dailylesson.day()

        // With "%s", String.format prints a null argument as the text "null". For periods one to
        // four, only a missing teacher is swapped for the placeholder. For example, subject "Math"
        // with no teacher and time "8:00" gives "Math - <placeholder> - 8:00".
        viewHolder.itemView.findViewById<TextView>(R.id.one_textview_dailylesson_list_row).text =
                String.format("%s - %s - %s",
                        dailylesson.one().name(),
                        if(dailylesson.oneTeacher()?.name() != null) dailylesson.oneTeacher()?.name() else "بلا",
                        dailylesson.oneTime()
                )

        viewHolder.itemView.findViewById<TextView>(R.id.two_textview_dailylesson_list_row).text =
                String.format("%s - %s - %s",
                        dailylesson.two().name(),
                         if(dailylesson.twoTeacher()?.name() != null) dailylesson.twoTeacher()?.name() else "بلا",
                        dailylesson.twoTime()
                )

        // three() is read with a safe call, so a missing subject shows "null" in the first slot
        // instead of throwing. Periods one, two and four call name() directly.
        viewHolder.itemView.findViewById<TextView>(R.id.three_textview_dailylesson_list_row).text =
                String.format("%s - %s - %s",
                        dailylesson.three()?.name(),
                        if(dailylesson.threeTeacher()?.name() != null) dailylesson.threeTeacher()?.name() else "بلا",
                        dailylesson.threeTime()
                )

        viewHolder.itemView.findViewById<TextView>(R.id.four_textview_dailylesson_list_row).text =
                String.format("%s - %s - %s",
                        dailylesson.four().name(),
                        if(dailylesson.fourTeacher()?.name() != null) dailylesson.fourTeacher()?.name() else "بلا",
                        dailylesson.fourTime()
                )

        // Period five is the only one where subject name, teacher and time each fall back to the
        // placeholder when null. five() itself is still dereferenced without a safe call.
        viewHolder.itemView.findViewById<TextView>(R.id.five_textview_dailylesson_list_row).text =
                String.format("%s - %s - %s",
                        if (dailylesson.five().name() != null) dailylesson.five().name() else "بلا",
                        if(dailylesson.fiveTeacher()?.name() != null) dailylesson.fiveTeacher()?.name() else "بلا",
                        if (dailylesson.fiveTime() != null) dailylesson.fiveTime() else "بلا"
                )

        viewHolder.itemView.findViewById<TextView>(R.id.six_textview_dailylesson_list_row).text =
                String.format("%s - %s - %s",
                        dailylesson.six()?.name(),
                        if(dailylesson.sixTeacher()?.name() != null) dailylesson.sixTeacher()?.name() else "بلا",
                        dailylesson.sixTime()
                )

        // Period seven swaps the placeholder in for a missing subject. Periods six and eight print
        // "null" in that slot instead.
        viewHolder.itemView.findViewById<TextView>(R.id.seven_textview_dailylesson_list_row).text =
                String.format("%s - %s - %s",
                        if (dailylesson.seven()?.name() != null) dailylesson.seven()?.name() else "بلا",
                        if(dailylesson.sevenTeacher()?.name() != null) dailylesson.sevenTeacher()?.name() else "بلا",
                        dailylesson.sevenTime()
                )

        viewHolder.itemView.findViewById<TextView>(R.id.eight_textview_dailylesson_list_row).text =
                String.format("%s - %s - %s",
                        dailylesson.eight()?.name(),
                        if(dailylesson.eightTeacher()?.name() != null) dailylesson.eightTeacher()?.name() else "بلا",
                        dailylesson.eightTime()
                )


    }

    /**
     * Groupie uses this id both to inflate the row and as the item's view type.
     */
    override fun getLayout(): Int {
        return R.layout.dailylesson_list_row
    }

}
