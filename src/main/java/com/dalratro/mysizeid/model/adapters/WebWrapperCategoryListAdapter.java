/*
 * Shows one row per size chart category name and passes taps to an optional listener. setData must
 * run before the RecyclerView first asks for a count, because data starts null and getItemCount
 * reads its size. The holder bound at position 0 is kept so that getViewHolderView can hand out
 * that row's view. On a tap, the row's position is stored as the tag of its name TextView, and
 * that view is passed to the listener together with the category.
 */
package com.dalratro.mysizeid.model.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.models.SizeChartCategory;

import java.util.List;

public class WebWrapperCategoryListAdapter extends RecyclerView.Adapter<WebWrapperCategoryListAdapter.ItemViewHolder> {

    private OnItemClickListener onItemClickListener;
    private List<SizeChartCategory> data;
    /**
     * This is whichever holder was last bound to position 0; once recycled, it may be showing
     * another row.
     */
    private ItemViewHolder viewHolder;

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_item_layout, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {

        SizeChartCategory category = data.get(position);

        // Only position 0 updates the stored holder, so scrolling never replaces it with a
        // different row.
        if (position == 0)
            setViewHolder(itemViewHolder);

        itemViewHolder.setName(category.getName());

        itemViewHolder.itemView.setOnClickListener(v -> {
            // The tag is the position captured at bind time, which lets the listener read the row
            // index from the view it receives.
            itemViewHolder.getNameTextView().setTag(position);
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(itemViewHolder.getNameTextView(), category);
        });
    }

    public void setViewHolder(ItemViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    /**
     * Returns null until position 0 has been bound at least once.
     */
    public View getViewHolderView() {
        if (viewHolder != null)
            return viewHolder.itemView;

        return null;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(List<SizeChartCategory> data) {
        this.data = data;
        // Each call redraws every row, since no diff against the old list is made.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public void setName(String name) {
            TextView textView = itemView.findViewById(R.id.horizontalListItemName);
            textView.setText(name);
        }

        public TextView getNameTextView() {
            return itemView.findViewById(R.id.horizontalListItemName);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, SizeChartCategory category);
    }
}
