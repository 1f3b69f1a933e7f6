/*
 * Seeds a customer, a route kind, a route and one planned visit on that route. It then has the CRM
 * services handle a reminder intent and reads the notification they post under a fixed id. The job
 * service's handler is called directly by reflection. The first test also follows the
 * notification's content intent into RouteDetailCardActivity and searches the texts shown there.
 * The second test checks only the channel of the notification posted by the intent service.
 */
package pl.zallatia.android.wapromobile.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import pl.zallatia.android.opt.domain.service.CRMIntentService;
import pl.zallatia.android.opt.domain.service.CRMJobService;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.route.RouteDetailCardActivity;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * The route reminder: the CRM services, started as Android starts them, post the notification of
 * a visit, and the notification opens the visit's card.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteReminderTest
{
	/**
	 * The id the services post the reminder under; posted() looks up this id and returns null when
	 * nothing was posted.
	 */
	private static final int NotificationId = 500400;

	@Before
	public void setUp() throws Exception
	{
		Initializer.getInstance().initializeElements(InitializeLevel.Database);
		// The name, city, street and number are the values expected in the content text as
		// "Hurtownia Pod Lipą Lublin, Lipowa 7".
		DatabaseQueryHelper.ExecuteUpdate("insert or replace into dbo_Customer (CustomerId, PayerId, Name, City, Street, LocumNumber, WarehouseLock, RouteKindId, SynchState) "
				+ "values (5, 5, 'Hurtownia Pod Lipą', 'Lublin', 'Lipowa', '7', 0, 1, 0)");
		DatabaseQueryHelper.ExecuteUpdate("insert or replace into dbo_RouteKind (RouteKindId, RouteName) values (1, 'Wizyta handlowa')");
		DatabaseQueryHelper.ExecuteUpdate("insert or replace into dbo_Route (RouteId, RouteDate) values (10, '2026-12-14 00:00:00.000')");
		// Status 0 is expected to show on the card as Zaplanowana, and the plan hour appears in
		// the notification title with seconds.
		DatabaseQueryHelper.ExecuteUpdate("insert or replace into dbo_RouteDetail (RouteDetailId, RouteId, CustomerId, RouteKindId, HourPlan, Status, Remarks) "
				+ "values (100, 10, 5, 1, '2026-12-14 10:30:00.000', 0, 'Nowa oferta')");
	}

	/**
	 * The reminder the services handle: the route id picks the route, and the customer is always
	 * 5.
	 */
	private static Intent reminder(int routeId)
	{
		Intent intent = new Intent("RouteDetail_Notification_Data");
		intent.putExtra("RouteId", routeId);
		intent.putExtra("CustomerId", 5);
		return intent;
	}

	private static Notification posted()
	{
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(NotificationId);
	}

	@Test
	public void jobPostsTheVisitReminderThatOpensTheRouteDetailCard() throws Exception
	{
		// onHandleWork is not public, so it is made accessible and called directly on a created
		// service, the way the framework would call it.
		CRMJobService service = Robolectric.buildService(CRMJobService.class).create().get();
		Method onHandleWork = CRMJobService.class.getDeclaredMethod("onHandleWork", Intent.class);
		onHandleWork.setAccessible(true);

		// an unknown visit posts nothing
		onHandleWork.invoke(service, reminder(11));
		assertNull(posted());

		onHandleWork.invoke(service, reminder(10));
		Notification notification = posted();
		assertNotNull(notification);
		// The title is the route kind name followed by the planned time in brackets, with a
		// trailing newline.
		assertEquals("Wizyta handlowa [2026-12-14 10:30:00]\n", shadowOf(notification).getContentTitle().toString());
		assertTrue(shadowOf(notification).getContentText().toString().startsWith("Hurtownia Pod Lipą Lublin, Lipowa 7\nNowa oferta"));

		// The content intent must be an activity intent aimed at RouteDetailCardActivity; the
		// saved intent is then used to open the card.
		PendingIntent contentIntent = notification.contentIntent;
		assertTrue(shadowOf(contentIntent).isActivityIntent());
		Intent cardIntent = shadowOf(contentIntent).getSavedIntent();
		assertEquals(RouteDetailCardActivity.class.getName(), cardIntent.getComponent().getClassName());

		((WaproMobileApplication) RuntimeEnvironment.getApplication()).setInitialized(true);
		RouteDetailCardActivity card = Robolectric.buildActivity(RouteDetailCardActivity.class, cardIntent).setup().get();
		// The texts of every TextView on the card, joined with '|', are searched for the customer,
		// the kind and the status.
		String shown = texts(card.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Hurtownia Pod Lipą") && shown.contains("Wizyta handlowa") && shown.contains("Zaplanowana"));
	}

	@Test
	public void intentServicePostsTheVisitReminder()
	{
		// handleIntent runs the service's handling of the reminder synchronously on this thread.
		Robolectric.buildIntentService(CRMIntentService.class, reminder(10)).create().handleIntent();
		// On the channel the application makes for visit reminders, without which it isn't shown.
		assertEquals("reminderNotificationChannel", posted().getChannelId());
	}

	/**
	 * Walks the view tree depth-first, parent before children, and appends each TextView's text
	 * followed by '|'.
	 */
	private static String texts(View view)
	{
		StringBuilder result = new StringBuilder();
		if (view instanceof TextView)
			result.append(((TextView) view).getText()).append('|');
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				result.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return result.toString();
	}
}
