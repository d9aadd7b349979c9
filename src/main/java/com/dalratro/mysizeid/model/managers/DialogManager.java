/*
 * Static helpers that build the app's dialogs, attach button callbacks and add them to the host
 * activity's fragment manager under a fixed tag. Each public method either takes an Activity or
 * casts its Context to one, so callers must pass an Activity or get a ClassCastException. The
 * measurement, foot-flow, callback-less no-connection and cancellation dialogs are not shown with
 * show. They are added in a transaction committed with commitAllowingStateLoss, which the fragment
 * manager accepts even after the activity has saved its state, though such a dialog may not come
 * back after a restore. The feedback methods form a chain: the first dialog's buttons report an
 * event and open a positive or a negative follow-up, whose buttons report again, act, and write
 * the shared-preference flag.
 */
package com.dalratro.mysizeid.model.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.basesdk.interfaces.TCallback;
import com.dalratro.mysizeid.MySizeIDSharedPreferences;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.model.models.User;
import com.dalratro.mysizeid.model.utils.FirebaseMessageFormatter;
import com.dalratro.mysizeid.view.dialogs.AddNewChildUserDialog;
import com.dalratro.mysizeid.view.dialogs.CameraPermissionDenialDialog;
import com.dalratro.mysizeid.view.dialogs.CameraPermissionRequestDialog;
import com.dalratro.mysizeid.view.dialogs.CancelDialog;
import com.dalratro.mysizeid.view.dialogs.DeleteChildUserDialog;
import com.dalratro.mysizeid.view.dialogs.DifferentUserTokenDialog;
import com.dalratro.mysizeid.view.dialogs.EditUserNameDialog;
import com.dalratro.mysizeid.view.dialogs.ExitDialog;
import com.dalratro.mysizeid.view.dialogs.FamilyAccountsDialog;
import com.dalratro.mysizeid.view.dialogs.FeedBackDialog;
import com.dalratro.mysizeid.view.dialogs.FirebaseResponseDialog;
import com.dalratro.mysizeid.view.dialogs.FootFlowFootMeasurementSuccessDialog;
import com.dalratro.mysizeid.view.dialogs.ForgotPasswordDialog;
import com.dalratro.mysizeid.view.dialogs.GeneralDialog;
import com.dalratro.mysizeid.view.dialogs.GeneralErrorDialog;
import com.dalratro.mysizeid.view.dialogs.MeasurementResponseDialog;
import com.dalratro.mysizeid.view.dialogs.MeasurementSuccessDialog;
import com.dalratro.mysizeid.view.dialogs.NegativeFeedBackDialog;
import com.dalratro.mysizeid.view.dialogs.NoInternetConnectionDialog;
import com.dalratro.mysizeid.view.dialogs.NotificationDialog;
import com.dalratro.mysizeid.view.dialogs.PositiveFeedBackDialog;
import com.dalratro.mysizeid.view.dialogs.ResetUserDialog;
import com.dalratro.mysizeid.view.dialogs.SignOutDialog;
import com.dalratro.mysizeid.view.dialogs.UserAuthenticationDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields; each call creates a new dialog instance, so two calls add two separate dialog
 * fragments instead of reusing one.
 */
public final class DialogManager {

    /**
     * The callback is set before show, so it is already attached when the dialog's transaction
     * runs.
     */
    public static void showDifferentUserTokenErrorDialog(Context context, Callback rightButtonCallback) {
        DifferentUserTokenDialog differentUserTokenDialog = new DifferentUserTokenDialog();
        differentUserTokenDialog.setRightButtonClickListener(rightButtonCallback);
        differentUserTokenDialog.show(((Activity) context).getFragmentManager(), "differentUserTokenDialog");
    }

    /**
     * Delegates with a null right-button callback; what the dialog does on a null listener is up
     * to DifferentUserTokenDialog.
     */
    public static void showDifferentUserTokenErrorDialog(Context context) {
        showDifferentUserTokenErrorDialog(context, null);
    }

