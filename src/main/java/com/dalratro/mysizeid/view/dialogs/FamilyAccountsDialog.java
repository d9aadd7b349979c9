package com.dalratro.mysizeid.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mysizeid.MySizeIDApplication;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.adapters.ChildrenUsersListAdapter;
import com.dalratro.mysizeid.model.managers.DialogManager;
import com.dalratro.mysizeid.model.managers.RequestManager;
import com.dalratro.mysizeid.model.managers.UserManager;
import com.dalratro.mysizeid.model.models.User;
import com.dalratro.mysizeid.view.dialogs.abs.MySizeIDDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class shows all the children users of the parent user.
 * It is possible to swap the user by pressing on any child user,
 * also to delete a child user by pressing the cross-icon,
 * and to add a new child user.
 */
public class FamilyAccountsDialog extends MySizeIDDialog {
    /**
     * Starts empty and is replaced in onCreate when arguments exist. It can become null there, and
     * then initUI dismisses the dialog.
     */
    private ArrayList<User> childrenUsers = new ArrayList<>();
    private RecyclerView childrenRecyclerView;
    private ImageView closeButton;
    private TextView addChildUserButton;
    private FamilyAccountsDialogListener familyAccountsDialogListener;

    public interface FamilyAccountsDialogListener {
        void onAddNewChildUserRequestInitiated();
        void onAddNewChildUserRequestSuccess(User user);
        void onSwapUser(User user);
        void onDeleteChildUser(User user);
        void onScanForSharedUser(User user);
        void onDeleteSharedUser(User user);
        void onAddChildUserError(String error);
    }

    public void setFamilyAccountsDialogListener(FamilyAccountsDialogListener familyAccountsDialogListener) {
        this.familyAccountsDialogListener = familyAccountsDialogListener;
    }

