/*
 * Groupie row for a message on the left: bind writes sender into lblMsgFromLft and text into
 * txtMsgLft, and getLayout makes list_item_message_left the layout to inflate.
 */
package me.fenromex.madrasti.fragments.teacher

import android.widget.TextView

import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder

import me.fenromex.madrasti.R

class ChatFromItem(val text: String, val sender: String): Item<ViewHolder>() {
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.lblMsgFromLft).text = sender
        viewHolder.itemView.findViewById<TextView>(R.id.txtMsgLft).text = text

    }
    override fun getLayout(): Int {
        return R.layout.list_item_message_left
    }
}
