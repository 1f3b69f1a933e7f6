/*
 * Lays out a trade document, either an invoice or a receipt, as print sections on an
 * 80-character-wide page. The sections are a company and party header, a two-part column header,
 * one or more rows per document line, a totals row, a tax-rate breakdown, amount due with remarks
 * and signatures, and a company footer. create calls init first, which loads the document and
 * price form into fields that every builder reads, then adds the sections in a fixed order. The
 * helpers also share mPrintOptions and the inherited company data. The constructor's receipt flag
 * swaps three label fields before any section is built.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import ZallaTia.Common.ValueFormatter;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.dictionary.PaymentForm;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentTax;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.printing.AmountToWords;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsTradeDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.DateTimeField;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.NumericField;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;

/**
 * Fields used here but not declared in this class, such as mCompany and mDocumentId, and the
 * helpers addSection, textToRows, addTableColum, splitRows and substring, come from PrintBase.
 */
public class TradeDocumentPrint80sign extends PrintBase
{
	/**
	 * Set only by init; every create* helper dereferences it, so create must run init before
	 * building any section.
	 */
	private DocumentTradeBL mDocument;

	/**
	 * Resolved once from the document; it chooses between net and gross prices in the detail rows
	 * and decides which of the two totals the summary row fills.
	 */
	private PriceForm mPriceForm;

	private static final String RECIPIENT_TEXT = "Odbiorca";

	private static final String RECIPIENT_PAYER_TEXT = "Nabywca/płatnik";

	private static final String SELLER_TEXT = "Sprzedawca";

	private static final String BANK_TEXT = "Bank";

	private static final String ISSUE_DATE_TEXT = "Data wystawienia:";

	private static final String ISSUE_PLACE_TEXT = "Miejsce wystawienia:";

	private static final String SELL_DATE_TEXT = "Data dostawy/wykonania usługi:";

	/**
	 * Not final because the constructor replaces it with the receipt label; the same holds for the
	 * two signature captions below.
	 */
	private String INOVICE_NUMBER_TEXT = "Faktura nr";

	private static final String BANK_ACCOUNT_TEXT = "Nr konta";

	private static final String PAYMENT_FORM_TEXT = "Sposób zapłaty:";

	private static final String PAYMENT_TERM_TEXT = "Termin: %d dni upływa";

	private static final String WAREHOUSE_DOCUMENTS_TEXT = "Wydano wg dokumentów";

	private static final String NIP_TEXT = "NIP:";

	private static final String PESEL_TEXT = "PESEL:";

	private static final String TO_PAY_TEXT = "DO ZAPŁATY:";

	private static final String IN_WORDS_TEXT = "Słownie:";

	private static final String PAID_BY_CASH_TEXT = "ZAPŁACONO GOTÓWKĄ";

	private static final String LEFT_TO_PAY_TEXT = "POZOSTAŁO DO ZAPŁATY:";

	private String SELLER_SIGNATURE_TEXT = "fakturę wystawił";

	private String RECIPIENT_SIGNATURE_TEXT2 = "do odbioru faktury";

	private static final String RECIPIENT_SIGNATURE_TEXT1 = "podpis osoby upoważnionej";

	private static final String RECEIPT_DATE_TEXT = "data odbioru";

	private static final String DETAIL_ROWINDEX_TEXT = "Lp";

	private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";

	private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";

	private static final String TRADE_INDEX_TEXT = "Indeks handlowy";

	/**
	 * The embedded line breaks are split by splitRows into separate header lines, so each line of
	 * a caption lands on its own header row.
	 */
	private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";

	private static final String DETAIL_PKWIU_TEXT = "Kod\nPKWiU";

	private static final String DETAIL_CN_TEXT = "Kod\nCN";

	private static final String DETAIL_QUANTITY_TEXT = "Ilość";

	private static final String DETAIL_NET_PRICE_TEXT = "Cena netto\nbez rabatu\n(zł)";

	private static final String DETAIL_GROSS_PRICE_TEXT = "Cena brutto\nbez rabatu\n(zł)";

	private static final String DETAIL_DISCOUNT_TEXT = "Narzut\nRabat\n%";

	private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn.\nnetto\n(zł)";

	private static final String DETAIL_GROSS_PRICE_DISCOUNT_TEXT = "Cena jedn.\nbrutto\n(zł)";

	private static final String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto\n(zł)";

	private static final String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto\n(zł)";

	private static final String DETAIL_TAX_VALUE_TEXT = "St\n%";

	private static final String DETAIL_WORTH_TAX_TEXT = "Kwota\npodatku\n(zł)";

	/**
	 * Printed in the rate column of the grand-total row of the tax table, where no single tax code
	 * applies.
	 */
	private static final String NULL_TAX_TEXT = "XX";

	private static final String SUM_WORTH_TEXT = "RAZEM:";

	private static final String BDO_NUMBER_TEXT = "NUMER BDO: ";

	private static final String TOTAL_TEXT = "OGÓŁEM:";

	private static final String ORIGINAL_COPY_TEXT = "ORYGINAŁ / KOPIA";

	/**
	 * Opcje wydruku
	 */
	private final PrintOptionsTradeDoc mPrintOptions;

	/**
	 * Konstruktor
	 * 
	 * @param printOptions -
	 *            struktura sterująca wydrukiem
	 */
	public TradeDocumentPrint80sign(PrintOptionsBase printOptions, boolean isParagon)
	{
		// The cast below throws ClassCastException unless the options are a PrintOptionsTradeDoc,
		// even though the parameter accepts any PrintOptionsBase.
		super(printOptions);
		// In receipt mode the document-number label and two signature captions change; every other
		// label stays as declared.
		if (isParagon) {
			INOVICE_NUMBER_TEXT = "Paragon nr";
			SELLER_SIGNATURE_TEXT = "paragon wystawił";
			RECIPIENT_SIGNATURE_TEXT2 = "do odbioru paragonu";
		}
		mPrintOptions = (PrintOptionsTradeDoc) printOptions;
	}

