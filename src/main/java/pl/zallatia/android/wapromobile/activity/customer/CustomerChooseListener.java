/*
 * Click handler for a combo box: each click reloads the combo's rows with the filter data given at
 * construction, then opens the chooser, so the list matches the data as it is at the moment of the
 * click.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.ComboBox.ComboBox;

import android.content.Context;
import android.view.View;

/**
 * Click on a document's customer combo: reloads the customer list with the combo's filter data
 * (so customers added meanwhile, e.g. through "Dodaj nowego kontrahenta", are offered, filtered
 * as before) and opens the chooser. A disabled combo does not open.
 */
public class CustomerChooseListener implements View.OnClickListener
{
	private final EntityData _filterData;

	public CustomerChooseListener(Context context, EntityData filterData)
	{
		_filterData = filterData;
	}

	@Override
	public void onClick(View view)
	{
		try
		{
			ComboBox comboBox = (ComboBox) view;
			// A disabled combo returns here, before any reload is made.
			if (!comboBox.isEnabled())
				return;

			// The refresh must come before click so that the chooser opens over the reloaded rows
			// rather than the previous ones.
			comboBox.getManager().refresh(_filterData);
			comboBox.click();
		}
		catch (Exception exception)
		{
			// Any failure, including a view that is not a ComboBox, goes to the shared exception
			// handler and does not propagate out of the click.
			ExceptionHandler.handleException(exception);
		}
	}
}
