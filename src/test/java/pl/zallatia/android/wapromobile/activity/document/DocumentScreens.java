/*
 * Gives every document screen test the same start and the same ways to reach the screens' widgets.
 * start prepares the application and fills the database, then loads the data cache over it, and
 * the order of those steps matters. Windows are opened as the app opens them: the application
 * starts the window, and Robolectric builds the activity from the intent it recorded. Background
 * data tasks run on the calling thread, but what they post waits on the main looper until idle
 * runs it.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Keyboard.Key;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.Wizard.Wizard;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.customer.screens.ScreenTestSupport;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * Shared start of the document screen tests: the app's database with a user holding every right,
 * the licence accepted, two customers, one product in stock, and opening a window as the app does.
 */
public final class DocumentScreens
{
	private DocumentScreens()
	{
	}

	/**
	 * Each step needs the ones before it: the database exists before rows are written, and the
	 * data cache is loaded only after all rows are in.
	 */
	static WaproMobileApplication start() throws Exception
	{
		WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
		app.setAcceptLicence();
		// The screens' data tasks run at once on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Clears the application's replication-blocked flag before any screen opens.
		WaproMobileApplication.isReplicationBlocked().setValue(false);
		Initializer.getInstance().initializeElements(InitializeLevel.Database);
		// User id 1 is the dbo_User row written below.
		ApplicationContext.getInstance().getApplicationInfo().setUserId(1);
		// The recursive query counts 1 to 200 and crosses those with the four ranges 1 to 4. That
		// gives 800 rows, each allowing one right at one range. The delete before it removes any
		// earlier definitions. Customer 101 pays by payment form 1 with term 0, and customer 102
		// by payment form 2 with term 14. Product 1 has a stock of 120 and a price of 10 net and
		// 12.3 gross at 23 % tax.
		String[] data = {
				"insert or replace into dbo_User (UserId, Login, Name, GlobalAutoincrement) values (1, 'jan', 'Jan', 3)",
				"delete from dbo_AccessDefinition",
				"with recursive n(x) as (select 1 union all select x + 1 from n where x < 200) insert into dbo_AccessDefinition "
						+ "(AppRightId, RightLevel, Range, Allow) select n.x, 0, r.x, 1 from n, (select 1 as x union select 2 union select 3 union select 4) r",
				"insert or replace into dbo_Parameter (ParameterId, Name, Value) values (3, 'AuditOfPayments', '0'), (15, 'CashLimitDocs', '0'), "
						+ "(16, 'CashPaymentId', '1'), (17, 'ChangeDiscountByHand', '1'), (19, 'ChangePriceByHand', '1'), "
						+ "(25, 'DefaultInvoicePlaceFromCustomer', '-1'), (26, 'DetailSaveMode', '0'), (27, 'DiscountHeader', '0'), "
						+ "(28, 'DocCreationDateChange', '1'), (29, 'DocumentDetailSortMode', '0'), (31, 'MaximumCounterPartyDiscountOffset', '-1'), "
						+ "(32, 'MaximumDocumentPositionDiscountOffset', '-1'), (42, 'QuantityDecPlaces', '2'), (47, 'SaleBelowPurchasePrice', '0'), "
						+ "(48, 'SaleBelowStock', '0'), (54, 'ShowOnStockByDefault', '0'), (55, 'ShowPayerBills_ON_OFF', '0'), (62, 'ViewPurchasePrices', '0')",
				"insert into dbo_RouteKind (RouteKindId, RouteName) values (1, 'Wizyta')",
				"insert into dbo_Currency (CurrencyId, Symbol, Rate) values (1, 'PLN', 1)",
				"insert into dbo_Warehouse (WarehouseId, Name, Symbol) values (1, 'Magazyn główny', 'MAG')",
				"insert into dbo_ResourceAssignment (AppCardId, ReadOnly, SourceId) values (3, 0, 1)",
				"insert into dbo_Unit (UnitId, Name, Divisible) values (1, 'szt.', 0)",
				"insert into dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) values (1, 1, 1, 0)",
				"insert into dbo_Product (ProductId, Name, FullName, CatalogIndex, TradeIndex, ProductType, Discountable, TaxSale, TaxSaleValue, "
						+ "TaxPurchase, TaxPurchaseValue, WarehouseLock, ShowWarning, StockChange) values (1, 'Kawa', 'Kawa ziarnista', 'KAW-001', "
						+ "'KAW-001', 1, 1, '23', 23, '23', 23, 0, 0, 1)",
				"insert into dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, "
						+ "LocalStock, LocalReserved, PurchaseNetPrice, PurchaseGrossPrice) values (1, 1, 1, 1, 1, 1, 1, 120, 0, 5, 6.15)",
				"insert into dbo_Price (PriceId, Name) values (1, 'Detaliczna')",
				"insert into dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice, Discount) values (1, 1, 10, 12.3, 0)",
				"insert into dbo_PaymentForm (PaymentFormId, Name, TermReceivables, IsActive) values (1, 'Gotówka', 0, 1), (2, 'Przelew', 14, 1)",
				"insert into dbo_Customer (CustomerId, PayerId, CustomerStatus, Name, FullName, City, DefDiscount, DefPaymentForm, "
						+ "TermReceivables, SaleLock, WarehouseLock, ShowWarning, TradeCredit, DaysDelay, DeleteProposal, SynchState, RouteKindId) "
						+ "values (101, 101, 1, "
						+ "'Sklep', 'Sklep Pod Lipą', 'Płock', 0, 1, 0, 0, 0, 0, 5000, 14, 0, 0, 1), (102, 102, 1, 'Hurtownia', 'Hurtownia Zbyszko', 'Płock', "
						+ "0, 2, 14, 0, 0, 0, 5000, 14, 0, 0, 1)",
				"insert into dbo_DocNumerationDef (DocNumerationDefId, Category, DocType, SourceId, TemplateMask, NumberEditable) values (1, "
						+ DocumentCategory.TradeDocument.getValue() + ", " + DocumentType.Faktura.getValue() + ", 0, 'FV &&&&/RRRR', 0)" };
		// The statements run in array order, so the delete of access definitions always comes
		// before they are written again.
		for (String sql : data)
			DatabaseQueryHelper.ExecuteUpdate(sql);
		// Loaded after the inserts, so the cache holds the user's rights, the parameters and the
		// prices.
		Initializer.getInstance().initializeElements(InitializeLevel.DataCache);
		return app;
	}