	@Override
	public void create(Integer id) throws Exception
	{
		// Sections print in the order they are added, so these calls fix the page layout from
		// header to footer.
		init(id);
		setFontDensity(3);
		createPageHeader();
		createPrintHeader();
		createPrintBody();
		createPrintFooter();
		createPrintFooter1();
		createPrintFooter2();
		createPrintFooter3();
	}

	private void init(Integer id) throws Exception
	{
		mDocumentId = id;
		// Loads the document in the trade-document context; Validate.notNull stops the print
		// before setMetaData or any builder touches a missing document.
		mDocument = (DocumentTradeBL) Document.find(mDocumentId.intValue(), DocumentContextType.TradeDocument);
		Validate.notNull(mDocument);
		setMetaData(mDocument.getNumber(), mDocument.getCustomer().getName());
		mPriceForm = PriceForm.getPriceForm(mDocument.getPriceForm());
	}

	private void createPageHeader() throws Exception
	{
		PrintSection section = new PrintSection(this, 1);
		addSection(section);
		createCompanyPageHeader(section,3,false);

		createIssuePlaceDate(section);

		createInvoiceNumber(section);

		createSellerRecipient(section);
	}

	private void createPrintHeader() throws Exception
	{
		// The column header is its own section, separate from the body rows. It is marked
		// keep-together, and the body is flagged to reprint the header on a new page.
		PrintSection section = new PrintSection(this, 3);
		section.setKeepTogether(true);
		addSection(section);
		createDetailsTableHeader(section);
	}

	private void createPrintBody() throws Exception
	{
		PrintSection section = new PrintSection(this, 4);
		// Holds every detail row plus the closing line, so a long item list can run over several
		// pages.
		section.setPrintHeaderOnNewPage(true);
		addSection(section);
		createDetailsTableRows(section);
	}

	private void createPrintFooter() throws Exception
	{
		PrintSection section = new PrintSection(this, 5);
		section.setKeepTogether(true);
		addSection(section);
		createDetailsTableSummary(section);
	}

	private void createPrintFooter1() throws Exception
	{
		PrintSection section = new PrintSection(this, 5);
		addSection(section);
		createTaxTable(section);
	}

	private void createPrintFooter2() throws Exception
	{
		PrintSection section = new PrintSection(this, 5);
		addSection(section);
		createToPay(section);
		createDocumentRemarks(section);
		createSignatures(section);
	}
	
	private void createPrintFooter3() throws Exception
	{
		PrintSection section = new PrintSection(this, 5);
		addSection(section);
		createCompanyPrintFooter(section, 3, false);

		// Appends the configured number of trailing empty lines; a count of zero or less adds
		// none.
		for (int i = 0; i < mPrintOptions.getCountEndEmptyLine(); i++)
			addEmptyLineToEnd(section);

	}
	
	private void createIssuePlaceDate(PrintSection section) throws Exception
	{
		// A null place is treated as empty, which also suppresses the place row below.
		String placeOfIssue = "";
		if (mDocument.getIssuePlace() == null)
			placeOfIssue = "";
		else
			placeOfIssue = mDocument.getIssuePlace();
		// szerokość kolumny z wartością: od 12 do 54 znaków
		int leftCol = placeOfIssue.length() + 2;
		// Example: a 20-character place gives 22, within range, so the label column is 58; an
		// 8-character place gives 10, raised to 12, so the label column is 68.
		if (leftCol > 54)
			leftCol = 54;
		else if (leftCol < 12)
			leftCol = 12;
		// The label column takes whatever the value column leaves of the 80 characters, so label
		// and value together fill one line.
		int rightCol = 80 - leftCol;

		// Only the place row is optional; the issue-date and sale-date rows always print and reuse
		// the same widths, so all values line up in one column.
		if (placeOfIssue.length() > 0)
		{
			PrintRow row = section.createRow();
			row.addFontOption(1);
			row.add(new TextField.Builder(row)
					.value(ISSUE_PLACE_TEXT)
					.widthChar(rightCol)
					.alignText(4)
					.build());
			row.add(new TextField.Builder(row)
					.value(placeOfIssue)
					.widthChar(leftCol)
					.alignText(4)
					.build());
		}

		{
			PrintRow row = section.createRow();
			row.addFontOption(1);
			row.add(new TextField.Builder(row)
					.value(ISSUE_DATE_TEXT)
					.widthChar(rightCol)
					.alignText(4)
					.build());
			row.add(new DateTimeField.Builder(row)
					.value(mDocument.getIssueDate())
					.format("yyyy<date_sep>MM<date_sep>dd")
					.widthChar(leftCol)
					.alignText(4)
					.build());

			PrintRow row1 = section.createRow();
			row1.addFontOption(1);
			row1.add(new TextField.Builder(row1)
					.value(SELL_DATE_TEXT)
					.widthChar(rightCol)
					.alignText(4)
					.build());
			row1.add(new DateTimeField.Builder(row1)
					.value(mDocument.getSellDate())
					.format("yyyy<date_sep>MM<date_sep>dd")
					.widthChar(leftCol)
					.alignText(4)
					.build());


			// Blank row separating the dates from the document number.
			section.createEmptyRow();
		}

	}

