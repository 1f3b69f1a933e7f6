/*
 * Builds the printable layout of one order document as an ordered list of sections on the
 * PrintBase base class. The layout is, in order: a company header with issue date, order number
 * and the orderer or supplier data; a table header; one block per detail line; totals; remarks; a
 * signature area; and a company footer. create drives the build. It first calls init, which loads
 * the document and sets the recipient flag. Every later builder reads that shared state. Column
 * widths chosen in the table header must stay in step with the ones used for each detail row and
 * the totals.
 */
package pl.zallatia.android.wapromobile.printing.prints;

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
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsOrderDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.DateTimeField;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;

/**
 * Each create call appends sections through addSection, so the print contents follow the exact
 * order of calls in create.
 */
public class OrderDocumentPrint80sign extends PrintBase{

	/**
	 * Stays null until init loads the document; every create* helper dereferences it.
	 */
	private DocumentOrderBL mDocument;
	/**
	 * The same options object handed to the base constructor, cast once so order-specific switches
	 * (prices, codes, index mode, remarks) can be read.
	 */
	private final PrintOptionsOrderDoc mPrintOptions;
	/**
	 * True only for documents of type ZamowienieOdb. It switches the party label, adds the
	 * customer's source order number row, and adds the net price and discount columns in both the
	 * table header and the rows.
	 */
	private boolean mIsOrderForRecipient;

	/**
	 * A "\n" inside a caption marks where splitRows breaks it over the two header lines; captions
	 * without one occupy only the first line.
	 */
	private static final String DETAIL_ROWINDEX_TEXT = "Lp";
	private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
	private static final String DETAIL_QUANTITY_TEXT = "Ilość";
	private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
	private static final String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto";
	private static final String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto";
	private static final String DETAIL_DISCOUNT_TEXT = "Rabat\n%";
	private static final String DETAIL_NET_PRICE_TEXT = "Cena netto\nbez rabatu";
	private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn.\nnetto";
	private static final String DETAIL_CN_CODE_TEXT = "Kod\nCN";
	private static final String DETAIL_PKWIU_TEXT = "Kod\nPKWiU";

	private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
	private static final String ORDERER_TEXT = "Zamawiający:";
	private static final String SUPPLIER_TEXT = "Dostawca:";
	private static final String NIP_TEXT = "NIP:";
	private static final String PESEL_TEXT = "PESEL:";
	private static final String ORDER_NUMBER_TEXT = "Zamówienie nr";
	private static final String STAMP_AND_SIGNATURE_TEXT = "pieczęć i podpisy";
	private static final String SOURCE_DOC_TEXT = "Numer zamówienia kontrahenta:";
	private static final String COMPLETION_DATE_TEXT = "Termin realizacji (dostawy):";
	private static final String SUM_WORTH_TEXT = "RAZEM:";
	private static final String ADDRESS_TEXT = "Adres:";
	private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
	private static final String TRADE_INDEX_TEXT = "Indeks handlowy";


	public OrderDocumentPrint80sign(PrintOptionsBase mOptions)
	{
		super(mOptions);
		// Throws ClassCastException if the options are not PrintOptionsOrderDoc, so this print can
		// only be built with order options.
		this.mPrintOptions = (PrintOptionsOrderDoc)mOptions;
	}

	@Override
	public void create(Integer aDocId) throws  Exception
	{
		init(aDocId);
		setFontDensity(3);
		createPageHeader();
		createPrintHeader();
		createPrintBody();
		createPrintFooter();
		createPrintFooter1();
		createPrintFooter2();
		createPrintFooter3();
		createPageFooter();
	}

	private void init(Integer aDocId) throws Exception
	{
		this.mDocumentId = aDocId;
		// The id is looked up in the order-document context and cast to DocumentOrderBL;
		// Validate.notNull stops the build before any field of a missing document is read.
		this.mDocument = (DocumentOrderBL)Document.find(mDocumentId.intValue(), DocumentContextType.OrderDocument);
		Validate.notNull(this.mDocument);
		// Metadata takes the document number and the customer's name, so the customer must be set
		// or this line fails.
		this.setMetaData(mDocument.getNumber(), mDocument.getCustomer().getName());
		mIsOrderForRecipient = (DocumentType.getType(mDocument.getType()) == DocumentType.ZamowienieOdb);
	}


