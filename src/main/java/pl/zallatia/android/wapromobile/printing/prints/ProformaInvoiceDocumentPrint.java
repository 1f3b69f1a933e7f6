/*
 * Builds the printable pro forma invoice for one order document. create loads the order by id in
 * init, then appends sections in print order: the page header with company, issue date, number and
 * seller/buyer blocks; a repeating header for the details table; one row group per detail line;
 * totals; the VAT table; the amount to pay; signatures; and remarks with the company footer. Every
 * section builder reads the mDocument and mPriceForm set by init and reuses the single
 * mStringBuilder, so init must run first. The columns the details header declares, and their
 * widths, must match the cells each detail row adds, and both depend on the discount and CN/PKWiU
 * print options.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ValueFormatter;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentTax;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.printing.AmountToWords;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsTradeDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.DateTimeField;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.NumericField;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintTable;
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;

/**
 * Print definition for a pro forma invoice; it fills the PrintBase sections with rows, tables and
 * fields and leaves rendering to the base class.
 */
public class ProformaInvoiceDocumentPrint extends PrintBase
{
	/**
	 * Shared scratch buffer for building label text. Every user calls setLength(0) first and
	 * copies the result with toString before the next user runs, because
	 * createCustomerAdressColumn and several section builders clear it.
	 */
	private final StringBuilder mStringBuilder = new StringBuilder();
	/**
	 * The order being printed, set by init; it stays null until create has run, so no section
	 * builder may be called before init.
	 */
	private DocumentOrderBL mDocument;
	/**
	 * Price form of the document; it selects whether price columns and totals show net or gross
	 * values.
	 */
	private PriceForm mPriceForm;
	/**
	 * Decimal places used when rounding detail quantities; read from the quantity parameter in the
	 * constructor.
	 */
	private int decimalPlaces;

	private final PrintOptionsTradeDoc mPrintOptions;
	/**
	 * True for PDF file output or output to another application; in that mode product names and
	 * remarks are passed as single unwrapped rows and the index is not truncated.
	 */
	private final boolean mPdfFilePrinter;

	/**
	 * Polish labels printed verbatim on the document; a "\n" inside a label separates the lines of
	 * a multi-line column header.
	 */
	private static final String RECIPIENT_TEXT = "Odbiorca";
	private static final String SELLER_TEXT = "Sprzedawca/podatnik";
	private static final String RECIPIENT_PAYER_TEXT = "Nabywca";
	private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
	private static final String TRADE_INDEX_TEXT = "Indeks handlowy";
	private static final String BANK_TEXT = "Bank:";
	private static final String BANK_ACCOUNT_TEXT = "Nr konta:";
	private static final String SUM_WORTH_TEXT = "RAZEM:";
	private static final String TOTAL_TEXT = "OGÓŁEM:";
	private static final String TAX_TABLE_TAX_VALUE_TEXT = "Stawka VAT\n (%)";
	private static final String TAX_TABLE_WORTH_NET_TEXT = "Wartość netto\n(zł)";
	private static final String TAX_TABLE_WORTH_GROSS_TEXT = "Wartość brutto\n(zł)";
	private static final String TAX_TABLE_WORTH_TAX_TEXT = "Kwota podatku\n(zł)";
	private static final String RECIPIENT_SIGNATURE_TEXT1 = "podpis i pieczęć osoby upoważnionej";
	private static final String RECIPIENT_SIGNATURE_TEXT2 = "do wystawienia faktury";
	private static final String DETAIL_ROWINDEX_TEXT = "Lp";
	private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
	private static final String DETAIL_CN_CODE_TEXT = "Kod\nCN";
	private static final String DETAIL_PKWIU_TEXT = "Kod\nPKWiU";
	private static final String DETAIL_QUANTITY_TEXT = "Ilość";
	private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
	private static final String DETAIL_NET_PRICE_TEXT = "Cena netto\nbez rabatu\n(zł)";
	private static final String DETAIL_GROSS_PRICE_TEXT = "Cena brutto\nbez rabatu\n(zł)";
	private static final String DETAIL_DISCOUNT_TEXT = "Narzut\nRabat\n%";
	private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn.\nnetto\n(zł)";
	private static final String DETAIL_GROSS_PRICE_DISCOUNT_TEXT = "Cena jedn.\nbrutto\n(zł)";
	private static final String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto\n(zł)";
	private static final String DETAIL_WORTH_TAX_TEXT = "Kwota\npodatku\n(zł)";
	private static final String DETAIL_TAX_VALUE_TEXT = "St\n%";
	private static final String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto\n(zł)";
	private static final String TO_PAY_TEXT = "DO ZAPŁATY:";
	private static final String IN_WORDS_TEXT = "Słownie:";
	private static final String LEFT_TO_PAY_TEXT = "POZOSTAŁO DO ZAPŁATY:";
	private static final String PAID_BY_CASH_TEXT = "ZAPŁACONO GOTÓWKĄ";
	private static final String INOVICE_NUMBER_TEXT = "Faktura PRO Forma wg zam. nr";
	private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
	private static final String ORIGINAL_COPY_TEXT = "ORYGINAŁ / KOPIA";
	private static final String SIGNATURE_DOTS_STRING = "..................................................................................";
	private static final String NIP_TEXT = "NIP:";
	private static final String PESEL_TEXT = "PESEL:";
	private static final String EMPTY_STRING = "";
	private static final String LF_STRING = "\n";
	private static final String CR_STRING = "\r";
	private static final String SPACE_STRING = " ";

	/**
	 * The options must be a PrintOptionsTradeDoc; any other PrintOptionsBase subtype makes the
	 * cast below throw ClassCastException.
	 */
	public ProformaInvoiceDocumentPrint(PrintOptionsBase printOptions)
	{
		super(printOptions);

		mPrintOptions = (PrintOptionsTradeDoc) printOptions;

		// Decided once here because detail rows consult it for every line.
		mPdfFilePrinter = mPrintOptions.getPrinterType() == PrinterType.KPdfFilePrintout || mPrintOptions.getPrinterType() == PrinterType.KOtherApplication;

		// Any failure reading the parameter falls back to 2 decimal places, so quantity formatting
		// always has a defined precision.
		try
		{
			this.decimalPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
		}
		catch (Exception e)
		{
			this.decimalPlaces = 2;
		}
	}

	/**
	 * Entry point. init must come first because every later step reads mDocument or mPriceForm,
	 * and the create* calls run in the order the sections are meant to print.
	 */
	@Override
	public void create(Integer documentId) throws Exception
	{
		init(documentId);

		setFontDensity(2);

		createPageHeader();
		createPrintHeader();
		createPrintBody();
		createPrintFooter();
		createPrintFooter1();
		createPrintFooter2();
		createPrintFooter3();
		createPrintFooter4();
		createPageFooter();
	}

	/**
	 * Loads the order in the OrderDocument context and casts it to DocumentOrderBL, passing the
	 * result to Validate.notNull. It also sets the document metadata and resolves the price form.
	 */
	private void init(Integer documentId) throws Exception
	{
		this.mDocumentId = documentId;

		Validate.notNull(mDocument = (DocumentOrderBL) Document.find(mDocumentId.intValue(), DocumentContextType.OrderDocument));

		StringBuilder sb = mStringBuilder;

		sb.setLength(0);
		// The metadata title takes the form "Faktura PRO Forma wg zam. nr <number> z dnia
		// <formatted issue date>", and the customer's name is the second metadata value.
		sb.append(INOVICE_NUMBER_TEXT);
		sb.append(SPACE_STRING);
		sb.append(mDocument.getNumber());
		sb.append(" z dnia ");
		sb.append(DateTimeField.formatDateTime(mDocument.getIssueDate()));

		setMetaData(sb.toString(), mDocument.getCustomer().getName());

		// Converts the stored price form code into the PriceForm constant that the header, rows
		// and summary compare against.
		mPriceForm = PriceForm.getPriceForm(mDocument.getPriceForm());
	}

