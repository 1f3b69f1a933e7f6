/*
 * A runnable launcher, not a check. It starts the three servers on free loopback ports and prints
 * them, then starts the launcher activity taken from the package manager. It waits for the next
 * screen and prints that screen's class, title and visible texts. Nothing is asserted, so the
 * method passes even when no screen follows the splash.
 */
package pl.zallatia.android.wapromobile;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.PrinterStandIn;
import standin.ReplicationServerStandIn;
import standin.SoapServicesStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's launcher (README): Robolectric is the Android host. It starts the stand-ins
 * on loopback, accepts the licence through the app's own setAcceptLicence(), starts the manifest's
 * launcher activity, lets the splash initialisation finish, and prints the screen that shows.
 * Run by name only (mvn test -Dtest=StartApp); it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		// Each server takes a free port. The returned ports are only printed; nothing here hands
		// them to the app.
		int replicationPort = new ReplicationServerStandIn().start(0);
		int soapPort = new SoapServicesStandIn().start(0);
		int printerPort = new PrinterStandIn(false).start(0);
		System.out.println("Stand-ins: replication 127.0.0.1:" + replicationPort + ", SOAP http://127.0.0.1:" + soapPort
				+ "/vies and /gus, printer 127.0.0.1:" + printerPort);

		WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
		app.setAcceptLicence();

		// The launcher comes from the manifest rather than a fixed class. The class named in the
		// intent is loaded by name, and asSubclass throws ClassCastException if it is not an
		// Activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup();
		Intent next = null;
		// 400 rounds of 50 ms allow about 20 seconds, twice the wait LoginTest uses.
		for (int i = 0; i < 400 && next == null; i++)
		{
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			next = shadowOf(app).getNextStartedActivity();
		}
		// When no screen opens, the method prints a note and returns without failing.
		if (next == null)
		{
			System.out.println("No screen opened after the splash screen.");
			return;
		}
		android.app.Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next)
				.setup().get();
		StringBuilder texts = new StringBuilder();
		collectTexts(screen.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
		System.out.println("Texts:" + texts);
	}

	private static void collectTexts(View view, StringBuilder texts)
	{
		// An invisible view is skipped together with all its children, because the recursion below
		// is never reached.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are left out, so only visible words reach the output.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append(" [").append(((TextView) view).getText()).append(']');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}
}
