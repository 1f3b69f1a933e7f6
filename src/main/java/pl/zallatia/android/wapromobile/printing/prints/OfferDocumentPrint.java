/*
 * Builds the printable layout of an offer document from the id passed to create. init loads the
 * order document into mDocument, and every later builder reads it, so init has to run first.
 * Sections are then added in a fixed order: company page header with issue date, title and
 * customer block; the detail table header; the detail rows; totals; remarks; signatures; company
 * footer. The print options decide which table columns exist, and the header, the detail rows,
 * their continuation rows and getProductNameWidth all branch on the same flags so that cells line
 * up. For PDF or other-application output, long texts are passed whole instead of being wrapped to
 * character widths.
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
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsOfferDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.DateTimeField;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintTable;
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;

public class OfferDocumentPrint extends PrintBase
{
	private final static String OFERTA_TEXT = "Oferta";
	private final static String OFERTA_NR_TEXT = "Oferta nr: ";
	private final static String CATALOG_INDEX_TEXT = "Indeks katalogowy";
	private final static String TRADE_INDEX_TEXT = "Indeks handlowy";
	private final static String DETAIL_ROWINDEX_TEXT = "Lp";
	private final static String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
	/**
	 * The "\n" in these column captions splits each caption over the two header sub-rows built in
	 * createDetailsTableHeader.
	 */
	private final static String DETAIL_CN_CODE_TEXT = "Kod\nCN";
	private final static String DETAIL_PKWIU_TEXT = "Kod\nPKWiU";
	private final static String DETAIL_QUANTITY_TEXT = "Ilość";
	private final static String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
	private final static String DETAIL_NET_PRICE_TEXT = "Cena netto\nbez rabatu";
	private final static String DETAIL_DISCOUNT_TEXT = "Rabat\n%";
	private final static String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn.\nnetto";
	private final static String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto";
	private final static String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto";
	private final static String SUM_WORTH_TEXT = "RAZEM:";
	private final static String SPACE_STRING = " ";
	/**
	 * The line-break constants are used to flatten customer names and detail remarks into one
	 * line, and to split document remarks into printed rows.
	 */
	private static final String CRLF_STRING = "\r\n";
	private static final String CR_STRING = "\r";
	private static final String LF_STRING = "\n";
	private static final String EMPTY_STRING = "";
	private final static String SIGNATURE_TITLE_STRING  = "Ofertę sporządził:";
	private final static String FOR_TEXT = "Dla:";
	private final static String ADDRESS_TEXT = "Adres:";
	private final static String NIP_TEXT = "NIP:";
	private final static String PESEL_TEXT = "PESEL:";
	private final static String ISSUE_DATE_TEXT = "Dnia:";
	/**
	 * True for PDF-file and other-application printer types; createDetailRow then skips
	 * character-based wrapping of the product name and remarks.
	 */
	private final boolean mPdfFilePrinter;

	/**
	 * Loaded by init and read by every section builder; it stays null until create has run.
	 */
	private DocumentOrderBL mDocument;
	/**
	 * The same options object as the one given to the base class, cast to the offer-specific type
	 * so the column and remark flags can be read.
	 */
	private final PrintOptionsOfferDoc mPrintOptions;
	
	public OfferDocumentPrint(PrintOptionsBase printOptions)
	{
		super(printOptions);
        // Passing any other PrintOptionsBase subtype fails here with a ClassCastException.
        mPrintOptions = (PrintOptionsOfferDoc) printOptions;
		mPdfFilePrinter = (mPrintOptions.getPrinterType() == PrinterType.KPdfFilePrintout
				|| mPrintOptions.getPrinterType() == PrinterType.KOtherApplication);
	}


	@Override
	public void create(Integer orderDocumentId) throws Exception
	{
		// Must come first because every section builder below dereferences mDocument.
		init(orderDocumentId);

        setFontDensity(2);
		// Sections are printed in the order they are added, so this call order is the order of the
		// printout.
		createPageHeader();
		createPrintHeader();
		createPrintBody();
		createPrintFooter();
        createPrintFooter1();
        createPrintFooter2();
        createPrintFooter3();
		createPageFooter();
	}

	private void init(Integer documentId) throws Exception
	{
		this.mDocumentId = documentId;
		// The id is looked up in the order-document context and the result is cast to
		// DocumentOrderBL.
		mDocument = (DocumentOrderBL)Document.find(this.mDocumentId.intValue(), DocumentContextType.OrderDocument);
		Validate.notNull(mDocument);

		// The print metadata title is "Oferta  z dnia" followed by the formatted issue date, and
		// the subject is the customer name.
		setMetaData("Oferta  z dnia " + DateTimeField.formatDateTime(mDocument.getIssueDate()), mDocument.getCustomer().getName());
	}

	private void createPageHeader() throws Exception
	{
		PrintSection section = new PrintSection(this, 1);
		addSection(section);
		createCompanyPageHeader(section, 2, false);
        createIssueDate(section);
		createDocumentTitle(section);
        createOrdererSupplier(section);
	}

	private void createPrintHeader() throws Exception
	{
		PrintSection section = new PrintSection(this, 3);
		addSection(section);
		createDetailsTableHeader(section, false);
	}

	private void createPrintBody() throws Exception
	{
		PrintSection section = new PrintSection(this, 4);
        // The body section repeats the print header on each new page, so a long detail table keeps
        // its column captions after a page break.
        section.setPrintHeaderOnNewPage(true);
		addSection(section);
		createDetailsTableRows(section);
	}

	private void createPrintFooter() throws Exception
	{
		PrintSection section = new PrintSection(this, 5);
		addSection(section);
		createDetailsTableSummary(section);
	}

    private void createPrintFooter1() throws Exception
    {
        PrintSection section = new PrintSection(this, 5);
        addSection(section);
        createDocumentRemarks(section);
    }

    private void createPrintFooter2() throws Exception
    {
        PrintSection section = new PrintSection(this, 5);
        addSection(section);
        createSignatures(section);
    }

    private void createPrintFooter3() throws Exception
    {
        PrintSection section = new PrintSection(this, 5);
        addSection(section);
        createCompanyPrintFooter(section, 2, false);
    }

    private void createIssueDate(PrintSection printSection) throws Exception
    {
        // The date label and the date share a 136-character line: 124 + 12. The percentages
        // 91.17647 and 8.823529 are 124/136 and 12/136, which keeps the date flush right.
        String issueDate = Conversion.DateToStr(mDocument.getIssueDate());

        PrintRow row = printSection.createRow();
        PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
        tableBuilder.columnsCount(2)
                .columsWidths(new float[]{91.17647f, 8.823529f})
                .keepTogether(true);
        PrintTable table = tableBuilder.build();
        row.add(table);

        PrintRow row2 = table.createRow(printSection);
        row2.setFontDensity(2);
        TextField.Builder builder8 = new TextField.Builder(row2);
        builder8.value(ISSUE_DATE_TEXT).widthChar(124).alignText(4).elementType(2);
        row2.add(builder8.build());

        TextField.Builder builder7 = new TextField.Builder(row2);
        builder7.value(issueDate).widthChar(12).alignText(4).elementType(2);
        row2.add(builder7.build());

        printSection.createEmptyRow();
    }

	private void createDocumentTitle(PrintSection printSection) throws Exception
	{
		PrintRow row = printSection.createRow();
		PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
		tableBuilder.headerRows(1)
				.columnsCount(1)
				.columsWidths(new float[]{100})
                .keepTogether(true);
		PrintTable table = tableBuilder.build();
		row.add(table);

		PrintRow tableRow = table.createRow(printSection);
        tableRow.setFontDensity(1);
        TextField.Builder tfbDocumentNumber = new TextField.Builder(tableRow);
		tfbDocumentNumber.value(OFERTA_NR_TEXT + mDocument.getNumber())
                .widthChar(-1)
				.alignText(2)
                .addFontOption(1)
				.addFontOption(8)
                .elementType(2);
        tableRow.add(tfbDocumentNumber.build());
        printSection.createEmptyRow();
	}

    private void createOrdererSupplier(PrintSection printSection) throws Exception
    {
        Customer customer = mDocument.getCustomer();

        PrintRow row = printSection.createRow();
        // The whole customer block is limited to the first page. Each inner row is flagged the
        // same way as well.
        row.setPrintOnlyOnFirstPage(true);

        // Zawartość tabeli z sekcji HEADER
        PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
        tableBuilder.columnsCount(2)
                .columsWidths(new float[]{9f, 91f})
                .keepTogether(true);
        PrintTable table = tableBuilder.build();
        row.add(table);

        // Dla kogo:
        PrintRow tableRow = table.createRow(printSection);
        TextField.Builder forTitle = new TextField.Builder(tableRow);
        forTitle.value(FOR_TEXT)
                .widthChar(13)
                .addFontOption(1)
                .addFontOption(2)
                .elementType(3);
        tableRow.add(forTitle.build());
        TextField.Builder forText = new TextField.Builder(tableRow);
        // CRLF pairs in the full name become spaces so the name stays on one line, and it is cut
        // to 123 characters to fit its field; 13 + 123 = 136 characters across.
        String shortName = customer.getFullName().replace(CRLF_STRING, SPACE_STRING);
        shortName = substring(shortName, 0, 123);
        forText.value(shortName)
                .widthChar(123)
                .elementType(3);
        tableRow.add(forText.build());

        // adres
        PrintRow tableRow1 = table.createRow(printSection);
        tableRow1.setPrintOnlyOnFirstPage(true);
        TextField.Builder streetTitle = new TextField.Builder(tableRow1);
        streetTitle.value(ADDRESS_TEXT)
                .widthChar(13)
                .addFontOption(1)
                .addFontOption(2)
                .elementType(3);
        tableRow1.add(streetTitle.build());
        String street = customer.getStreet() == null ? EMPTY_STRING : customer.getStreet();
        String locumNumber = customer.getLocumNumber() == null ? EMPTY_STRING : customer.getLocumNumber();
        String postalCode = customer.getPostalCode() == null ? EMPTY_STRING : customer.getPostalCode();
        String city = customer.getCity() == null ? EMPTY_STRING : customer.getCity();
        // Each part is replaced by an empty string when null, so the line always has the shape
        // "postal city, street locum". With only a postal code, it prints that code followed by a
        // space, ", " and a space.
        String addressCity = postalCode +
                (city == null ? EMPTY_STRING : SPACE_STRING + city) +
                (street == null ? EMPTY_STRING : ", " + street) +
                (locumNumber == null ? EMPTY_STRING : SPACE_STRING + locumNumber);
        TextField.Builder addressCityText = new TextField.Builder(tableRow1);
        addressCityText.value(addressCity)
                .widthChar(123)
                .elementType(3);
        tableRow1.add(addressCityText.build());

        // NIP lub PESEL
        PrintRow tableRow2 = table.createRow(printSection);
        tableRow2.setPrintOnlyOnFirstPage(true);
        TextField.Builder nipTitle = new TextField.Builder(tableRow2);
        // A taxPayer value of exactly 1 prints the NIP with its caption; any other value prints
        // the PESEL.
        String identifierString = customer.getTaxPayer() == 1 ? customer.getNip() : customer.getPesel();
        String identifierTitle = customer.getTaxPayer() == 1 ? NIP_TEXT : PESEL_TEXT;
        nipTitle.value(identifierTitle)
                .widthChar(13)
                .addFontOption(1)
                .addFontOption(2)
                .elementType(3);
        tableRow2.add(nipTitle.build());
        TextField.Builder nip = new TextField.Builder(tableRow2);
        nip.value(identifierString)
                .widthChar(123)
                .elementType(3);
        tableRow2.add(nip.build());

        // Two empty rows, also limited to the first page, separate the customer block from the
        // detail table.
        printSection.createEmptyRow(true);
        printSection.createEmptyRow(true);
    }

	/**
	 * Width in characters of the product-name column, shared by the header and the detail rows so
	 * that they line up. With prices and discount, 3+61+9+7+10+6+10+11+11 = 128 characters plus
	 * eight "|" separators gives 136; a CN or PKWiU column takes 14 of them and its separator.
	 */
	private int getProductNameWidth()
	{
        int maxQuantityStringWidth = 0;
        if(mPrintOptions.isPrintPrices())
        {
            // Without the discount column, its 6 characters plus one separator go to the name: 61
            // + 7 = 68, which keeps the same 136-character total.
            if(mPrintOptions.isPrintDiscount())
                maxQuantityStringWidth = 61;
            else
                maxQuantityStringWidth = 68;
        }
        else
        {
            maxQuantityStringWidth = 113;
        }
        // CN and PKWiU share one 14-character column, so only 15 characters (column plus
        // separator) are removed even when both flags are set.
        if(mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU())
            maxQuantityStringWidth -= 15;
        return maxQuantityStringWidth;
	}

	private PrintTable createDetailsTableHeader(PrintSection printSection, boolean skipHeader) throws Exception
	{
        int maxQuantityStringWidth = getProductNameWidth();
		// Zawartość tabeli z sekcji HEADER
        PrintTable table;
        float [] columnsWidth;
        // Each width array lists percentages in the same order the header and detail rows add
        // cells: index, name, optional code, quantity, unit, then the price columns.
        int columnCount = 9;
        if(!mPrintOptions.isPrintPrices() || (!mPrintOptions.isPrintCNCode() && !mPrintOptions.isPrintPKWiU()))
        {
            // Without prices the table has index, name, quantity and unit, plus a fifth column
            // when a CN or PKWiU code is printed.
            if(!mPrintOptions.isPrintPrices() && (mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU()))
            {
                columnCount = 5;
                columnsWidth = new float[]{3f, 73.5f, 10f, 7.5f, 6f};
            }
            else if(!mPrintOptions.isPrintPrices())
            {
                columnCount = 4;
                columnsWidth = new float[]{3f, 83.5f, 7.5f, 6f};
            }
            else if(mPrintOptions.isPrintDiscount())
                columnsWidth = new float[] {3f, 46f, 7.5f, 6f, 8f, 5.5f, 8f, 8f, 8f};
            else
            {
                columnCount = 8;
                columnsWidth = new float[] {3f, 46f, 7.5f, 6f, 8f, 8f, 8f, 8f};
            }
        }
        else if(mPrintOptions.isPrintDiscount())
        {
            // With prices, discount and a code there are 10 columns: 3+36+10+7.5+6+8+5.5+8+8+8 =
            // 100. The name column gives up the 10 points that the code column takes, compared
            // with 46 without a code.
            columnCount = 10;
            columnsWidth = new float[] {3f, 36f, 10f, 7.5f, 6f, 8f, 5.5f, 8f, 8f, 8f};
        }
        else
        {
            columnsWidth = new float[] {3f, 41.5f, 10f, 7.5f, 6f, 8f, 8f, 8f, 8f};
        }

		PrintRow row = printSection.createRow();
		PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
		// Two header rows and four text header rows: the top dashed line, the two caption sub-rows
		// and the bottom dashed line below. skipHeader is true for the copy built inside the body
		// table, because the header section already printed the captions above the first rows.
		tableBuilder.headerRows(2)
                .headerRowsTxt(4)
                .columnsCount(columnCount)
                .columsWidths(columnsWidth).
                        skipFirstHeader(skipHeader);
		table = tableBuilder.build();
		row.add(table);

        PrintRow rowSpectrum = table.createRow(printSection);

        HorizontalLine.Builder spectrumField = new HorizontalLine.Builder(rowSpectrum);
        spectrumField.value("-")
                .widthChar(-1);
        rowSpectrum.add(spectrumField.build());

		// Każdy nagłówek kolumny dzielony jest na dwa podwiersze.
        String[] split0 = splitRows(DETAIL_ROWINDEX_TEXT, LF_STRING, 2);
        String[] split1 = splitRows(DETAIL_PRODUCT_NAME_TEXT, LF_STRING, 2);
        String[] split1_1 = splitRows(DETAIL_CN_CODE_TEXT, LF_STRING, 2);
        String[] split1_2 = splitRows(DETAIL_PKWIU_TEXT, LF_STRING, 2);
        String[] split2 = splitRows(DETAIL_QUANTITY_TEXT, LF_STRING, 2);
        String[] split3 = splitRows(DETAIL_MEASURE_UNIT_TEXT, LF_STRING, 2);
        String[] split4 = splitRows(DETAIL_NET_PRICE_TEXT, LF_STRING, 2);
        String[] split5 = splitRows(DETAIL_DISCOUNT_TEXT, LF_STRING, 2);
        String[] split6 = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, LF_STRING, 2);
        String[] split7 = splitRows(DETAIL_WORTH_NET_TEXT, LF_STRING, 2);
        String[] split8 = splitRows(DETAIL_WORTH_GROSS_TEXT, LF_STRING, 2);

		for (int i = 0; i < 2; i++)
		{
			// Dla każdego podwiersza nagłówka tworzony jest nowy wiersz.
			PrintRow tableRow = table.createRow(printSection);
			addTableColum(tableRow, split0[i], 3, 0, null, 1);

            String columnText = split1[i];
            // The product-name caption has no line break, so its second sub-row is replaced by the
            // index caption whenever an index print mode is selected.
            if(i == 1)
            {
                switch(mPrintOptions.getIndexPrintMode())
                {
                    case KPrintCatalogueIndex:
                        columnText = CATALOG_INDEX_TEXT;
                        break;
                    case KPrintTradeIndex:
                        columnText = TRADE_INDEX_TEXT;
                        break;
                }
            }
			addTableColum(tableRow, columnText, maxQuantityStringWidth, 2, "|", 1);

            // CN takes precedence. PKWiU gets the shared code column only when CN is off, and
            // createDetailRow follows the same rule.
            if(mPrintOptions.isPrintCNCode())
                addTableColum(tableRow, split1_1[i], 14, 2, "|", 1);
            else if(mPrintOptions.isPrintPKWiU())
                addTableColum(tableRow, split1_2[i], 14, 2, "|", 1);

            addTableColum(tableRow, split2[i], 9, 2, "|", 1);
            addTableColum(tableRow, split3[i], 7, 2, "|", 1);

            if(mPrintOptions.isPrintPrices())
            {
                addTableColum(tableRow, split4[i], 10, 2, "|", 1);
                if (mPrintOptions.isPrintDiscount())
                {
                    addTableColum(tableRow, split5[i], 6, 2, "|", 1);
                }

                addTableColum(tableRow, split6[i], 10, 2, "|", 1);
                addTableColum(tableRow, split7[i], 11, 2, "|", 1);
                addTableColum(tableRow, split8[i], 11, 2, "|", 1);
            }
		}

        PrintRow rowSpectrum2 = table.createRow(printSection);

        HorizontalLine.Builder spectrumField1 = new HorizontalLine.Builder(rowSpectrum2);
        spectrumField1.value("-")
                .widthChar(-1);
        rowSpectrum2.add(spectrumField1.build());

		return table;
	}

	private void createDetailsTableRows(PrintSection printSection) throws Exception
	{
		// Zawartość tabeli z sekcji BODY
		List<DocumentDetail> detailsList = mDocument.getDocumentDetailsList();
		// The body table gets its own copy of the header, with the first occurrence skipped. This
		// is what the body section re-prints after a page break.
		final PrintTable table = createDetailsTableHeader(printSection, true);

		for (DocumentDetail detail : detailsList)
		{
			createDetailRow(printSection, detail, table);
		}
	}

	private void createDetailRow(PrintSection printSection, DocumentDetail detail, PrintTable table) throws Exception
	{
        int maxQuantityStringWidth = getProductNameWidth();

        int quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
		Product product = detail.getProductWarehouse().getProduct();

        PrintRow printRow = table.createRow(printSection);
		// The first cell holds the detail's position number, not a running loop counter.
		addTableColum(printRow, detail.getDocumentPos().intValue(), 3, 4, null, 4);

		String productName = product.getFullNameWithParameterCheck();
		if (mPrintOptions.isPrintProductName2() && product.getName2() != null)
		{
			productName += SPACE_STRING + product.getName2();
		}

        List<String> infoBlockList = new ArrayList<String>();
        // Each entry of infoBlockList becomes one line of the name column. The first entry goes on
        // the main row, and any later entry gets its own continuation row below.
        if(mPdfFilePrinter)
            infoBlockList.add(productName);
        else
			textToRows(infoBlockList, productName, maxQuantityStringWidth, 0);

		//	Add Index if needed
		String index = null;
		switch(mPrintOptions.getIndexPrintMode())
		{
			case KPrintCatalogueIndex:
				index = product.getCatalogIndex();
				break;
			case KPrintTradeIndex:
				index = product.getTradeIndex();
				break;
		}
		// An index longer than the name column is truncated to the column width rather than
		// wrapped.
		if (index != null && index.length() > 0)
		{
			if (index.length() <= maxQuantityStringWidth)
            {
				infoBlockList.add(index);
            }
			else
            {
				infoBlockList.add(substring(index, 0, maxQuantityStringWidth));
            }
		}

		if (mPrintOptions.isPrintDetailRemarks() && detail.getRemarks() != null)
		{
            if(mPdfFilePrinter)
                infoBlockList.add(detail.getRemarks());
            else
                textToRows(infoBlockList, detail.getRemarks().replace(CRLF_STRING, SPACE_STRING).replace(LF_STRING, SPACE_STRING), maxQuantityStringWidth, 0);
		}

		addTableColum(printRow, infoBlockList.get(0), maxQuantityStringWidth, 0, SPACE_STRING, 4);

        if(mPrintOptions.isPrintCNCode())
            addTableColum(printRow, product.getCN_Code(), 14, 4, SPACE_STRING, 4);
        else if(mPrintOptions.isPrintPKWiU())
            addTableColum(printRow, product.getPKWIU(), 14, 4, SPACE_STRING, 4);

		// The quantity is shown in the detail's own unit. For example, 12 base units with a
		// conversion rate of 4 print as 3 after rounding to the configured decimal places and
		// trimming trailing zeros. A zero conversion rate makes BigDecimal.divide throw an
		// ArithmeticException.
		String quantity = DocumentMath.roundToText(detail.getQuantity().divide(detail.getConversionRate(), MathContext.DECIMAL128), quantityDecPlaces);
		quantity = Conversion.trimTrailingZeros(quantity);
		addTableColum(printRow, quantity, 9, 4, SPACE_STRING, 4);
		MeasureUnit measureUnit = MeasureUnit.find(detail.getUnitId());
		addTableColum(printRow, measureUnit.getName(), 7, 0, SPACE_STRING, 4);

        if(mPrintOptions.isPrintPrices())
        {
            String netPrice = ValueFormatter.getStringValue(detail.getNetPrice(), "C");
            addTableColum(printRow, netPrice, 10, 4, SPACE_STRING, 4);

            if (mPrintOptions.isPrintDiscount())
            {
                BigDecimal discountTotal = detail.getDiscountTotal();
                // A missing total discount prints as zero instead of failing in the formatter.
                if (discountTotal == null)
                    discountTotal = BigDecimal.ZERO;
                String discount = ValueFormatter.getStringValue(discountTotal, "C");
                addTableColum(printRow, discount, 6, 4, SPACE_STRING, 4);
            }

            String netPriceAllDisc = ValueFormatter.getStringValue(detail.getNetPriceAllDiscounts(), "C");
            addTableColum(printRow, netPriceAllDisc, 10, 4, SPACE_STRING, 4);

            String worthNetAllDisc = ValueFormatter.getStringValue(detail.getWorthNetAllDiscounts(), "C");
            addTableColum(printRow, worthNetAllDisc, 11, 4, SPACE_STRING, 4);

            String worthGrossAllDisc = ValueFormatter.getStringValue(detail.getWorthGrossAllDiscounts(), "C");
            addTableColum(printRow, worthGrossAllDisc, 11, 4, SPACE_STRING, 4);
        }

		// Continuation rows carry the remaining name, index and remark lines. They add an empty
		// cell for every other column present in the first row, using the same widths, so the
		// dividers stay aligned.
		if (infoBlockList.size() > 1)
		{
			for (int i = 1; i < infoBlockList.size(); i++)
			{
                printRow = table.createRow(printSection);
                // Marked as an extra row, as opposed to the main row of the detail.
                printRow.setExtraRow(true);
				addTableColum(printRow, "", 3, 0, null, 4);
				addTableColum(printRow, infoBlockList.get(i), maxQuantityStringWidth, 0, SPACE_STRING, 4);
                if(mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU())
                {
                    addTableColum(printRow, "", 14, 0, SPACE_STRING, 4);
                }
                addTableColum(printRow, "", 9, 0, SPACE_STRING, 4);
                addTableColum(printRow, "", 7, 0, SPACE_STRING, 4);
                if(mPrintOptions.isPrintPrices())
                {
                    addTableColum(printRow, "", 10, 0, SPACE_STRING, 4);
                    if(mPrintOptions.isPrintDiscount())
                        addTableColum(printRow, "", 6, 0, SPACE_STRING, 4);
                    addTableColum(printRow, "", 10, 0, SPACE_STRING, 4);
                    addTableColum(printRow, "", 11, 0, SPACE_STRING, 4);
                    addTableColum(printRow, "", 11, 0, SPACE_STRING, 4);
                }
			}
		}
	}

	private void createDetailsTableSummary(PrintSection printSection) throws Exception
	{
        // Totals are printed only when prices are, because the two total columns sit under the net
        // and gross worth columns.
        if(mPrintOptions.isPrintPrices())
        {
            PrintRow row = printSection.createRow();
            PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
            tableBuilder.summaryRows(1)
                    .columnsCount(3)
                    .columsWidths(new float[]{84f, 8f, 8f});
            PrintTable table = tableBuilder.build();
            row.add(table);

            PrintRow spectrumRow = table.createRow(printSection);
            HorizontalLine.Builder spectrumField = new HorizontalLine.Builder(spectrumRow);
            spectrumField.value("-")
                    .widthChar(-1);
            spectrumRow.add(spectrumField.build());

            PrintRow tableRow = table.createRow(printSection);
            // The 112-character label plus the two 11-character totals line up with the last two
            // detail columns, which are also 11 characters wide.
            addTableColum(tableRow, SUM_WORTH_TEXT, 112, 4, null, 5);
            addTableColum(tableRow, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), 11, 4, SPACE_STRING, 5);
            addTableColum(tableRow, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), 11, 4, SPACE_STRING, 5);

            PrintRow spectrumRow1 = table.createRow(printSection);

            HorizontalLine.Builder spectrumField2 = new HorizontalLine.Builder(spectrumRow1);
            spectrumField2.value("-")
                    .widthChar(-1);
            spectrumRow1.add(spectrumField2.build());
        }
	}

	private void createDocumentRemarks(PrintSection printSection) throws Exception
	{
		if(mPrintOptions.isDocumentRemarks() && (mDocument.getRemarks() != null && mDocument.getRemarks().length() > 0))
		{
			// Carriage returns are removed and the text is split on LF, so "a\r\nb" prints as two
			// rows. String.split drops trailing empty lines.
			String[] remarksRows = mDocument.getRemarks().replace(CR_STRING, EMPTY_STRING).split(LF_STRING);

			for(String line : remarksRows)
			{
				PrintRow printRow = printSection.createRow();
				TextField.Builder builder = new TextField.Builder(printRow);
				builder.value(line);
				printRow.add(builder.build());
			}
		}
	}

    private void createSignatures(PrintSection printSection) throws Exception
    {
        PrintRow row = printSection.createRow();
        PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
        tableBuilder.columnsCount(2)
                .columsWidths(new float[]{66f, 34f}).
                        keepTogether(true);
        PrintTable table = tableBuilder.build();
        row.add(table);

        // The two empty rows leave space above the signature caption.
        table.createRow(printSection);
        table.createRow(printSection);

        PrintRow row5 = table.createRow(printSection);
        // An empty 91-character cell pushes the 45-character caption to the right-hand side; 91 +
        // 45 = 136 characters.
        addTableColum(row5, EMPTY_STRING, 91, 0, null, 2);
        addTableColum(row5, SIGNATURE_TITLE_STRING, 45, 2, null, 2, 91);

        PrintRow row4 = table.createRow(printSection);
        addTableColum(row4, EMPTY_STRING, 91, 0, null, 2);
        // The name printed under the caption is the application's current user name text, not a
        // value stored on the document.
        addTableColum(row4, ApplicationContext.getInstance().getApplicationInfo().getUserNameText(), 45, 2, null, 2, 91);
    }

	private void createPageFooter()
	{

	}
}