    /**
     * Instantiates the FamilyAccountsDialog and sets retrieved parameter to it.
     * The method is designed to pass an {@code ArrayList<User>} as an argument,
     * so the children recyclerview can be populated with all the child users.
     *
     * @param childrenUsers - All of the child users saved to the user.
     * @return A new FamilyAccountsDialog with the given {@code ArrayList<User>}.
     * It contains all of the child users.
     */
    public static FamilyAccountsDialog newInstance(final ArrayList<User> childrenUsers) {
        FamilyAccountsDialog familyAccountsDialog = new FamilyAccountsDialog();

        Bundle args = new Bundle();
        // The key must match the one read in onCreate.
        args.putSerializable("childrenUsers", childrenUsers);
        familyAccountsDialog.setArguments(args);

        return familyAccountsDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The anonymous Dialog swallows the back button. Together with
        // setCanceledOnTouchOutside(false) in onResume, only the dialog's own buttons close it.
        return new Dialog(getActivity()) {
            @Override
            public void onBackPressed() {
                /*
                * Do nothing, so the user cannot dismiss the dialog with the back button.
                * */
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            try {
                // The cast checks only that the value is an ArrayList, not its element type. A
                // missing key gives null, and a non-list value gives null through the catch.
                // Either way the dialog dismisses itself in initUI.
                childrenUsers = (ArrayList<User>) args.getSerializable("childrenUsers");
            } catch (ClassCastException exception) {
                childrenUsers = null;
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        initUI(view);

        return view;
    }

    /**
     * Instantiates the UI.
     * This means initializing all views and elements that are to be found on the screen,
     * along with setting their click listeners.
     *
     * @param view - The current view in which they are going to be instantiated.
     */
    private void initUI(final View view) {
        addChildUserButton = view.findViewById(R.id.familyAccountsDialogAddNewMemberButton);
        closeButton = view.findViewById(R.id.familyAccountsDialogCloseButton);
        childrenRecyclerView = view.findViewById(R.id.familyAccountsDialogChildrenList);

        if (childrenUsers != null) {
            ChildrenUsersListAdapter childrenUsersListAdapter = new ChildrenUsersListAdapter(getActivity(), childrenUsers);
            childrenUsersListAdapter.setChildrenListListener(new ChildrenUsersListAdapter.ChildrenListListener() {
                @Override
                public void onChildDelete(final User user) {
                    // The confirmation dialog comes first. The listener is told about the deletion
                    // before the request is even sent.
                    DialogManager.showDeleteChildUserDialog(getActivity(), () -> {
                        if (familyAccountsDialogListener != null) {
                            familyAccountsDialogListener.onDeleteChildUser(user);
                        }
                        int position = childrenUsers.indexOf(user);

                        // The returned user replaces the current user when equal to it, otherwise
                        // the parent user.
                        RequestManager.getInstance().deleteChildUser((AppCompatActivity) getActivity(), user.getId(), updatedUser -> {
                            if (updatedUser.equals(UserManager.getInstance().getCurrentUser())) {
                                UserManager.getInstance().setCurrentUser(updatedUser);
                            } else {
                                UserManager.getInstance().setParentUser(updatedUser);
                            }
                        }, error -> {
                            childrenUsers.add(position, user);
                            childrenUsersListAdapter.notifyDataSetChanged();
                            DialogManager.showDeleteChildUserErrorDialog(getActivity());
                        }, null);

                        // The entry is removed and the list redrawn right after sending, without
                        // waiting for the result. The error callback puts the entry back at its
                        // place and shows a dialog.
                        childrenUsers.remove(user);

                        childrenUsersListAdapter.notifyDataSetChanged();
                    });
                }

                @Override
                public void onChildClick(final User user) {
                    // The dialog closes before the listener swaps the user.
                    dismiss();

                    if (familyAccountsDialogListener != null) {
                        familyAccountsDialogListener.onSwapUser(user);
                    }
                }
            });

            childrenRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            childrenRecyclerView.setAdapter(childrenUsersListAdapter);
            // Adding a child asks for a name first. After the request is sent, the dialog is
            // dismissed at once (see below), so the success and error callbacks arrive after the
            // dialog is gone.
            addChildUserButton.setOnClickListener(v -> DialogManager.showAddChildUserDialog(getActivity(), name -> {
                if (familyAccountsDialogListener != null) {
                    familyAccountsDialogListener.onAddNewChildUserRequestInitiated();
                }

                RequestManager.getInstance().sendNewChildUserName(
                        (AppCompatActivity) getActivity(),
                        name,
                        (user) -> {
                            if (user.equals(UserManager.getInstance().getCurrentUser())) {
                                UserManager.getInstance().setCurrentUser(user);
                            } else {
                                UserManager.getInstance().setParentUser(user);
                            }

                            // The lookup runs after the user manager is updated, so the new child
                            // can be found by name. It may still be null if no child has that
                            // exact name.
                            User childUser = getChildUserForName(name);

                            if (familyAccountsDialogListener != null) {
                                familyAccountsDialogListener.onAddNewChildUserRequestSuccess(childUser);
                            }
                        },
                        (errorResponse) -> {
                            // The listener gets the "message" string of a JSON error body, or
                            // else the error text as it came.
                            try {
                                String errorMessage = new JSONObject(errorResponse).getString("message");

                                if (familyAccountsDialogListener != null) {
                                    familyAccountsDialogListener.onAddChildUserError(errorMessage);
                                }
                            } catch (JSONException e) {
                                if (familyAccountsDialogListener != null) {
                                    familyAccountsDialogListener.onAddChildUserError(errorResponse);
                                }
                            }
                        },
                        null);

                dismiss();
            }));
            closeButton.setOnClickListener(v -> dismiss());
        } else {
            // Without a user list there is nothing to show, so the dialog closes itself.
            dismiss();
        }
    }

    /**
     * When the current user's token equals the main user token, the manager's own children are
     * searched; otherwise the parent user's children are. The first child with an exactly equal
     * full name wins, and null comes back when none matches.
     */
    private User getChildUserForName(final String name) {
        if (UserManager.getInstance().getCurrentUser().getToken().equals(UserManager.getInstance().getMainUserToken(MySizeIDApplication.getContext()))) {
            for (User user : UserManager.getInstance().getChildren()) {
                if (user.getFullName().equals(name)) {
                    return user;
                }
            }
        } else {
            for (User user : UserManager.getInstance().getParentUser().getChildren()) {
                if (user.getFullName().equals(name)) {
                    return user;
                }
            }
        }

        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getDialog().getWindow() != null) {
            // Fixed width from a dimension resource; height follows the content.
            int width = (int) getResources().getDimension(R.dimen.mysizeid_family_accounts_dialog_width);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setLayout(width, height);
        }

        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    protected int getDialogLayoutResource() {
        return R.layout.dialog_family_accounts;
    }
}
