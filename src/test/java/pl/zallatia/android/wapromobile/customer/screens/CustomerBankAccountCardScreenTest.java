/*
 * Drives CustomerBankAccountCardActivity through ScreenTestSupport. A customer and one account row
 * are written to the database, and the account's ids are handed to the window as container data.
 * The opened card is then read and acted on through its private fields. All steps run on one card,
 * so the delete at the end removes the very account that the earlier assertions showed.
 */
package pl.zallatia.android.wapromobile.customer.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.customer.CustomerBankAccountCardActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerBankAccount;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * The bank account card shows the account its caller names, the bank number follows a new account
 * number, and the account is deleted when the user says yes.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerBankAccountCardScreenTest
{
	@Test
	public void cardShowsTheAccountDerivesTheBankNumberAndDeletes() throws Exception
	{
		WaproMobileApplication app = ScreenTestSupport.start();
		ScreenTestSupport.customer(81, "Eta", "526-025-02-74", "PL");
		// Emptying the table leaves AccountId 5 as the only row, so the insert cannot clash and
		// the count after the delete concerns just this account.
		DatabaseQueryHelper.ExecuteUpdate("delete from dbo_CustomerBankAccount");
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_CustomerBankAccount (AccountId, CustomerId, BankName, BankNumber, AccountNumber, IsDefault, Description) "
				+ "values (5, 81, 'Bank Millennium', '10901014', '61 1090 1014 0000 0712 1981 2874', 1, 'firmowy')");

		EntityData data = new EntityData();
		Entity entity = new Entity(EntityType.CustomerBankAccount.getValue());
		data.setValue(entity, "AccountId", 5);
		data.setValue(entity, "CustomerId", 81);
		// The data is stored under the card's WindowType value before the card is opened, so the
		// card has the account and customer ids when it starts.
		app.addContainerData(WindowType.CustomerBankAccountCard.getValue(), data);
		CustomerBankAccountCardActivity card = ScreenTestSupport.open(app, WindowType.CustomerBankAccountCard);
		assertEquals("Bank Millennium", ((TextView) card.findViewById(R.id.customerBankAccountBankNameLabel)).getText().toString());
		assertEquals("61 1090 1014 0000 0712 1981 2874", ((TextView) card.findViewById(R.id.customerBankAccountAccountNumberLabel)).getText().toString());

		// The card's own entity is fetched by reflection, so the setter changes the object the
		// card is showing.
		CustomerBankAccount account = ScreenTestSupport.field(card, "_customerBankAccount");
		account.setAccountNumber("27-1140-2004-0000-3002-0135-5387");
		// The expected bank number is the third to tenth digit of the new account number once
		// dashes are ignored: 27-1140-2004 gives 11402004, just as the stored 61 1090 1014 matched
		// 10901014.
		assertEquals("11402004", account.getBankNumber());

		((ZallaTia.Controls.Dialog.OnClickListener) ScreenTestSupport.field(card, "_deleteCustomerBankAccountYesClick")).onClick(null);
		// Calling the card's yes-handler directly stands in for confirming the delete dialog. A
		// count of 0 shows the row is gone, and the card then closes itself.
		assertEquals(0, ((Number) DatabaseQueryHelper.ExecuteScalar("select count(*) from dbo_CustomerBankAccount where AccountId = 5")).intValue());
		assertTrue(card.isFinishing());
	}
}
