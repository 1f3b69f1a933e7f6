/*
 * Click handler for the price combo: it reloads the combo's rows with the line data given at
 * construction, then opens the chooser, so the chooser shows prices as they are at the moment of
 * the click.
 */
package pl.zallatia.android.wapromobile.activity.product.price;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.ComboBox.ComboBox;

import android.content.Context;
import android.view.View;

/**
 * Click on the price-list combo of a document line: reloads the product's prices for the line
 * (the product warehouse and the line in the data) and opens the chooser; the chosen price goes
 * to the line through the combo's binding. A disabled combo does not open.
 */
public class PriceChooseListener implements View.OnClickListener
{
	private final EntityData _data;

	public PriceChooseListener(Context context, EntityData data)
	{
		_data = data;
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

			comboBox.getManager().refresh(_data);
			comboBox.click();
		}
		catch (Exception exception)
		{
			// Errors, including a view that is not a ComboBox, go to the shared exception handler.
			ExceptionHandler.handleException(exception);
		}
	}
}
