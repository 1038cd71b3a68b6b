/*
 * Groupie row for a message on the right: bind writes sender into lblMsgFromRight and text into
 * txtMsgRight, and getLayout makes list_item_message_right the layout to inflate.
 */
package me.fenromex.madrasti.fragments.teacher

import android.widget.TextView

import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder

import me.fenromex.madrasti.R

class ChatToItem(val text: String, val sender: String): Item<ViewHolder>() {
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.lblMsgFromRight).text = sender
        viewHolder.itemView.findViewById<TextView>(R.id.txtMsgRight).text = text

    }
    override fun getLayout(): Int {
        return R.layout.list_item_message_right

    }

}
