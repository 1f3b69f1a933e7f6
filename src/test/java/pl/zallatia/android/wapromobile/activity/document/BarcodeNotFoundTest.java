package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.activity.customer.BarcodeChooseListener;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * A scanned code that is not in the database: "yes" opens the barcode list in choose mode over
 * the codes alike the scanned one, for the result the document editor waits for.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeNotFoundTest
{
	@Test
	public void yesOpensTheBarcodeListToChooseAnAlikeCode() throws Exception
	{
		Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
		Entity barcode = new Entity(EntityType.Barcode.getValue());
		EntityData data = new EntityData();
		data.setValue(barcode, "Barcode", "59012");

		new BarcodeChooseListener(editor, data, new QuestionDialog()).onClick(null);

		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals("pl.zallatia.android.opt.presentation.activity.BarcodeListActivity", started.intent.getComponent().getClassName());
		assertEquals(100001, started.requestCode);
		EntityData listData = (EntityData) ((WaproMobileApplication) RuntimeEnvironment.getApplication())
				.getContainerData(WindowType.BarcodesList.getValue());
		assertTrue((Boolean) listData.getValue(barcode, "ChooseBarcodeMode"));
		assertEquals("59012", ((EntityData) listData.getValue(barcode, "ContextData")).getValue(barcode, "Barcode"));
	}
}
