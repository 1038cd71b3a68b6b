/*
 * Binds one homework into a homeworks_list_row. The date, subject name and content go into three
 * TextViews, and Glide either loads or clears the thumbnail. The FragmentActivity passed in is the
 * context that Glide.with uses for the image request.
 */
package me.fenromex.madrasti.fragments

import android.support.v4.app.FragmentActivity
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder
import me.fenromex.madrasti.GetStudentsHomeworksQuery
import me.fenromex.madrasti.R
import me.fenromex.madrasti.serverUrl

class HomeworkItem(val homework: GetStudentsHomeworksQuery.Homework, val colorr: String, val act: FragmentActivity): Item<ViewHolder>() {

    override fun getLayout(): Int {
        return R.layout.homeworks_list_row
    }

    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.date_textview_homeworks_list_row).setText(homework.homeworkDate())
        viewHolder.itemView.findViewById<TextView>(R.id.subject_textview_homeworks_list_row).setText(homework.subject().name())
        viewHolder.itemView.findViewById<TextView>(R.id.content_textview_homeworks_list_row).setText(homework.content())
        // The thumbnail is loaded only when img() contains "homeworkss". Otherwise the ImageView
        // is cleared, so a recycled row does not keep an earlier homework's thumbnail.
        if(homework.img().contains("homeworkss")){
            // The value returned by serverUrl for its argument is joined directly with the img()
            // path to form the load address.
            Glide.with(act).load(serverUrl("https://cdn.school.example/files/") + homework.img()).into(viewHolder.itemView.findViewById<ImageView>(R.id.homeworkthumb_imageview_homeworks_list_row))
        }else{
            Glide.clear(viewHolder.itemView.findViewById<ImageView>(R.id.homeworkthumb_imageview_homeworks_list_row))
        }
        // This runs on every bind, including rows that get no thumbnail.
        Log.d("HomeworkItem", "img: "+homework.img())
    }
}
