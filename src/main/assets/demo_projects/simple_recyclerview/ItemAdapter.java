/*
 * Binds a list of Item models to RecyclerView rows for the list demo. onCreateViewHolder inflates
 * the platform one-line list item and wraps it in an ItemHolder, which finds its TextView once.
 * onBindViewHolder then writes the name of the item at that position into it. The adapter keeps
 * the list it was given, not a copy, so later changes to that list appear only after the adapter
 * is notified.
 */
package PACKAGE_NAME.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import PACKAGE_NAME.models.Item;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {

    private final List<Item> items;

    public ItemAdapter(List<Item> items) {
        this.items = items;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the row's layout params are built for it.
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.tvName.setText(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        ItemHolder(View itemView) {
            super(itemView);
            // simple_list_item_1 holds a single TextView with id text1. It is looked up here once
            // per holder, not on every bind.
            tvName = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
