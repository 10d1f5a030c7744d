/*
 * Drives one status-bar notification under id 26985, plus a separate idle notification under id
 * 26992. setState records the previous state on stateStack, creates the RemoteViews notification
 * on demand and either cancels it or fills it from the spec for the new state. Each update pushes
 * a shallow copy of the prior notification onto notificationStack, and revertNotification pops
 * both stacks to reshow the earlier state with its saved flags. refreshNotification reapplies the
 * current state without growing the history.
 */
package com.quanorix.emsw.library;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.ActivationActivityResolver;
import com.quanorix.emsw.main.IssuesFixActivity;
import com.quanorix.emsw.main.MainActivity;

import java.util.Stack;

public class OngoingNotification {

	/**
	 * Built eagerly, so the spec table below is filled when the class is first used.
	 */
	private static final OngoingNotification instance = new OngoingNotification();

	/**
	 * Null means nothing is shown; cancelNotification resets it and setState recreates it.
	 */
	private Notification ongoingNotification = null;
	private Notification idleNotification = new Notification();

	private NotificationState currentState = NotificationState.AllOk;

	/**
	 * stateStack gets one push per setState; notificationStack gets one per update made while a
	 * notification exists.
	 */
	private Stack stateStack = null;
	private Stack notificationStack = null;

	private PreferenceStore settings = null;

	private NotificationManager notificationManager = null;

	private final NotificationSpec[] specs;

	private OngoingNotification() {

		// Every constant gets a spec below; a new constant needs one too, or lookups by its value
		// hit null.
		specs = new NotificationSpec[NotificationState.values().length];

		stateStack = new Stack();

		notificationStack = new Stack();

		specs[NotificationState.AllOk.getValue()] =
			new NotificationSpec ( R.drawable.icon_ongoing_ok,	R.string.Main_About_Dialog_Header,		R.string.GlobalStatus_MaximumSecurity,		MainActivity.class);

		specs[NotificationState.Warning.getValue()] =
			new NotificationSpec ( R.drawable.icon_ongoing_warn,	R.string.Notification_MediumSecurity,	R.string.GlobalStatus_Notification_Msg,		IssuesFixActivity.class);

		specs[NotificationState.Error.getValue()] =
			new NotificationSpec ( R.drawable.icon_ongoing_err,		R.string.Notification_NoSecurity,		R.string.GlobalStatus_Notification_Msg,		IssuesFixActivity.class);

		specs[NotificationState.ScanningDownload.getValue()] =
			new NotificationSpec ( R.drawable.icon_scan,				R.string.Main_About_Dialog_Header,		R.string.OnAccess_Notification_Msg_Download,MainActivity.class);

		specs[NotificationState.ScanningInstall.getValue()] =
			new NotificationSpec ( R.drawable.icon_scan, 				R.string.Main_About_Dialog_Header,		R.string.OnAccess_Notification_Msg_Install,	MainActivity.class);

		specs[NotificationState.ScanningSDCard.getValue()] =
			new NotificationSpec ( R.drawable.icon_scan, 				R.string.Main_About_Dialog_Header,		R.string.OnAccess_Notification_Msg_SdCard,	MainActivity.class);

		// The target activity is resolved once, when the singleton is built.
		specs[NotificationState.Expired.getValue()] =
			new NotificationSpec ( R.drawable.icon_ongoing_err, 		R.string.Notification_Expired, 			R.string.GlobalStatus_Notification_Msg, 	ActivationActivityResolver.getActivityClass());

		specs[NotificationState.NotActivated.getValue()] =
			new NotificationSpec ( R.drawable.icon_ongoing_err,		R.string.Notification_NotActivated, 	R.string.GlobalStatus_Notification_Msg, 	ActivationActivityResolver.getActivityClass());
		specs[NotificationState.TrialExpired.getValue()] =
			new NotificationSpec ( R.drawable.icon_ongoing_err,		R.string.Notification_TrialExpired, 	R.string.GlobalStatus_Notification_Msg, 	ActivationActivityResolver.getActivityClass());


		specs[NotificationState.TrialWillExpire.getValue()] =
			new NotificationSpec ( R.drawable.icon_ongoing_warn,	R.string.Notification_TrialWillExpire, 	R.string.GlobalStatus_Notification_Msg, 	ActivationActivityResolver.getActivityClass());
		specs[NotificationState.WillExpire.getValue()] =
			new NotificationSpec ( R.drawable.icon_ongoing_warn,		R.string.Notification_WillExpire, 		R.string.GlobalStatus_Notification_Msg, 	ActivationActivityResolver.getActivityClass());


		specs[NotificationState.NextGenInfo.getValue()] =
				new NotificationSpec(R.drawable.icon_ongoing_warn, R.string.eol_important,R.string.eol_notification, IssuesFixActivity.class);

	}