	/**
	 * Section 1 carries the first-page material: company header, issue date, invoice number and
	 * the seller/buyer block.
	 */
	private void createPageHeader() throws Exception
	{
		PrintSection printSection = new PrintSection(this, 1);
		addSection(printSection);

		createCompanyPageHeader(printSection, 2, false);
		createIssuePlaceDate(printSection);
		createInvoiceNumber(printSection);
		createSellerRecipient(printSection);
	}

	/**
	 * Section 3 holds the details table header, with the flag set so the header is also printed
	 * when the table continues on a new page.
	 */
	private void createPrintHeader() throws Exception
	{
		PrintSection printSection = new PrintSection(this, 3);
		printSection.setPrintHeaderOnNewPage(true);
		addSection(printSection);

		createDetailsTableHeader(printSection, false);
	}

	/**
	 * Section 4 holds the detail rows. It builds its own header table with skipFirstHeader true,
	 * since section 3 has already laid out the same header for the first page.
	 */
	private void createPrintBody() throws Exception
	{
		PrintSection printSection = new PrintSection(this, 4);
		printSection.setPrintHeaderOnNewPage(true);
		addSection(printSection);

		createDetailsTableRows(printSection);
	}

	/**
	 * The footer steps below all use section id 5; each creates its own PrintSection so it can
	 * carry its own settings.
	 */
	private void createPrintFooter() throws Exception
	{
		PrintSection printSection = new PrintSection(this, 5);
		addSection(printSection);

		createDetailsTableSummary(printSection);
	}

	private void createPrintFooter1() throws Exception
	{
		PrintSection printSection = new PrintSection(this, 5);
		addSection(printSection);

		createTaxTable(printSection);
	}

	/**
	 * Only the to-pay section is marked keep-together, so the amount and its in-words line are not
	 * separated.
	 */
	private void createPrintFooter2() throws Exception
	{
		PrintSection printSection = new PrintSection(this, 5);
		printSection.setKeepTogether(true);
		addSection(printSection);

		createToPay(printSection);
	}

	private void createPrintFooter3() throws Exception
	{
		PrintSection printSection = new PrintSection(this, 5);
		addSection(printSection);

		createSignatures(printSection);
	}

	private void createPrintFooter4() throws Exception
	{
		PrintSection printSection = new PrintSection(this, 5);
		addSection(printSection);

		createDocumentRemarks(printSection);
		createCompanyPrintFooter(printSection, 2, false);
	}

	private void createPageFooter()
	{

	}

	/**
	 * Right-aligned issue date row. The two percentages are the character widths 124 and 12 over a
	 * 136-character line: 124/136 ≈ 91.18% and 12/136 ≈ 8.82%.
	 */
	private void createIssuePlaceDate(PrintSection printSection) throws Exception
	{
		PrintRow printRow = printSection.createRow();

		PrintTable.Builder printTableBuilder = new PrintTable.Builder(printRow);

		printTableBuilder
				.columnsCount(2)
				.columsWidths(new float[] { 91.17647f, 8.823529f })
				.keepTogether(true);

		PrintTable printTable = printTableBuilder.build();
		printRow.add(printTable);

		PrintRow tableRow = printTable.createRow(printSection);
		tableRow.setFontDensity(2);

		TextField.Builder textFieldBuilder = new TextField.Builder(tableRow);

		textFieldBuilder
				.value(ISSUE_DATE_TEXT)
				.widthChar(124)
				.alignText(4)
				.elementType(2);

		tableRow.add(textFieldBuilder.build());

		DateTimeField.Builder dateTimeFieldBuilder = new DateTimeField.Builder(tableRow);

		// The format uses the <date_sep> placeholder rather than a literal separator character.
		dateTimeFieldBuilder
				.value(mDocument.getIssueDate())
				.format("yyyy<date_sep>MM<date_sep>dd")
				.widthChar(12)
				.alignText(4)
				.elementType(2);

		tableRow.add(dateTimeFieldBuilder.build());

		printSection.createEmptyRow();
	}

	/**
	 * Single full-width table holding the title "Faktura PRO Forma wg zam. nr <number>" and, if
	 * the option is on, the original/copy line.
	 */
	private void createInvoiceNumber(PrintSection printSection) throws Exception
	{
		PrintRow printRow = printSection.createRow();

		PrintTable.Builder printTableBuilder = new PrintTable.Builder(printRow);

		printTableBuilder
				.columnsCount(1)
				.columsWidths(new float[] { 100.0f })
				.keepTogether(true);

		PrintTable printTable = printTableBuilder.build();
		printRow.add(printTable);

		PrintRow tableRow = printTable.createRow(printSection);
		tableRow.setFontDensity(1);

		TextField.Builder textFieldBuilder = new TextField.Builder(tableRow);

		// Uses the shared buffer, so the text is copied with toString before the builder is
		// reused.
		mStringBuilder.setLength(0);
		mStringBuilder.append(INOVICE_NUMBER_TEXT);
		mStringBuilder.append(SPACE_STRING);
		mStringBuilder.append(mDocument.getNumber());

		textFieldBuilder
				.value(mStringBuilder.toString())
				.widthChar(-1)
				.alignText(2)
				.addFontOption(1)
				.addFontOption(8)
				.elementType(2);

		tableRow.add(textFieldBuilder.build());

		// Two rows are created here and only the second receives the original/copy text, so the
		// first stays empty above it.
		if (mPrintOptions.isPrintTitleOrginalOrCopyt())
		{
			tableRow = printTable.createRow(printSection);
			tableRow = printTable.createRow(printSection);
			tableRow.setFontDensity(1);

			textFieldBuilder = new TextField.Builder(tableRow);

			textFieldBuilder
					.value(ORIGINAL_COPY_TEXT)
					.widthChar(-1)
					.alignText(2)
					.elementType(2);

			tableRow.add(textFieldBuilder.build());
		}

		printSection.createEmptyRow(true);
	}