	/**
	 * Keeping the section together stops the company header, date, number and party data from
	 * being split across pages.
	 */
	private void createPageHeader() throws Exception{
		PrintSection section = new PrintSection(this, 1);
		section.setKeepTogether(true);
		this.addSection(section);
		createCompanyPageHeader(section, 3, false);
		createIssueDate(section);
		createOrderNumber(section);
		createOrdererSupplier(section);
	}

	/**
	 * Empty, but still called from create.
	 */
	private void createPageFooter(){};

	private void createPrintHeader() throws Exception{
		PrintSection section = new PrintSection(this, 3);
		section.setKeepTogether(true);
		this.addSection(section);
		createDetailsTableHeader(section);
	}

	private void createPrintBody() throws Exception{
		// This section holds all detail rows and is marked to print its header again on each new
		// page, unlike the keep-together sections around it.
		PrintSection section = new PrintSection(this, 4);
		section.setPrintHeaderOnNewPage(true);
		this.addSection(section);
		createDetailsTableRows(section);
	}

	private void createPrintFooter() throws Exception{
		PrintSection section = new PrintSection(this, 5);
		section.setKeepTogether(true);
		this.addSection(section);
		createDetailsTableSummary(section);
	}

	private void createPrintFooter1() throws Exception{
		PrintSection section = new PrintSection(this, 5);
		this.addSection(section);
		createDocumentRemarks(section);
	}

	private void createPrintFooter2() throws Exception{
		PrintSection section = new PrintSection(this, 5);
		this.addSection(section);
		createSignatures(section);
	}

	private void createPrintFooter3() throws Exception{
		PrintSection section = new PrintSection(this, 5);
		this.addSection(section);
		createCompanyPrintFooter(section, 3, false);
		// Pads the end of the print with the configured number of blank rows; a count of zero or
		// less adds none.
		for(int i=0; i < mPrintOptions.getCountEndEmptyLine(); i++){
			this.addEmptyLineToEnd(section);
		}
	}

	private void createIssueDate(PrintSection section) throws Exception	{
		PrintRow row = section.createRow();
		row.setFontDensity(3);
		row.addFontOption(1);
		// The date is rendered by Conversion.DateToStr after the fixed label, for example "Data
		// wystawienia: " followed by the formatted issue date.
		String issueDate = ISSUE_DATE_TEXT + " " + Conversion.DateToStr(mDocument.getIssueDate());
		TextField.Builder issueDateTextField = new TextField.Builder(row);
		issueDateTextField.value(issueDate).widthChar(-1).alignText(4);
		row.add(issueDateTextField.build());
		section.createEmptyRow();
	}

	private void createOrderNumber(PrintSection section) throws Exception{
		PrintRow row = section.createRow();
		TextField.Builder orderNumberTextField = new TextField.Builder(row);
		orderNumberTextField.value(ORDER_NUMBER_TEXT + " " + mDocument.getNumber())
				.widthChar(-1).alignText(2)
				.addFontOption(1).addFontOption(8);
		row.add(orderNumberTextField.build());
		section.createEmptyRow();
	}



