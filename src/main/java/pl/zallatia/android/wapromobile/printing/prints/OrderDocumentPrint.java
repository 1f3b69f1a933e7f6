/*
 * Builds the printable layout of an order document from the document found by its id, either a
 * customer order or an order to a supplier. create runs init first to load the document, then adds
 * sections in print order: the company header with issue date, order number and party details; the
 * details table header; one row set per document line; price totals; remarks; signatures; and the
 * company footer. The print options and the order direction decide which columns the details table
 * has. The header, the detail rows and the totals must keep the same column set and widths.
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
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsOrderDoc;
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

/**
 * Holds the loaded document, the order direction and the printer kind as state that every create
 * step reads.
 */
public class OrderDocumentPrint extends PrintBase
{
    private final static String EMPTY_STRING = "";
    private final static String SPACE_STRING = " ";
    /**
     * Line break forms used to flatten or split multi-line text taken from customer, product and
     * document fields.
     */
    private static final String CRLF_STRING = "\r\n";
    private static final String CR_STRING = "\r";
    private static final String LF_STRING = "\n";

    private static final String ORDER_NUMBER_TEXT                = "Zamówienie nr";
    private static final String ORDERER_TEXT                     = "Zamawiający:";
    private static final String SUPPLIER_TEXT                    = "Dostawca:";
    private static final String ADDRESS_TEXT                     = "Adres:";
    private static final String NIP_TEXT                         = "NIP:";
    private static final String PESEL_TEXT                       = "PESEL:";
    private static final String ISSUE_DATE_TEXT                  = "Data wystawienia:";
    private static final String COMPLETION_DATE_TEXT             = "Termin realizacji (dostawy):";
    private static final String STAMP_AND_SIGNATURE_TEXT         = "pieczęć i podpisy";
    private static final String SIGNATURE_DOTS_STRING            = "..................................................................................";
    private static final String SOURCE_DOC_TEXT                  = "Numer zamówienia kontrahenta:";
    /**
     * Labels containing \n are two-line column titles; createDetailsTableHeader splits them so the
     * first part goes on the first header row and the second part on the second.
     */
    private static final String DETAIL_ROWINDEX_TEXT             = "Lp";
    private static final String DETAIL_PRODUCT_NAME_TEXT         = "Nazwa towaru lub usługi";
    private static final String DETAIL_QUANTITY_TEXT             = "Ilość";
    private static final String DETAIL_MEASURE_UNIT_TEXT         = "Jedn.\nmiary";
    private static final String DETAIL_NET_PRICE_TEXT            = "Cena netto\nbez rabatu";
    private static final String DETAIL_DISCOUNT_TEXT             = "Rabat\n%";
    private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT   = "Cena jedn.\nnetto";
    private static final String DETAIL_WORTH_NET_TEXT            = "Wartość\nnetto";
    private static final String DETAIL_WORTH_GROSS_TEXT          = "Wartość\nbrutto";
    private static final String DETAIL_PKWIU_TEXT                = "Kod\nPKWiU";
    private static final String DETAIL_CN_CODE_TEXT              = "Kod\nCN";
    private static final String CATALOG_INDEX_TEXT               = "Indeks katalogowy";
    private static final String TRADE_INDEX_TEXT                 = "Indeks handlowy";
    private static final String SUM_WORTH_TEXT                   = "RAZEM:";

    /**
     * Decides which optional columns, indexes and remarks appear.
     */
    private final PrintOptionsOrderDoc mPrintOptions;

    /**
     * Set by init; every later step dereferences it, so init must run before any of them.
     */
    private DocumentOrderBL mDocument;

    /**
     * True only for the ZamowienieOdb type. It selects the orderer or supplier wording, the third
     * column of the party table, the customer's own order number and the extra net price and
     * discount columns.
     */
    private boolean mIsOrderForRecipient;

    /**
     * True for PDF file or other-application output. In that case long product names and line
     * remarks are kept whole instead of being wrapped to the name column width in characters.
     */
    private final boolean mPdfFilePrinter;

    public OrderDocumentPrint(PrintOptionsBase inPrintOptions)
    {
        super(inPrintOptions);

        // The cast makes any options object of another class fail here with ClassCastException,
        // before any layout is built.
        mPrintOptions = (PrintOptionsOrderDoc)inPrintOptions;
        mPdfFilePrinter = mPrintOptions.getPrinterType() == PrinterType.KPdfFilePrintout || mPrintOptions.getPrinterType() == PrinterType.KOtherApplication;
    }