	/**
	 * Builds the seller column from company data and the buyer/recipient columns from the
	 * document. When the payer and the recipient are the same customer, one column headed
	 * "Nabywca" is printed. Otherwise the top right column shows the recipient under "Odbiorca",
	 * and the payer's lines go into recipientList, printed in the lower block under "Nabywca".
	 */
	private void createSellerRecipient(PrintSection printSection) throws Exception
	{
		// The seller is a temporary Customer filled from company data. Tax payer 1 makes
		// createCustomerAdressColumn print the NIP rather than a PESEL.
		Customer sellerCustomer = new Customer();
		sellerCustomer.prepareNew();

		sellerCustomer.setFullName(mCompany.getCompanyFullName());
		sellerCustomer.setNip(mCompany.getNip());
		sellerCustomer.setTaxPayer(1);
		sellerCustomer.setPostalCode(mCompany.getPostalCode());
		sellerCustomer.setCity(mCompany.getCity());
		sellerCustomer.setStreet(mCompany.getStreet());
		sellerCustomer.setLocumNumber(mCompany.getLocumNumber());

		Customer recipientCustomer = mDocument.getCustomer();
		Customer payerCustomer = Customer.find(mDocument.getPayerId());

		// False when either customer is missing, so a document without a payer takes the else
		// branch. In that case recipientList stays empty and the lower block gets no "Nabywca"
		// heading.
		boolean sameCustomers = recipientCustomer != null && payerCustomer != null && recipientCustomer.getCustomerId().compareTo(payerCustomer.getCustomerId()) == 0;//sa ci sami klienci

		List<String> sellerList = new ArrayList<String>();
		List<String> payerList = new ArrayList<String>();
		List<String> recipientList = new ArrayList<String>();

		String recipientText;

		if (sameCustomers)
		{
			recipientText = RECIPIENT_PAYER_TEXT;
		}
		else
		{
			if (payerCustomer != null)
			{
				// The payer's name lines are followed by exactly three address/tax lines from
				// createCustomerAdressColumn, so this list has the name's line count plus three
				// entries.
				textToRows(recipientList, payerCustomer.getFullName(), 67, 0);
				createCustomerAdressColumn(recipientList, payerCustomer);
			}

			// From here on payerCustomer refers to the customer shown in the top right column,
			// which is the recipient in this branch.
			payerCustomer = recipientCustomer;
			recipientText = RECIPIENT_TEXT;
		}

		// Both names are wrapped to 67 characters, the width of each half of the 48/2/48 table.
		// The right half starts at character 69, that is 67 plus the 2-character gap.
		textToRows(sellerList, sellerCustomer.getFullName(), 67, 0);
		textToRows(payerList, payerCustomer.getFullName(), 67, 0);
		float mColums[] = {48.0f, 2.0f, 48.0f};
		PrintRow printRow = printSection.createRow();
		printRow.setPrintOnlyOnFirstPage(true);
		PrintTable.Builder printTableBuilder = new PrintTable.Builder(printRow);

		printTableBuilder
				.headerRows(1)
				.columnsCount(3)
				.columsWidths(new float[] { mColums[0], mColums[1], mColums[2] })
				.keepTogether(true);

		PrintTable printTable = printTableBuilder.build();
		printRow.add(printTable);

		PrintRow tableRow = printTable.createRow(printSection);

		TextField.Builder textFieldBuilder = new TextField.Builder(tableRow);

		textFieldBuilder
				.value(SELLER_TEXT)
				.widthChar(67)
				.addFontOption(1)
				.addFontOption(4)
				.addFontOption(2)
				.elementType(1);

		tableRow.add(textFieldBuilder.build());

		addTableColum(tableRow, EMPTY_STRING, 2, 2, null, 2);

		textFieldBuilder = new TextField.Builder(tableRow);

		textFieldBuilder
				.value(recipientText)
				.widthChar(67)
				.xPosChar(69)
				.addFontOption(1)
				.addFontOption(4)
				.addFontOption(2)
				.elementType(1);

		tableRow.add(textFieldBuilder.build());

		// Name rows use font option 1; the address rows below reuse the same lists after clearing
		// them and use font option 0.
		createPrintColumns(printSection, printTable, sellerList, payerList, 67, 1);

		sellerList.clear();
		payerList.clear();

		createCustomerAdressColumn(sellerList, sellerCustomer);
		createCustomerAdressColumn(payerList, payerCustomer);

		createPrintColumns(printSection, printTable, sellerList, payerList, 67, 0);

		printSection.createEmptyRow();

		// Second block, printed only on the first page: columns of 12/36/2/48 percent for the bank
		// label, the bank value, a gap and the payer lines.
		printRow = printSection.createRow();
		printRow.setPrintOnlyOnFirstPage(true);
		printTableBuilder = new PrintTable.Builder(printRow);
		float mColums1[] = {12.0f, 36.0f, 2f, 48.0f};
		printTableBuilder
				.headerRows(1)
				.columnsCount(4)
				.columsWidths(new float[] { mColums1[0], mColums1[1], mColums1[2], mColums1[3] })
				.keepTogether(true);

		printTable = printTableBuilder.build();
		printRow.add(printTable);

		// Index of the next unprinted payer line; each row that places a line in the right column
		// advances it.
		int startRecipient = 0;

		// First row: blank left cells, with the "Nabywca" heading on the right only when there are
		// payer lines.
		tableRow = printTable.createRow(printSection);
		addTableColum(tableRow, EMPTY_STRING, 18, 0, null, 3);
		addTableColum(tableRow, EMPTY_STRING, 30, 0, null, 3);
		addTableColum(tableRow, EMPTY_STRING, 2, 0, null, 2);

		if (recipientList.size() > 0)
		{
			textFieldBuilder = new TextField.Builder(tableRow);

			textFieldBuilder
					.value(RECIPIENT_PAYER_TEXT)
					.widthChar(67)
					.xPosChar(69)
					.addFontOption(1)
					.addFontOption(4)
					.addFontOption(2)
					.elementType(1);

			tableRow.add(textFieldBuilder.build());
		}
		else
		{
			textFieldBuilder = new TextField.Builder(tableRow);

			textFieldBuilder
					.value(EMPTY_STRING)
					.elementType(2);

			tableRow.add(textFieldBuilder.build());
		}

		// Second row: the first payer line, normally the first line of the name.
		tableRow = printTable.createRow(printSection);
		addTableColum(tableRow, EMPTY_STRING, 18, 0, null, 3);
		addTableColum(tableRow, EMPTY_STRING, 30, 0, null, 3);
		addTableColum(tableRow, EMPTY_STRING, 2, 0, null, 2);

		if (recipientList.size() > 0)
		{
			textFieldBuilder = new TextField.Builder(tableRow);

			textFieldBuilder
					.value(recipientList.get(startRecipient))
					.widthChar(67)
					.xPosChar(69)
					.elementType(3);

			tableRow.add(textFieldBuilder.build());

			startRecipient++;
		}
		else
		{
			textFieldBuilder = new TextField.Builder(tableRow);

			textFieldBuilder
					.value(EMPTY_STRING)
					.elementType(2);

			tableRow.add(textFieldBuilder.build());
		}

		tableRow = printTable.createRow(printSection);//Bank

		// The label "Bank: " is 6 characters, so columWidth is 6 and the bank name is wrapped to
		// 67 − 6 = 61 characters.
		mStringBuilder.setLength(0);
		mStringBuilder.append(BANK_TEXT);
		mStringBuilder.append(SPACE_STRING);

		int columWidth = mStringBuilder.length();

		textFieldBuilder = new TextField.Builder(tableRow);

		textFieldBuilder
				.value(mStringBuilder.toString())
				.addFontOption(1)
				.addFontOption(2)
				.elementType(3);

		tableRow.add(textFieldBuilder.build());

		List<String> bankList = new ArrayList<String>();

		String bankName = mCompany.getBankName();
		int stringLen = 67;

		textToRows(bankList, bankName, stringLen - columWidth, 0);

		if (bankList.size() > 0)
		{
			textFieldBuilder = new TextField.Builder(tableRow);

			textFieldBuilder
					.value(bankList.get(0))
					.widthChar(stringLen - columWidth)
					.elementType(3);

			tableRow.add(textFieldBuilder.build());
		}
		else
		{
			// With no bank name lines, an empty 30-character cell keeps the column in place.
			addTableColum(tableRow, EMPTY_STRING, 30, 0, null, 3);
		}

		addTableColum(tableRow, EMPTY_STRING, 2, 0, null, 2);

		if (recipientList.size() > startRecipient)
		{
			textFieldBuilder = new TextField.Builder(tableRow);

			textFieldBuilder
					.value(recipientList.get(startRecipient))
					.widthChar(67)
					.xPosChar(69)
					.elementType(3);

			tableRow.add(textFieldBuilder.build());

			startRecipient++;
		}
		else
		{
			textFieldBuilder = new TextField.Builder(tableRow);

			textFieldBuilder
					.value(EMPTY_STRING)
					.elementType(2);

			tableRow.add(textFieldBuilder.build());
		}

		// remaining lines of the bank name, with the next recipient lines beside them
		for (int i = 1; i < bankList.size(); i++)
		{
			tableRow = printTable.createRow(printSection);
			addTableColum(tableRow, EMPTY_STRING, 12, 0, null, 3);

			textFieldBuilder = new TextField.Builder(tableRow);

			textFieldBuilder
					.value(bankList.get(i))
					.widthChar(stringLen - columWidth)
					.xPosChar(columWidth)
					.elementType(3);

			tableRow.add(textFieldBuilder.build());

			addTableColum(tableRow, EMPTY_STRING, 2, 0, null, 2);

			if (recipientList.size() > startRecipient)
			{
				textFieldBuilder = new TextField.Builder(tableRow);

				textFieldBuilder
						.value(recipientList.get(startRecipient))
						.widthChar(67)
						.xPosChar(69);

				// Element type 3 is set only while the index is below 3; later payer lines keep
				// the builder's default element type.
				if (startRecipient < 3)
				{
					textFieldBuilder.elementType(3);
				}

				tableRow.add(textFieldBuilder.build());

				startRecipient++;
			}
			else if (startRecipient > 0)
			{
				addTableColum(tableRow, EMPTY_STRING, 48, 0, null, 3);
			}
			else
			{
				addTableColum(tableRow, EMPTY_STRING, 48, 0, null, 2);
			}
		}

		tableRow = printTable.createRow(printSection);

		mStringBuilder.setLength(0);
		// The label "Nr konta: " is 10 characters, so the account number field gets 67 − 10 = 57
		// characters.
		mStringBuilder.append(BANK_ACCOUNT_TEXT);
		mStringBuilder.append(SPACE_STRING);

		columWidth = mStringBuilder.length();

		textFieldBuilder = new TextField.Builder(tableRow);

		textFieldBuilder
				.value(mStringBuilder.toString())
				.addFontOption(1)
				.addFontOption(2)
				.elementType(3);

		tableRow.add(textFieldBuilder.build());

		textFieldBuilder = new TextField.Builder(tableRow);

		textFieldBuilder
				.value(mCompany.getAccountNumber())
				.widthChar(67 - columWidth)
				.elementType(3);

		tableRow.add(textFieldBuilder.build());

		addTableColum(tableRow, EMPTY_STRING, 2, 0, null, 2);

		if (recipientList.size() > startRecipient)
		{
			textFieldBuilder = new TextField.Builder(tableRow);

			textFieldBuilder
					.value(recipientList.get(startRecipient))
					.widthChar(67)
					.xPosChar(69)
					.elementType(3);

			tableRow.add(textFieldBuilder.build());

			startRecipient++;
		}
		else
		{
			textFieldBuilder = new TextField.Builder(tableRow);

			textFieldBuilder
					.value(EMPTY_STRING)
					.elementType(2);

			tableRow.add(textFieldBuilder.build());
		}

		// Prints any payer lines still left, each beside blank left cells. Example: a one-line
		// name plus three address lines gives 4 entries, used by the second row, the bank row, one
		// extra bank line and the account row, so this loop does not run.
		while (startRecipient < recipientList.size())
		{
			tableRow = printTable.createRow(printSection);
			addTableColum(tableRow, EMPTY_STRING, 12, 0, null, 3);
			addTableColum(tableRow, EMPTY_STRING, 30, 0, null, 3);
			addTableColum(tableRow, EMPTY_STRING, 2, 0, null, 2);

			textFieldBuilder = new TextField.Builder(tableRow);

			textFieldBuilder
					.value(recipientList.get(startRecipient))
					.widthChar(67)
					.xPosChar(69)
					.elementType(3);

			tableRow.add(textFieldBuilder.build());

			startRecipient++;
		}

		printSection.createEmptyRow(true);
	}