	private void createInvoiceNumber(PrintSection section) throws Exception
	{
		PrintRow row = section.createRow();
		row.add(new TextField.Builder(row).value(INOVICE_NUMBER_TEXT + " " + mDocument.getNumber())
				.widthChar(-1)
				.alignText(2)
				.addFontOption(1)
				.addFontOption(8)
				.build());

			// Optional caption row for the original/copy marking, preceded by its own empty row.
			if (mPrintOptions.isPrintTitleOrginalOrCopyt()) {
				section.createEmptyRow(true);

                PrintRow row2 = section.createRow();
                row2.setFontDensity(1);
                row2.add(new TextField.Builder(row2)
						.value(ORIGINAL_COPY_TEXT)
						.widthChar(-1)
						.alignText(2)
						.build());
		}

		section.createEmptyRow(true);
	}

	/**
	 * Wydrukowanie danych nadawcy oraz odbiorcy
	 * 
	 * @throws Exception -
	 *             błąd
	 */
	private void createSellerRecipient(PrintSection section) throws Exception
	{
		// obiekt klienta
		Customer seller = new Customer();
		// The seller is built as an unsaved Customer from company data so that
		// createCustomerAdressColumn formats both parties the same way. Setting taxPayer to 1
		// makes it print the NIP line rather than PESEL.
		seller.prepareNew();
		seller.setFullName(mCompany.getCompanyFullName());
		seller.setNip(mCompany.getNip());
		seller.setTaxPayer(1);
		seller.setPostalCode(mCompany.getPostalCode());
		seller.setCity(mCompany.getCity());
		seller.setStreet(mCompany.getStreet());
		seller.setLocumNumber(mCompany.getLocumNumber());
		seller.setBdoNumber(mCompany.getBdoNumber());
		Customer buyer = mDocument.getCustomer();

		// Looked up separately from the buyer. When it matches the buyer, one combined column is
		// printed; otherwise it gets its own block further down.
		Customer payer = Customer.find(mDocument.getPayerId());
		// False when either customer is null. Then the buyer and payer are printed as separate
		// columns, and a payer that was found is shown in its own block next to the payment and bank rows.
		boolean sameBuyerPayer = buyer != null && payer != null && buyer.getCustomerId().compareTo(payer.getCustomerId()) == 0;

		// Two 39-character columns with the second starting at 41 (payerCol) fit the 80-character
		// line with a two-character gap.
		int dataCellWidth = 39;

		List<String> sellerRows = new ArrayList<String>();
		List<String> buyerRows = new ArrayList<String>();

		List<String> payerRows = new ArrayList<String>();

		String header;

		// The shared case prints a single combined buyer/payer header. Otherwise the payer's name
		// and address are collected now for the separate block, and payer is then pointed at the
		// buyer.
		if (sameBuyerPayer)
			header = RECIPIENT_PAYER_TEXT;
		else
		{
			header = RECIPIENT_TEXT;
			if (payer != null)
			{
				textToRows(payerRows, payer.getFullName(), dataCellWidth, 3);
				createCustomerAdressColumn(payerRows, payer);
			}
			// From here on, payer holds the buyer and feeds the right-hand column below.
			payer = buyer;
		}
		textToRows(sellerRows, seller.getFullName(), dataCellWidth, 3);

		textToRows(buyerRows, payer.getFullName(), dataCellWidth, 3);


		// Title row over the seller and buyer columns; like the other party rows it prints only on
		// the first page.
		PrintRow row = section.createRow();
		row.setPrintOnlyOnFirstPage(true);

		int payerCol = dataCellWidth + 2;
		row.add(new TextField.Builder(row)
				.value(SELLER_TEXT)
				.widthChar(dataCellWidth)
				.addFontOption(1)
				.addFontOption(4)
				.addFontOption(2)
				.build());
		row.add(new TextField.Builder(row)
				.value(header)
				.widthChar(dataCellWidth)
				.xPosChar(payerCol)
				.addFontOption(1)
				.addFontOption(4)
				.addFontOption(2)
				.build());

		// Name lines print first with font option 1. The lists are then cleared and refilled with
		// address lines, which print with option 0.
		createPrintColumns(section, sellerRows, buyerRows, dataCellWidth, 1);
		sellerRows.clear();
		buyerRows.clear();
		createCustomerAdressColumn(sellerRows, seller);
		createCustomerAdressColumn(buyerRows, payer);
		createPrintColumns(section, sellerRows, buyerRows, dataCellWidth, 0);


		section.createEmptyRow();
		// The payment form is taken from the cached dictionary by its id.
		PaymentForm form = (PaymentForm) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.PaymentForm,
				mDocument.getPaymentFormId());
		
		PrintRow prow = section.createRow();
		prow.setPrintOnlyOnFirstPage(true);
		// Label width 16 plus value width 23 equals the 39-character cell, so the payer header
		// placed at payerCol lines up with the buyer column above.
		prow.add(new TextField.Builder(prow)
				.value(PAYMENT_FORM_TEXT + " ")
				.widthChar(15 + 1)
				.addFontOption(1)
				.addFontOption(2)
				.build());
		prow.add(new TextField.Builder(prow)
				.value(form.getName())
				.widthChar(24 - 1)
				.build());

		// The separate payer header appears only when a distinct payer was found and its rows were
		// collected.
		if(payerRows.size() > 0)
		{
			prow.add(new TextField.Builder(prow)
					.value(RECIPIENT_PAYER_TEXT)
					.widthChar(dataCellWidth)
					.xPosChar(payerCol)
					.addFontOption(1)
					.addFontOption(4)
					.addFontOption(2)
					.build());
		}


