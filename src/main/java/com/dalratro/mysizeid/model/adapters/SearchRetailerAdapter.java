/*
 * Lists retailers in sections, each drawn as a header row followed by item rows, on top of
 * MultiTypeAdapter's section handling. onCreateViewHolder picks the holder class from the view
 * type, and the two bind methods cast to that class and fill in the header title or the retailer's
 * brand name. Tapping an item does nothing unless a listener was passed in. Otherwise it records
 * the retailer in UserManager as the one chosen from search, marks it as last searched, and then
 * hands its id to the listener.
 */
package com.dalratro.mysizeid.model.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.models.Retailer;

public class SearchRetailerAdapter extends MultiTypeAdapter<Retailer> {

  private SearchRetailerAdapterListener listener;

  public SearchRetailerAdapter(SearchRetailerAdapterListener listener) {
    this.listener = listener;
  }

  @Override
  public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, Section<Retailer> section) {
    // The cast only works if this holder came from the VIEW_TYPE_HEADER branch of
    // onCreateViewHolder; any other holder throws ClassCastException.
    SearchHeaderViewHolder searchHeaderViewHolder = (SearchHeaderViewHolder) holder;
    searchHeaderViewHolder.headerTitle.setText(section.headerTitle);
  }

  @Override
  public void onBindItemViewHolder(RecyclerView.ViewHolder holder, Section<Retailer> section, int position) {
    SearchRetailersItemViewHolder searchRetailersItemViewHolder = (SearchRetailersItemViewHolder) holder;
    // Here position indexes this section's own objects list, so it must lie between 0 and
    // objects.size() - 1.
    Retailer retailer = section.objects.get(position);
    searchRetailersItemViewHolder.setRetailerName(retailer.getBrandName());

    // The click listener is replaced on every bind, so a recycled row always acts on the retailer
    // it was last bound to.
    searchRetailersItemViewHolder.itemView.setOnClickListener(view ->{

      if(listener != null) {
        // UserManager and the lastSearched flag are updated before the listener runs, so the
        // listener already sees both changes.
        UserManager.getInstance().setSingleRetailFromSearch(retailer);

        retailer.setLastSearched(true);
        listener.onRetailerClicked(retailer.getId());
      }

    });

  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    switch (viewType) {
      case VIEW_TYPE_ITEM:
        return new SearchRetailersItemViewHolder(parent);
      case VIEW_TYPE_HEADER:
        return new SearchHeaderViewHolder(parent);
      default:
        // Only the two view types above are supported; any other value fails fast rather than
        // returning a null holder.
        throw new IllegalArgumentException("Unknown viewType: " + viewType);
    }
  }

  public static class SearchRetailersItemViewHolder extends RecyclerView.ViewHolder {

    private TextView name;

    public SearchRetailersItemViewHolder(ViewGroup parent) {
      super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_retailer, parent, false));
      name = itemView.findViewById(R.id.item_search_retailer_text);
    }

    public void setRetailerName(String retailerName) {
      name.setText(retailerName);
    }
  }

  public static class SearchHeaderViewHolder extends RecyclerView.ViewHolder{
    TextView headerTitle;

    public SearchHeaderViewHolder(ViewGroup parent){
      super(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_search_retailer, parent, false));
      headerTitle = itemView.findViewById(R.id.searchRetailerActivityLastSearchTitle);
    }
  }

  public interface SearchRetailerAdapterListener {
    void onRetailerClicked(long id);
  }
}
