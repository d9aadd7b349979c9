/*
 * Shows users as rows with an initial badge, a capitalised name and a delete button, and forwards
 * taps to a listener set after construction. Each bind compares the row's user with UserManager's
 * current user: the current row gets the selected badge and no row tap, other rows get the
 * unselected badge and report onChildClick. Delete is hidden for the main user when current and
 * for the parent user otherwise, and reports onChildDelete on every other row.
 */
package com.dalratro.mysizeid.model.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.models.User;

import java.util.List;

public class ChildrenUsersListAdapter extends RecyclerView.Adapter<ChildrenUsersListAdapter.ChildUserViewHolder> {

    private Context context;
    private List<User> users;
    /**
     * Null until setChildrenListListener is called; taps before then are dropped by the null
     * checks.
     */
    private ChildrenListListener childrenListListener;

    public interface ChildrenListListener {
        void onChildClick(User user);

        void onChildDelete(User user);
    }

    public ChildrenUsersListAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;
    }

    public void setChildrenListListener(ChildrenListListener childrenListListener) {
        this.childrenListListener = childrenListListener;
    }

    @Override
    public ChildUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.children_list_item, parent, false);
        return new ChildUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChildUserViewHolder holder, int position) {
        TextView userNameTextView = holder.itemView.findViewById(R.id.childrenListItemUserName);
        TextView userIcon = holder.itemView.findViewById(R.id.childrenListItemUserIcon);
        ImageView deleteButton = holder.itemView.findViewById(R.id.childrenListItemDeleteChildButton);

        final User user = users.get(position);
        // Name and icon text show the full name when it is non-null and non-empty, and are
        // emptied otherwise, so a recycled row keeps no other user's name.
        if (user.getFullName() != null && !user.getFullName().isEmpty()) {
            String iconLetter = String.valueOf(user.getFullName().charAt(0));
            userIcon.setText(iconLetter);
            // Capitalises only the first character and keeps the rest: a name of ann gives badge a
            // and name Ann. A one-character name shows its letter in the badge but an empty name
            // line.
            String childName = user.getFullName().length() >= 2 ? iconLetter.toUpperCase().concat(user.getFullName().substring(1)) : "";
            userNameTextView.setText(childName);
        } else {
            userIcon.setText("");
            userNameTextView.setText("");
        }

        // The item click listener is cleared in this branch (a recycled row may hold another
        // user's), so tapping the current user's row triggers nothing from here.
        if (user.equals(UserManager.getInstance().getCurrentUser())) {
            holder.itemView.setOnClickListener(null);
            userIcon.setBackground(context.getResources().getDrawable(R.drawable.children_list_item_icon_selected_background));
            // The main user, matched by ID, gets no delete button while selected.
            if (user.getId().equals(UserManager.getInstance().getMainUserID(context))) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                // Each bind installs a fresh listener capturing the bound user, replacing any left
                // on a recycled row.
                deleteButton.setOnClickListener(view -> {
                    if (childrenListListener != null) {
                        childrenListListener.onChildDelete(user);
                    }
                });
            }
        } else {
            userIcon.setBackground(context.getResources().getDrawable(R.drawable.children_list_item_icon_unselected_background));
            holder.itemView.setOnClickListener(view -> {
                if (childrenListListener != null) {
                    childrenListListener.onChildClick(user);
                }
            });
            // Matched with equals against the parent user, so an unselected parent row keeps its
            // delete button hidden.
            if (user.equals(UserManager.getInstance().getParentUser())) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(view -> {
                    if (childrenListListener != null) {
                        childrenListListener.onChildDelete(user);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class ChildUserViewHolder extends RecyclerView.ViewHolder {
        ChildUserViewHolder(View itemView) {
            super(itemView);
        }
    }
}
