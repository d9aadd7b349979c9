/*
 * Shows one row per size chart with the chart name and, once it is known, the chart's size. Rows
 * whose chart has a size get the size text and a stopped progress bar, while the rest are reset to
 * their loading look by clearSize. When a chart is double sized, an info icon appears, and taps on
 * it go to the adapter's listener. setData must be called before the first layout, because data
 * starts null.
 */
package com.dalratro.mysizeid.model.adapters;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.models.SizeChart;
import com.dalratro.mysizeid.view.custom_views.WebWrapperSizeChartProgressBar;

import java.util.List;

public class WebWrapperGarmentSizeListAdapter extends RecyclerView.Adapter<WebWrapperGarmentSizeListAdapter.ItemViewHolder> {

    private List<SizeChart> data;
    /**
     * Gets taps on the info icon of double-sized rows; while this is null, those taps do nothing.
     */
    private OnDoubleSizeListener onInfoIconClickListener;

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.garment_size_list_item_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        SizeChart sizeChart = data.get(position);
        itemViewHolder.setCategoryName(sizeChart.getName());

        if (sizeChart.hasSize()) {
            // setSize is posted to the main looper, so it runs after this bind returns, and the
            // size name and double flag are read only when the posted task runs.
            new Handler(Looper.getMainLooper()).post(() -> itemViewHolder.setSize(sizeChart.getSize().getName(), sizeChart.isDoubleSized()));
        } else {
            // A recycled row may still show another chart's size.
            itemViewHolder.clearSize();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(List<SizeChart> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnInfoIconClickListener(OnDoubleSizeListener onInfoIconClickListener) {
        this.onInfoIconClickListener = onInfoIconClickListener;
    }

    /**
     * The holder is not static, so its click lambda reads the adapter's listener field at tap time
     * and picks up a listener set after binding.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public void setCategoryName(String name) {
            TextView textView = itemView.findViewById(R.id.garmentSizeListItemSubCategoryName);
            textView.setText(name);
        }

        public void setSize(String size, boolean isDoubleSize) {
            WebWrapperSizeChartProgressBar progressBar = itemView.findViewById(R.id.garmentSizeListItemProgressBar);
            TextView textView = itemView.findViewById(R.id.garmentSizeListItemSize);
            ImageView imageView = itemView.findViewById(R.id.garmentSizeListItemInfoButton);

            // The size text is set only after the bar is stopped; the bar's visibility is left
            // unchanged here.
            progressBar.stop();
            textView.setText(size);

            if (isDoubleSize) {
                imageView.setVisibility(View.VISIBLE);
                // The click listener is attached only for double-sized charts; for other charts
                // the icon is GONE, so any old listener cannot be tapped.
                imageView.setOnClickListener(v -> {
                    if (onInfoIconClickListener != null)
                        onInfoIconClickListener.onInfoIconClick(v);
                });
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        /**
         * Back to the row as inflated: no size, no info icon, the progress bar shown and running.
         */
        public void clearSize() {
            WebWrapperSizeChartProgressBar progressBar = itemView.findViewById(R.id.garmentSizeListItemProgressBar);
            TextView textView = itemView.findViewById(R.id.garmentSizeListItemSize);
            ImageView imageView = itemView.findViewById(R.id.garmentSizeListItemInfoButton);

            progressBar.setVisibility(View.VISIBLE);
            progressBar.start();
            textView.setText("");
            imageView.setVisibility(View.GONE);
        }
    }

    public interface OnDoubleSizeListener {
        void onInfoIconClick(View view);
    }
}