	private void createOrdererSupplier(PrintSection section) throws Exception{
		Customer customer = this.mDocument.getCustomer();

		PrintRow row = section.createRow();
		// This and the address, tax id and completion date rows are marked to appear on the first
		// page only; the source order number row below is not.
		row.setPrintOnlyOnFirstPage(true);
		String customerDescription = mIsOrderForRecipient ? ORDERER_TEXT : SUPPLIER_TEXT;
		TextField.Builder ordererDescriptionTextField = new TextField.Builder(row);
		ordererDescriptionTextField.value(customerDescription).widthChar(13).addFontOption(1).addFontOption(2);
		row.add(ordererDescriptionTextField.build());
		TextField.Builder ordererValueTextField = new TextField.Builder(row);
		// Line breaks in the full name become spaces and the text is cut to 67 characters,
		// matching the 67-character field next to the 13-character label (13 + 67 = 80).
		String customerName = this.substring(customer.getFullName().replace("\r\n", " "), 0, 67);
		ordererValueTextField.value(customerName).widthChar(67);
		row.add(ordererValueTextField.build());

		row = section.createRow();
		row.setPrintOnlyOnFirstPage(true);
		TextField.Builder addressDescriptionTextField = new TextField.Builder(row);
		addressDescriptionTextField.value(ADDRESS_TEXT).widthChar(13).addFontOption(1).addFontOption(2);
		row.add(addressDescriptionTextField.build());
		// Each missing address part becomes an empty string, so a customer with no address data
		// still prints the separators, giving " ,  " rather than failing.
		String street = customer.getStreet()==null ? "" : customer.getStreet();
		String streetNumber = customer.getLocumNumber()==null ? "" : customer.getLocumNumber();
		String postalCode  = customer.getPostalCode()==null ? "" : customer.getPostalCode();
		String city = customer.getCity()==null ? "" : customer.getCity();
		String address = postalCode + " " + city + ", " + street + " " + streetNumber;
		TextField.Builder addressValueTextField = new TextField.Builder(row);
		addressValueTextField.value(address).widthChar(67);
		row.add(addressValueTextField.build());

		row = section.createRow();
		row.setPrintOnlyOnFirstPage(true);
		String nipPeselLabel;
		String nipPesel;
		// A tax-payer value of exactly 1 selects the NIP label and number; any other value prints
		// the PESEL instead.
		if (customer.getTaxPayer() == 1) {
			nipPeselLabel = NIP_TEXT;
			nipPesel = customer.getNip();
		} else {
			nipPeselLabel = PESEL_TEXT;
			nipPesel = customer.getPesel();
		}
		TextField.Builder nipPeselDescriptionTextField = new TextField.Builder(row);
		nipPeselDescriptionTextField.value(nipPeselLabel).widthChar(13).addFontOption(1).addFontOption(2);
		row.add(nipPeselDescriptionTextField.build());
		TextField.Builder nipPeselValueTextField = new TextField.Builder(row);
		nipPeselValueTextField.value(nipPesel).widthChar(25);
		row.add(nipPeselValueTextField.build());

		// Only recipient orders show the customer's own order number: a 30-character label and a
		// 50-character value, with a null number printed as empty.
		if (mIsOrderForRecipient){
			row = section.createRow();
			TextField.Builder sourceDescriptionTextField = new TextField.Builder(row);
			sourceDescriptionTextField.value(SOURCE_DOC_TEXT).widthChar(30).addFontOption(1).addFontOption(2);
			row.add(sourceDescriptionTextField.build());
			String sourceDocNumber = (mDocument.getSourceDocNumber() != null) ? mDocument.getSourceDocNumber() : "";
			TextField.Builder sourceValueTextField = new TextField.Builder(row);
			sourceValueTextField.value(sourceDocNumber).widthChar(50).alignText(0);
			row.add(sourceValueTextField.build());
		}
		section.createEmptyRow(true);
		row = section.createRow();
		row.setPrintOnlyOnFirstPage(true);
		TextField.Builder completionDateDescriptionTextField = new TextField.Builder(row);
		completionDateDescriptionTextField.value(COMPLETION_DATE_TEXT + " ");
		row.add(completionDateDescriptionTextField.build());
		// The completion date goes into a DateTimeField directly after the label, so its
		// formatting is left to that field rather than Conversion.DateToStr.
		DateTimeField.Builder completionDateValueTextField = new DateTimeField.Builder(row);
		completionDateValueTextField.value(this.mDocument.getCompletionDate());
		row.add(completionDateValueTextField.build());
	}

