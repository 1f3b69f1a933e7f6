/*
 * Checks that ChooseOfferCopyManager builds a two-item context menu in which each item calls its
 * own listener. Listeners are attached after the menu is built, so an item must find its listener
 * when it is clicked. Clicking the items in reverse order and recording the calls shows which
 * listener each item reaches.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ZallaTia.Controls.ContextMenu.ContextMenu;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;

/**
 * Copying an offer from the order list: the choice between continuing the offer and a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferCopyTest
{
	@Test
	public void offerCopyAsksToContinueTheOfferOrMakeANewOne() throws Exception
	{
		final StringBuilder chosen = new StringBuilder();
		ChooseOfferCopyManager manager = new ChooseOfferCopyManager();
		// The menu is built before any listener is set, so items cannot have captured the
		// listeners at build time.
		ContextMenu menu = manager.createSubContextMenu(RuntimeEnvironment.getApplication());
		manager.setOnContinueOfferClick(index -> chosen.append("continue;"));
		manager.setOnNewOfferClick(index -> chosen.append("new;"));

		List<ContextMenuItem> items = menu.getContextMenuItems();
		// Clicking item 1 first and then item 0 means the recorded order shows the
		// item-to-listener mapping, not just the count of calls.
		items.get(1).getOnItemClicked().itemClicked(1);
		items.get(0).getOnItemClicked().itemClicked(0);

		// The second item reached the new-offer listener and the first reached the continue
		// listener.
		assertEquals("new;continue;", chosen.toString());
	}
}