    /**
     * Takes an Activity directly, so no cast is needed. The headline and message go into the
     * factory method, and the fragment is added and committed with state loss allowed instead of
     * through show.
     */
    public static void showMeasurementResponsePopup(Activity activity, String headline, String message, Callback btnCallback) {
        MeasurementResponseDialog measurementResponseDialog = MeasurementResponseDialog.newInstance(headline, message);
        measurementResponseDialog.setRightButtonClickListener(btnCallback);
        activity.getFragmentManager().beginTransaction().add(measurementResponseDialog, "noInternetConnectionDialog").commitAllowingStateLoss();
    }

    /**
     * Same add-and-commit pattern as the response popup, but the factory method takes only a
     * headline.
     */
    public static void showMeasurementSuccessPopup(Activity activity, String headline, Callback btnCallback) {
        MeasurementSuccessDialog measurementSuccessDialog = MeasurementSuccessDialog.newInstance(headline);
        measurementSuccessDialog.setRightButtonClickListener(btnCallback);
        activity.getFragmentManager().beginTransaction().add(measurementSuccessDialog, "noInternetConnectionDialog").commitAllowingStateLoss();
    }

    /**
     * Same add-and-commit pattern with headline and message, under its own tag.
     */
    public static void showFootFlowFootMeasurementDialog(Activity activity, String headline, String message, Callback btnCallback) {
        FootFlowFootMeasurementSuccessDialog footFlowFootMeasurementSuccessDialog = FootFlowFootMeasurementSuccessDialog.newInstance(headline, message);
        footFlowFootMeasurementSuccessDialog.setRightButtonClickListener(btnCallback);
        activity.getFragmentManager().beginTransaction().add(footFlowFootMeasurementSuccessDialog, "footFlowFootMeasurementSuccessDialog").commitAllowingStateLoss();
    }

    public static void showCameraPermissionRequestDialog(Context context, Callback rightButtonCallback) {
        CameraPermissionRequestDialog cameraPermissionDialog = new CameraPermissionRequestDialog();
        cameraPermissionDialog.setRightButtonClickListener(rightButtonCallback);
        cameraPermissionDialog.show(((Activity) context).getFragmentManager(), "cameraPermissionRequestDialog");
    }

    /**
     * Each button has its own callback: rightButtonCallback goes to the right button and
     * leftButtonCallback to the left one.
     */
    public static void showCameraPermissionDenialDialog(Context context, Callback leftButtonCallback, Callback rightButtonCallback) {
        CameraPermissionDenialDialog cameraPermissionDenialDialog = new CameraPermissionDenialDialog();
        cameraPermissionDenialDialog.setRightButtonClickListener(rightButtonCallback);
        cameraPermissionDenialDialog.setLeftButtonClickListener(leftButtonCallback);
        cameraPermissionDenialDialog.show(((Activity) context).getFragmentManager(), "cameraPermissionDenialDialog");
    }

    public static void showNotificationDialog(Context context, Callback rightButtonCallback) {
        NotificationDialog notificationDialog = new NotificationDialog();
        notificationDialog.setRightButtonClickListener(rightButtonCallback);
        notificationDialog.show(((Activity) context).getFragmentManager(), "notificationDialog");
    }

    public static void showSignOutDialog(Context context, Callback rightButtonCallback) {
        SignOutDialog signOutDialog = new SignOutDialog();
        signOutDialog.setRightButtonClickListener(rightButtonCallback);
        signOutDialog.show(((Activity) context).getFragmentManager(), "signOutDialog");
    }

    /**
     * Passes true to newInstance, attaches the callback and uses show. The overload below passes
     * false, attaches no callback and commits with state loss allowed.
     */
    public static void showInternetConnectionErrorDialog(Context context, Callback rightButtonCallback) {
        NoInternetConnectionDialog noInternetConnectionDialog = NoInternetConnectionDialog.newInstance(true);
        noInternetConnectionDialog.setRightButtonClickListener(rightButtonCallback);
        noInternetConnectionDialog.show(((Activity) context).getFragmentManager(), "noInternetConnectionDialog");
    }