    @Override
    public void create(Integer inDocumentId) throws Exception
    {
        // init must come first, because it loads mDocument and all following steps read it.
        this.init(inDocumentId);

        this.setFontDensity(2);

        // Sections are added in the order they print, so moving a call moves that block on the
        // printout.
        this.createPageHeader();    // nagłówek strony
        this.createPrintHeader();   // nagłówek tabeli pozycji
        this.createPrintBody();     // pozycje dokumentu
        this.createPrintFooter();   // tabela - podsumowanie
        this.createPrintFooter1();  // uwagi do dokumentu
        this.createPrintFooter2();  // tabela - podpisy
        this.createPrintFooter3();  // stopka firmy
        this.createPageFooter();    // stopka strony (pusta)
    }

    private void init(Integer inDocumentId) throws Exception
    {
        this.mDocumentId = inDocumentId;
        // The lookup result is cast to the order type and checked with Validate.notNull before any
        // builder reads it.
        this.mDocument = (DocumentOrderBL)Document.find(this.mDocumentId.intValue(), DocumentContextType.OrderDocument);
        Validate.notNull(this.mDocument);
        this.mIsOrderForRecipient = DocumentType.getType(this.mDocument.getType()) == DocumentType.ZamowienieOdb;

        // ORDER_NUMBER_TEXT, the document number and the formatted issue date are joined with " z
        // dnia ". The result is stored as metadata together with the customer name.
        String documentTitle = ORDER_NUMBER_TEXT + SPACE_STRING + this.mDocument.getNumber()
                + " z dnia " + DateTimeField.formatDateTime(this.mDocument.getIssueDate());

        this.setMetaData(documentTitle, this.mDocument.getCustomer().getName());
    }

    /**
     * The company header comes first, so the date, order number and party frames print below it.
     */
    private void createPageHeader() throws Exception
    {
        int elementType = 1;

        PrintSection header = new PrintSection(this, elementType);
        this.addSection(header);

        this.createCompanyPageHeader(header, 2, false);
        this.createIssueDate(header);
        this.createOrderNumber(header);
        this.createOrdererSupplier(header);
    }

    /**
     * The standalone header section prints the details table header once at the top of the table.
     */
    private void createPrintHeader() throws Exception
    {
        int elementType = 3;

        PrintSection header = new PrintSection(this, elementType);
        this.addSection(header);

        // false means this copy is printed. The body table builds the same header again but skips
        // its first copy.
        this.createDetailsTableHeader(header, false);
    }

    /**
     * Places the document lines in a section that repeats the details header on each page the
     * lines spill onto.
     */
    private void createPrintBody() throws Exception
    {
        int elementType = 4;

        PrintSection body = new PrintSection(this, elementType);
        body.setPrintHeaderOnNewPage(true);
        this.addSection(body);

        this.createDetailsTableRows(body);
    }

    /**
     * This section stays empty when prices are off, but it is added either way.
     */
    private void createPrintFooter() throws Exception
    {
        int elementType = 5;

        PrintSection footer = new PrintSection(this, elementType);
        this.addSection(footer);

        this.createDetailsTableSummary(footer);
    }

    /**
     * Each footer part gets its own section, so the summary, remarks, signatures and company
     * footer are separate blocks in that order.
     */
    private void createPrintFooter1() throws Exception
    {
        int elementType = 5;

        PrintSection footer = new PrintSection(this, elementType);
        this.addSection(footer);

        this.createDocumentRemarks(footer);
    }

    private void createPrintFooter2() throws Exception
    {
        int elementType = 5;

        PrintSection footer = new PrintSection(this, elementType);
        this.addSection(footer);

        this.createSignatures(footer);
    }

    private void createPrintFooter3() throws Exception
    {
        int elementType = 5;

        PrintSection footer = new PrintSection(this, elementType);
        this.addSection(footer);

        this.createCompanyPrintFooter(footer, 2, false);

    }

    /**
     * Adds no section, so nothing follows the company footer.
     */
    private void createPageFooter()
    {}

