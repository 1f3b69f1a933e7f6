/*
 * Marks the caller's data to show alike codes, wraps it with the choose flag in new data, stores
 * that under the barcode list's window id and opens that list for a result. The data is stored
 * before the window starts, so it is already there when the list opens.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.Dialog.OnClickListener;

import android.content.Context;
import android.view.View;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * "Yes" to the question whether to show the codes alike a scanned code that is not in the
 * database: opens the barcode list in choose mode over those codes (the data holds the scanned
 * "Barcode"). The chosen code comes back to the calling screen as the "Barcode" extra of request
 * BARCODE_CHOOSE_REQUEST_CODE.
 */
public class BarcodeChooseListener implements OnClickListener
{
	/**
	 * Kept apart from the FakeStepType codes (1001 to 1005) and the scanner's 666, so
	 * onActivityResult can tell the results apart.
	 */
	public static final int BARCODE_CHOOSE_REQUEST_CODE = 100001;

	private final Context _context;
	private final EntityData _contextData;

	public BarcodeChooseListener(Context context, EntityData contextData, QuestionDialog questionDialog)
	{
		_context = context;
		_contextData = contextData;
	}

	@Override
	public boolean onClick(View view) throws Exception
	{
		Entity entity = new Entity(EntityType.Barcode.getValue());
		// The flag goes into the caller's own data, which then travels along as "ContextData", so
		// both screens see it.
		_contextData.setValue(entity, "ShowAlikeBarcodes", Boolean.TRUE);

		EntityData data = new EntityData();
		data.setValue(entity, "ChooseBarcodeMode", Boolean.TRUE);
		data.setValue(entity, "ContextData", _contextData);

		WaproMobileApplication application = Application.getInstance().getApplication();
		application.addContainerData(WindowType.BarcodesList.getValue(), data);
		application.startActivityForResult(_context, WindowType.BarcodesList, BARCODE_CHOOSE_REQUEST_CODE);
		// Returning true lets the question dialog close.
		return true;
	}
}
