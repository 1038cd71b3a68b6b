/*
 * Displays one homework entry in the homeworks_list_row layout: a thumbnail bitmap and the
 * content, subject and date strings. The item keeps only its constructor values, so binding a
 * recycled row simply applies them again.
 */
package me.fenromex.madrasti.fragments.teacher

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder
import me.fenromex.madrasti.R

class HomeworkItem(val img: Bitmap, val content: String, val subject: String, val date: String) : Item<ViewHolder>() {
    override fun getLayout(): Int {
        return R.layout.homeworks_list_row
    }

    /**
     * Looks up each view by id on every bind and replaces whatever the recycled row showed before.
     */
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.findViewById<ImageView>(R.id.homeworkthumb_imageview_homeworks_list_row).setImageBitmap(img)
        viewHolder.itemView.findViewById<TextView>(R.id.content_textview_homeworks_list_row).text = content
        viewHolder.itemView.findViewById<TextView>(R.id.subject_textview_homeworks_list_row).text = subject
        viewHolder.itemView.findViewById<TextView>(R.id.date_textview_homeworks_list_row).text = date
    }
}
