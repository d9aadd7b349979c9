package com.dalratro.mysizeid.view.dialogs;

import android.content.Context;
import android.os.Bundle;

import com.dalratro.mysizeid.R;

/**
 * This dialog tells the user that signing in failed, with the sign-in error headline and message.
 */
public class UserAuthenticationDialog extends GeneralErrorDialog {

    /**
     * Instantiates a new instance of the UserAuthenticationDialog.
     *
     * @param context - The context used to load the texts.
     * @return A new UserAuthenticationDialog.
     */
    public static UserAuthenticationDialog newInstance(final Context context) {
        UserAuthenticationDialog userAuthenticationDialog = new UserAuthenticationDialog();

        Bundle args = new Bundle();

        // Read by GeneralErrorDialog under the same keys.
        args.putString("message", context.getString(R.string.mysizeid_dialog_user_authentication_error_message_text));
        args.putString("headline", context.getString(R.string.mysizeid_dialog_firebase_authentication_error_headline_text));

        userAuthenticationDialog.setArguments(args);

        return userAuthenticationDialog;
    }
}
