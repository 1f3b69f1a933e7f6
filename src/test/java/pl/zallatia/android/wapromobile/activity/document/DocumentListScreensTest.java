package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * The warehouse list opened from the customer card: it shows the customer's warehouse documents,
 * the type filter narrows them, and a tap opens the document's editor.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentListScreensTest
{
	@Test
	public void warehouseListShowsFiltersAndOpensItsDocuments() throws Exception
	{
		WaproMobileApplication app = DocumentScreens.start();
		document(1, DocumentType.Wz, "WZ 1/2026");
		document(2, DocumentType.PZ, "PZ 1/2026");
		document(3, DocumentType.ZamowienieOdb, "ZO 1/2026");
		MultiRowList warehouse = open(app, WindowType.WarehouseDocument);
		assertEquals(2, warehouse.getCustomAdapter().getCount());
		filter(warehouse, DocumentType.PZ);
		assertEquals(1, warehouse.getCustomAdapter().getCount());
		((ListView) warehouse.getListView()).performItemClick(null, 0, 0);
		Intent editor = shadowOf(app).getNextStartedActivity();
		assertEquals(DocumentEditActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(2, ((EntityData) app.getContainerData(WindowType.DocumentEdit.getValue()))
				.getValue(new Entity(EntityType.DocumentEdit.getValue()), "DocumentId"));
	}

	private static MultiRowList open(WaproMobileApplication app, WindowType type) throws Exception
	{
		EntityData data = new EntityData();
		Entity list = new Entity(EntityType.DocumentList.getValue());
		data.setValue(list, "CustomerId", 101);
		data.setValue(list, "HasCustomerContext", true);
		app.addContainerData(type.getValue(), data);
		return DocumentScreens.field(DocumentScreens.open(app, type), "_listView");
	}

	/** The type chosen in the list's filter panel, then applied. */
	private static void filter(MultiRowList list, DocumentType type) throws Exception
	{
		ComboBox types = (ComboBox) DocumentScreens.find(list, ComboBox.class, "Typ dokumentu");
		types.getManager().setSelectedValue(type.getValue());
		list.applyFilters();
		DocumentScreens.idle();
	}

	private static void document(int id, DocumentType type, String number)
	{
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Document (DocumentId, Type, Status, Number, CustomerId, PayerId, WarehouseId, IssueDate, "
				+ "CreateDate, WorthNet, WorthGross, WorthPayments, PrintCount, RemoteDelFlag) values (" + id + ", " + type.getValue() + ", "
				+ DocumentStatus.KNew.getValue() + ", '" + number + "', 101, 101, 1, '2026-12-01 10:00:00.000', '2026-12-01 10:00:00.000', 10, 12.3, 0, 0, 0)");
	}
}
