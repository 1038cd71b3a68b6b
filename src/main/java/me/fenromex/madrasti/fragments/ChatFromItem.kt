/*
 * Renders one chat message as a Groupie row in the left-hand message layout, showing who sent it
 * and what it says.
 */
package me.fenromex.madrasti.fragments

import android.widget.TextView

import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder

import me.fenromex.madrasti.R

class ChatFromItem(val text: String, val sender: String): Item<ViewHolder>() {
    override fun bind(viewHolder: ViewHolder, position: Int) {
        // Both labels are set on every bind, so a recycled row never keeps the previous message's
        // sender or text.
        viewHolder.itemView.findViewById<TextView>(R.id.lblMsgFromLft).text = sender
        viewHolder.itemView.findViewById<TextView>(R.id.txtMsgLft).text = text
    }

    override fun getLayout(): Int {
        return R.layout.list_item_message_left
    }
}
