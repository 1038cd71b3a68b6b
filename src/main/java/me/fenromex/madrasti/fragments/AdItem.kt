/*
 * Draws one school announcement as an ad_list_row row. When Groupie binds it, the announcement's
 * content and date text go into the row's two text views.
 */
package me.fenromex.madrasti.fragments

import android.widget.TextView
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder
import me.fenromex.madrasti.GetSchoolAnocumentsQuery
import me.fenromex.madrasti.R

class AdItem(val ad: GetSchoolAnocumentsQuery.Announcement, val colorr: String) : Item<ViewHolder>(){
    override fun getLayout(): Int {
        return R.layout.ad_list_row
    }

    override fun bind(viewHolder: ViewHolder, position: Int) {
        val tv = viewHolder.itemView.findViewById<TextView>(R.id.content_textview_ad_list_row)
        tv.text = this.ad.content()
        val tv1= viewHolder.itemView.findViewById<TextView>(R.id.date_textview_ad_list_row)
        // Unlike the absence date, announcementDate is assigned to the text view as it is, without
        // a toString call.
        tv1.text = ad.announcementDate()

    }
}