    /**
     * Frames the issue date in a two-column table, with the label on the left and the date on the
     * right.
     */
    private void createIssueDate(PrintSection inHeader) throws Exception
    {
        int f1Align = 4;
        int f2Align = 4;
        // The field widths 124 and 12 add up to 136 characters. The table percentages give the
        // same split: 124/136 = 91.176…% and 12/136 = 8.823…%, so character output and
        // proportional output agree.
        int f1Width = 124;
        int f2Width = 12;

        String issueDate = Conversion.DateToStr(this.mDocument.getIssueDate());

        PrintRow row = inHeader.createRow();

        // ramka (tabela, 2 kolumny)
        PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
        tableBuilder.columnsCount(2);
        tableBuilder.columsWidths(new float[] { 91.17647059f, 8.82352941f });
        tableBuilder.keepTogether(true);

        PrintTable table = tableBuilder.build();
        row.add(table);

        PrintRow tableRow1 = table.createRow(inHeader);
        tableRow1.setFontDensity(2);

        TextField.Builder cell1Field = new TextField.Builder(tableRow1);
        cell1Field.value(ISSUE_DATE_TEXT).widthChar(f1Width).alignText(f1Align).elementType(2);
        tableRow1.add(cell1Field.build());

        TextField.Builder cell2Field = new TextField.Builder(tableRow1);
        cell2Field.value(issueDate).widthChar(f2Width).alignText(f2Align).elementType(2);
        tableRow1.add(cell2Field.build());

        // A blank row separates the date frame from the order number frame.
        inHeader.createEmptyRow();
    }

    /**
     * Prints the order number as a one-cell framed title spanning the whole width.
     */
    private void createOrderNumber(PrintSection inHeader) throws Exception
    {
        PrintRow row = inHeader.createRow();
        // ramka (tabela 1x1)
        PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
        tableBuilder.headerRows(1);
        tableBuilder.columnsCount(1);
        tableBuilder.columsWidths(new float[] { 100f });
        tableBuilder.keepTogether(true);

        PrintTable table = tableBuilder.build();
        row.add(table);

        PrintRow tableRow1 = table.createRow(inHeader);
        tableRow1.setFontDensity(1);

        TextField.Builder cell1Field = new TextField.Builder(tableRow1);
        cell1Field.value(ORDER_NUMBER_TEXT + SPACE_STRING + this.mDocument.getNumber())
                .widthChar(-1).alignText(2).addFontOption(1).addFontOption(8)
                .elementType(2);
        tableRow1.add(cell1Field.build());

        inHeader.createEmptyRow();
    }

