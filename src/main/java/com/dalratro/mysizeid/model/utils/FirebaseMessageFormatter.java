/*
 * Turns an English authentication error message into a localized string resource for display. The
 * text is trimmed and then compared exactly, case included, so any change in wording falls through
 * to the generic authentication error text. A null message throws NullPointerException at the
 * first trim call.
 */
package com.dalratro.mysizeid.model.utils;

import android.content.Context;

import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.managers.LocaleManager;

public final class FirebaseMessageFormatter {

    public static String getErrorMessageFromStringResource(Context context, String errorMessage) {
        // For the seven listed locales, the no-user-record message maps to the generic
        // authentication error text. The locale checks run first and short-circuit, so the message
        // is compared here only when one of them holds.
        if ((LocaleManager.isDutchLocale(context) ||
                LocaleManager.isItalianLocale(context) ||
                LocaleManager.isGermanLocale(context) ||
                LocaleManager.isFrenchLocale(context) ||
                LocaleManager.isHebrewLocale(context) ||
                LocaleManager.isPortugueseLocale(context) ||
                LocaleManager.isRussianLocale(context)) &&
            errorMessage.trim().equals("There is no user record corresponding to this identifier. The user may have been deleted.")) {
            return context.getString(R.string.mysizeid_dialog_user_authentication_error_message_text);
        }

        // Each case maps one known message to its own resource. The switch compares with
        // String.equals after trimming, so surrounding whitespace is ignored but inner spacing and
        // punctuation must match.
        switch (errorMessage.trim()) {
            case "The password is invalid or the user does not have a password.":
                return context.getString(R.string.mysizeid_firebase_password_is_invalid_message);
            case "The email address is badly formatted.":
                return context.getString(R.string.mysizeid_firebase_email_address_message);
            case "The supplied credentials do not correspond to the previously signed in user.":
                return context.getString(R.string.mysizeid_firebase_supplied_credentials_message);
            case "This operation is sensitive and requires recent authentication. Log in again before retrying this request.":
                return context.getString(R.string.mysizeid_firebase_operation_is_sensitive_message);
            case "An account already exists with the same email address but different sign-in credentials. Sign in using a provider associated with this email address.":
                return context.getString(R.string.mysizeid_firebase_account_already_exists_message);
            case "The email address is already in use by another account.":
                return context.getString(R.string.mysizeid_firebase_email_address_is_already_in_use_message);
            case "This credential is already associated with a different user account.":
                return context.getString(R.string.mysizeid_firebase_credential_is_already_associated_message);
            case "The user account has been disabled by an administrator.":
                return context.getString(R.string.mysizeid_firebase_user_account_has_been_disabled_message);
            case "The given password is invalid.":
                return context.getString(R.string.mysizeid_firebase_The_given_password_is_invalid_message);
            case "An email address must be provided.":
                return context.getString(R.string.mysizeid_firebase_email_address_must_be_provided_message);
            case "A password must be provided.":
                return context.getString(R.string.mysizeid_firebase_password_must_be_provided_message);

            // Unknown messages, and the no-user-record message in any other locale, get the same
            // generic text that the locale branch returns.
            default:
                return context.getString(R.string.mysizeid_dialog_user_authentication_error_message_text);
        }
    }
}
