/*
 * Opens CustomerCardActivity for a customer written through ScreenTestSupport and checks two
 * things. The first is which tabs the card offers, read from the private _names list of its Tab
 * control. The second is what the menu's yes-handlers write to the customer's DelProposal.
 * openCardTabs selects every tab in turn and then drains the UI queue, so each tab's content has
 * been built before the names are returned. Rights are changed directly in dbo_AccessDefinition
 * between two openings of the card.
 */
package pl.zallatia.android.wapromobile.customer.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ZallaTia.Controls.Tab.Tab;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.customer.CustomerCardActivity;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * The card's tabs in review mode, each filled when selected; without the right to read trade
 * data the trade and bank account tabs are not offered.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerCardScreenTest
{
	private static List<String> openCardTabs(WaproMobileApplication app, int customerId) throws Exception
	{
		CustomerCardActivity card = ScreenTestSupport.openCard(app, customerId);
		Tab tab = ScreenTestSupport.field(card, "_tab");
		List<String> names = ScreenTestSupport.field(tab, "_names");
		// Each tab is filled only when it is selected, so stepping through every index builds all
		// tab contents before idle() runs the queued work.
		for (int i = 0; i < names.size(); i++)
			tab.setCurrentTab(i);
		ScreenTestSupport.idle();
		return names;
	}

	@Test
	public void tabsFollowTheTradeDataRight() throws Exception
	{
		WaproMobileApplication app = ScreenTestSupport.start();
		ScreenTestSupport.customer(31, "Alfa", "526-025-02-74", "PL");

		List<String> names = openCardTabs(app, 31);
		assertTrue(names.containsAll(java.util.Arrays.asList("DETAIL", "CONTACT", "Dostawy", "SALE", "BANK_ACCOUNTS", "ADD_DATA")));

		// Every row for the trade-data code is switched to deny, so the card opened next must
		// leave out SALE and BANK_ACCOUNTS while still offering DETAIL.
		DatabaseQueryHelper.ExecuteUpdate("update dbo_AccessDefinition set Allow = 0 where AppRightId = " + AccessCode.KKontrahenciDaneHandlowe.getValue());
		names = openCardTabs(app, 31);
		assertTrue(names.contains("DETAIL"));
		assertFalse(names.contains("SALE"));
		assertFalse(names.contains("BANK_ACCOUNTS"));
	}

	private static void answerYes(CustomerCardActivity card, String listener) throws Exception
	{
		((ZallaTia.Controls.Dialog.OnClickListener) ScreenTestSupport.field(card, listener)).onClick(null);
	}

	@Test
	public void menuDeletesAnonymisesAndRestores() throws Exception
	{
		WaproMobileApplication app = ScreenTestSupport.start();
		ScreenTestSupport.customer(41, "Delta", "526-025-02-74", "PL");

		answerYes(ScreenTestSupport.openCard(app, 41), "_deleteCustomerYesClick");
		assertEquals(Integer.valueOf(1), Customer.find(41).getDelProposal());

		// Restore is checked right after delete, so the value 0 shows the mark being taken off
		// rather than never having been set.
		answerYes(ScreenTestSupport.openCard(app, 41), "_undeleteCustomerYesClick");
		assertEquals(Integer.valueOf(0), Customer.find(41).getDelProposal());

		// Anonymising leaves DelProposal at 4, which is distinct from the delete mark of 1 and the
		// cleared 0.
		answerYes(ScreenTestSupport.openCard(app, 41), "_anonymisateCustomerYesClick");
		assertEquals(Integer.valueOf(4), Customer.find(41).getDelProposal());
	}
}
