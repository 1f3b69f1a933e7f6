/*
 * Seeds the shared test database and saves complete documents through the same calls the document
 * screens make. It adds the document tests' rows, plus a tax-rate parameter and a company. Tests
 * call seed first, then save once for each document they need. save asserts every step, so a
 * failing save stops the test with the document's own message.
 */
package pl.zallatia.android.wapromobile.printing;

import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.document.DocumentFixture;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.DocumentWarehouseBL;

/**
 * The data the printing tests share: the document tests' data (a warehouse holding one product,
 * Kawa, 10.01 net at 23 %, customer 101, Sklep Pod Lipą), the company and the fiscal tax rates,
 * and documents saved as the document screens save them.
 */
final class PrintingFixture
{
	private PrintingFixture()
	{
	}

	static void seed() throws Exception
	{
		// Parameter 30 is written with insert or replace, so seeding over a row already present
		// does not fail. Its value pairs each tax rate with a letter.
		DocumentFixture.seed("insert or replace into dbo_Parameter (ParameterId, Name, Value) values (30, 'FiscalPrinterTaxRates', '23,A;8,B')",
				"insert into dbo_Company (CompanyId, Name, FullName, Nip, PostalCode, City, Street, LocumNumber, DefaultTillId) values (1, 'Hurtownia', "
						+ "'Hurtownia Kawy Sp. z o.o.', '7740001454', '09-400', 'Płock', 'Długa', '5', 1)");
	}

	/** Saves a document of the type with 3 x Kawa (10.01 net, 23 %) for customer 101. */
	static Document save(Document document, DocumentType type) throws Exception
	{
		document.setIsCreateVisit(false);
		assertTrue(document.getMessage(), document.createNewDocument(type.getValue(), 101, true));
		// A warehouse document gets its warehouse, and with it its number, on the document screen.
		if (document instanceof DocumentWarehouseBL)
			document.setWarehouseId(1);
		// Three units of product 1 at 10.01 net give 30.03 net and, with 23 % tax, 36.94 gross,
		// the total the printing tests look for. calculateValue fills these totals before
		// saveDocument runs.
		document.createNewDocumentDetail(1, null).setUserQuantity(new BigDecimal(3));
		document.calculateValue();
		assertTrue(document.getMessage(), document.saveDocument());
		document.persist();
		assertTrue(document.getNumber().length() > 0);
		return document;
	}

	static Date now()
	{
		return Application.getInstance().getApplication().getCurrentDateTime();
	}
}
