// Stand-in for Groupie (com.xwray.groupie): the holder of an inflated row; see README.
package com.xwray.groupie;

import android.view.View;
import android.support.v7.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {
    public ViewHolder(View itemView) { super(itemView); }
}