	public static OngoingNotification getInstance() {

		return instance;

	}

	/**
	 * Used by revert with the popped flags; it pushes a copy of the current notification first,
	 * which revert then discards.
	 */
	private void showStateNotification( Application app, NotificationState state,int flags)
	{

		if ( ongoingNotification != null)
		{

			// The copy shares contentView and contentIntent by reference, so on revert only its
			// flags are reused.
			Notification oNot = new Notification();

			copyNotification( oNot, ongoingNotification, app);

			notificationStack.push( oNot );
		}

		// With the icon setting off, an all-ok state is hidden instead of shown.
		if ( !isStatusIconEnabled(app) && state == NotificationState.AllOk )
		{

			cancelNotification(app);

		}
		else
		{

			// After the cancel path ongoingNotification is null, so nothing is posted until
			// setState creates it again.
			if (ongoingNotification != null) {

				ongoingNotification.contentView.setTextViewText(R.id.textViewNotificationTitle, app.getString(specs[state.getValue()].titleRes));
				ongoingNotification.contentView.setTextViewText(R.id.textViewNotificationMsg, app.getString(specs[state.getValue()].messageRes));
				ongoingNotification.icon = specs[state.getValue()].iconRes;

				ongoingNotification.contentIntent = PendingIntent.getActivity(app, 0, new Intent(app, specs[state.getValue()].target), 0);
				ongoingNotification.flags = flags;

				notificationManager.notify(26985, ongoingNotification);

			}

		}

	}

	private void copyNotification(Notification oNotDst,Notification oNotSrc,Context context)
	{
		oNotDst.contentView=oNotSrc.contentView;
		oNotDst.icon=oNotSrc.icon;

		oNotDst.contentIntent=oNotSrc.contentIntent;
		oNotDst.flags=oNotSrc.flags;

	}

