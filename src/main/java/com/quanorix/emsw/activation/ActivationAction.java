/*
 * Describes one activation step shown to the user as a name and description, and carries that step
 * out when execute is given the current activity. execute tries the possible targets in a fixed
 * order: reminder callback, activity class, info dialog, URI, then click listener. Each
 * constructor sets either a reminder or an activity class and sets every other target to null.
 */
package com.quanorix.emsw.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.ActivationReminder;

public class ActivationAction {

	private final String name;
	private final String description;
	private final Class activityClass;
	private final String dialogMessage;
	private final String dialogTitle;
	private final View.OnClickListener clickListener;
	private final Uri uri;
	private final ActivationReminder callback;

	public ActivationAction(String name, String description, ActivationReminder callback)
	{
		this.name = name;
		this.description = description;
		activityClass = null;
		dialogMessage = null;
		dialogTitle = null;
		clickListener = null;
		uri = null;
		this.callback = callback;
	}

	public ActivationAction(String name, String description, Class activityClass)
	{
		this.name = name;
		this.description = description;
		this.activityClass = activityClass;
		dialogMessage = null;
		dialogTitle = null;
		clickListener = null;
		uri = null;
		callback = null;
	}

	private void showInfoDialog(String title, String message, Activity activity)
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the dialog layout with the activity's layoutDefaultDialog2 view as parent, then
		// fills in the button text, title and message.
		View layout = inflater.inflate(R.layout.default_dialog1_layout, (ViewGroup) activity.findViewById(R.id.layoutDefaultDialog2));

		Button button = (Button) layout.findViewById(R.id.buttonPositive);
		button.setText(R.string.Button_Ok);
		TextView textView = (TextView) layout.findViewById(R.id.textViewDialogTitle);
		textView.setText(title);
		TextView textView2 = (TextView) layout.findViewById(R.id.textViewMessage);
		textView2.setText(message);

		// Shows an empty dialog first, then puts the inflated layout in as its content.
		AlertDialog dialog = new AlertDialog.Builder(activity).show();
		dialog.setContentView(layout);
		Window window = activity.getWindow();
		if(window!=null){
			// Width is the display width minus 40 pixels, e.g. 680 on a 720-pixel display; the OK
			// button gets its dismiss listener only when the activity has a window.
			dialog.getWindow().setLayout(window.getWindowManager().getDefaultDisplay().getWidth()-40, ViewGroup.LayoutParams.WRAP_CONTENT);

			button.setOnClickListener(new DismissDialogListener(this,dialog) );
		}

	}

	private void openUri(Activity activity)
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	public String getName(){
		return name;
	}

	public void execute(Activity activity)
	{
		// Only the first target that is set runs, so a callback takes priority over an activity
		// class; with no target set, execute does nothing.
		if (callback != null)
			callback.showDialog();
		else if (activityClass != null)
			activity.startActivity(new Intent(activity, activityClass));
		else if (dialogTitle != null && dialogMessage != null)
			showInfoDialog(dialogTitle, dialogMessage, activity);
		else if (uri != null)
			openUri(activity);
		else if (clickListener != null)
			clickListener.onClick(null);
	}

	public String getDescription()
	{
		return this.description;
	}
}