	/**
	 * Builds the three-line details header and returns its table so the caller can append rows to
	 * it. The header layout here must stay in step with the cells added by createDetailRow, for
	 * both its first row and its extra rows.
	 */
	private PrintTable createDetailsTableHeader(PrintSection printSection, boolean skipFirstHeader) throws Exception
	{
		final int headerRows = 3;
		// The name column gets 30 characters when the discount columns are printed and 49
		// otherwise; createDetailRow uses the same rule.
		int mvValueWidth = mPrintOptions.isPrintDiscount() ? 30 : 49;

		// Each label is split on "\n" into headerRows parts, so for example "Cena netto\nbez
		// rabatu\n(zł)" fills all three header lines of its column.
		String mvArrHeader[] = splitRows(DETAIL_ROWINDEX_TEXT, LF_STRING, headerRows);
		String mvArrName[] = splitRows(DETAIL_PRODUCT_NAME_TEXT, LF_STRING, headerRows);
		String mvArrCN[] = splitRows(DETAIL_CN_CODE_TEXT, LF_STRING, headerRows);
		String mvArrPKWiU[] = splitRows(DETAIL_PKWIU_TEXT, LF_STRING, headerRows);
		String mvArrAmount[] = splitRows(DETAIL_QUANTITY_TEXT, LF_STRING, headerRows);
		String mvArrMeasureUnit[] = splitRows(DETAIL_MEASURE_UNIT_TEXT, LF_STRING, headerRows);
		String mvArrNetPrice[] = splitRows(DETAIL_NET_PRICE_TEXT, LF_STRING, headerRows);
		String mvArrGrossPrice[] = splitRows(DETAIL_GROSS_PRICE_TEXT, LF_STRING, headerRows);
		String mvArrDiscount[] = splitRows(DETAIL_DISCOUNT_TEXT, LF_STRING, headerRows);
		String mvArrNetPriceDiscount[] = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, LF_STRING, headerRows);
		String mvArrGrossPriceDiscount[] = splitRows(DETAIL_GROSS_PRICE_DISCOUNT_TEXT, LF_STRING, headerRows);
		String mvArrWorthNet[] = splitRows(DETAIL_WORTH_NET_TEXT, LF_STRING, headerRows);
		String mvArrTaxValue[] = splitRows(DETAIL_TAX_VALUE_TEXT, LF_STRING, headerRows);
		String mvArrWorthTax[] = splitRows(DETAIL_WORTH_TAX_TEXT, LF_STRING, headerRows);
		String mvArrWorthGross[] = splitRows(DETAIL_WORTH_GROSS_TEXT, LF_STRING, headerRows);

		int mvColumnsCount;
		float columsWidths[];