	/**
	 * Gets the manager lazily because this can be the first call that needs it.
	 */
	private void cancelNotification(final Context context)
	{

		if (notificationManager == null)
		{
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		notificationManager.cancel(26985);
		// Clearing the field makes the next setState build fresh RemoteViews.
		ongoingNotification= null;
	}

	/**
	 * Path used when the icon setting is off: flags are replaced by FLAG_NO_CLEAR alone, dropping
	 * any earlier bits.
	 */
	private void setStateNotification( final Context context,	final NotificationState state) {

		if ( ongoingNotification != null)
		{
			Notification oNot = new Notification();

			copyNotification( oNot, ongoingNotification, context);


			notificationStack.push( oNot );

		}

		if ( ongoingNotification != null )
		{
			ongoingNotification.contentView.setTextViewText( R.id.textViewNotificationTitle, 	context.getString( specs[state.getValue()].titleRes));
			ongoingNotification.contentView.setTextViewText( R.id.textViewNotificationMsg, 		context.getString( specs[state.getValue()].messageRes));
			ongoingNotification.icon = specs[state.getValue()].iconRes;

			ongoingNotification.contentIntent = PendingIntent.getActivity( context, 0,	new Intent( context, 	specs[state.getValue()].target), 0);
			ongoingNotification.flags =	Notification.FLAG_NO_CLEAR;

			notificationManager.notify( 26985, ongoingNotification   );

		}

	}

	private Notification createNotification(final Context context)
	{

		// Build.VERSION.SDK is parsed as an int; API level 8 or lower gets the old layout.
		final RemoteViews oRemoteView =
			( Integer.parseInt( Build.VERSION.SDK ) <= 8 )
			? new RemoteViews( context.getPackageName(), R.layout.notification_layout_old)
			: new RemoteViews( context.getPackageName(), R.layout.notification_layout)
		;

		final Notification ongoingNotification = new Notification();

		ongoingNotification.contentView = oRemoteView;

		return ongoingNotification;

	}

	/**
	 * Path used when the icon setting is on: ONGOING_EVENT and NO_CLEAR are ORed onto the existing
	 * flags, so earlier bits remain.
	 */
	private void setStateNotificationFlagged(final Context context, final NotificationState state) {

		if ( ongoingNotification != null)
		{
			Notification oNot = new Notification();

			copyNotification( oNot, ongoingNotification, context);

			notificationStack.push( oNot );
		}

		if ( ongoingNotification != null)
		{

			ongoingNotification.contentView.setTextViewText( R.id.textViewNotificationTitle, context.getString(	specs[state.getValue()].titleRes));
			ongoingNotification.contentView.setTextViewText( R.id.textViewNotificationMsg, context.getString( specs[state.getValue()].messageRes));
			ongoingNotification.icon = specs[state.getValue()].iconRes;

			ongoingNotification.contentIntent =	PendingIntent.getActivity( context, 0, new Intent( context, specs[state.getValue()].target), 0);

			ongoingNotification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

			notificationManager.notify( 26985, ongoingNotification );

		}

		if ( LogFile.debugLogging )
		{
			Log.i("Ems" , "--------Update ongoing notification icon------------ : " + state.name());
		}

	}

	private boolean isStatusIconEnabled( Application app) {

		if (settings == null)
		{
			settings = ((EmsApplication) app).getSettings();
		}

		// A missing key counts as enabled.
		return settings.getBoolean("NOTIFICATION_SHOW_ICON", true);

	}

	public void showIdleNotification( Application app) {

		if ( notificationManager == null )
			notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// Cancelling first makes the notify below post the idle notification again.
		notificationManager.cancel(26992);
		notificationManager.notify(26992, idleNotification);

	}

	public void revertNotification( Application app, StatusScope scope) {

		if ( notificationManager == null )
			notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// With no history and nothing shown, the notification is cancelled.
		if( notificationStack.isEmpty() && ongoingNotification == null )
		{
			cancelNotification(app);
		}
		else
		{

			if ( !notificationStack.isEmpty( ))
			{

				// The popped state becomes current again, undoing the push made by setState.
				currentState = (NotificationState) stateStack.pop();

				Notification oNot = (Notification) notificationStack.pop();

				if (LogFile.debugLogging)
				{
					Log.i("Ems", "--------Reverting notification icon------------ : " + currentState.name());
				}
				// Example: stack size 3 before the pop gives depth 2; showStateNotification pushes
				// back to 3 and setSize(2) drops that copy, so each revert shrinks history by one.
				int depth = notificationStack.size();
				showStateNotification(app, currentState, oNot.flags);
				notificationStack.setSize(depth);

			}

		}
	}

	public void setState( Application app, NotificationState state) {

		// The notification is created before the manager is fetched; later steps need both.
		if ( ongoingNotification == null)
			ongoingNotification = createNotification(app);

		if (notificationManager == null)
			notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		stateStack.push(currentState);
		currentState = state;

		boolean bStatusIconEnabled = isStatusIconEnabled( app);

		// Three cases: icon off with AllOk cancels; icon on posts an ongoing, non-clearable
		// notification; icon off with any other state posts a non-clearable one without the
		// ongoing flag.
		if (!bStatusIconEnabled && state == NotificationState.AllOk)
		{
			cancelNotification(app);

		}
		else
		{
			if (bStatusIconEnabled)
			{
				setStateNotificationFlagged(app, state);

			}
			else
			{
				setStateNotification(app, state);

			}

		}

	}

	public void refreshNotification(final Context context,final boolean bAllowHide) {

		if ( notificationManager == null)
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Does nothing while no notification is shown.
		if ( ongoingNotification != null ) {

			// When hiding is allowed, an all-ok state is cancelled whatever the icon setting is.
			if ( bAllowHide && currentState == NotificationState.AllOk )
			{
				cancelNotification(context);
			}
			else
			{
				// Saving and restoring the depth drops the copy the update pushes, so refreshing
				// adds no history.
				int depth = notificationStack.size();
				if ( bAllowHide )
					setStateNotificationFlagged( context, currentState);
				else
					setStateNotification( context, currentState );
				notificationStack.setSize(depth);
			}
		}

	}

	/**
	 * Returns the same instance that showIdleNotification posts, so a caller's edits change what
	 * is shown.
	 */
	public Notification getIdleNotification()
	{
		return idleNotification;
	}

}