    /**
     * Builds the party frame (name, address, tax id row), then a completion date line below the
     * frame. Each of these rows is flagged to print on the first page only.
     */
    private void createOrdererSupplier(PrintSection inHeader) throws Exception
    {
        Customer customer = this.mDocument.getCustomer();

        // tabela zamawiający / dostawca
        PrintRow row = inHeader.createRow();
        row.setPrintOnlyOnFirstPage(true);
        PrintTable.Builder tableBuilder = new PrintTable.Builder(row);

        // Customer orders get a third column. It is empty in the name and address rows and holds
        // the customer's own order number in the NIP/PESEL row. Supplier orders use two columns
        // and give the freed width to the value column.
        int columnsCount          = 3;
        float[] columsWidths      = new float[]{9f, 51f, 40f};

        if (!this.mIsOrderForRecipient)
        {
            columnsCount          = 2;
            columsWidths          = new float[]{9f, 91f};
        }

        tableBuilder.columnsCount(columnsCount);
        tableBuilder.columsWidths(columsWidths);
        tableBuilder.keepTogether(true);

        PrintTable table = tableBuilder.build();
        row.add(table);

        // wiersz - nazwa zamawiającego / dostawcy
        PrintRow cellRow1 = table.createRow(inHeader);

        String orderOrSupplierText = this.mIsOrderForRecipient ? ORDERER_TEXT : SUPPLIER_TEXT;
        TextField.Builder orderOrSupplierCellField = new TextField.Builder(cellRow1);
        orderOrSupplierCellField.value(orderOrSupplierText).widthChar(13)
                .addFontOption(1).addFontOption(2).elementType(3);
        cellRow1.add(orderOrSupplierCellField.build());

        // Line breaks become spaces and the name is limited to 123 characters, its cell width, so
        // it stays on one line.
        String fullName = substring(customer.getFullName().replace(CRLF_STRING, SPACE_STRING), 0, 123);

        TextField.Builder orderOrSupplierNameCellField = new TextField.Builder(cellRow1);
        orderOrSupplierNameCellField.value(fullName).widthChar(123).elementType(3);
        cellRow1.add(orderOrSupplierNameCellField.build());

        if (this.mIsOrderForRecipient)
        {
            // An empty placeholder keeps this row at the table's three cells.
            TextField.Builder orderOrSuppliersCellField = new TextField.Builder(cellRow1);
            orderOrSuppliersCellField.elementType(3);
            cellRow1.add(orderOrSuppliersCellField.build());
        }

        // wiersz - adres pełny zamawiającego / dostawcy
        PrintRow cellRow2 = table.createRow(inHeader);
        cellRow2.setPrintOnlyOnFirstPage(true);

        TextField.Builder ordererAddressCellField = new TextField.Builder(cellRow2);
        ordererAddressCellField.value(ADDRESS_TEXT).widthChar(13)
                .addFontOption(1).addFontOption(2).elementType(3);
        cellRow2.add(ordererAddressCellField.build());

        // Each null address part is replaced by empty text.
        String street        = customer.getStreet() == null        ? EMPTY_STRING : customer.getStreet();
        String local         = customer.getLocumNumber() == null   ? EMPTY_STRING : customer.getLocumNumber();
        String zipCode       = customer.getPostalCode() == null    ? EMPTY_STRING : customer.getPostalCode();
        String city          = customer.getCity() == null          ? EMPTY_STRING : customer.getCity();
        // Parts are joined as zip, space, city, comma and space, street, space, locum. For example
        // 00-950, Warszawa, Prosta, 5 gives "00-950 Warszawa, Prosta 5". The separators are added
        // whether or not a part is empty.
        String address       = zipCode + (city != null ? SPACE_STRING + city : EMPTY_STRING) +
                (street != null ? (", " + street ) : EMPTY_STRING ) + (local != null ? SPACE_STRING + local : EMPTY_STRING);

        TextField.Builder ordererAddressValueCellField = new TextField.Builder(cellRow2);
        ordererAddressValueCellField.value(address).widthChar(123).elementType(3);
        cellRow2.add(ordererAddressValueCellField.build());

        if (this.mIsOrderForRecipient)
        {
            TextField.Builder orderOrSuppliersCellField = new TextField.Builder(cellRow2);
            orderOrSuppliersCellField.elementType(3);
            cellRow2.add(orderOrSuppliersCellField.build());
        }

        // wiersz - NIP / PESEL i numer zamówienia kontrahenta
        String nipOrPeselField    = null;
        String nipOrPeselText    = null;
        // A tax payer flag of 1 prints the NIP label and value; any other value prints PESEL.
        if (customer.getTaxPayer() == 1)
        {
            nipOrPeselField  = customer.getNip();
            nipOrPeselText   = NIP_TEXT;
        }
        else
        {
            nipOrPeselField  = customer.getPesel();
            nipOrPeselText   = PESEL_TEXT;
        }

        PrintRow cellRow3 = table.createRow(inHeader);
        cellRow3.setPrintOnlyOnFirstPage(true);

        TextField.Builder nipOrPeselDescCellField = new TextField.Builder(cellRow3);
        nipOrPeselDescCellField.value(nipOrPeselText).widthChar(13)
                .addFontOption(1).addFontOption(2).elementType(3);
        cellRow3.add(nipOrPeselDescCellField.build());

        TextField.Builder nipOrPeselCellField = new TextField.Builder(cellRow3);
        nipOrPeselCellField.value(nipOrPeselField).widthChar(25).elementType(3);
        cellRow3.add(nipOrPeselCellField.build());

        if (this.mIsOrderForRecipient)
        {
            // When there is no source document number, only the label and a space are printed.
            String orderNumber        = SOURCE_DOC_TEXT + SPACE_STRING + (this.mDocument.getSourceDocNumber() == null ? EMPTY_STRING : this.mDocument.getSourceDocNumber());
            TextField.Builder orderNumberCellField = new TextField.Builder(cellRow3);
            orderNumberCellField.value(orderNumber).widthChar(94).alignText(4).elementType(3);
            cellRow3.add(orderNumberCellField.build());
        }

        // A blank row separates the party frame from the completion date line.
        inHeader.createEmptyRow(true);
        // wiersz - termin realizacji / dostawy
        PrintRow cellRow4 = inHeader.createRow();
        cellRow4.setPrintOnlyOnFirstPage(true);
        TextField.Builder completionDateTextField = new TextField.Builder(cellRow4);
        completionDateTextField.value(COMPLETION_DATE_TEXT + SPACE_STRING);
        cellRow4.add(completionDateTextField.build());

        DateTimeField.Builder completionDateField = new DateTimeField.Builder(cellRow4);
        completionDateField.value(this.mDocument.getCompletionDate());
        cellRow4.add(completionDateField.build());
    }