	/** Opens the window through the application and builds the activity it started. */
	static <T extends Activity> T open(WaproMobileApplication app, WindowType type) throws Exception
	{
		return DocumentScreens.<T>openController(app, type).get();
	}

	/** As open, keeping the controller to pause and resume the screen. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> openController(WaproMobileApplication app, WindowType type) throws Exception
	{
		// The application turns the window type into an activity intent. Robolectric records the
		// intent instead of starting the activity.
		app.startActivity(type);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The activity class is taken from the recorded intent, so the unchecked cast trusts the
		// caller's T to match the window.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		// Setup has already run the screen's creation and resume; idle delivers what its data
		// tasks posted.
		idle();
		return controller;
	}

	/** "Dalej" on the wizard's last step opens the summary card, whose OK saves the document. */
	static void saveThroughSummary(DocumentEditActivity editor, Wizard wizard) throws Exception
	{
		wizard.handleNextClicked();
		idle();
		// The summary card's OK arrives as its activity result, and this is what saves the
		// document.
		editor.onActivityResult(FakeStepType.DOCUMENT_SUMMARY.getValue(), Activity.RESULT_OK, null);
		idle();
	}

	/** Runs what the data tasks posted to the main thread. */
	static void idle() throws Exception
	{
		// Since the executor runs tasks inline, only their posts to the main thread are left, and
		// this runs them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Taps the list's menu item: "Filtruj" opens the filter drawer, or closes it and applies its
	 * filters; "Sortuj" opens the sort dialog.
	 */
	public static void tapMenuItem(MultiRowList list, String name) throws Exception
	{
		// Every item whose name equals the given name is clicked. If no item matches, nothing is
		// clicked and no error is raised.
		for (MenuItem item : list.getMenuItems())
		{
			if (name.equals(item.getName()))
				item.performClick();
		}
		idle();
	}

	/** The first view of the class showing the text (a combo by its label). */
	public static View find(View view, Class<?> type, String text)
	{
		// The type must be ComboBox or a TextView kind: any other view of the asked type is cast
		// to TextView.
		if (type.isInstance(view))
		{
			// A combo is matched by its label, not by the value it shows.
			String shown = view instanceof ComboBox ? ((ComboBox) view).getLabelText() : String.valueOf(((TextView) view).getText());
			if (text.equals(shown))
				return view;
		}
		// The search is depth-first, in child order, and returns the first match.
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null)
					return found;
			}
		}
		// Returns null when nothing under the view matches, so callers that click the result fail
		// there.
		return null;
	}

	static Object scalar(String sql) throws Exception
	{
		// Returns the first column of the query's first row.
		return DatabaseQueryHelper.ExecuteScalar(sql);
	}

	static <T> T field(Object target, String name) throws Exception
	{
		// The field is read from the given object; the caller's variable type fixes T.
		return ScreenTestSupport.field(target, name);
	}

	/** The keyboard key with the key code, under the group. */
	static ViewGroup findKey(ViewGroup group, int keycode)
	{
		for (int i = 0; i < group.getChildCount(); i++)
		{
			View child = group.getChildAt(i);
			// A Key with the wanted code is returned as a ViewGroup. A Key with another code is
			// still searched below it if it is a group.
			if (child instanceof Key && ((Key) child).getKeycode() == keycode)
				return (ViewGroup) child;
			if (child instanceof ViewGroup)
			{
				ViewGroup found = findKey((ViewGroup) child, keycode);
				if (found != null)
					return found;
			}
		}
		// Returns null when no key under the group has the code.
		return null;
	}
}
