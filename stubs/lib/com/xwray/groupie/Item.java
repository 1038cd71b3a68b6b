// Stand-in for Groupie (com.xwray.groupie): one row, its layout and how it binds; see README.
package com.xwray.groupie;

public abstract class Item<VH extends ViewHolder> {
    public abstract int getLayout();

    public abstract void bind(VH viewHolder, int position);
}
