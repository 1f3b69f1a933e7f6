/*
 * Builds a two-item context menu for copying an offer, one item to continue the offer and one for
 * a new offer. Each item forwards its click to a handler registered through the setters. Because
 * the handlers are read only when a click happens, they may be set or replaced after the menu is
 * built.
 */
package pl.zallatia.android.wapromobile.activity.document;

import android.content.Context;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Controls.ContextMenu.ContextMenu;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
import ZallaTia.Controls.Events.OnItemClicked;

/**
 * The choice offered when an offer is copied: continue the offer (the copy keeps its number line)
 * or make a new offer.
 */
public class ChooseOfferCopyManager
{
	private OnItemClicked _onContinueOfferClick;
	private OnItemClicked _onNewOfferClick;

	public void setOnContinueOfferClick(OnItemClicked onContinueOfferClick)
	{
		_onContinueOfferClick = onContinueOfferClick;
	}

	public void setOnNewOfferClick(OnItemClicked onNewOfferClick)
	{
		_onNewOfferClick = onNewOfferClick;
	}

	/**
	 * The two items call the handlers set at the time of the click.
	 */
	public ContextMenu createSubContextMenu(Context context)
	{
		ContextMenu menu = new ContextMenu(context);

		ContextMenuItem continueItem = new ContextMenuItem(context);
		// The item text is looked up in the dictionary under a fixed key, with the Polish text
		// passed along with it.
		continueItem.setText(Dictionary.getInstance().translate("8f1c2a53-3b1e-4d55-9a3c-0f5b7e2c1a01", "Kontynuuj ofertę", ContextType.UserMessage));
		continueItem.setTextSize(24);
		continueItem.setOnItemClicked(new OnItemClicked()
		{
			@Override
			public void itemClicked(int index) throws Exception
			{
				// A handler that is still null makes this item do nothing; the clicked index is
				// passed on unchanged.
				if (_onContinueOfferClick != null)
					_onContinueOfferClick.itemClicked(index);
			}
		});
		menu.addControl(continueItem, null);

		ContextMenuItem newItem = new ContextMenuItem(context);
		newItem.setText(Dictionary.getInstance().translate("8f1c2a53-3b1e-4d55-9a3c-0f5b7e2c1a02", "Nowa oferta", ContextType.UserMessage));
		newItem.setTextSize(24);
		newItem.setOnItemClicked(new OnItemClicked()
		{
			@Override
			public void itemClicked(int index) throws Exception
			{
				// Same rule as the continue item: a null handler makes the click do nothing.
				if (_onNewOfferClick != null)
					_onNewOfferClick.itemClicked(index);
			}
		});
		menu.addControl(newItem, null);

		return menu;
	}
}