    /**
     * Because no listener is attached here, any behaviour on button press depends entirely on the
     * dialog itself.
     */
    public static void showInternetConnectionErrorDialog(Context context) {
        NoInternetConnectionDialog noInternetConnectionDialog = NoInternetConnectionDialog.newInstance(false);
        ((Activity) context).getFragmentManager().beginTransaction().add(noInternetConnectionDialog, "noInternetConnectionDialog").commitAllowingStateLoss();
    }

    public static void showExitDialog(Context context, Callback rightButtonCallback) {
        ExitDialog exitDialog = new ExitDialog();
        exitDialog.setRightButtonClickListener(rightButtonCallback);
        exitDialog.show(((Activity) context).getFragmentManager(), "ExitDialog");
    }

    public static void showCancellationDialog(Context context, Callback rightButtonCallback) {
        CancelDialog cancelDialog = new CancelDialog();
        cancelDialog.setRightButtonClickListener(rightButtonCallback);
        // Bound to this very instance, so the left button only closes the dialog, and callers
        // supply just the right-button action.
        cancelDialog.setLeftButtonClickListener(cancelDialog::dismiss);
        ((Activity) context).getFragmentManager().beginTransaction().add(cancelDialog, "cancelDialog").commitAllowingStateLoss();
    }

    /**
     * Passes the context and message to the factory method. The overload below passes only the
     * context, and both use the same tag.
     */
    public static void showGeneralErrorPopup(Context context, String errorMessage) {
        GeneralErrorDialog dialog = GeneralErrorDialog.newInstance(context, errorMessage);
        dialog.show(((Activity) context).getFragmentManager(), "GeneralErrorDialog");
    }

    public static void showGeneralErrorPopup(Context context) {
        GeneralErrorDialog dialog = GeneralErrorDialog.newInstance(context);
        dialog.show(((Activity) context).getFragmentManager(), "GeneralErrorDialog");
    }

    /**
     * The text field is pre-filled with name before showing, and the right button's TCallback
     * receives a String from the dialog.
     */
    public static void showEditUserNameDialog(Context context, String name, TCallback<String> callback) {
        EditUserNameDialog editUserNameDialog = new EditUserNameDialog();
        editUserNameDialog.setRightButtonClickListener(callback);
        editUserNameDialog.setTextfieldText(name);
        editUserNameDialog.show(((Activity) context).getFragmentManager(), "editUserNameDialog");
    }

    public static void showResetUserDetailsDialog(Context context, Callback rightButtonCallback, Callback leftButtonCallback) {
        ResetUserDialog resetUserDialog = new ResetUserDialog();
        resetUserDialog.setRightButtonClickListener(rightButtonCallback);
        resetUserDialog.setLeftButtonClickListener(leftButtonCallback);
        resetUserDialog.show(((Activity) context).getFragmentManager(), "ResetUserDialog");
    }

    public static void showForgotPasswordDialog(Context context, TCallback<String> emailCallBack) {
        ForgotPasswordDialog forgotPasswordDialog = new ForgotPasswordDialog();
        // The wrapper checks emailCallBack for null at click time, so passing null leaves the
        // click without any effect from this method.
        forgotPasswordDialog.setRightButtonClickListener(email -> {
            if (emailCallBack != null) {
                emailCallBack.execute(email);
            }
        });
        forgotPasswordDialog.show(((Activity) context).getFragmentManager(), "ForgotPasswordDialog");
    }

    /**
     * Differs from the (headline, message) overload further down only by its boolean third
     * parameter; both use the tag generalDialog.
     */
    public static void showGeneralDialog(Context context, String message, boolean isEmailSent) {
        GeneralDialog generalDialog = GeneralDialog.newInstance(message, isEmailSent);
        generalDialog.show(((Activity) context).getFragmentManager(), "generalDialog");
    }

