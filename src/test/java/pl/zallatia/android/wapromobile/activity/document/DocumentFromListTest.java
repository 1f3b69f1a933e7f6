/*
 * Walks from the warehouse document list into the editor of an incorrect WZ, then uses two items
 * of the wizard's menu. The errors item files data for the error window. The delete item asks for
 * confirmation and removes the document row. The editor is built from the intent that the list's
 * tap started, so it opens the same way the list would open it.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * An incorrect WZ opened from the warehouse list: its menu shows the errors the server sent for
 * it, and deleting it (confirmed) removes it from the database.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentFromListTest
{
	@Test
	public void incorrectDocumentShowsItsErrorsAndIsDeleted() throws Exception
	{
		WaproMobileApplication app = DocumentScreens.start();
		// A WZ in the incorrect status for customer 101, in warehouse 1 from the shared start. It
		// is the only document, so the list's first row is this one.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Document (DocumentId, Type, Status, Number, CustomerId, PayerId, WarehouseId, IssueDate, "
				+ "CreateDate, PriceForm, WorthNet, WorthGross, WorthPayments, PrintCount, RemoteDelFlag) values (1, " + DocumentType.Wz.getValue() + ", "
				+ DocumentStatus.KIncorrect.getValue() + ", 'WZ 1/2026', 101, 101, 1, '2026-12-01 10:00:00.000', '2026-12-01 10:00:00.000', 0, 0, 0, 0, 0, 0)");
		// The error row points at the document by DocumentId 1 and by the WZ type.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_DocumentError (DocumentErrorId, DocumentId, DocumentType, ErrorDate, Message) values (1, 1, "
				+ DocumentType.Wz.getValue() + ", '2026-12-02 08:00:00.000', 'Brak towaru na magazynie')");
		EntityData data = new EntityData();
		Entity listEntity = new Entity(EntityType.DocumentList.getValue());
		data.setValue(listEntity, "CustomerId", 101);
		data.setValue(listEntity, "HasCustomerContext", true);
		// The list reads the customer and the customer context from this data when it opens.
		app.addContainerData(WindowType.WarehouseDocument.getValue(), data);
		MultiRowList list = DocumentScreens.field(DocumentScreens.open(app, WindowType.WarehouseDocument), "_listView");
		((ListView) list.getListView()).performItemClick(null, 0, 0);
		// The row tap started the editor; the intent it built is used here to create the activity.
		Intent intent = shadowOf(app).getNextStartedActivity();
		DocumentEditActivity editor = Robolectric.buildActivity(DocumentEditActivity.class, intent).setup().get();
		DocumentScreens.idle();
		// The wizard field holds the menu items that are invoked below.
		BaseDocumentEditWizard wizard = DocumentScreens.field(editor, "_docWizard");

		((MenuItem) DocumentScreens.field(wizard, "_menuErrors")).getOnClickListener().onClick(null);
		// The errors item does not show the errors itself. It files data for the error window with
		// DocumentId 1, the document being edited.
		EntityData errors = (EntityData) app.getContainerData(WindowType.DocumentError.getValue());
		assertEquals(1, errors.getValue(new Entity(EntityType.Document.getValue()), "DocumentId"));

		((MenuItem) DocumentScreens.field(wizard, "_menuDelete")).getOnClickListener().onClick(null);
		DocumentScreens.idle();
		// The delete item opens a dialog whose confirming text is "Tak, usuń". assertNotNull stops
		// the test before the click if that text is missing.
		TextView yes = (TextView) DocumentScreens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "Tak, usuń");
		assertNotNull(yes);
		yes.performClick();
		DocumentScreens.idle();
		// Only one document existed, so a count of 0 shows that the confirmed delete removed it.
		assertEquals(0, ((Number) DocumentScreens.scalar("select count(1) from dbo_Document")).intValue());
	}
}