		PrintRow lrow = section.createRow();
		lrow.setPrintOnlyOnFirstPage(true);
		//Term of payment with date
		int payerRowIndex = 0;
		// The term row is filled only for a positive term. Example: a term of 14 gives "Termin: 14
		// dni upływa " followed by the payment date; otherwise the row holds just the payer line,
		// if any.
		if (mDocument.getPaymentTerm() > 0)
		{
			String term1 = String.format(PAYMENT_TERM_TEXT, mDocument.getPaymentTerm()) + " ";
			lrow.add(new TextField.Builder(lrow)
					.value(term1)
					.build());
			lrow.add(new DateTimeField.Builder(lrow)
					.value(mDocument.getPaymentDate())
					.build());
		}


		// payerRows starts with the payer's wrapped name lines, so this first entry is the first
		// name line.
		if (payerRows.size() > 0)
		{
			lrow.add(new TextField.Builder(lrow)
					.value(payerRows.get(payerRowIndex++))
					.widthChar(dataCellWidth)
					.xPosChar(payerCol)
					.addFontOption(1)
					.addFontOption(2)
					.build());
		}


		PrintRow krow = section.createRow();
		krow.setPrintOnlyOnFirstPage(true);
		krow.add(new TextField.Builder(krow)
				.value(BANK_TEXT + " ")
				.addFontOption(1)
				.addFontOption(2)
				.build());

		List<String> sellerBank = new ArrayList<String>();
		// The bank name wraps to 34 characters (39 minus 5), the width left after the
		// five-character "Bank " label. Its continuation lines are placed at x position 5 so they
		// sit under the first line.
		textToRows(sellerBank, mCompany.getBankName(), dataCellWidth - 5, 0);
		if (sellerBank.size() > 0)
		{
			krow.add(new TextField.Builder(krow)
					.value(sellerBank.get(0))
					.widthChar(dataCellWidth - 5)
					.build());
		}

		if (payerRows.size() > payerRowIndex)
		{
			krow.add(new TextField.Builder(krow)
					.value(payerRows.get(payerRowIndex++))
					.widthChar(dataCellWidth)
					.xPosChar(payerCol)
					.addFontOption(1)
					.addFontOption(2)
					.build());
		}

		// Each extra bank-name line gets its own row, and the next unused payer line can ride
		// alongside it.
		for (int i = 1; i < sellerBank.size(); i++)
		{
			PrintRow nrow = section.createRow();
			nrow.setPrintOnlyOnFirstPage(true);
			nrow.add(new TextField.Builder(nrow)
					.value(sellerBank.get(i))
					.widthChar(dataCellWidth - 5)
					.xPosChar(5)
					.build());

			if (payerRows.size() > payerRowIndex)
			{
				TextField.Builder tf = new TextField.Builder(nrow).value(payerRows.get(payerRowIndex++))
						.widthChar(dataCellWidth)
						.xPosChar(payerCol);
				// The index was already advanced, so in this loop a payer line gets font options 1
				// and 2 only when its position in payerRows is below 3.
				if (payerRowIndex < 4)
				{
					tf.addFontOption(1);
					tf.addFontOption(2);
				}
				nrow.add(tf.build());
			}

		}

		PrintRow arow = section.createRow();
		arow.setPrintOnlyOnFirstPage(true);
		arow.add(new TextField.Builder(arow)
				.value(BANK_ACCOUNT_TEXT + " ")
				.addFontOption(1)
				.addFontOption(2)
				.build());

		// Width 30 is 39 minus the nine characters of "Nr konta ", keeping the account number
		// inside the left column.
		arow.add(new TextField.Builder(arow)
				.value(mCompany.getAccountNumber())
				.widthChar(dataCellWidth - 9)
				.build());

		if (payerRows.size() > payerRowIndex)
		{
			arow.add(new TextField.Builder(arow)
					.value(payerRows.get(payerRowIndex++))
					.widthChar(dataCellWidth)
					.xPosChar(payerCol)
					.addFontOption(1)
					.addFontOption(2)
					.build());
		}

		// Payer lines not yet placed beside the seller's payment data each get a row of their own
		// in the right column, without font options.
		for (; payerRowIndex < payerRows.size();)
		{
			PrintRow nrow = section.createRow();
			nrow.setPrintOnlyOnFirstPage(true);
			nrow.add(new TextField.Builder(nrow)
					.value(payerRows.get(payerRowIndex))
					.widthChar(dataCellWidth)
					.xPosChar(payerCol)
					.build());
			payerRowIndex++;
		}
		section.createEmptyRow(true);


