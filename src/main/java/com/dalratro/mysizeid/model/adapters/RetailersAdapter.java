/*
 * Displays retailers as grid tiles, each with a logo loaded by ImageLoader and a favorite toggle,
 * backed by the adapter's own list, which add, set and clear change with a full refresh. Binding
 * stores the retailer in the holder, draws its icons, then wires two taps. The tile reports
 * onRetailerClicked. The favorite icon sends an analytics event, flips the retailer's favorite
 * state and its icon, and reports onRetailerFavoriteClick. The span lookup gives each position one
 * span.
 */
package com.dalratro.mysizeid.model.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.mysizeid.MySizeIDApplication;
import com.dalratro.mysizeid.MySizeIDConstants;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.ReportManager;
import com.dalratro.mysizeid.model.models.Retailer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RetailersAdapter extends RecyclerView.Adapter<RetailersAdapter.RetailerViewHolder> {

    public static final int COLUMN_ITEM_COUNT = 2;
    private static final int COLUMN_HEADER_COUNT = 1;
    protected static final int VIEW_TYPE_HEADER = 1;
    protected static final int VIEW_TYPE_ITEM = 2;

    private List<Retailer> retailers;
    private RetailersAdapterListener listener;

    public interface RetailersAdapterListener {
        void onRetailerClicked(Retailer retailer);

        void onRetailerFavoriteClick(Retailer retailer);
    }

    public RetailersAdapter(RetailersAdapterListener listener) {
        this.retailers = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public RetailerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every position uses the same tile layout.
        return new RetailerViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final RetailerViewHolder holder, int position) {
        final Retailer retailer = retailers.get(position);
        holder.setRetailer(retailer);
        holder.setItemIcon();
        holder.setFavoriteClickListener(() -> {
            HashMap<String, Object> eventData = new HashMap<>();
            eventData.put(ReportManager.RETAILER_NAME, retailer.getBrandName());

            ReportManager.getInstance().reportEvent(MySizeIDApplication.getContext(), ReportManager.RETAILER_FAVORITE_TILE_CLICK, eventData);
            // The icon is chosen from the state before the toggle: a favorite retailer gets the
            // not-favorite icon, then isFavorite flips to false, so the listener sees the new
            // state.
            holder.setFavoriteIcon(retailer.isFavorite() ? R.drawable.not_favorite_icon : R.drawable.favorite_icon);
            retailer.setFavorite(!retailer.isFavorite());
            if (listener != null) {
                listener.onRetailerFavoriteClick(retailer);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRetailerClicked(retailer);
            }
        });
    }

    @Override
    public int getItemCount() {
        return retailers.size();
    }

    /**
     * Appends the given items to the adapter's own list and redraws everything; an empty list only
     * triggers the refresh.
     */
    public void addRetailers(List<Retailer> retailers) {
        this.retailers.addAll(retailers);
        notifyDataSetChanged();
    }

    public void setRetailers(List<Retailer> retailers) {
        this.retailers.clear();
        this.retailers.addAll(retailers);
        notifyDataSetChanged();
    }

    public boolean hasNoRetailers() {
        return retailers.isEmpty();
    }

    /**
     * Returns the adapter's own list, so changes made through it skip any notification.
     */
    public List<Retailer> getRetailers() {
        return retailers;
    }

    public void clear() {
        retailers.clear();
        notifyDataSetChanged();
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // One span per position, whatever the grid's span count.
                return 1;
            }
        };
    }

    public static class RetailerViewHolder extends RecyclerView.ViewHolder {

        Retailer retailer;
        ImageView itemIcon;
        ImageView favoriteIcon;

        public RetailerViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_retailers_list, parent, false));

            itemIcon = itemView.findViewById(R.id.retailers_item_icon);
            favoriteIcon = itemView.findViewById(R.id.retailerItemFavorite);
        }

        public void setRetailer(Retailer retailer) {
            this.retailer = retailer;
        }

        private void setItemIcon() {
            // Clears both images first so a recycled tile does not show the previous retailer's
            // logo while the new one loads.
            itemIcon.setImageResource(0);
            favoriteIcon.setImageResource(0);
            if (retailer.isFavorite()) {
                favoriteIcon.setImageResource(R.drawable.favorite_icon);
            } else {
                favoriteIcon.setImageResource(R.drawable.not_favorite_icon);
            }

            ImageSize logoSize = new ImageSize(MySizeIDConstants.RETAILER_TILE_IMAGE_SIZE, MySizeIDConstants.RETAILER_TILE_IMAGE_SIZE);
            // Requests a square image of the size from MySizeIDConstants; the load may finish
            // after this method returns.
            ImageLoader.getInstance().displayImage(retailer.getLogoUrl(), itemIcon, logoSize);
        }

        /**
         * Private members of this nested class stay reachable from the outer adapter, which is how
         * onBindViewHolder calls them.
         */
        private void setFavoriteClickListener(Callback callback) {
            favoriteIcon.setOnClickListener(view -> {
                if (callback != null) {
                    callback.execute();
                }
            });
        }

        private void setFavoriteIcon(@DrawableRes int drawable) {
            favoriteIcon.setImageResource(drawable);
        }
    }
}