		// There are 9 base columns, plus 1 for a CN or PKWiU code and 2 for the
		// price-before-discount and discount columns. Every width set adds up to 100, for example
		// 3+50.5+6.5+5.5+8.5+8+2.5+7.5+8 = 100 for the 9-column layout.
		if (mPrintOptions.isPrintDiscount() && (mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU()))
		{
			mvColumnsCount = 12;
			columsWidths = new float[] { 3.0f, 25.0f, 11.5f, 6.5f, 5.5f, 8.5f, 5.5f, 8.5f, 8.0f, 2.5f, 7.5f, 8.0f };
		}
		else if (mPrintOptions.isPrintDiscount() && !mPrintOptions.isPrintCNCode() && !mPrintOptions.isPrintPKWiU())
		{
			mvColumnsCount = 11;
			columsWidths = new float[] { 3.0f, 36.5f, 6.5f, 5.5f, 8.5f, 5.5f, 8.5f, 8.0f, 2.5f, 7.5f, 8.0f };
		}
		else if (!mPrintOptions.isPrintDiscount() && (mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU()))
		{
			mvColumnsCount = 10;
			columsWidths = new float[] { 3.0f, 39.0f, 11.5f, 6.5f, 5.5f, 8.5f, 8.0f, 2.5f, 7.5f, 8.0f };
		}
		else
		{
			mvColumnsCount = 9;
			columsWidths = new float[] { 3.0f, 50.5f, 6.5f, 5.5f, 8.5f, 8.0f, 2.5f, 7.5f, 8.0f };
		}

		PrintRow printRow = printSection.createRow();
		PrintTable.Builder printTableBuilder = new PrintTable.Builder(printRow);

		printTableBuilder
				.headerRows(headerRows)
				.headerRowsTxt(5)
				.columnsCount(mvColumnsCount)
				.columsWidths(columsWidths)
				.skipFirstHeader(skipFirstHeader);

		PrintTable printTable = printTableBuilder.build();
		printRow.add(printTable);

		PrintRow mrPrintRow = printTable.createRow(printSection);

		HorizontalLine.Builder horizontalLineBuilder = new HorizontalLine.Builder(mrPrintRow);

		horizontalLineBuilder
				.value("-")
				.widthChar(-1);

		mrPrintRow.add(horizontalLineBuilder.build());

		for (int i = 0; i < headerRows; i++)
		{
			mrPrintRow = printTable.createRow(printSection);
			addTableColum(mrPrintRow, mvArrHeader[i], 3, 2, null, 1);

			String mvHeader = mvArrName[i];

			// On the middle header line, the name column shows the label of the index chosen in
			// the options, replacing that line of the product name label.
			if (i == 1)
			{
				switch (mPrintOptions.getIndexPrintMode())
				{
					case KPrintCatalogueIndex:
						mvHeader = CATALOG_INDEX_TEXT;
						break;
					case KPrintTradeIndex:
						mvHeader = TRADE_INDEX_TEXT;
						break;
					default:
						break;
				}
			}

			addTableColum(mrPrintRow, mvHeader, mvValueWidth, 2, "|", 1);

			// Only one code column is printed; CN takes precedence when both CN and PKWiU are
			// enabled.
			if (mPrintOptions.isPrintCNCode())
			{
				addTableColum(mrPrintRow, mvArrCN[i], 14, 2, "|", 1);
			}
			else if (mPrintOptions.isPrintPKWiU())
			{
				addTableColum(mrPrintRow, mvArrPKWiU[i], 14, 2, "|", 1);
			}

			addTableColum(mrPrintRow, mvArrAmount[i], 9, 2, "|", 1);
			addTableColum(mrPrintRow, mvArrMeasureUnit[i], 7, 2, "|", 1);

			if (mPrintOptions.isPrintDiscount())
			{
				// The unit price before discount is labelled net or gross to match the document's
				// price form.
				addTableColum(mrPrintRow, mPriceForm == PriceForm.KNetto ? mvArrNetPrice[i] : mvArrGrossPrice[i], 11, 2, "|", 1);
				addTableColum(mrPrintRow, mvArrDiscount[i], 6, 2, "|", 1);
			}

			addTableColum(mrPrintRow, mPriceForm == PriceForm.KNetto ? mvArrNetPriceDiscount[i] : mvArrGrossPriceDiscount[i], 10, 2, "|", 1);
			addTableColum(mrPrintRow, mvArrWorthNet[i], 11, 2, "|", 1);
			addTableColum(mrPrintRow, mvArrTaxValue[i], 2, 2, "|", 1);
			addTableColum(mrPrintRow, mvArrWorthTax[i], 10, 2, "|", 1);
			addTableColum(mrPrintRow, mvArrWorthGross[i], 11, 2, "|", 1);
		}

		mrPrintRow = printTable.createRow(printSection);

		horizontalLineBuilder = new HorizontalLine.Builder(mrPrintRow);

		horizontalLineBuilder
				.value("-")
				.widthChar(-1);

		mrPrintRow.add(horizontalLineBuilder.build());