	private void createDetailsTableHeader(PrintSection section) throws Exception {
		PrintRow row = section.createRow();
		HorizontalLine.Builder dottetLineHorizontalLine = new HorizontalLine.Builder(row);
		dottetLineHorizontalLine.value("-").widthChar(-1);
		row.add(dottetLineHorizontalLine.build());

		boolean isIndexNotPrinted;
		String indexName;
		// Only the catalogue and trade modes add a 17-character index column; in any other mode
		// the product name column widens from 58 to 76 to take its space.
		switch(mPrintOptions.getIndexPrintMode()){
			case KPrintCatalogueIndex:
				isIndexNotPrinted = false;
				indexName = CATALOG_INDEX_TEXT;
				break;
			case KPrintTradeIndex:
				isIndexNotPrinted = false;
				indexName = TRADE_INDEX_TEXT;
				break;
			default:
				isIndexNotPrinted = true;
				indexName = "";
		}
		// The loop below reads element 1 even for single-line captions such as "Ilość", so
		// splitRows with a limit of 2 is relied on to always return two entries.
		String[] indexNames = this.splitRows(DETAIL_ROWINDEX_TEXT, "\n", 2);
		String[] indexNames2 = this.splitRows(indexName, "\n", 2);
		String[] itemNames = this.splitRows(DETAIL_PRODUCT_NAME_TEXT, "\n", 2);
		String[] cnCodes = this.splitRows(DETAIL_CN_CODE_TEXT, "\n", 2);
		String[] pkwiuCodes = this.splitRows(DETAIL_PKWIU_TEXT, "\n", 2);
		String[] quantityNames = this.splitRows(DETAIL_QUANTITY_TEXT, "\n", 2);
		String[] measureUnmitNames = this.splitRows(DETAIL_MEASURE_UNIT_TEXT, "\n", 2);
		String[] itemNetPriceNames = this.splitRows(DETAIL_NET_PRICE_TEXT, "\n", 2);
		String[] itemDiscountNames = this.splitRows(DETAIL_DISCOUNT_TEXT, "\n", 2);
		String[] itemNetPriceDiscountNames = this.splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, "\n", 2);
		String[] worthNames = this.splitRows(DETAIL_WORTH_NET_TEXT, "\n", 2);
		String[] worthGrossNames = this.splitRows(DETAIL_WORTH_GROSS_TEXT, "\n", 2);
		row = section.createRow();
		this.addTableColum(row, indexNames[0], 3, 0);
		if (!isIndexNotPrinted){
			this.addTableColum(row, indexNames2[0], 17, 2, "|");
		}
		this.addTableColum(row, itemNames[0], isIndexNotPrinted?76:58, 2, "|");
		// Runs twice, once per header line, so two-line captions such as "Jedn.\nmiary" print
		// their halves one above the other in the same column.
		for(int i = 0; i<2;i++){
			row = section.createRow();
			this.addTableColum(row, quantityNames[i], 10, 2);
			this.addTableColum(row, measureUnmitNames[i], 7, 2, "|");
			// The CN code takes precedence over PKWiU, so at most one code column is printed: 10
			// wide when prices are shown, 14 without prices.
			if(mPrintOptions.isPrintCNCode()){
				this.addTableColum(row, cnCodes[i], mPrintOptions.isPrintPrices()?10:14, 2, "|");
			}else if(mPrintOptions.isPrintPKWiU()){
				this.addTableColum(row, pkwiuCodes[i], mPrintOptions.isPrintPrices()?10:14, 2, "|");
			}
			if(mPrintOptions.isPrintPrices()){
				// Recipient orders add the net price before discount (10) and the discount
				// percentage (6) ahead of the discounted price.
				if (mIsOrderForRecipient){
					this.addTableColum(row, itemNetPriceNames[i], 10, 2, "|");
					this.addTableColum(row, itemDiscountNames[i], 6, 2, "|");
				}
				this.addTableColum(row, itemNetPriceDiscountNames[i], 10, 2, "|");
				// The worth columns shrink from 12 to 10 whenever a code column is present;
				// createDetailRow uses the same rule so values stay under their captions.
				this.addTableColum(row, worthNames[i], (mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU())?10:12, 2, "|");
				this.addTableColum(row, worthGrossNames[i], (mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU())?10:12, 2, "|");
			}
		}
		row = section.createRow();
		HorizontalLine.Builder additionalDottetLineHorizontalLine = new HorizontalLine.Builder(row);
		additionalDottetLineHorizontalLine.value("-").widthChar(-1);
		row.add(additionalDottetLineHorizontalLine.build());
	}

	private void createDetailsTableRows(PrintSection section) throws Exception{
		// Each detail yields at least two printed rows (name block, then values), and one dashed
		// line closes the table after the last detail.
		for(DocumentDetail item : this.mDocument.getDocumentDetailsList()){
			createDetailRow(section, item);
		}
		PrintRow row = section.createRow();
		HorizontalLine.Builder dottetLineHorizontalLine = new HorizontalLine.Builder(row);
		dottetLineHorizontalLine.value("-").widthChar(-1);
		row.add(dottetLineHorizontalLine.build());
	}

	private void createDetailRow(PrintSection section, DocumentDetail aDocItem) throws Exception{
		// The number of quantity decimals is read from the parameters for every detail row.
		int qtyAfterComma = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
		Product product = aDocItem.getProductWarehouse().getProduct();

		PrintRow row = section.createRow();
		this.addTableColum(row, aDocItem.getDocumentPos().intValue(), 3, 4, "");
		boolean isIndexNotPrinted;
		String index;
		switch (mPrintOptions.getIndexPrintMode()) {
			case KPrintCatalogueIndex: {
				// The index is cut to 17 characters to fit its column, the same width as in the
				// table header.
				index = this.substring(product.getCatalogIndex(),0,17);
				isIndexNotPrinted = false;
				break;
			}
			case KPrintTradeIndex: {
				index = this.substring(product.getTradeIndex(),0,17);
				isIndexNotPrinted = false;
				break;
			}
			default:
				isIndexNotPrinted = true;
				index = "";
		}
		if (!isIndexNotPrinted){
			this.addTableColum(row, index, 17, 0, " ");
		}
		int widthProdName = isIndexNotPrinted ? 76 : 58;
		String productName = product.getFullNameWithParameterCheck();
		// The second name is appended after a space only when the option is on and the product has
		// one.
		if (mPrintOptions.isPrintProductName2()) {
			if (product.getName2() != null) {
				productName += " ";
				productName = productName + product.getName2();
			}
		}

		List<String> productRows = new ArrayList<String>();
		// textToRows wraps the name into lines of the column width and appends them to the list.
		// Detail remarks are flattened to one line and wrapped into the same list, so they
		// continue directly under the name.
		this.textToRows(productRows, productName, widthProdName, 0);
		if (mPrintOptions.isPrintDetailRemarks()){
			String remarks = aDocItem.getRemarks();
			if (remarks != null) {
				remarks = remarks.replace("\r\n", " ");
				remarks = remarks.replace("\n", " ");
				this.textToRows(productRows, remarks, widthProdName, 0);
			}
		}
		// The first wrapped line shares the row with the position number; each further line gets
		// its own row with a blank 3-character cell in the position column.
		this.addTableColum(row, productRows.get(0), widthProdName, 0, " ");
		if (productRows.size() > 1) {
			for (int j = 1; j <productRows.size(); j++){
				row = section.createRow();
				this.addTableColum(row, "", 3, 4);
				this.addTableColum(row, productRows.get(j), widthProdName, 0, " ");
			}
		}

		row = section.createRow();
		// The stored quantity is divided by the unit conversion rate at 34-digit precision, so 24
		// with a rate of 12 prints as 2 in the document's unit. A zero rate makes
		// BigDecimal.divide throw ArithmeticException.
		BigDecimal qty = aDocItem.getQuantity().divide(aDocItem.getConversionRate(), MathContext.DECIMAL128);
		// The quotient is rounded to the configured decimals and trailing zeros are trimmed before
		// printing.
		String quantity = DocumentMath.roundToText(qty, qtyAfterComma);
		this.addTableColum(row, Conversion.trimTrailingZeros(quantity), 10, 4);
		this.addTableColum(row, MeasureUnit.find(aDocItem.getUnitId()).getName(), 7, 0, " ");
		if(mPrintOptions.isPrintCNCode()){
			// Follows the same CN-over-PKWiU choice and widths as the table header.
			this.addTableColum(row, product.getCN_Code(),mPrintOptions.isPrintPrices()?10:14,4, " ");
		}else if(mPrintOptions.isPrintPKWiU()){
			this.addTableColum(row, product.getPKWIU(),mPrintOptions.isPrintPrices()?10:14,4, " ");
		}
		if(mPrintOptions.isPrintPrices()){
			if (mIsOrderForRecipient) {
				this.addTableColum(row, ValueFormatter.getStringValue(aDocItem.getNetPrice(),"C"), 10, 4, " ");
				BigDecimal discount = aDocItem.getDiscountTotal();
				// A detail with no discount total prints 0 rather than an empty cell.
				this.addTableColum(row, ValueFormatter.getStringValue(discount != null ? discount : BigDecimal.ZERO,"C"), 6, 4, " ");
			}
			// Price and both worths are the values after all discounts, formatted with the "C"
			// format of ValueFormatter.
			this.addTableColum(row, ValueFormatter.getStringValue(aDocItem.getNetPriceAllDiscounts(),"C"), 10, 4, " ");
			this.addTableColum(row, ValueFormatter.getStringValue(aDocItem.getWorthNetAllDiscounts(),"C"), (mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU())?10:12, 4, " ");
			this.addTableColum(row, ValueFormatter.getStringValue(aDocItem.getWorthGrossAllDiscounts(),"C"), (mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU())?10:12, 4, " ");
		}
	}


	private void createDetailsTableSummary(PrintSection section)throws Exception{
		// Totals are printed only when prices are; otherwise this section stays empty. When they
		// are printed, a 47-character label is followed by net and gross document worths of 12
		// characters each and a closing dashed line.
		if(mPrintOptions.isPrintPrices()){
			PrintRow row = section.createRow();
			row.addFontOption(1);
			this.addTableColum(row,SUM_WORTH_TEXT,47,4,"");
			this.addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthNet(),"C"), 12, 4, " ");
			this.addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthGross(),"C"), 12, 4, " ");
			row = section.createRow();
			HorizontalLine.Builder horizontalLine = new HorizontalLine.Builder(row);
			horizontalLine.value("-").widthChar(-1);
			row.add(horizontalLine.build());
		}
	}

	private void createSignatures(PrintSection section)throws Exception{
		// The two blank rows leave room to sign above the dotted line.
		section.createEmptyRow();
		section.createEmptyRow();
		PrintRow row = section.createRow();
		TextField.Builder linesTextField = new TextField.Builder(row);
		// Starting at character 35 with width 45, the dotted line and its caption both fill
		// characters 35 to 79, the right side of an 80-character line.
		linesTextField.value(".........................................").widthChar(45).xPosChar(35).alignText(2);
		row.add(linesTextField.build());
		PrintRow row1 = section.createRow();
		TextField.Builder stampTextField = new TextField.Builder(row1);
		stampTextField.value(STAMP_AND_SIGNATURE_TEXT).widthChar(45).xPosChar(35).alignText(2).addFontOption(2);
		row1.add(stampTextField.build());
		section.createEmptyRow();
	}

	private void createDocumentRemarks(PrintSection section)throws Exception{
		// Carriage returns are removed and the text is split on line feeds, one print row per
		// remark line with no wrapping. String.split drops trailing empty lines, so blank lines at
		// the end of the remarks are not printed.
		if (mPrintOptions.isDocumentRemarks()) {
			if (this.mDocument.getRemarks() != null){
				String remarks = this.mDocument.getRemarks().replace("\r","");
				String[] arr = remarks.split("\n");
				for (String row : arr){
					PrintRow row1 = section.createRow();
					TextField.Builder textField = new TextField.Builder(row1);
					textField.value(row);
					row1.add(textField.build());
				}
			}
		}
	}
}
