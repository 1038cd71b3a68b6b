// Stand-in for Groupie (com.xwray.groupie): a RecyclerView adapter over a list of Items; see README.
package com.xwray.groupie;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

public class GroupAdapter<VH extends ViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<Item<VH>> items = new ArrayList<>();
    private OnItemClickListener click;

    public void add(Item<VH> item) { items.add(item); notifyItemInserted(items.size() - 1); }

    public void clear() { items.clear(); notifyDataSetChanged(); }

    public void setOnItemClickListener(OnItemClickListener listener) { click = listener; }

    @Override public int getItemCount() { return items.size(); }

    @Override public int getItemViewType(int position) { return items.get(position).getLayout(); }

    @SuppressWarnings("unchecked")
    @Override public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row gets a plain ViewHolder here, whereas Groupie asks the row's Item to create
        // its holder, so an Item that overrides createViewHolder would get its own holder type
        // there.
        return (VH) new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override public void onBindViewHolder(VH holder, int position) {
        Item<VH> item = items.get(position);
        holder.itemView.setOnClickListener(v -> { if (click != null) click.onItemClick(item, v); });
        item.bind(holder, position);
    }
}
