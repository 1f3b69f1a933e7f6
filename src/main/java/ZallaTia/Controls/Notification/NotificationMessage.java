/*
 * Brings the app forward when a notification is tapped by asking the package manager for this
 * package's launch intent and starting it; a package without a launcher entry gets a null intent,
 * and then nothing happens.
 */
package ZallaTia.Controls.Notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Odbiornik kliknięcia powiadomienia: przywraca aplikację na pierwszy plan.
 */
public class NotificationMessage extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launchIntent != null)
		{
			// NEW_TASK is needed because the activity is started from a receiver's context rather
			// than an activity; RESET_TASK_IF_NEEDED lets an existing task of the app be brought
			// forward.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(launchIntent);
		}
	}
}