    /**
     * Builds the details table with the column set chosen from the options and direction, adds its
     * top line, two label rows and bottom line, and returns the table so body rows can be added to
     * it.
     */
    private PrintTable createDetailsTableHeader(PrintSection inOwner, boolean inSkipFirstHeader) throws Exception
    {
        PrintTable table = null;

        int productNameFieldWidth = 0;
        int columnCount = 0;
        float[] columsWidths = null;

        // Name column width in characters: 61 for customer orders with prices (which add net price
        // and discount columns), 79 for supplier orders with prices, and 113 without prices.
        // createDetailRow repeats this choice, and the two must match.
        if (this.mPrintOptions.isPrintPrices())
        {
            productNameFieldWidth = this.mIsOrderForRecipient ? 61 : 79;
        }
        else
        {
            productNameFieldWidth = 113;
        }

        // Four layouts come from the price and code options: prices with a code column, prices
        // without one, a code without prices, and neither. Each layout's percentage widths sum to
        // 100. Customer orders with prices get two more columns than supplier orders. The count
        // must equal the number of fields that the header loop and createDetailRow add.
        if (this.mPrintOptions.isPrintPrices() &&
                (this.mPrintOptions.isPrintCNCode() || this.mPrintOptions.isPrintPKWiU()))
        {
            if (this.mIsOrderForRecipient)
            {
                columnCount = 10;
                columsWidths = new float[]{3f, 35f, 11f, 7.5f, 6f, 8f, 5.5f, 8f, 8f, 8f};
            }
            else
            {
                columnCount = 8;
                columsWidths = new float[]{3f, 48.5f, 11f, 7.5f, 6f, 8f, 8f, 8f};
            }
        }
        else if (this.mPrintOptions.isPrintPrices() &&
                (!this.mPrintOptions.isPrintCNCode() && !this.mPrintOptions.isPrintPKWiU()))
        {
            if (this.mIsOrderForRecipient)
            {
                columnCount = 9;
                columsWidths = new float[]{3f, 46f, 7.5f, 6f, 8f, 5.5f, 8f, 8f, 8f};
            }
            else
            {
                columnCount = 7;
                columsWidths = new float[]{3f, 59.5f, 7.5f, 6f, 8f, 8f, 8f};
            }
        }
        else if (!this.mPrintOptions.isPrintPrices() &&
                (this.mPrintOptions.isPrintCNCode() || this.mPrintOptions.isPrintPKWiU()))
        {
            columnCount = 5;
            columsWidths = new float[]{3f, 72.5f, 11f, 7.5f, 6f};
        }
        else
        {
            columnCount = 4;
            columsWidths = new float[]{3f, 83.5f, 7.5f, 6f};
        }

        PrintRow row = inOwner.createRow();
        // the table is placed in its own starting row
        PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
        tableBuilder.headerRows(2);
        tableBuilder.headerRowsTxt(4);
        tableBuilder.columnsCount(columnCount);
        tableBuilder.columsWidths(columsWidths);
        // When true, the first appearance of this header is skipped. The body passes true because
        // the header section has already printed one copy.
        tableBuilder.skipFirstHeader(inSkipFirstHeader);
        table = tableBuilder.build();

        row.add(table);

        PrintRow lineRow = table.createRow(inOwner);
        HorizontalLine.Builder lineBuilder = new HorizontalLine.Builder(lineRow);
        lineBuilder.value("-").widthChar(-1);
        lineRow.add(lineBuilder.build());

        // splitRows is asked for 2 parts, and the loop below reads indexes 0 and 1 of each result.
        String[] rowIndexRows = splitRows(DETAIL_ROWINDEX_TEXT, LF_STRING, 2);
        String[] productNameRows = splitRows(DETAIL_PRODUCT_NAME_TEXT, LF_STRING, 2);
        String[] CNCodeRows = splitRows(DETAIL_CN_CODE_TEXT, LF_STRING, 2);
        String[] PKWiURows = splitRows(DETAIL_PKWIU_TEXT, LF_STRING, 2);
        String[] quantityRows = splitRows(DETAIL_QUANTITY_TEXT, LF_STRING, 2);
        String[] measureUnitRows = splitRows(DETAIL_MEASURE_UNIT_TEXT, LF_STRING, 2);
        String[] netPriceRows = splitRows(DETAIL_NET_PRICE_TEXT, LF_STRING, 2);
        String[] discountRows = splitRows(DETAIL_DISCOUNT_TEXT, LF_STRING, 2);
        String[] pricePerUnitNetRows = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, LF_STRING, 2);
        String[] worthNetRows = splitRows(DETAIL_WORTH_NET_TEXT, LF_STRING, 2);
        String[] worthGrossRows = splitRows(DETAIL_WORTH_GROSS_TEXT, LF_STRING, 2);

