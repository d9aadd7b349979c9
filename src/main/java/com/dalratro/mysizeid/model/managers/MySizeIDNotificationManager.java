/*
 * Builds and posts the app's push notifications and keeps what a tapped notification asked for
 * until the home screen can act on it. displayNotification makes sure the high-importance channel
 * exists on Android 8.0 and later and attaches a PendingIntent that opens HomeActivity with the
 * notification's extras. Given the intent that was dispatched, performNotificationNavigation
 * stores the title and body in static fields. navigateFromNotification then turns the action
 * string into one of three pending targets: the retailer list, the measurements screen or a
 * retailer id. Screens read these through the getters and clear them with resetNotificationData
 * once handled.
 */
package com.dalratro.mysizeid.model.managers;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dalratro.basesdk.interfaces.Callback;
import com.dalratro.mysizeid.MySizeIDConstants;
import com.dalratro.mysizeid.R;
import com.dalratro.mysizeid.view.activities.HomeActivity;

public class MySizeIDNotificationManager
{
	private static final String NOTIFICATION_CHANNEL_ID = "FCM_NOTIFICATIONS";
	private static final String NOTIFICATION_CHANNEL_NAME = "Upcoming retailer updates";
	private static final String NOTIFICATION_CHANNEL_DESCRIPTION = "Retrieves updates and pushes about retailer updates";
	/**
	 * All state is static, so every caller in the process shares it, and it outlives any one
	 * activity until resetNotificationData clears it or the process ends. The Boolean and Integer
	 * fields use null to mean the notification did not ask for that target, and gotNotification
	 * relies on this.
	 */
	private static String notificationTitle;
	private static String notificationBody;
	private static Integer retailerIdFromNotification;
	private static Boolean openMeasurementsFromNotification;
	private static Boolean openRetailersFromNotification;
	private static boolean shouldOpenSpecificRetailer = false;