    public static void showFirebaseResponseDialog(Context context, String headline, String stringResourceName) {
        // The message is looked up by resource name through the formatter rather than passed in,
        // while the headline is used as given.
        String message = FirebaseMessageFormatter.getErrorMessageFromStringResource(context, stringResourceName);
        FirebaseResponseDialog dialog = FirebaseResponseDialog.newInstance(headline, message);
        dialog.show(((Activity) context).getFragmentManager(), "FirebaseResponseDialog");
    }

    /**
     * Builds a GeneralErrorDialog from the error message and shows it under a tag of its own.
     */
    public static void showFirebaseAuthenticationErrorDialog(Context context, String errorMessage) {
        GeneralErrorDialog dialog = GeneralErrorDialog.newInstance(errorMessage, "");
        dialog.show(((Activity) context).getFragmentManager(), "FirebaseAuthenticationErrorDialog");
    }

    public static void showUserAuthenticationDialog(Context context) {
        UserAuthenticationDialog dialog = UserAuthenticationDialog.newInstance(context);
        dialog.show(((Activity) context).getFragmentManager(), "userAuthenticationDialog");
    }

    //region Feedback Dialog
    public static void showFeedBackDialog(Context context) {
        FeedBackDialog feedBackDialog = new FeedBackDialog();
        // Right button: report the event first, then open the positive follow-up. Neither button
        // of this first dialog writes the shared-preference flag.
        feedBackDialog.setRightButtonClickListener(() -> {
            ReportManager.getInstance().reportEvent(context, ReportManager.FEEDBACK_DIALOG_LOVE_IT_CLICK);
            showPositiveFeedBackDialog(context);
        });

        // Left button: report the event, then open the negative follow-up.
        feedBackDialog.setLeftButtonClickListener(() -> {
            ReportManager.getInstance().reportEvent(context, ReportManager.FEEDBACK_DIALOG_NOT_A_FAN_CLICK);
            showNegativeFeedBackDialog(context);
        });

        feedBackDialog.show(((Activity) context).getFragmentManager(), "feedbackDialog");
    }

    /**
     * Shown only from the feedback dialog's right button; both of its buttons end by setting the
     * flag to false.
     */
    private static void showPositiveFeedBackDialog(Context context) {
        PositiveFeedBackDialog positiveFeedBackDialog = new PositiveFeedBackDialog();
        positiveFeedBackDialog.setRightButtonClickListener(() -> {
            ReportManager.getInstance().reportEvent(context, ReportManager.FEEDBACK_DIALOG_GOOD_HAPPILY_CLICK);
            // The store URL is built from this app's package name, so it follows whatever package
            // the build uses.
            Intent openMySizeIDPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            context.startActivity(openMySizeIDPlayStore);
            // Runs after startActivity, so the flag is written only if starting the activity
            // returns without throwing.
            MySizeIDSharedPreferences.setHasFeedbackDialogNotShownBefore(context, false);
        });

        positiveFeedBackDialog.setLeftButtonClickListener(() -> {
            ReportManager.getInstance().reportEvent(context, ReportManager.FEEDBACK_DIALOG_GOOD_NOT_NOW_CLICK);
            MySizeIDSharedPreferences.setHasFeedbackDialogNotShownBefore(context, false);
        });

        positiveFeedBackDialog.show(((Activity) context).getFragmentManager(), "positiveFeedbackDialog");
    }

    /**
     * Shown only from the feedback dialog's left button; both of its buttons report an event and
     * set the flag to false.
     */
    private static void showNegativeFeedBackDialog(Context context) {
        NegativeFeedBackDialog negativeFeedBackDialog = new NegativeFeedBackDialog();
        negativeFeedBackDialog.setRightButtonClickListener(() -> {
            ReportManager.getInstance().reportEvent(context, ReportManager.FEEDBACK_DIALOG_BAD_MAIL_US_CLICK);
            // Opens an email chooser addressed to the support address; the flag is written only
            // after this call returns.
            sendEmailTo(context, new String[]{"support@feedback.example"});
            MySizeIDSharedPreferences.setHasFeedbackDialogNotShownBefore(context, false);
        });

        negativeFeedBackDialog.setLeftButtonClickListener(() -> {
            ReportManager.getInstance().reportEvent(context, ReportManager.FEEDBACK_DIALOG_BAD_NOT_NOW_CLICK);
            MySizeIDSharedPreferences.setHasFeedbackDialogNotShownBefore(context, false);
        });

        negativeFeedBackDialog.show(((Activity) context).getFragmentManager(), "negativeFeedbackDialog");
    }

