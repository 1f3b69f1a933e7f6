/*
 * Numbering tests on DocNumerationRepository with a fixed document date. A template definition for
 * invoices is inserted before each test. next proposes a number without using it up, commit moves
 * the counter, and rollback hands back the last number. A type without a definition falls back to
 * a default template counted per source and per year.
 */
package pl.zallatia.android.wapromobile.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

import java.util.Date;

import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocNumerationRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentNumber;
import pl.zallatia.android.wapromobile.repository.docNumerationDef.DocNumerationDefRepository;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * Numbering by template: the number proposed, stored on commit and handed back on rollback.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentNumerationTest
{
	/**
	 * A fixed date keeps the month and year in the expected numbers independent of the clock.
	 */
	private final Date _date = new GregorianCalendar(2026, Calendar.MARCH, 5).getTime();

	@Before
	public void setUp() throws Exception
	{
		Initializer.getInstance().initializeElements(InitializeLevel.Database);
		// The invoice definition has source 0 and NumberEditable 1. The expected numbers show that
		// its mask yields a four-digit zero-padded counter, then the month, then the year.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_DocNumerationDef (DocNumerationDefId, Category, DocType, SourceId, TemplateMask, NumberEditable) "
				+ "values (1, " + DocumentCategory.TradeDocument.getValue() + ", " + DocumentType.Faktura.getValue() + ", 0, 'FV &&&&/MM/RRRR', 1)");
	}

	/**
	 * The category is derived from the type, as the app does. The check that toString equals
	 * getNumber keeps both forms of the number in step.
	 */
	private String next(int type, Integer source) throws Exception
	{
		DocumentNumber number = new DocNumerationRepository(null).getNumber(null, DocumentCategory.getCategory(DocumentType.getType(type)), type,
				source, _date, null);
		assertEquals(number.getNumber(), number.toString());
		return number.getNumber();
	}

	@Test
	public void numbersFollowTemplateAndCommitRollback() throws Exception
	{
		DocNumerationRepository repository = new DocNumerationRepository(null);
		int fv = DocumentType.Faktura.getValue();

		assertEquals("FV 0001/03/2026", next(fv, 0));
		// Proposing does not use the number up; saving (commit) does, whatever warehouse the
		// invoice names.
		assertEquals("FV 0001/03/2026", next(fv, 0));
		// Both commits name source 7 while proposals ask for source 0, yet the counter moves from
		// 1 to 3. This shows the invoice definition counts across sources.
		repository.commit(DocumentType.Faktura, fv, 7, _date);
		repository.commit(DocumentType.Faktura, fv, 7, _date);
		assertEquals("FV 0003/03/2026", next(fv, 0));

		// Deleting a document that is not the last keeps the numbering; deleting the last one
		// hands its number back.
		repository.rollback(fv, 7, _date, 1, 1);
		assertEquals("FV 0003/03/2026", next(fv, 0));
		// The call with 2, 2 takes back the highest number, so the next proposal drops from 0003
		// to 0002. The earlier call with 1, 1 changed nothing.
		repository.rollback(fv, 7, _date, 2, 2);
		assertEquals("FV 0002/03/2026", next(fv, 0));

		// A type without a definition uses the default template, counted per warehouse and year.
		int wz = DocumentType.Wz.getValue();
		// Without a definition the default template has no padding, and sources 3 and 4 keep
		// separate counters. In the next year the counter for source 3 starts again at 1.
		assertEquals("WZ 1/03/2026", next(wz, 3));
		repository.commit(DocumentType.Wz, wz, 3, _date);
		assertEquals("WZ 2/03/2026", next(wz, 3));
		assertEquals("WZ 1/03/2026", next(wz, 4));
		assertEquals("WZ 1/01/2027", new DocNumerationRepository(null).getNumber(null, DocumentCategory.WarehouseDocument, wz, 3,
				new GregorianCalendar(2027, Calendar.JANUARY, 2).getTime(), null).getNumber());

		DocNumerationDefRepository defRepository = new DocNumerationDefRepository(null);
		// Editability follows the definition's NumberEditable flag. The WZ has no definition and
		// is not editable.
		assertTrue(defRepository.IsNumberEditable(DocumentCategory.TradeDocument, fv, 0));
		assertFalse(defRepository.IsNumberEditable(DocumentCategory.WarehouseDocument, wz, 3));
	}
}