		return printTable;
	}

	/**
	 * Adds one row group per detail to the header table returned with skipFirstHeader set, then
	 * closes the table with a dashed line.
	 */
	private void createDetailsTableRows(PrintSection printSection) throws Exception
	{
		List<DocumentDetail> documentDetailList = mDocument.getDocumentDetailsList();

		PrintTable printTable = createDetailsTableHeader(printSection, true);

		for (DocumentDetail documentDetail : documentDetailList)
		{
			createDetailRow(printSection, printTable, documentDetail);
		}

		PrintRow printRow = printTable.createRow(printSection);

		HorizontalLine.Builder horizontalLineBuilder = new HorizontalLine.Builder(printRow);
		horizontalLineBuilder.value("-").widthChar(-1);

		printRow.add(horizontalLineBuilder.build());
	}

	/**
	 * Prints one detail. The first row carries every value; further text lines (wrapped name,
	 * index, remarks) go into extra rows whose other cells are empty but use the same widths as
	 * the header.
	 */
	private void createDetailRow(PrintSection printSection, PrintTable printTable, DocumentDetail documentDetail) throws Exception
	{
		// Must match mvValueWidth in createDetailsTableHeader so the name column lines up with its
		// header.
		int valueWidth = mPrintOptions.isPrintDiscount() ? 30 : 49;

		Product product = documentDetail.getProductWarehouse().getProduct();

		PrintRow printRow = printTable.createRow(printSection);

		addTableColum(printRow, documentDetail.getDocumentPos().intValue(), 3, 4, null, 4);

		StringBuilder sb = mStringBuilder;
		sb.setLength(0);
		// The name-2 text is appended only when the option is on and the value is not null,
		// separated by a space.
		sb.append(product.getFullNameWithParameterCheck());

		if (mPrintOptions.isPrintProductName2())
		{
			if (product.getName2() != null)
			{
				sb.append(SPACE_STRING);
				sb.append(product.getName2());
			}
		}

		String productName2 = sb.toString();

		List<String> mvRows = new ArrayList<String>();

		if (mPdfFilePrinter)
		{
			mvRows.add(productName2);
		}
		else
		{
			textToRows(mvRows, productName2, valueWidth, 0);
		}

		String mvIndex;

		// The index printed under the name follows the same IndexPrintMode as the header label;
		// any other mode prints no index.
		switch (mPrintOptions.getIndexPrintMode())
		{
			case KPrintCatalogueIndex:
				mvIndex = product.getCatalogIndex();
				break;
			case KPrintTradeIndex:
				mvIndex = product.getTradeIndex();
				break;
			default:
				mvIndex = null;
		}

		if (mvIndex != null)
		{
			if (mvIndex.length() > 0)
			{
				// On character printers an index longer than the column is cut to valueWidth
				// characters instead of being wrapped.
				if (mvIndex.length() > valueWidth && !mPdfFilePrinter)
				{
					mvRows.add(substring(mvIndex, 0, valueWidth));
				}
				else
				{
					mvRows.add(mvIndex);
				}
			}
		}

		if (mPrintOptions.isPrintDetailRemarks())
		{
			String remark = documentDetail.getRemarks();

			if (remark != null)
			{
				if (remark.length() > 0)
				{
					if (mPdfFilePrinter)
					{
						mvRows.add(remark);
					}
					else
					{
						textToRows(mvRows, remark, valueWidth, 0);
					}
				}
			}
		}

		addTableColum(printRow, mvRows.get(0), valueWidth, 0, " ", 4);

		if (mPrintOptions.isPrintCNCode())
		{
			addTableColum(printRow, product.getCN_Code(), 14, 4, " ", 4);
		}
		else if (mPrintOptions.isPrintPKWiU())
		{
			addTableColum(printRow, product.getPKWIU(), 14, 4, " ", 4);
		}

		// The quantity is shown in the detail's unit: stored quantity divided by the conversion
		// rate, rounded to decimalPlaces, with a decimal comma, then passed through
		// trimTrailingZeros. Example: 12 ÷ 4 = 3, rounded to 2 places gives "3.00", which becomes
		// "3,00" before trimming. A zero conversion rate makes BigDecimal.divide throw
		// ArithmeticException.
		String qtyText = Conversion.trimTrailingZeros(DocumentMath.roundToText(documentDetail.getQuantity().divide(documentDetail.getConversionRate(), MathContext.DECIMAL128), this.decimalPlaces).replace('.', ','));

		addTableColum(printRow, qtyText, 9, 4, " ", 4);

		addTableColum(printRow, MeasureUnit.find(documentDetail.getUnitId()).getName(), 7, 0, " ", 4);

		if (mPrintOptions.isPrintDiscount())
		{
			addTableColum(printRow, ValueFormatter.getStringValue(mPriceForm == PriceForm.KNetto ? documentDetail.getNetPrice() : documentDetail.getGrossPrice(), "C"), 11, 4, " ", 4);

			// A missing discount is printed as zero rather than passed to the formatter as null.
			BigDecimal discount = documentDetail.getDiscountTotal();

			if (discount == null)
			{
				discount = BigDecimal.ZERO;
			}

			addTableColum(printRow, ValueFormatter.getStringValue(discount, "C"), 6, 4, " ", 4);
		}

		// Unit price after all discounts, net or gross according to the price form.
		addTableColum(printRow, ValueFormatter.getStringValue(mPriceForm == PriceForm.KNetto ? documentDetail.getNetPriceAllDiscounts()
						: documentDetail.getGrossPriceAllDiscounts(), "C"), 10, 4,
				" ", 4);

		addTableColum(printRow, ValueFormatter.getStringValue(documentDetail.getWorthNetAllDiscounts(), "C"), 11, 4, " ", 4);

		addTableColum(printRow, documentDetail.getTaxCode(), 2, 4, " ", 4);

		// The tax amount is not read from the detail; it is computed as gross minus net and
		// rounded to 2 places, for example 123.00 − 100.00 = 23.00.
		addTableColum(printRow, ValueFormatter.getStringValue(DocumentMath.roundToBigDecimal(documentDetail.getWorthGrossAllDiscounts().subtract((documentDetail.getWorthNetAllDiscounts()), MathContext.DECIMAL128), 2), "C"), 10, 4, " ", 4);

		addTableColum(printRow, ValueFormatter.getStringValue(documentDetail.getWorthGrossAllDiscounts(), "C"), 11, 4, " ", 4);

		// Extra rows repeat the header's column sequence with empty cells. If a column is added to
		// or removed from the header, this block and the first row must change with it.
		if (mvRows.size() > 1)
		{
			for (int i = 1; i < mvRows.size(); i++)
			{
				printRow = printTable.createRow(printSection);
				printRow.setExtraRow(true);
				addTableColum(printRow, EMPTY_STRING, 3, 0, null, 4);
				addTableColum(printRow, mvRows.get(i), valueWidth, 0, " ", 4);

				if (mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU())
				{
					addTableColum(printRow, EMPTY_STRING, 14, 0, " ", 4);
				}

				addTableColum(printRow, EMPTY_STRING, 9, 0, " ", 4);
				addTableColum(printRow, EMPTY_STRING, 7, 0, " ", 4);

				if (mPrintOptions.isPrintDiscount())
				{
					addTableColum(printRow, EMPTY_STRING, 11, 0, " ", 4);
					addTableColum(printRow, EMPTY_STRING, 6, 0, " ", 4);
				}

				addTableColum(printRow, EMPTY_STRING, 10, 0, " ", 4);
				addTableColum(printRow, EMPTY_STRING, 11, 0, " ", 4);
				addTableColum(printRow, EMPTY_STRING, 2, 0, " ", 4);
				addTableColum(printRow, EMPTY_STRING, 10, 0, " ", 4);
				addTableColum(printRow, EMPTY_STRING, 11, 0, " ", 4);
			}
		}
	}

	/**
	 * Totals row under the details table. The first width, 74, equals the sum of the detail
	 * columns before net worth in every layout: 3+50.5+6.5+5.5+8.5 in the 9-column case and
	 * 3+25+11.5+6.5+5.5+8.5+5.5+8.5 in the 12-column case.
	 */
	private void createDetailsTableSummary(PrintSection printSection) throws Exception
	{
		PrintRow printRow = printSection.createRow();

		PrintTable.Builder printTableBuilder = new PrintTable.Builder(printRow);

		printTableBuilder
				.summaryRows(1)
				.columnsCount(5)
				.columsWidths(new float[] { 74.0f, 8.0f, 2.5f, 7.5f, 8.0f });

		PrintTable printTable = printTableBuilder.build();
		printRow.add(printTable);

		BigDecimal worthNet = null;
		BigDecimal worthGross = null;

		// Only the total matching the price form is filled in; the other value stays null when
		// passed to the formatter.
		if (mPriceForm == PriceForm.KNetto)
		{
			worthNet = mDocument.getWorthNet();
		}

		if (mPriceForm == PriceForm.KBrutto)
		{
			worthGross = mDocument.getWorthGross();
		}

		PrintRow tableRow = printTable.createRow(printSection);

		addTableColum(tableRow, SUM_WORTH_TEXT, 97, 4, null, 5);

		addTableColum(tableRow, ValueFormatter.getStringValue(worthNet, "C"), 11, 4, " ", 5);
		// The VAT rate and tax amount cells of the totals row are left blank.
		addTableColum(tableRow, null, 2, 4, " ", 5);
		addTableColum(tableRow, null, 10, 4, " ", 5);
		addTableColum(tableRow, ValueFormatter.getStringValue(worthGross, "C"), 11, 4, " ", 5);

		printRow = printTable.createRow(printSection);
		HorizontalLine.Builder horizontalLineBuilder = new HorizontalLine.Builder(printRow);
		horizontalLineBuilder.value("-").widthChar(-1);

		printRow.add(horizontalLineBuilder.build());
	}

	/**
	 * VAT breakdown table. A blank 75-character first column (57%) pushes the rate, net, tax and
	 * gross columns to the right, and the dashed lines start at character 75 so they span only
	 * that part.
	 */
	private void createTaxTable(PrintSection printSection) throws Exception
	{
		List<DocumentTax> docTaxList = mDocument.getDocumentTaxList();

		int rowsCount = 2;

		// The header labels are split into two lines each, matching headerRows(rowsCount).
		String[] taxValueArr = splitRows(TAX_TABLE_TAX_VALUE_TEXT, LF_STRING, rowsCount);
		String[] worthNetArr = splitRows(TAX_TABLE_WORTH_NET_TEXT, LF_STRING, rowsCount);
		String[] taxWorthArr = splitRows(TAX_TABLE_WORTH_TAX_TEXT, LF_STRING, rowsCount);
		String[] worthGrossArr = splitRows(TAX_TABLE_WORTH_GROSS_TEXT, LF_STRING, rowsCount);

		printSection.createEmptyRow();

		PrintRow printRow = printSection.createRow();

		PrintTable.Builder printTableBuilder = new PrintTable.Builder(printRow);

		printTableBuilder
				.headerRows(rowsCount)
				.headerRowsTxt(4)
				.columnsCount(5)
				.columsWidths(new float[] { 57.0f, 10.0f, 12.0f, 11.0f, 12.0f })
				.keepTogether(true)
				.summaryRows(1);

		PrintTable printTable = printTableBuilder.build();
		printRow.add(printTable);

		PrintRow tableRow = printTable.createRow(printSection);

		HorizontalLine.Builder horizontalLineBuilder = new HorizontalLine.Builder(tableRow);

		horizontalLineBuilder
				.value("-")
				.widthChar(61)
				.xPosChar(75);

		tableRow.add(horizontalLineBuilder.build());

		for (int i = 0; i < rowsCount; i++)
		{
			tableRow = printTable.createRow(printSection);
			addTableColum(tableRow, null, 75, 2, null, 2);

			addTableColum(tableRow, taxValueArr[i], 12, 2, null, 1);
			addTableColum(tableRow, worthNetArr[i], 15, 2, "|", 1);
			addTableColum(tableRow, taxWorthArr[i], 15, 2, "|", 1);
			addTableColum(tableRow, worthGrossArr[i], 16, 2, "|", 1);
		}

		tableRow = printTable.createRow(printSection);

		horizontalLineBuilder = new HorizontalLine.Builder(tableRow);

		horizontalLineBuilder
				.value("-")
				.widthChar(61)
				.xPosChar(75);

		tableRow.add(horizontalLineBuilder.build());

		// One row per tax rate from the document's tax list, followed by the total row.
		for (DocumentTax documentTax : docTaxList)
		{
			createTaxRow(printSection, printTable, documentTax);
		}

		createTaxTableSummary(printSection, printTable);

		tableRow = printTable.createRow(printSection);

		horizontalLineBuilder = new HorizontalLine.Builder(tableRow);

		horizontalLineBuilder
				.value("-")
				.widthChar(61)
				.xPosChar(75);

		tableRow.add(horizontalLineBuilder.build());
	}

	/**
	 * Each amount comes from the DocumentTax entry as stored; nothing is recomputed here.
	 */
	private void createTaxRow(PrintSection printSection, PrintTable printTable, DocumentTax documentTax) throws Exception
	{
		PrintRow printRow = printTable.createRow(printSection);
		addTableColum(printRow, null, 75, 4, null, 2);

		addTableColum(printRow, documentTax.getTaxCode(), 12, 4, null, 4);

		addTableColum(printRow, ValueFormatter.getStringValue(documentTax.getWorthNet(), "C"), 15, 4, " ", 4);
		addTableColum(printRow, ValueFormatter.getStringValue(documentTax.getWorthTax(), "C"), 15, 4, " ", 4);

		addTableColum(printRow, ValueFormatter.getStringValue(documentTax.getWorthGross(), "C"), 16, 4, " ", 4);
	}

	/**
	 * The total tax is derived from the document totals, gross minus net rounded to 2 places,
	 * rather than summed from the tax rows.
	 */
	private void createTaxTableSummary(PrintSection printSection, PrintTable printTable) throws Exception
	{
		BigDecimal worthTax = DocumentMath.roundToBigDecimal(mDocument.getWorthGross().subtract(mDocument.getWorthNet(), MathContext.DECIMAL128), 2);

		PrintRow printRow = printTable.createRow(printSection);
		addTableColum(printRow, null, 75, 4, null, 2);

		addTableColum(printRow, TOTAL_TEXT, 12, 4, null, 5);

		addTableColum(printRow, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), 15, 4, " ", 5);
		addTableColum(printRow, ValueFormatter.getStringValue(worthTax, "C"), 15, 4, " ", 5);
		addTableColum(printRow, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), 16, 4, " ", 5);
	}

	/**
	 * Prints "DO ZAPŁATY:" with the gross total and " zł", then the amount in words. It then picks
	 * at most one status line: "ZAPŁACONO GOTÓWKĄ" or the remaining amount to pay.
	 */
	private void createToPay(PrintSection printSection) throws Exception
	{
		PrintRow printRow = printSection.createRow();

		printRow.addFontOption(1);
		printRow.addFontOption(4);
		printRow.addFontOption(8);

		TextField.Builder textFieldBuilder = new TextField.Builder(printRow);

		mStringBuilder.setLength(0);
		mStringBuilder.append(TO_PAY_TEXT);
		mStringBuilder.append(" ");

		textFieldBuilder
				.value(mStringBuilder.toString())
				.elementType(1);

		printRow.add(textFieldBuilder.build());

		textFieldBuilder = new TextField.Builder(printRow);

		textFieldBuilder.value(ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"));

		printRow.add(textFieldBuilder.build());

		textFieldBuilder = new TextField.Builder(printRow);

		mStringBuilder.setLength(0);
		mStringBuilder.append(SPACE_STRING);
		mStringBuilder.append("zł");

		textFieldBuilder
				.value(mStringBuilder.toString())
				.elementType(1);

		printRow.add(textFieldBuilder.build());

		printRow = printSection.createRow();

		printRow.addFontOption(2);

		AmountToWords amountToWords = new AmountToWords();

		textFieldBuilder = new TextField.Builder(printRow);

		mStringBuilder.setLength(0);
		mStringBuilder.append(IN_WORDS_TEXT);
		mStringBuilder.append(SPACE_STRING);

		textFieldBuilder
				.value(mStringBuilder.toString())
				.elementType(1);

		printRow.add(textFieldBuilder.build());

		textFieldBuilder = new TextField.Builder(printRow);

		// The in-words text is produced from the gross total converted to double.
		textFieldBuilder.value(amountToWords.ToWords(mDocument.getWorthGross().doubleValue(), false))
				.elementType(1);

		printRow.add(textFieldBuilder.build());

		String labelText = null;
		BigDecimal toPay = null;

		// Because && binds tighter than ||, the first branch is taken when the paid flag is set
		// and non-zero, or no payments are recorded, or payments equal the gross total. Example:
		// gross 500.00, payments 200.00 and paid flag 0 go to the else branch and print 300.00
		// remaining.
		if (mDocument.getPaid() != null && mDocument.getPaid() != 0 || mDocument.getWorthPayments().compareTo(BigDecimal.ZERO) <= 0 || mDocument.getWorthGross().compareTo(mDocument.getWorthPayments()) == 0)
		{
			// The cash label needs paid flag 1, cash payment and a payment term of 0. Other cases
			// in this branch print no status line.
			if (mDocument.getPaid() != null && mDocument.getPaid() == 1 && mDocument.isPaidByCash() && mDocument.getPaymentTerm() == 0)
			{
				labelText = PAID_BY_CASH_TEXT;
			}
		}
		else
		{
			mStringBuilder.setLength(0);
			mStringBuilder.append(LEFT_TO_PAY_TEXT);
			mStringBuilder.append(SPACE_STRING);

			labelText = mStringBuilder.toString();
			// Remaining amount = gross − payments, rounded to 2 places.
			toPay = DocumentMath.roundToBigDecimal(mDocument.getWorthGross().subtract(mDocument.getWorthPayments(), MathContext.DECIMAL128), 2);
		}

		if (labelText != null)
		{
			printRow = printSection.createRow();

			textFieldBuilder = new TextField.Builder(printRow);

			textFieldBuilder
					.value(labelText)
					.addFontOption(toPay == null ? 0 : 1);

			printRow.add(textFieldBuilder.build());

			if (toPay != null)
			{
				NumericField.Builder numericFieldBuilder = new NumericField.Builder(printRow);

				numericFieldBuilder.value(toPay, 2);

				printRow.add(numericFieldBuilder.build());
			}
		}
	}

	/**
	 * Signature block in three columns of 33/34/33 percent. Two empty rows come first, then the
	 * user name and a dotted line in the right column at character 91, then the two caption lines
	 * beneath.
	 */
	private void createSignatures(PrintSection printSection) throws Exception
	{
		float mColums[] = {33.0f, 34.0f, 33.0f};

		PrintRow printRow = printSection.createRow();

		PrintTable.Builder printTableBuilder = new PrintTable.Builder(printRow);

		printTableBuilder
				.columnsCount(3)
				.columsWidths(new float[] { mColums[0], mColums[1], mColums[2] })
				.keepTogether(true);

		PrintTable printTable = printTableBuilder.build();
		printRow.add(printTable);

		printTable.createRow(printSection);
		printTable.createRow(printSection);

		PrintRow tableRow = printTable.createRow(printSection);

		// The explicit x positions 1, 46 and 91 place the three cells 45 characters apart.
		addTableColum(tableRow, EMPTY_STRING, 43, 2, null, 2, 1);
		addTableColum(tableRow, EMPTY_STRING, 43, 2, null, 2, 46);
		addTableColum(tableRow, ApplicationContext.getInstance().getApplicationInfo().getUserNameText(), 45, 2, null, 2, 91);

		tableRow = printTable.createRow(printSection);

		addTableColum(tableRow, EMPTY_STRING, 43, 2, null, 2, 1);
		addTableColum(tableRow, EMPTY_STRING, 43, 2, null, 2, 46);
		addTableColum(tableRow, SIGNATURE_DOTS_STRING, 43, 2, null, 2, 91);

		tableRow = printTable.createRow(printSection);
		tableRow.addFontOption(2);

		addTableColum(tableRow, SPACE_STRING, 45, 2, null, 2);
		addTableColum(tableRow, SPACE_STRING, 45, 2, null, 2);
		addTableColum(tableRow, RECIPIENT_SIGNATURE_TEXT1, 45, 2, null, 2);

		tableRow = printTable.createRow(printSection);
		tableRow.addFontOption(2);
		addTableColum(tableRow, SPACE_STRING, 45, 2, null, 2);
		addTableColum(tableRow, SPACE_STRING, 45, 2, null, 2);
		addTableColum(tableRow, RECIPIENT_SIGNATURE_TEXT2, 45, 2, null, 2);
	}

	/**
	 * Prints the document remarks only when the option is on and the text is non-empty. Carriage
	 * returns are removed before splitting on "\n", so "a\r\nb" gives the two rows "a" and "b".
	 * Trailing empty lines are dropped by String.split.
	 */
	private void createDocumentRemarks(PrintSection printSection) throws Exception
	{
		if (mPrintOptions.isDocumentRemarks())
		{
			String remarkText = mDocument.getRemarks();

			if (remarkText != null && remarkText.length() > 0)
			{
				remarkText = remarkText.replace(CR_STRING, EMPTY_STRING);
				String[] remarkRows = remarkText.split(LF_STRING);

				for (String row : remarkRows)
				{
					PrintRow printRow = printSection.createRow();

					TextField.Builder textFieldBuilder = new TextField.Builder(printRow);
					textFieldBuilder.value(row);

					printRow.add(textFieldBuilder.build());
				}
			}
		}
	}

	/**
	 * Prints two lists side by side, one table row per index up to the longer list; the shorter
	 * side gets null values. The right field starts at textWidth + 2, leaving room for the
	 * 2-character gap cell.
	 */
	private void createPrintColumns(PrintSection printSection, PrintTable printTable,
									List<String> leftList, List<String> rightList, int textWidth, int fontOption) throws Exception
	{
		String leftText;
		String rightText;

		PrintRow printRow;

		int adressSize = Math.max(leftList.size(), rightList.size());

		for (int i = 0; i < adressSize; i++)
		{
			leftText = i < leftList.size() ? leftList.get(i) : null;
			rightText = i < rightList.size() ? rightList.get(i) : null;

			printRow = printTable.createRow(printSection);
			printRow.setPrintOnlyOnFirstPage(true);

			TextField.Builder textFieldBuilder = new TextField.Builder(printRow);

			textFieldBuilder
					.value(leftText)
					.widthChar(textWidth)
					.fontOptions(fontOption)
					.elementType(3);

			printRow.add(textFieldBuilder.build());

			addTableColum(printRow, EMPTY_STRING, 2, 2, null, 2);

			textFieldBuilder = new TextField.Builder(printRow);

			textFieldBuilder
					.value(rightText)
					.widthChar(textWidth)
					.xPosChar(textWidth + 2)
					.fontOptions(fontOption)
					.elementType(3);

			printRow.add(textFieldBuilder.build());
		}
	}

	/**
	 * Appends exactly three lines to the list: street with number, postal code with city, and a
	 * tax line. A missing line is added as an empty string, so both address columns stay the same
	 * height.
	 */
	private void createCustomerAdressColumn(List<String> customerList, Customer customer)
	{
		String street = customer.getStreet();
		String locumNumber = customer.getLocumNumber();
		String postalCode = customer.getPostalCode();
		String city = customer.getCity();

		// Clears the shared buffer, so callers must finish with mStringBuilder before calling
		// this.
		StringBuilder stringBulider = mStringBuilder;

		stringBulider.setLength(0);

		if (street != null)
		{
			stringBulider.append(street);
			// The separating space is added only when both street and number are present, so
			// street S and number N give "S N" and a number alone is printed without a leading
			// space.
			stringBulider.append(locumNumber != null ? SPACE_STRING : "");
		}

		if (locumNumber != null)
		{
			stringBulider.append(locumNumber);
		}

		if (stringBulider.length() > 0)
		{
			customerList.add(stringBulider.toString());
		}
		else
		{
			customerList.add("");
		}

		stringBulider.setLength(0);

		if (postalCode != null)
		{
			stringBulider.append(postalCode);
			stringBulider.append(city == null ? "" : SPACE_STRING);
		}

		if (city != null)
		{
			stringBulider.append(city);
		}

		if (stringBulider.length() > 0)
		{
			customerList.add(stringBulider.toString());
		}
		else
		{
			customerList.add("");
		}

		String taxIdentyficationNumber;
		String taxText;

		// Tax payers (value 1) get "NIP: " with their NIP; everyone else gets "PESEL: " with their
		// PESEL.
		if (customer.getTaxPayer() == 1)
		{
			taxIdentyficationNumber = customer.getNip();
			taxText = NIP_TEXT + " ";
		}
		else
		{
			taxIdentyficationNumber = customer.getPesel();
			taxText = PESEL_TEXT + " ";
		}

		stringBulider.setLength(0);
		stringBulider.append(taxText);
		stringBulider.append(EMPTY_STRING);

		// A null identifier leaves just the label, so the tax line is never empty.
		if (taxIdentyficationNumber != null)
		{
			stringBulider.append(taxIdentyficationNumber);
		}

		customerList.add(stringBulider.toString());
	}
}