    public static void showFamilyAccountsDialog(Context context, List<User> childUsers, FamilyAccountsDialog.FamilyAccountsDialogListener familyAccountsDialogListener) {
        // The List is cast to ArrayList for the factory method, so callers must pass an ArrayList
        // or get a ClassCastException.
        FamilyAccountsDialog familyAccountsDialog = FamilyAccountsDialog.newInstance((ArrayList<User>) childUsers);
        familyAccountsDialog.setFamilyAccountsDialogListener(familyAccountsDialogListener);
        familyAccountsDialog.show(((Activity) context).getFragmentManager(), "familyAccountsDialog");
    }

    /**
     * Resolves the headline and message from string resources, then reuses the (headline, message)
     * showGeneralDialog.
     */
    public static void showChildUserAlreadyExistsDialog(Context context) {
        String headline = context.getString(R.string.mysizeid_dialog_child_user_already_exists_headline_text);
        String message = context.getString(R.string.mysizeid_dialog_child_user_already_exists_message_text);
        showGeneralDialog(context, headline, message);
    }

    public static void showGeneralDialog(Context context, String headline, String message) {
        GeneralDialog generalDialog = GeneralDialog.newInstance(headline, message);
        generalDialog.show(((Activity) context).getFragmentManager(), "generalDialog");
    }

    /**
     * Does the same as showGeneralErrorPopup(Context): same factory call and same tag.
     */
    public static void showGeneralErrorDialog(Context context) {
        GeneralErrorDialog generalErrorDialog = GeneralErrorDialog.newInstance(context);
        generalErrorDialog.show(((Activity) context).getFragmentManager(), "GeneralErrorDialog");
    }

    public static void showDeleteChildUserDialog(Context context, Callback rightButtonCallback) {
        DeleteChildUserDialog deleteChildUserDialog = new DeleteChildUserDialog();
        deleteChildUserDialog.setRightButtonClickListener(rightButtonCallback);
        deleteChildUserDialog.show(((Activity) context).getFragmentManager(), "deleteChildUserDialog");
    }

    /**
     * The right button's TCallback receives a String from the dialog.
     */
    public static void showAddChildUserDialog(Context context, TCallback<String> rightButtonCallback) {
        AddNewChildUserDialog addNewChildUserDialog = new AddNewChildUserDialog();
        addNewChildUserDialog.setRightButtonClickListener(rightButtonCallback);
        addNewChildUserDialog.show(((Activity) context).getFragmentManager(), "addNewChildUserDialog");
    }

    /**
     * Builds the dialog itself rather than calling showGeneralDialog, so it gets its own tag,
     * deleteUserErrorDialog.
     */
    public static void showDeleteChildUserErrorDialog(Context context) {
        String headline = context.getString(R.string.mysizeid_dialog_delete_child_user_error_headline);
        String message = context.getString(R.string.mysizeid_dialog_delete_child_user_error_message);
        GeneralDialog dialog = GeneralDialog.newInstance(headline, message);
        dialog.show(((Activity) context).getFragmentManager(), "deleteUserErrorDialog");
    }

    /**
     * Builds an ACTION_SEND intent with a fixed subject. EXTRA_EMAIL takes a String array, which
     * is why the address comes in as one.
     */
    private static void sendEmailTo(Context context, String[] addressTo) {
        // Define Message
        String subject = "MySizeID Android - customer opinion";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_EMAIL, addressTo);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // createChooser makes the system show a picker every time instead of using a remembered
        // default app.
        context.startActivity(Intent.createChooser(intent, "Choose an email client:"));
    }
    //endregion

}