		// The optional warehouse-document list is wrapped to 78 characters, the width of both
		// party columns, and printed under a dashed line.
		if (mPrintOptions.isPrintWarehouseDocument())
		{
			PrintRow wrow = section.createRow();
			wrow.setPrintOnlyOnFirstPage(true);
			wrow.add(new TextField.Builder(wrow)
					.value(WAREHOUSE_DOCUMENTS_TEXT)
					.addFontOption(1)
					.addFontOption(2)
					.build());

			PrintRow lrow1 = section.createRow();
			lrow1.setPrintOnlyOnFirstPage(true);
			lrow1.add(new HorizontalLine.Builder(lrow1)
					.value("-")
					.widthChar(-1)
					.build());

			List<String> warehouseDocumentsDesc = new ArrayList<String>();
			textToRows(warehouseDocumentsDesc, mDocument.getWarehouseDocumentsDescription(), dataCellWidth + dataCellWidth, 0);
			for (String elem : warehouseDocumentsDesc)
			{
				PrintRow nrow = section.createRow();
				nrow.setPrintOnlyOnFirstPage(true);
				nrow.add(new TextField.Builder(nrow)
						.value(elem)
						.addFontOption(0)
						.build());
			}
		}
	}

	/**
	 * Wydrukowanie nagłówka tabeli ze szczegółami dokumentu
	 * 
	 * @throws Exception -
	 *             błąd
	 */
	private void createDetailsTableHeader(PrintSection section) throws Exception
	{
		PrintRow lrow = section.createRow();
		lrow.add(new HorizontalLine.Builder(lrow)
				.value("-")
				.widthChar(-1)
				.build());

		String strDelim = "\n";

		// Each caption is split into three parts. The first header block reads parts 0 and 1; the
		// second reads parts 0 to 2.
		String[] headerRowIndex = splitRows(DETAIL_ROWINDEX_TEXT, strDelim, 3);
		String[] headerProductName = splitRows(DETAIL_PRODUCT_NAME_TEXT, strDelim, 3);
		String[] headerPKWiU = splitRows(DETAIL_PKWIU_TEXT, strDelim, 3);
		String[] headerCNCode = splitRows(DETAIL_CN_TEXT, strDelim, 3);
		String[] headerQuantity = splitRows(DETAIL_QUANTITY_TEXT, strDelim, 3);
		String[] headerMeasureUnit = splitRows(DETAIL_MEASURE_UNIT_TEXT, strDelim, 3);
		String[] headerNetPrice = splitRows(DETAIL_NET_PRICE_TEXT, strDelim, 3);
		String[] headerGrossPrice = splitRows(DETAIL_GROSS_PRICE_TEXT, strDelim, 3);
		String[] headerDiscount = splitRows(DETAIL_DISCOUNT_TEXT, strDelim, 3);
		String[] headerNetPriceDiscount = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, strDelim, 3);
		String[] headerGrossPriceDiscount = splitRows(DETAIL_GROSS_PRICE_DISCOUNT_TEXT, strDelim, 3);
		String[] headerWorthNet = splitRows(DETAIL_WORTH_NET_TEXT, strDelim, 3);
		String[] headerTaxValue = splitRows(DETAIL_TAX_VALUE_TEXT, strDelim, 3);
		String[] headerWorthTax = splitRows(DETAIL_WORTH_TAX_TEXT, strDelim, 3);
		String[] headerWorthGross = splitRows(DETAIL_WORTH_GROSS_TEXT, strDelim, 3);

		// First header block: row number, product name, an optional PKWiU or CN column, quantity
		// and unit. PKWiU takes precedence when both options are on, matching the detail rows.
		for (int index = 0; index < 2; index++)
		{
			PrintRow hrow = section.createRow();
			addTableColum(hrow, headerRowIndex[index], 3, 0);

			String indexProductName = headerProductName[index];
			// The second line of the name header is replaced by the catalog or trade index
			// caption, because detail rows print that index as an extra line under the name.
			if (index == 1)
			{
				switch (mPrintOptions.getIndexPrintMode())
				{
				case KPrintCatalogueIndex:
					indexProductName = CATALOG_INDEX_TEXT;
					break;
				case KPrintTradeIndex:
					indexProductName = TRADE_INDEX_TEXT;
					break;
				default:
					break;
				}
			}
			addTableColum(hrow, indexProductName, 43, 2, "|");
			if (mPrintOptions.isPrintPKWiU())
				addTableColum(hrow, headerPKWiU[index], 14, 2, "|");
			else if (mPrintOptions.isPrintCNCode())
				addTableColum(hrow, headerCNCode[index], 14, 2, "|", 1);
			addTableColum(hrow, headerQuantity[index], 9, 2, "|");
			addTableColum(hrow, headerMeasureUnit[index], 7, 2, "|");
		}


		// Second header block, three lines high. With discounts on, it starts with the
		// undiscounted price (11) and the discount (6), then the discounted price (11). mPriceForm
		// picks the net or gross captions.
		for (int index = 0; index < 3; index++)
		{
			PrintRow hrow1 = section.createRow();
			if (mPrintOptions.isPrintDiscount())
			{
				addTableColum(hrow1, mPriceForm == PriceForm.KNetto ? headerNetPrice[index] : headerGrossPrice[index], 11,
						2);
				addTableColum(hrow1, headerDiscount[index], 6, 2, "|");
			}
			// Without discount columns, the discounted price is the first column and gets no
			// separator.
			addTableColum(hrow1, mPriceForm == PriceForm.KNetto ? headerNetPriceDiscount[index] : headerGrossPriceDiscount[index], 11, 2, (mPrintOptions
					.isPrintDiscount() ? "|" : null));
			addTableColum(hrow1, headerWorthNet[index], 12, 2, "|");
			addTableColum(hrow1, headerTaxValue[index], 4, 2, "|");
			addTableColum(hrow1, headerWorthTax[index], 10, 2, "|");
			addTableColum(hrow1, headerWorthGross[index], 12, 2, "|");
		}

		lrow = section.createRow();
		lrow.add(new HorizontalLine.Builder(lrow)
				.value("-")
				.widthChar(-1)
				.build());
	}

	/**
	 * Wydrukowanie wierszy ze szczegółami dokumentu
	 * 
	 * @throws Exception -
	 *             błąd
	 */
	private void createDetailsTableRows(PrintSection section) throws Exception
	{
		List<DocumentDetail> details = mDocument.getDocumentDetailsList();


		for (DocumentDetail detail : details)
			createDetailRow(section, detail);

		PrintRow srow1 = section.createRow();
		srow1.add(new HorizontalLine.Builder(srow1)
				.value("-")
				.widthChar(-1)
				.build());
	}

	/**
	 * Wydrukowanie wiersza
	 * 
	 * @param detail -
	 *            pozycja dokumentu
	 */
	private void createDetailRow(PrintSection section, DocumentDetail detail) throws Exception
	{
		// Quantity precision is read from the parameters on every row.
		Integer quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
		Product product = detail.getProductWarehouse().getProduct();

		PrintRow hrow1 = section.createRow();

		addTableColum(hrow1, detail.getDocumentPos().intValue(), 3, 4, "");
		String indexProduct;
		// pname collects every line of the name column: the name wrapped to 43 characters, then
		// the catalog or trade index cut to 43, then the line remarks if enabled.
		String productName = product.getFullNameWithParameterCheck();
		if (mPrintOptions.isPrintProductName2() && product.getName2() != null) {
			productName += ( " " + product.getName2());
		}
		List<String> pname = new ArrayList<String>();
		textToRows(pname, productName, 43, 0);
		switch (mPrintOptions.getIndexPrintMode())
		{
		case KPrintCatalogueIndex:
			indexProduct = product.getCatalogIndex();
			pname.add(substring(indexProduct, 0, 43));
			break;
		case KPrintTradeIndex:
			indexProduct = product.getTradeIndex();
			pname.add(substring(indexProduct, 0, 43));
			break;
		default:
			break;
		}
		if (mPrintOptions.isPrintDetailRemarks())
		{
			String remarks = detail.getRemarks();
			if (remarks != null)
			{
				// Line breaks in remarks are flattened to spaces so the text wraps only at the
				// 43-character column width.
				remarks = remarks.replace("\r\n", " ");
				remarks = remarks.replace("\n", " ");
				textToRows(pname, remarks, 43, 0);
			}
		}
		// The first name line shares the row with the code, quantity and unit; the remaining lines
		// go to continuation rows below with a blank position column.
		addTableColum(hrow1, pname.get(0), 43, 0, " ");
		if (mPrintOptions.isPrintPKWiU())
			addTableColum(hrow1, product.getPKWIU(), 14, 4, " ");
		else if (mPrintOptions.isPrintCNCode())
			addTableColum(hrow1, product.getCN_Code(), 14, 4, " ");
		// The quantity is divided by the conversion rate at DECIMAL128 precision and rounded to
		// the configured places. Example: a quantity of 12 with a rate of 6 gives 2.
		String s = Conversion.trimTrailingZeros(DocumentMath.roundToText(detail.getQuantity().divide(detail.getConversionRate(),
				MathContext.DECIMAL128), quantityDecPlaces.intValue()));
		addTableColum(hrow1, s, 9, 4, " ");
		String measureUnit = MeasureUnit.find(detail.getUnitId()).getName();
		addTableColum(hrow1, measureUnit, 7, 0, " ");

		if(pname.size() > 1)
		{
			for (int i = 1; i < pname.size(); i++)
			{
				PrintRow hrow = section.createRow();
				addTableColum(hrow, "", 3, 4);
				addTableColum(hrow, pname.get(i), 43, 0, " ");
			}
		}

		// Second row of the item: prices, net value, tax code, tax amount and gross value, in the
		// same widths as the second header block.
		PrintRow hrow = section.createRow();
		if (mPrintOptions.isPrintDiscount())
		{
			addTableColum(hrow, ValueFormatter.getStringValue(mPriceForm == PriceForm.KNetto ? detail.getNetPrice() : detail.getGrossPrice(), "C"), 11,
					4, null);
			BigDecimal discountTotal = detail.getDiscountTotal();
			// A missing discount is printed as zero.
			if (discountTotal == null)
				discountTotal = BigDecimal.ZERO;
			addTableColum(hrow, ValueFormatter.getStringValue(discountTotal, "C"), 6, 4, " ");
		}
		addTableColum(hrow, ValueFormatter.getStringValue(mPriceForm == PriceForm.KNetto ? detail.getNetPriceAllDiscounts() : detail.getGrossPriceAllDiscounts(), "C"),
				11, 4, (mPrintOptions.isPrintDiscount() ? " " : null));
		addTableColum(hrow, ValueFormatter.getStringValue(detail.getWorthNetAllDiscounts(), "C"), 12, 4, " ");
		addTableColum(hrow, detail.getTaxCode(), 4, 4, " ");
		// The value held in gross is the tax amount: gross value minus net value, rounded to 2
		// places. Example: 123.00 minus 100.00 gives 23.00.
		BigDecimal gross = DocumentMath.roundToBigDecimal(detail.getWorthGrossAllDiscounts().subtract(detail.getWorthNetAllDiscounts(), MathContext.DECIMAL128), 2);
		addTableColum(hrow, ValueFormatter.getStringValue(gross, "C"), 10, 4, " ");
		addTableColum(hrow, ValueFormatter.getStringValue(detail.getWorthGrossAllDiscounts(), "C"), 12, 4, " ");

		
	}

	/**
	 * Wydrukowanie podsumowania tabeli ze szczegółami dokumentu
	 * 
	 * @throws Exception -
	 *             błąd
	 */
	private void createDetailsTableSummary(PrintSection section) throws Exception
	{
		PrintRow hrow = section.createRow();
		// Only the total that matches the price form is set; the other column receives null.
		BigDecimal worthNet = mPriceForm == PriceForm.KNetto ? mDocument.getWorthNet() : null;
		BigDecimal worthGross = mPriceForm == PriceForm.KBrutto ? mDocument.getWorthGross() : null;

		// The label width matches the price columns to the left of net value: 11+11+6+2 with
		// discounts, otherwise 11. This keeps the totals under their columns in this row and in
		// both tax-table row types.
		addTableColum(hrow, SUM_WORTH_TEXT, mPrintOptions.isPrintDiscount() ? 11 + 11 + 6 + 2 : 11, 4, "");
		addTableColum(hrow, ValueFormatter.getStringValue(worthNet, "C"), 12, 4, " ");
		// The rate and tax-amount columns are left empty in this row.
		addTableColum(hrow, null, 4, 4, " ");
		addTableColum(hrow, null, 10, 4, " ");
		addTableColum(hrow, ValueFormatter.getStringValue(worthGross, "C"), 12, 4, " ");
	}

	/**
	 * Wydrukowanie tabeli podatków
	 * 
	 * @throws Exception -
	 *             błąd
	 */
	private void createTaxTable(PrintSection section) throws Exception
	{
		List<DocumentTax> taxes = mDocument.getDocumentTaxList();

		// One row per tax-rate entry of the document, followed by the grand-total row and a
		// closing line.
		for (DocumentTax tax : taxes)
			createTaxRow(section, tax);
		createTaxTableSummary(section);

		PrintRow srow = section.createRow();
		srow.add(new HorizontalLine.Builder(srow)
				.value("-")
				.widthChar(-1)
				.build());
	}

	/**
	 * Wydrukowanie wiersza podatku
	 * 
	 * @param tax -
	 *            pozycja podatku
	 */
	private void createTaxRow(PrintSection section, DocumentTax tax) throws Exception
	{
		PrintRow hrow = section.createRow();
		addTableColum(hrow, null, mPrintOptions.isPrintDiscount() ? 11 + 11 + 6 + 2 : 11, 4, "");
		addTableColum(hrow, ValueFormatter.getStringValue(tax.getWorthNet(), "C"), 12, 4, " ");
		addTableColum(hrow, tax.getTaxCode(), 4, 4, " ");
		addTableColum(hrow, ValueFormatter.getStringValue(tax.getWorthTax(), "C"), 10, 4, " ");
		addTableColum(hrow, ValueFormatter.getStringValue(tax.getWorthGross(), "C"), 12, 4, " ");
	}

	/**
	 * Wydrukowanie podsumowania tabeli podatków
	 * 
	 * @throws Exception -
	 *             błąd
	 */
	private void createTaxTableSummary(PrintSection section) throws Exception
	{
		// Total tax is derived as document gross minus net, rounded to 2 places, rather than
		// summed from the tax rows.
		BigDecimal nullTaxWorth = DocumentMath.roundToBigDecimal(mDocument.getWorthGross().subtract(mDocument.getWorthNet(), MathContext.DECIMAL128), 2);
		PrintRow hrow1 = section.createRow();
		addTableColum(hrow1, TOTAL_TEXT, mPrintOptions.isPrintDiscount() ? 11 + 11 + 6 + 2 : 11, 4, "");
		addTableColum(hrow1, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), 12, 4, " ");
		addTableColum(hrow1, NULL_TAX_TEXT, 4, 4, " ");
		addTableColum(hrow1, ValueFormatter.getStringValue(nullTaxWorth, "C"), 10, 4, " ");
		addTableColum(hrow1, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), 12, 4, " ");
	}

	/**
	 * Wydrukowanie informacji o kwocie do zapłacenia
	 * 
	 * @throws Exception -
	 *             błąd
	 */
	private void createToPay(PrintSection section) throws Exception
	{
		// To pay
		PrintRow toPayRow = section.createRow();
		toPayRow.addFontOption(1);
		toPayRow.addFontOption(4);
		toPayRow.addFontOption(8);

		toPayRow.add(new TextField.Builder(toPayRow).value(TO_PAY_TEXT + " ")
				.build());
		toPayRow.add(new TextField.Builder(toPayRow).value(ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"))
				.build());
		toPayRow.add(new TextField.Builder(toPayRow).value(" zł")
				.build());

        PrintRow inWordsRow = section.createRow();
        inWordsRow.addFontOption(2);
        boolean header = true;

        AmountToWords toswars = new AmountToWords();
        // The gross total is converted to double for the amount-in-words text.
        String pstring = toswars.ToWords(mDocument.getWorthGross().doubleValue(), false);

        inWordsRow.add(new TextField.Builder(inWordsRow).value(IN_WORDS_TEXT + " ")
                .build());
        List<String> symbolString = new ArrayList<String>();
        // The words wrap at 71 characters. The first piece goes on the row that already holds the
        // "Słownie:" label; the header flag gives each later piece its own row.
        textToRows(symbolString, pstring, 64 + 7, 0);


        for (String row : symbolString)
        {
            if (!header) {
                inWordsRow = section.createRow();
                inWordsRow.addFontOption(2);
            }
            header = false;
            inWordsRow.add(new TextField.Builder(inWordsRow).value(row)
                    .build());
        }

        BigDecimal paid = null;
        String paidText = null;
        // First case: the document is not marked paid, some payments are recorded, and they differ
        // from the gross total; the remainder is printed. Example: gross 500.00 with 200.00 paid
        // gives 300.00. Second case: marked paid (1), by cash, with a zero term; only the
        // cash-paid caption prints.
        if ((mDocument.getPaid() == null || mDocument.getPaid() == 0) && mDocument.getWorthPayments().compareTo(BigDecimal.ZERO) > 0
                && mDocument.getWorthGross().compareTo(mDocument.getWorthPayments()) != 0)
        {
            paid = DocumentMath.roundToBigDecimal(mDocument.getWorthGross().subtract(mDocument.getWorthPayments(), MathContext.DECIMAL128), 2);
            paidText = LEFT_TO_PAY_TEXT + " ";
        }
        else if (mDocument.getPaid() != null && mDocument.getPaid() == 1 && mDocument.isPaidByCash() && mDocument.getPaymentTerm() == 0)
            paidText = PAID_BY_CASH_TEXT;
        if (paidText != null)
        {
            PrintRow hrow3 = section.createRow();
            hrow3.add(new TextField.Builder(hrow3).value(paidText)
                    .addFontOption(paid == null ? 0 : 1)
                    .build());
            if (paid != null) {
                hrow3.add(new NumericField.Builder(hrow3).value(paid, 2)
                        .build());
            }
        }
	}

	/**
	 * Wydrukowanie podpisów
	 * 
	 * @throws Exception -
	 *             błąd
	 */
	private void createSignatures(PrintSection section) throws Exception
	{
		// The recipient's signature line and the receipt-date line sit side by side in
		// 40-character columns, with captions under them. A full-width line for the issuer
		// follows.
		section.createEmptyRow();
		section.createEmptyRow();
		PrintRow hrow1 = section.createRow();
		addTableColum(hrow1, "...............................", 40, 2);
		addTableColum(hrow1, "...............................", 40, 2);

		PrintRow hrow = section.createRow();
		hrow.addFontOption(2);

		addTableColum(hrow, RECIPIENT_SIGNATURE_TEXT1, 40, 2);
		addTableColum(hrow, RECEIPT_DATE_TEXT, 40, 2);

		PrintRow hrow2 = section.createRow();
		hrow2.addFontOption(2);
		addTableColum(hrow2, RECIPIENT_SIGNATURE_TEXT2, 40, 2);
		// A single space fills the right column beside the second recipient caption.
		addTableColum(hrow2, " ", 40, 2);


		section.createEmptyRow();
		section.createEmptyRow();
		addTableColum(section.createRow(), "...............................", 40 + 40, 2);

		PrintRow srow = section.createRow();
		srow.addFontOption(2);
		addTableColum(srow, SELLER_SIGNATURE_TEXT, 40 + 40, 2);

		section.createEmptyRow();
	}

	private void createDocumentRemarks(PrintSection section) throws Exception
	{
		// Carriage returns are removed and the text is split on line feeds, so each remark line
		// gets its own row, whatever its length.
		if (mPrintOptions.isDocumentRemarks() && mDocument.getRemarks() != null)
		{
			String remarks = mDocument.getRemarks();
			remarks = remarks.replace("\r", "");
			String[] remarkRows = remarks.split("\n");
			for (String row : remarkRows)
			{
				PrintRow remarkRow = section.createRow();
				remarkRow.add(new TextField.Builder(remarkRow).value(row)
						.build());
			}
		}
	}

	/**
	 * Wydrukowanie kolumn sprzedawcy i nabywcy obok siebie
	 */
	private void createPrintColumns(PrintSection section,
									List<String> sellerRows,
									List<String> buyerRows,
									int dataCellWidth,
									int fontOptions)
			throws Exception
	{
		// Runs to the length of the longer list; a missing entry on either side becomes null.
		int maxRowCnt = Math.max(sellerRows.size(), buyerRows.size());

		for (int i = 0; i < maxRowCnt; i++)
		{
			String sellerString = sellerRows.size() > i ? sellerRows.get(i) : null;
			String buyerString = buyerRows.size() > i ? buyerRows.get(i) : null;
			int column2rpos = dataCellWidth + 2;

			PrintRow row = section.createRow();
			row.setPrintOnlyOnFirstPage(true);
			row.add(new TextField.Builder(row)
					.value(sellerString)
					.widthChar(dataCellWidth)
					.fontOptions(fontOptions)
					.build());


			// The right-hand field is skipped only on the last row when the buyer list has run
			// out; on earlier rows it is added even with a null value.
			if(!(buyerString == null && i == maxRowCnt - 1)) {
				row.add(new TextField.Builder(row)
						.value(buyerString)
						.widthChar(dataCellWidth)
						.xPosChar(column2rpos)
						.fontOptions(fontOptions)
						.build());
			}
		}
	}

	/**
	 * Dodanie kolumny z adresem klienta do listy stringów
	 * 
	 * @param rows -
	 *            lista stringów
	 * @param customer -
	 *            obiekt klienta
	 */
	private void createCustomerAdressColumn(List<String> rows, Customer customer) throws Exception
	{
		// Builds up to four lines: street and number, postal code and city, the tax ID line, and
		// optionally BDO. Null parts become empty, but the joining space is always kept.
		String adress = customer.getStreet() == null ? "" : (customer.getStreet());
		adress += " " + (customer.getLocumNumber() == null ? "" : customer.getLocumNumber());
		rows.add(adress);
		adress = (customer.getPostalCode() == null ? "" : customer.getPostalCode());
		adress += " " + (customer.getCity() == null ? "" : customer.getCity());
		rows.add(adress);

		String idNumber;
		String idText;
		// Only a taxPayer value of 1 selects NIP; any other value prints PESEL.
		if (customer.getTaxPayer() == 1)
		{
			idText = NIP_TEXT;
			idNumber = customer.getNip();
		}
		else
		{
			idText = PESEL_TEXT;
			idNumber = customer.getPesel();
		}
		idText += " ";
		idText += (idNumber == null ? "" : idNumber);
		rows.add(idText);

		// The BDO line is added when the parameter, defaulting to 1, equals 1 and the customer has
		// a BDO number.
		Integer printBDO = ParameterManager.getInteger(ParameterType.PrintDBONumber, Integer.valueOf(1));
		String bdo = customer.getBdoNumber();
		if (printBDO == 1  && bdo != null)
		{
			rows.add(BDO_NUMBER_TEXT + bdo);
		}

	}

}