        for (int i = 0; i < 2; i++)
        {
            PrintRow headerRow = table.createRow(inOwner);
            addTableColum(headerRow, rowIndexRows[i], 3, 0, null, 1);

            String productNameText = productNameRows[i];
            // On the second header row the product column can show the index title instead. This
            // matches the index line that createDetailRow adds under each product name.
            if (i == 1)
            {
                switch (this.mPrintOptions.getIndexPrintMode())
                {
                    case KPrintCatalogueIndex:
                        productNameText = CATALOG_INDEX_TEXT;
                        break;
                    case KPrintTradeIndex:
                        productNameText = TRADE_INDEX_TEXT;
                        break;
                    default:
                        break;
                }
            }

            addTableColum(headerRow, productNameText, productNameFieldWidth, 2, "|", 1);

            // When both CN and PKWiU are enabled, CN wins, because there is only one code column.
            if (this.mPrintOptions.isPrintCNCode())
                addTableColum(headerRow, CNCodeRows[i], 14, 2, "|", 1);
            else
                if (this.mPrintOptions.isPrintPKWiU())
                    addTableColum(headerRow, PKWiURows[i], 14, 2, "|", 1);

            addTableColum(headerRow, quantityRows[i], 9, 2, "|", 1);
            addTableColum(headerRow, measureUnitRows[i], 7, 2, "|", 1);

            // Net price and discount columns appear only for customer orders, in the same order as
            // in the detail rows.
            if (this.mPrintOptions.isPrintPrices())
            {
                if (this.mIsOrderForRecipient)
                {
                    addTableColum(headerRow, netPriceRows[i], 10, 2, "|", 1);
                    addTableColum(headerRow, discountRows[i], 6, 2, "|", 1);
                }
                addTableColum(headerRow, pricePerUnitNetRows[i], 10, 2, "|", 1);
                addTableColum(headerRow, worthNetRows[i], 11, 2, "|", 1);
                addTableColum(headerRow, worthGrossRows[i], 11, 2, "|", 1);
            }
        }

        PrintRow bottomLineRow = table.createRow(inOwner);
        HorizontalLine.Builder bottomLineBuilder = new HorizontalLine.Builder(bottomLineRow);
        bottomLineBuilder.value("-").widthChar(-1);
        bottomLineRow.add(bottomLineBuilder.build());