	/**
	 * Display a notification with the message and icon
	 *
	 * @param title of message
	 * @param body  to display
	 */
	public static void displayNotification(Context context, String title, String body, Bundle extras)
	{
		// Channels exist only from Android 8.0 (API 26). Creating a channel whose id already
		// exists leaves the user's channel settings in place, so this can run on every
		// notification.
		if (isAndroidOreoOrAbove())
		{
			createNotificationChannel(context);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
			.setSmallIcon(R.drawable.mysizeid_notification_icon)
			.setContentTitle(title)
			.setContentText(body)
			.setPriority(NotificationCompat.PRIORITY_HIGH)
			.setContentIntent(createNotificationClickIntent(context, extras))
			.setAutoCancel(true)
			.setColor(context.getResources().getColor(R.color.mysizeid_base_color))
			.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

		if (isAndroidOreoOrAbove())
		{
			builder.setChannelId(NOTIFICATION_CHANNEL_ID);
		}

		// The fixed id 1 means each new notification replaces the one still shown instead of
		// stacking beside it.
		NotificationManagerCompat.from(context).notify(1, builder.build());
	}

	private static PendingIntent createNotificationClickIntent(Context context, Bundle extras)
	{
		Intent mainIntent = new Intent(context, HomeActivity.class);
		mainIntent.putExtras(extras);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for HomeActivity and
		// overwrites its extras with the latest ones, which matches the single notification id
		// used above. FLAG_IMMUTABLE keeps the intent from being altered when it is sent.
		return PendingIntent.getActivity(context,
			0,
			mainIntent,
			PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	@TargetApi(Build.VERSION_CODES.O)
	private static void createNotificationChannel(Context context)
	{
		NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
			NOTIFICATION_CHANNEL_NAME,
			NotificationManager.IMPORTANCE_HIGH);
		channel.setDescription(NOTIFICATION_CHANNEL_DESCRIPTION);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (notificationManager != null)
		{
			notificationManager.createNotificationChannel(channel);
		}
	}

	/**
	 * When the intent has no extras, this does nothing and does not run the callback. Otherwise
	 * the title and body are filled in only while the stored ones are null, so the first
	 * notification's text stays until resetNotificationData runs. The callback runs once, either
	 * here when no action key is present or inside navigateFromNotification.
	 */
	public static void performNotificationNavigation(Intent intentThatWasDispatched, Callback onNotificationNavigationComplete)
	{
		if (intentThatWasDispatched.getExtras() != null)
		{
			String navigationUri = intentThatWasDispatched.getExtras().getString(MySizeIDConstants.ARG_NOTIFICATION_ACTION_KEY);

			//keeping the message in static variables so that we can show popup after the drawer was prepared
			if (getNotificationTitle() == null)
			{
				//creating static variables so that we can show popup if drawer was created & the values are not set
				setNotificationTitle(intentThatWasDispatched.getExtras().getString(MySizeIDConstants.ARG_NOTIFICATION_TITLE_KEY));
			}

			if (getNotificationBody() == null)
			{
				//creating static variables so that we can show popup if drawer was created & the values are not set
				setNotificationBody(intentThatWasDispatched.getExtras().getString(MySizeIDConstants.ARG_NOTIFICATION_BODY_KEY));
			}

			if (navigationUri != null){
				navigateFromNotification(navigationUri, onNotificationNavigationComplete);
			}
			else if (onNotificationNavigationComplete != null)
			{
				onNotificationNavigationComplete.execute();
			}
		}
	}

	/**
	 * Every branch records its target first and then runs the callback once when it is non-null,
	 * so the callback can already read the getters.
	 */
	private static void navigateFromNotification(String uri, Callback onNotificationNavigationComplete)
	{
		switch (uri)
		{
			case MySizeIDConstants.ARG_NOTIFICATION_ACTION_OPEN_RETAILERS:
				setOpenRetailersFromNotification(true);

				if (onNotificationNavigationComplete != null)
				{
					onNotificationNavigationComplete.execute();
				}

				break;
			case MySizeIDConstants.ARG_NOTIFICATION_ACTION_OPEN_MEASUREMENTS:
				setOpenMeasurementsFromNotification(true);

				if (onNotificationNavigationComplete != null)
				{
					onNotificationNavigationComplete.execute();
				}

				break;
			default:

				try
				{
					//open specific Retailer, by id
					if (uri.startsWith(MySizeIDConstants.ARG_NOTIFICATION_ACTION_OPEN_RETAILER_DETAILS_PREFIX))
					{
						// The text after the prefix must be a decimal int. The prefix followed by
						// "42" stores 42 and the prefix followed by "-3" stores -3, while "abc" or
						// a number beyond int range throws and lands in the catch with nothing
						// stored. This branch sets only the id, not the shouldOpenSpecificRetailer
						// flag.
						int retailerId = Integer.parseInt(uri.substring(MySizeIDConstants.ARG_NOTIFICATION_ACTION_OPEN_RETAILER_DETAILS_PREFIX.length()));
						setRetailerIdFromNotification(retailerId);
					}

					// An action that matches no case and lacks the prefix records nothing but
					// still completes.
					if (onNotificationNavigationComplete != null)
					{
						onNotificationNavigationComplete.execute();
					}
				}
				catch (NumberFormatException e)
				{
					if (onNotificationNavigationComplete != null)
					{
						onNotificationNavigationComplete.execute();
					}
				}

				break;
		}
	}

	private static boolean isAndroidOreoOrAbove()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}

	public static void setNotificationTitle(String notificationTitle)
	{
		MySizeIDNotificationManager.notificationTitle = notificationTitle;
	}

	public static void setNotificationBody(String notificationBody)
	{
		MySizeIDNotificationManager.notificationBody = notificationBody;
	}

	public static String getNotificationTitle()
	{
		return notificationTitle;
	}

	public static String getNotificationBody()
	{
		return notificationBody;
	}

	public static void resetNotificationData()
	{
		// Must run once the target has been handled. Otherwise performNotificationNavigation keeps
		// the old title and body, and gotNotification stays true.
		MySizeIDNotificationManager.notificationBody = null;
		MySizeIDNotificationManager.notificationTitle = null;
		MySizeIDNotificationManager.retailerIdFromNotification = null;
		MySizeIDNotificationManager.openMeasurementsFromNotification = null;
		MySizeIDNotificationManager.openRetailersFromNotification = null;
		MySizeIDNotificationManager.shouldOpenSpecificRetailer = false;
	}

	public static boolean shouldDisplayPopupForNotification()
	{
		return notificationTitle != null && notificationBody != null;
	}

	public static boolean gotNotification()
	{
		// True as soon as any target has been recorded, even one set to false, and regardless of
		// title and body.
		return openMeasurementsFromNotification != null || openRetailersFromNotification != null || retailerIdFromNotification != null;
	}

	public static int getRetailerIdFromNotification()
	{
		if (retailerIdFromNotification != null)
		{
			return retailerIdFromNotification;
		}

		// -1 means no retailer id was stored. A parsed id of -1 looks the same, so use
		// shouldOpenRetailerByIdFromNotification when that case matters.
		return -1;
	}

	public static void setRetailerIdFromNotification(int retailerIdFromNotification)
	{
		MySizeIDNotificationManager.retailerIdFromNotification = retailerIdFromNotification;
	}

	public static boolean shouldOpenMeasurementsFromNotification()
	{
		return (openMeasurementsFromNotification != null) && openMeasurementsFromNotification;
	}

	public static void setOpenMeasurementsFromNotification(boolean openMeasurementsFromNotification)
	{
		MySizeIDNotificationManager.openMeasurementsFromNotification = openMeasurementsFromNotification;
	}

	public static Boolean getOpenMeasurementsFromNotificationFlag()
	{
		return openMeasurementsFromNotification;
	}

	public static Boolean getOpenRetailersFromNotificationFlag()
	{
		return openRetailersFromNotification;
	}


	public static boolean shouldOpenRetailersFromNotification()
	{
		return (openRetailersFromNotification != null) && openRetailersFromNotification;
	}

	public static void setOpenRetailersFromNotification(boolean openRetailersFromNotification)
	{
		MySizeIDNotificationManager.openRetailersFromNotification = openRetailersFromNotification;
	}

	public static boolean shouldOpenRetailerByIdFromNotification()
	{
		return retailerIdFromNotification != null;
	}

	public static boolean shouldOpenSpecificRetailer()
	{
		return shouldOpenSpecificRetailer;
	}

	public static void setOpenSpecificRetailer(boolean openSpecificRetailer)
	{
		MySizeIDNotificationManager.shouldOpenSpecificRetailer = openSpecificRetailer;
	}

	public static String getDescription()
	{
		// Unset fields print as null, and the shouldOpenSpecificRetailer flag is left out.
		return "MySizeIDNotificationManager fields status - " +
			"title: " + notificationTitle +
			",\nbody: " + notificationBody +
			",\nshould open measurements flag: " + openMeasurementsFromNotification +
			",\nshould open retailers flag: " + openRetailersFromNotification +
			",\nretailer id to open: " + retailerIdFromNotification;
	}
}
