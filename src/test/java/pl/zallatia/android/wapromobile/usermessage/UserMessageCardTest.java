/*
 * The test seeds one unread message in dbo_UserMessage, passes its MessageId to the card through
 * the application's container data, and starts the card the way the app does. The activity is
 * built from the intent that startActivity recorded, and then its labels and the Readed column are
 * checked.
 */
package pl.zallatia.android.wapromobile.usermessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.Label;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.usermessage.UserMessageCardActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * The message card shows the message its caller names and marks it as read.
 */
@RunWith(RobolectricTestRunner.class)
public class UserMessageCardTest
{
	@Test
	public void cardShowsTheMessageAndMarksItRead() throws Exception
	{
		WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
		app.setAcceptLicence();
		Initializer.getInstance().initializeElements(InitializeLevel.Database);
		// Readed starts at 0, so the later value 1 can only come from opening the card.
		DatabaseQueryHelper.ExecuteUpdate("insert or replace into dbo_UserMessage (MessageId, MessageDate, Status, MessageBody, Readed) "
				+ "values (4, '2026-12-01 09:30:00.000', 0, 'Nowy cennik od poniedziałku', 0)");

		EntityData data = new EntityData();
		data.setValue(new Entity(EntityType.UserMessage.getValue()), "MessageId", 4);
		// The data is stored under the card's window type before startActivity, which is where the
		// card is expected to find MessageId 4.
		app.addContainerData(WindowType.UserMessageCard.getValue(), data);
		app.startActivity(WindowType.UserMessageCard);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// setup() runs the lifecycle through resume, so loading the message and marking it read
		// happen before the asserts.
		UserMessageCardActivity card = Robolectric.buildActivity(UserMessageCardActivity.class, intent).setup().get();

		assertEquals("Nowy cennik od poniedziałku", ((Label) card.findViewById(R.id.userMessageCardMessageTextBox)).getText().toString());
		assertTrue(((Label) card.findViewById(R.id.userMessageDateLabel)).getText().toString().startsWith("Data: "));
		assertEquals(1, ((Number) DatabaseQueryHelper.ExecuteScalar("select Readed from dbo_UserMessage where MessageId = 4")).intValue());
	}
}