        return table;
    }

    private void createDetailsTableRows(PrintSection inOwner) throws Exception
    {
        List<DocumentDetail> documentDetails = this.mDocument.getDocumentDetailsList();
        // The header is built again as the body table's own header rows with its first copy
        // skipped. Later pages repeat it, while the first page shows only the header section's
        // copy.
        PrintTable bodyTable = this.createDetailsTableHeader(inOwner, true);


        // Rows follow the list order; an empty list leaves the body table with only its header
        // rows.
        for (DocumentDetail detail : documentDetails)
        {
            this.createDetailRow(inOwner, detail, bodyTable);
        }
    }

    /**
     * Adds one main row for a document line, plus one extra row for each further name, index or
     * remark line.
     */
    private void createDetailRow(PrintSection inOwner, DocumentDetail inDetail, PrintTable inDetailsTable) throws Exception
    {
        // Must equal the width chosen in createDetailsTableHeader so wrapped text fits its column.
        int productNameFieldWidth = 0;
        if (this.mPrintOptions.isPrintPrices())
        {
            productNameFieldWidth = this.mIsOrderForRecipient ? 61 : 79;
        }
        else
        {
            productNameFieldWidth = 113;
        }

        Integer quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);

        Product product = inDetail.getProductWarehouse().getProduct();
        PrintRow row = inDetailsTable.createRow(inOwner);
        addTableColum(row, inDetail.getDocumentPos().intValue(), 3, 4, null, 4);

        // When the option is on and a second name exists, it is appended after a space before
        // wrapping.
        String productName = product.getFullNameWithParameterCheck();
        if (this.mPrintOptions.isPrintProductName2() && product.getName2() != null)
            productName += SPACE_STRING + product.getName2();

        // Collects the lines of the name column: the name (wrapped unless output is PDF), then the
        // index, then the remarks. The first line goes in the main row; the rest become extra rows
        // below it.
        List<String> productNameRows = new ArrayList<String>();
        if (this.mPdfFilePrinter)
            productNameRows.add(productName);
        else
            textToRows(productNameRows, productName, productNameFieldWidth, 0);

        String indexValue;
        switch (this.mPrintOptions.getIndexPrintMode())
        {
            case KPrintCatalogueIndex:
                indexValue = product.getCatalogIndex();
                break;
            case KPrintTradeIndex:
                indexValue = product.getTradeIndex();
                break;
            default:
                indexValue = null;
                break;
        }

        // A null or empty index adds nothing. An index longer than the column is cut: a
        // 70-character index in a 61-wide column keeps its first 61 characters.
        if (indexValue != null && indexValue.length() > 0)
        {
            if (indexValue.length() <= productNameFieldWidth)
                productNameRows.add(indexValue);
            else
                productNameRows.add(substring(indexValue, 0, productNameFieldWidth));
        }

        if (this.mPrintOptions.isPrintDetailRemarks() && inDetail.getRemarks() != null)
        {
            if (this.mPdfFilePrinter)
                productNameRows.add(inDetail.getRemarks());
            else
            {
                // Line breaks become spaces before wrapping; PDF output takes the remarks
                // unchanged.
                String remarks = inDetail.getRemarks().replace(CRLF_STRING, SPACE_STRING).replace(LF_STRING, SPACE_STRING);
                textToRows(productNameRows, remarks, productNameFieldWidth, 0);
            }
        }

        // The main row shows only the first collected line.
        addTableColum(row, productNameRows.get(0), productNameFieldWidth, 0, SPACE_STRING, 4);

        if (this.mPrintOptions.isPrintCNCode())
            addTableColum(row, product.getCN_Code(), 14, 4, SPACE_STRING, 4);
        else
            if (this.mPrintOptions.isPrintPKWiU())
                addTableColum(row, product.getPKWIU(), 14, 4, SPACE_STRING, 4);

        // The stored quantity is divided by the line's conversion rate to give the amount in the
        // printed unit; for example 24 with rate 12 gives 2. DECIMAL128 keeps a non-terminating
        // quotient such as 10/3 from throwing ArithmeticException. The result is rounded to the
        // QuantityDecPlaces parameter and passed through trimTrailingZeros.
        addTableColum(
                row,
                Conversion.trimTrailingZeros(DocumentMath.roundToText(inDetail.getQuantity().divide(inDetail.getConversionRate(), MathContext.DECIMAL128), quantityDecPlaces)),
                9,
                4,
                SPACE_STRING,
                4);

        addTableColum(row, MeasureUnit.find(inDetail.getUnitId()).getName(), 7, 0, SPACE_STRING, 4);

        if (this.mPrintOptions.isPrintPrices())
        {
            if (this.mIsOrderForRecipient)
            {
                addTableColum(row, ValueFormatter.getStringValue(inDetail.getNetPrice(), "C"), 10, 4, SPACE_STRING, 4);
                // A missing discount prints as zero.
                BigDecimal discountTotal = (inDetail.getDiscountTotal() == null) ? BigDecimal.ZERO : inDetail.getDiscountTotal();
                addTableColum(row, ValueFormatter.getStringValue(discountTotal, "C"), 6, 4, SPACE_STRING, 4);
            }

            addTableColum(row, ValueFormatter.getStringValue(inDetail.getNetPriceAllDiscounts(), "C"), 10, 4, SPACE_STRING, 4);
            addTableColum(row, ValueFormatter.getStringValue(inDetail.getWorthNetAllDiscounts(), "C"), 11, 4, SPACE_STRING, 4);
            addTableColum(row, ValueFormatter.getStringValue(inDetail.getWorthGrossAllDiscounts(), "C"), 11, 4, SPACE_STRING, 4);
        }

        // Each extra line gets a row with the same columns as the main row, all empty except the
        // name, so the columns stay aligned. These cells must change together with the main row
        // and the header.
        if (productNameRows.size() > 1)
        {
            for (int i = 1; i < productNameRows.size(); i++)
            {
                PrintRow nextRow = inDetailsTable.createRow(inOwner);
                nextRow.setExtraRow(true);
                addTableColum(nextRow, "", 3, 0, null, 4);
                addTableColum(nextRow, productNameRows.get(i), productNameFieldWidth, 0, SPACE_STRING, 4);

                // Either code option adds the single code column here, matching the one the main
                // row added.
                if (this.mPrintOptions.isPrintCNCode() || this.mPrintOptions.isPrintPKWiU())
                    addTableColum(nextRow, "", 14, 0, SPACE_STRING, 4);

                addTableColum(nextRow, "", 9, 0, SPACE_STRING, 4);
                addTableColum(nextRow, "", 7, 0, SPACE_STRING, 4);

                if (this.mPrintOptions.isPrintPrices())
                {
                    if (this.mIsOrderForRecipient)
                    {
                        addTableColum(nextRow, "", 10, 0, SPACE_STRING, 4);
                        addTableColum(nextRow, "", 6, 0, SPACE_STRING, 4);
                    }
                    addTableColum(nextRow, "", 10, 0, SPACE_STRING, 4);
                    addTableColum(nextRow, "", 11, 0, SPACE_STRING, 4);
                    addTableColum(nextRow, "", 11, 0, SPACE_STRING, 4);
                }
            }
        }
    }

    /**
     * Adds the totals table, but only when prices are printed.
     */
    private void createDetailsTableSummary(PrintSection inFooter) throws Exception
    {
        PrintTable table = null;
        PrintRow row = null;
        HorizontalLine.Builder lineBuilder = null;

        if (this.mPrintOptions.isPrintPrices())
        {
            // pozycja - wiersz łączny
            row = inFooter.createRow();
            // the table is placed in its own starting row
            PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
            tableBuilder.summaryRows(1);
            tableBuilder.columnsCount(3);
            // The label spans 112 characters and each value spans 11. The two values line up with
            // the net and gross worth columns at the right of the details table.
            tableBuilder.columsWidths(new float[]{84f, 8f, 8f});
            table = tableBuilder.build();
            row.add(table);

            PrintRow topLineRow = table.createRow(inFooter);
            lineBuilder = new HorizontalLine.Builder(topLineRow);
            lineBuilder.value("-").widthChar(-1);
            topLineRow.add(lineBuilder.build());

            PrintRow sumLineRow = table.createRow(inFooter);
            addTableColum(sumLineRow, SUM_WORTH_TEXT, 112, 4, null, 5);
            addTableColum(sumLineRow, ValueFormatter.getStringValue(this.mDocument.getWorthNet(), "C"), 11, 4, SPACE_STRING, 5);
            addTableColum(sumLineRow, ValueFormatter.getStringValue(this.mDocument.getWorthGross(), "C"), 11, 4, SPACE_STRING, 5);

            PrintRow bottomLineRow = table.createRow(inFooter);
            lineBuilder = new HorizontalLine.Builder(bottomLineRow);
            lineBuilder.value("-").widthChar(-1);
            bottomLineRow.add(lineBuilder.build());

        }
    }

    /**
     * Builds the signature block in the right part of a two-column frame: issuer name, dotted
     * line, then caption.
     */
    private void createSignatures(PrintSection inFooter) throws Exception
    {
        PrintRow row = inFooter.createRow();

        PrintTable.Builder tableBuilder = new PrintTable.Builder(row);

        tableBuilder.columnsCount(2);
        tableBuilder.columsWidths(new float[] { 66f, 34f });
        tableBuilder.keepTogether(true);
        PrintTable table = tableBuilder.build();
        row.add(table);

        // Two empty rows give space above the signature lines.
        table.createRow(inFooter);
        table.createRow(inFooter);
        PrintRow signatureRow = table.createRow(inFooter);

        // wystawiający
        addTableColum(signatureRow, EMPTY_STRING, 91, 0, null, 2);
        // The issuer is the user name text from the application info.
        String issuer = ApplicationContext.getInstance().getApplicationInfo().getUserNameText();
        addTableColum(signatureRow, issuer, 45, 2, null, 2, 91);

        PrintRow signatureRow1 = table.createRow(inFooter);
        addTableColum(signatureRow1, EMPTY_STRING, 91, 0, null, 2);
        addTableColum(signatureRow1, SIGNATURE_DOTS_STRING, 45, 2, null, 2, 91);

        PrintRow signatureRow2 = table.createRow(inFooter);
        addTableColum(signatureRow2, EMPTY_STRING, 91, 0, null, 2);
        addTableColum(signatureRow2, STAMP_AND_SIGNATURE_TEXT, 45, 2, null, 2, 91);
    }

    private void createDocumentRemarks(PrintSection inFooter) throws Exception
    {
        // Remarks print only when the option is on and the text is non-null and non-empty.
        if (this.mPrintOptions.isDocumentRemarks() && this.mDocument.getRemarks() != null && this.mDocument.getRemarks().length() > 0)
        {
            // CR characters are dropped before splitting on LF, so "a\r\nb" gives the rows "a" and
            // "b".
            String remarks = this.mDocument.getRemarks().replace(CR_STRING, EMPTY_STRING);
            String[] remarkRows = remarks.split(LF_STRING);
            // Each remark line gets its own row holding a plain text field.
            for (String row : remarkRows)
            {
                PrintRow remarkRow = inFooter.createRow();
                TextField.Builder remarkField = new TextField.Builder(remarkRow);
                remarkField.value(row);
                remarkRow.add(remarkField.build());
            }
        }
    }
}
