/*
 * Builds the printed layout of an order document by loading the order by id and appending sections
 * to the inherited PrintBase in a fixed order: company and order header, details table header, one
 * group of rows per document line, totals, remarks, signatures and company footer. Each section is
 * filled with PrintRow objects built from TextField, DateTimeField and HorizontalLine builders,
 * with widths and positions given in characters. init sets the loaded document and the
 * recipient-order flag in fields, and create runs it first, so every section method depends on
 * that shared state. PrintOptionsOrderDoc decides which index, code, price and remark columns or
 * rows appear, and the header and detail rows test the same options so their columns line up.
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
 * Relies on helpers inherited from PrintBase (addTableColum, textToRows, splitRows, substring, the
 * company header and footer builders) and on the inherited mDocumentId field.
 */
public class OrderDocumentPrint59sign extends PrintBase
{
    /**
     * Polish labels printed verbatim; the ones containing a newline are split by splitRows into
     * the two stacked rows of the details table header, and single-line ones leave the second row
     * empty.
     */
    private static final String SUPPLIER_TEXT = "Dostawca:";
    private static final String ORDERER_TEXT = "Zamawiający:";
    private static final String SOURCE_DOC_TEXT = "Numer zamówienia kontrahenta:";
    private static final String ORDER_NUMBER_TEXT = "Zamówienie nr";
    private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
    private static final String COMPLETION_DATE_TEXT = "Termin realizacji (dostawy):";
    private static final String NIP_TEXT = "NIP:";
    private static final String PESEL_TEXT = "PESEL:";
    private static final String ADDRESS_TEXT = "Adres:";
    private static final String SUM_WORTH_TEXT = "RAZEM:";
    private static final String STAMP_AND_SIGNATURE_TEXT = "pieczęć i podpisy";
    private static final String DETAIL_ROWINDEX_TEXT = "Lp";
    private static final String TRADE_INDEX_TEXT = "Indeks handlowy";
    private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
    private static final String DETAIL_CN_CODE_TEXT = "Kod\nCN";
    private static final String DETAIL_PKWIU_TEXT = "Kod\nPKWiU";
    private static final String DETAIL_QUANTITY_TEXT = "Ilość";
    private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
    private static final String DETAIL_NET_PRICE_TEXT = "Cena netto\nbez rabatu";
    private static final String DETAIL_DISCOUNT_TEXT = "Rabat\n%";
    private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn.\nnetto";
    private static final String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto";
    private static final String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto";

    /**
     * Typed view of the options passed to the constructor; every optional column and row in this
     * print is decided from it.
     */
    private final PrintOptionsOrderDoc mPrintOptions;
    /**
     * Null until init runs, so no section builder may be called before create has loaded the
     * document.
     */
    private DocumentOrderBL mDocument;
    /**
     * True only for the ZamowienieOdb document type; it switches the party label, adds the
     * customer order number row and adds the net price and discount columns.
     */
    private boolean mIsOrderForRecipient = false;

    /**
     * The cast throws ClassCastException when the options are not a PrintOptionsOrderDoc, so this
     * print can only be built with order-document options.
     */
    public OrderDocumentPrint59sign(PrintOptionsBase printOptions)
    {
        super(printOptions);
        mPrintOptions = (PrintOptionsOrderDoc)printOptions;
    }

    @Override
    public void create(Integer documentId) throws Exception
    {
        init(documentId);

        setFontDensity(2);
        this.createPageHeader();
        this.createPrintHeader();
        this.createPrintBody();
        this.createPrintFooter();
        this.createPrintFooter1();
        this.createPrintFooter2();
        this.createPrintFooter3();
        this.createPageFooter();
    }

    /**
     * Loads the order in the OrderDocument context, fails through Validate.notNull when nothing is
     * found, passes the number and customer name to setMetaData, and derives the recipient-order
     * flag from the document type code.
     */
    private void init(Integer documentId) throws Exception
    {
        mDocumentId = documentId;
        mDocument = (DocumentOrderBL)Document.find(mDocumentId, DocumentContextType.OrderDocument);
        Validate.notNull(mDocument);
        setMetaData(mDocument.getNumber(), mDocument.getCustomer().getName());
        DocumentType orderDocumentType = DocumentType.getType(mDocument.getType());
        // Enum identity comparison: any type other than ZamowienieOdb, including one getType maps
        // to null, leaves the flag false and selects the supplier variant.
        mIsOrderForRecipient = orderDocumentType == DocumentType.ZamowienieOdb;
    }

    private void createPageHeader() throws Exception
    {
        //region Header
        PrintSection printSection = new PrintSection(this, 1);
        // Company info, date, number and party block are kept together in one section.
        printSection.setKeepTogether(true);
        this.addSection(printSection);

        //region Company info
        createCompanyPageHeader(printSection, 3, false);
        //endregion

        //region Issue date
        this.createIssueDate(printSection);
        //endregion

        //region Order number
        this.createOrderNumber(printSection);
        //endregion

        //region Orderer/Supplier
        this.createOrdererSupplier(printSection);
        //endregion

        //endregion
    }

    private void createPrintHeader() throws Exception
    {
        //region Table header
        PrintSection printSection = new PrintSection(this, 3);
        printSection.setKeepTogether(true);
        // The column header uses density 3, the same as the body, so header captions and cell
        // values follow the same character grid.
        printSection.setFontDensity(3);
        this.addSection(printSection);

        this.createDetailsTableHeader(printSection);
        //endregion
    }

    private void createPrintBody() throws Exception
    {
        //region Table rows
        PrintSection printSection = new PrintSection(this, 4);
        // Only the body section sets this flag; it is also the only section that does not call
        // setKeepTogether(true), since it holds one row group per document line.
        printSection.setPrintHeaderOnNewPage(true);
        printSection.setFontDensity(3);
        this.addSection(printSection);

        createDetailsTableRows(printSection);
        //endregion
    }

    private void createPrintFooter() throws Exception
    {
        //region Summary
        PrintSection printSection = new PrintSection(this, 5);
        // Keeps the totals row and its closing line together.
        printSection.setKeepTogether(true);
        this.addSection(printSection);

        this.createDetailsTableSummary(printSection);
        //endregion
    }
    private void createPrintFooter1() throws Exception
    {
        //region remarks
        PrintSection printSection = new PrintSection(this, 5);
        this.addSection(printSection);

        this.createDocumentRemarks(printSection);
        //endregion
    }

    private void createPrintFooter2() throws Exception
    {
        //region Signatures
        PrintSection printSection = new PrintSection(this, 5);
        this.addSection(printSection);

        this.createSignatures(printSection);
        //endregion
    }
    private void createPrintFooter3() throws Exception {
        //region Company footer
        PrintSection printSection = new PrintSection(this, 5);
        this.addSection(printSection);
        // Appended last, after the signatures, followed by the two addTwoEmptyLineToEnd calls.
        createCompanyPrintFooter(printSection, 3, false);
        addTwoEmptyLineToEnd(printSection);
        addTwoEmptyLineToEnd(printSection);
        //endregion
    }

    private void createPageFooter(){}

    /**
     * Single row holding the issue date label and the date formatted by Conversion.DateToStr,
     * followed by a blank row.
     */
    private void createIssueDate(PrintSection printSection) throws Exception
    {
        PrintRow printRow = printSection.createRow();
        printRow.setFontDensity((byte)2);
        printRow.addFontOption(1);

        //region Issue date text
        String lTxt = ISSUE_DATE_TEXT + " " + Conversion.DateToStr(mDocument.getIssueDate());
        TextField.Builder elementBuilder = new TextField.Builder(printRow);
        elementBuilder.value(lTxt);
        elementBuilder.widthChar(-1);
        elementBuilder.alignText(4);
        printRow.add(elementBuilder.build());
        //endregion

        printSection.createEmptyRow();
    }

    /**
     * Row with the order number label and the document number, followed by a blank row.
     */
    private void createOrderNumber(PrintSection printSection) throws Exception
    {
        PrintRow printRow = printSection.createRow();

        //region Order number
        String lTxt = ORDER_NUMBER_TEXT + " " + mDocument.getNumber();
        TextField.Builder elementBuilder = new TextField.Builder(printRow);
        elementBuilder.value(lTxt);
        elementBuilder.widthChar(-1);
        elementBuilder.alignText(2);
        elementBuilder.addFontOption(1);
        elementBuilder.addFontOption(8);
        printRow.add(elementBuilder.build());
        //endregion

        printSection.createEmptyRow();
    }

    /**
     * Party block: a 13-character bold label column on the left and values starting at character
     * 13. Long values wrap onto extra rows, and every row except the customer order number rows is
     * limited to the first page.
     */
    private void createOrdererSupplier(PrintSection printSection) throws Exception
    {
        Customer customer = mDocument.getCustomer();
        PrintRow printRow = printSection.createRow();
        printRow.setPrintOnlyOnFirstPage(true);

        // Recipient orders call the customer the orderer; all other order types call it the
        // supplier.
        String ordererSupplierText = mIsOrderForRecipient ? ORDERER_TEXT : SUPPLIER_TEXT;
        TextField.Builder elementBuilder = new TextField.Builder(printRow);
        elementBuilder.value(ordererSupplierText);
        elementBuilder.widthChar(13);
        elementBuilder.addFontOption(1);
        elementBuilder.addFontOption(2);
        printRow.add(elementBuilder.build());

        //region Orderer name
        String ordererName = customer.getFullName().replace("\r\n"," ");
        elementBuilder = new TextField.Builder(printRow);
        List<String> rows = new ArrayList<String>();
        // The name is wrapped into rows of at most 46 characters, which fill the space to the
        // right of the 13-character label.
        textToRows(rows, ordererName, 46, 0);
        for (int i = 0; i < rows.size(); i++)
        {
            // The first wrapped line shares the row with the label; each further line gets a new
            // first-page-only row so the label is not repeated.
            if (i > 0)
            {
                printRow = printSection.createRow();
                printRow.setPrintOnlyOnFirstPage(true);
            }

            elementBuilder.value(rows.get(i));
            elementBuilder.widthChar(-1);
            // Starting at character 13, the same as the label width, puts continuation lines
            // directly under the first value line.
            elementBuilder.xPosChar(13);
            elementBuilder.alignText(0);
            printRow.add(elementBuilder.build());
        }
        //endregion

        //region Orderer address
        printRow = printSection.createRow();
        printRow.setPrintOnlyOnFirstPage(true);

        elementBuilder = new TextField.Builder(printRow);
        elementBuilder.value(ADDRESS_TEXT);
        elementBuilder.widthChar(13);
        elementBuilder.addFontOption(1);
        elementBuilder.addFontOption(2);
        printRow.add(elementBuilder.build());

        // Null address parts become empty strings so concatenation never prints "null"; the
        // variable named customerName holds the street.
        String customerName = customer.getStreet() == null ? "" : customer.getStreet();
        String locumNumber = customer.getLocumNumber() == null ? "" : customer.getLocumNumber();
        String postalCode = customer.getPostalCode() == null ? "" : customer.getPostalCode();
        String city = customer.getCity() == null ? "" : customer.getCity();
        // Composed as postal code, city, comma, street, locum number; missing parts leave their
        // separators in place, for example a null street and locum number leave the text ending in
        // a comma and two spaces.
        String address = postalCode + " " + city + ", " + customerName + " " + locumNumber;

        elementBuilder = new TextField.Builder(printRow);
        rows = new ArrayList<String>();
        textToRows(rows, address, 46, 0);
        for (int i = 0; i < rows.size(); i++)
        {
            if (i > 0)
            {
                printRow = printSection.createRow();
                printRow.setPrintOnlyOnFirstPage(true);
            }

            elementBuilder.value(rows.get(i));
            elementBuilder.widthChar(-1);
            elementBuilder.xPosChar(13);
            elementBuilder.alignText(0);
            printRow.add(elementBuilder.build());
        }
        //endregion

        //region Orderer NIP/PESEL
        String ordererTaxId = "";
        String ordererTaxIdName = "";

        printRow = printSection.createRow();
        printRow.setPrintOnlyOnFirstPage(true);

        // A tax payer flag of 1 prints the NIP with its label; any other value prints the PESEL
        // instead.
        if (customer.getTaxPayer() == 1)// platnik VAT, czyli posiada NIP
        {
            ordererTaxId = customer.getNip();
            ordererTaxIdName = NIP_TEXT;
        }
        else
        {
            ordererTaxId = customer.getPesel();
            ordererTaxIdName = PESEL_TEXT;
        }

        elementBuilder = new TextField.Builder(printRow);
        elementBuilder.value(ordererTaxIdName);
        elementBuilder.widthChar(13);
        elementBuilder.addFontOption(1);
        elementBuilder.addFontOption(2);
        printRow.add(elementBuilder.build());


        // The tax id is a single 25-character field with no wrapping.
        elementBuilder = new TextField.Builder(printRow);
        elementBuilder.value(ordererTaxId);
        elementBuilder.widthChar(25);
        printRow.add(elementBuilder.build());
        //endregion

        if (mIsOrderForRecipient)
        {
            //region Source doc. number
            printRow = printSection.createRow();

            // Recipient orders also print the customer's own order number; unlike the other party
            // rows these are not marked first-page-only.
            elementBuilder = new TextField.Builder(printRow);
            elementBuilder.value(SOURCE_DOC_TEXT);
            elementBuilder.widthChar(30);
            elementBuilder.addFontOption(1);
            elementBuilder.addFontOption(2);
            printRow.add(elementBuilder.build());

            // A missing source number prints as an empty value rather than "null".
            String sourceDocNumber = "";
            if (mDocument.getSourceDocNumber() != null)
            {
                sourceDocNumber = mDocument.getSourceDocNumber();
            }
            elementBuilder = new TextField.Builder(printRow);
            List<String> ordererRows = new ArrayList<String>();
            // Wrapped to 29 characters and placed from character 30, right after the 30-character
            // label, with extra lines in new rows at the same position.
            textToRows(ordererRows, sourceDocNumber, 29, 0);

            for (int i = 0; i < ordererRows.size(); i++)
            {
                if (i > 0)
                {
                    printRow = printSection.createRow();
                }

                elementBuilder.value(ordererRows.get(i));
                elementBuilder.widthChar(-1);
                elementBuilder.xPosChar(30);
                elementBuilder.alignText(0);
                printRow.add(elementBuilder.build());
            }
            //endregion
        }

        //region Completion Date
        printSection.createEmptyRow(true);
        // Completion date row, preceded by an empty row created with the true flag; the label and
        // date are separate fields.
        printRow = printSection.createRow();
        printRow.setPrintOnlyOnFirstPage(true);

        elementBuilder = new TextField.Builder(printRow);
        elementBuilder.value(COMPLETION_DATE_TEXT + " ");
        printRow.add(elementBuilder.build());

        // The completion date goes in as a value rather than preformatted text, leaving its
        // formatting to DateTimeField.
        DateTimeField.Builder dateTimeBuilder = new DateTimeField.Builder(printRow);
        dateTimeBuilder.value(mDocument.getCompletionDate());
        printRow.add(dateTimeBuilder.build());
        //endregion
    }

    /**
     * Builds the two-level column header between two dashed lines: one row with Lp, the optional
     * index and the product name, then two stacked rows of the quantity, code and price captions.
     * The widths here match the ones createDetailRow uses for the same options.
     */
    private void createDetailsTableHeader(PrintSection printSection) throws Exception
    {
        //region top line
        PrintRow printRow = printSection.createRow();

        HorizontalLine.Builder lineBuilder = new HorizontalLine.Builder(printRow);
        lineBuilder.value("-");
        lineBuilder.widthChar(-1);
        printRow.add(lineBuilder.build());
        //endregion

        //region Columns Text
        String  indexText = "";
        // Stays true unless the index mode is catalogue or trade, in which case the 17-character
        // index column is printed.
        boolean columnHidden = true;
        switch (mPrintOptions.getIndexPrintMode())
        {
            case KPrintCatalogueIndex:
            {
                indexText = CATALOG_INDEX_TEXT;
                columnHidden = false;
                break;
            }
            case KPrintTradeIndex:
            {
                indexText = TRADE_INDEX_TEXT;
                columnHidden = false;
                break;
            }
        }

        // Each caption is split on newline into a two-element array; the loop below reads indexes
        // 0 and 1, so every split must yield two entries.
        String[] cnIndexRows = splitRows(DETAIL_ROWINDEX_TEXT, "\n", 2);
        String[] indexRows = splitRows(indexText, "\n", 2);
        String[] productNameRows = splitRows(DETAIL_PRODUCT_NAME_TEXT, "\n", 2);
        String[] cnRows = splitRows(DETAIL_CN_CODE_TEXT, "\n", 2);
        String[] pkwiuRows = splitRows(DETAIL_PKWIU_TEXT, "\n", 2);
        String[] quantityRows = splitRows(DETAIL_QUANTITY_TEXT, "\n", 2);
        String[] measureUnitRows = splitRows(DETAIL_MEASURE_UNIT_TEXT, "\n", 2);
        String[] netPriceRows = splitRows(DETAIL_NET_PRICE_TEXT, "\n", 2);
        String[] discountRows = splitRows(DETAIL_DISCOUNT_TEXT, "\n", 2);
        String[] netPriceDiscountRows = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, "\n", 2);
        String[] worthNetRows = splitRows(DETAIL_WORTH_NET_TEXT, "\n", 2);
        String[] worthGrossRows = splitRows(DETAIL_WORTH_GROSS_TEXT, "\n", 2);
        //endregion

        //region Header row
        printRow = printSection.createRow();
        // The first header row has only the single-line captions: Lp takes 3 characters and the
        // product name takes 75, or 57 when the index column is shown.
        addTableColum(printRow, cnIndexRows[0], 3, 0);
       
        if (!columnHidden)
        {
            addTableColum(printRow, indexRows[0], 17, 2, "|");
        }
        addTableColum(printRow, productNameRows[0], columnHidden ? 75: 57,  2, "|");
        // Runs twice, i = 0 and 1, giving the upper and lower line of each two-line caption.
        int i = 0;
        //endregion
        while (i < 2)
        {
            printRow = printSection.createRow();

            if (mPrintOptions.isPrintCNCode())
            {
                addTableColum(printRow, cnRows[i], 14, 2, "|");
            }
            else if (mPrintOptions.isPrintPKWiU())
            {
                addTableColum(printRow, pkwiuRows[i], 14, 2, "|");
            }

            // Quantity (10) and measure unit (7) are always present; the code and price columns
            // around them depend on the options.
            addTableColum(printRow, quantityRows[i], 10, 2);
            addTableColum(printRow, measureUnitRows[i], 7, 2, "|");

            if (mPrintOptions.isPrintCNCode())
            {
                addTableColum(printRow, cnRows[i], mPrintOptions.isPrintPrices() ? 10 : 14, 2, "|");
            }
            else if (mPrintOptions.isPrintPKWiU())
            {
                addTableColum(printRow, pkwiuRows[i], mPrintOptions.isPrintPrices() ? 10 : 14, 2, "|");
            }
            // Recipient orders add list net price (10) and discount (6) before the discounted unit
            // price, net worth and gross worth.
            if (mPrintOptions.isPrintPrices())
            {
                if (mIsOrderForRecipient)
                {
                    addTableColum(printRow, netPriceRows[i], 10, 2, "|");
                    addTableColum(printRow, discountRows[i], 6, 2, "|");
                }

                addTableColum(printRow, netPriceDiscountRows[i], 10, 2, "|");
                // Net and gross worth shrink from 14 to 10 characters when a CN or PKWiU column is
                // printed.
                addTableColum(printRow, worthNetRows[i], mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU() ? 10 : 14, 2, "|");
                addTableColum(printRow, worthGrossRows[i], mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU() ? 10 : 14, 2, "|");
            }
            i++;
        }

        //region footer row
        printRow = printSection.createRow();

        HorizontalLine.Builder elementBuilder = new HorizontalLine.Builder(printRow);
        elementBuilder.value("-");
        elementBuilder.widthChar(-1);
        printRow.add(elementBuilder.build());
        //endregion
    }

    /**
     * Adds the row group of each document line in list order, then a dashed closing line; with no
     * details only the closing line is printed.
     */
    private void createDetailsTableRows(PrintSection printSection) throws Exception
    {
        for (DocumentDetail documentDetail : mDocument.getDocumentDetailsList())
        {
            this.createDetailRow(printSection, documentDetail);
        }
        //region footer row
        PrintRow printRow = printSection.createRow();

        HorizontalLine.Builder elementBuilder = new HorizontalLine.Builder(printRow);
        elementBuilder.value("-");
        elementBuilder.widthChar(-1);
        printRow.add(elementBuilder.build());
        //endregion
    }

    /**
     * Builds one document line as a product row (position, optional index, product name and
     * remarks, wrapped over extra rows) followed by a value row with quantity, unit and prices,
     * using the header's widths and conditions.
     */
    private void createDetailRow(PrintSection printSection, DocumentDetail documentDetail) throws Exception
    {
       
        // The quantity precision parameter is read again for every line.
        Integer quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        Product product = documentDetail.getProductWarehouse().getProduct();

        String indexRow = "";
        boolean columnHidden = true;

        PrintRow printRow = printSection.createRow();

        // The line position goes into the 3-character Lp column.
        addTableColum(printRow,  documentDetail.getDocumentPos(),3, 4,"");

        switch (mPrintOptions.getIndexPrintMode())
        {
            case KPrintCatalogueIndex:
            {
                // The index is cut to fit the 17-character column instead of wrapping.
                indexRow = substring(product.getCatalogIndex(), 0, 17);
                columnHidden = false;
                break;
            }
            case KPrintTradeIndex:
            {
                indexRow = substring(product.getTradeIndex(), 0, 17);
                columnHidden = false;
                break;
            }
        }
        if (!columnHidden)
        {
            addTableColum(printRow, indexRow, 17, 0, " ");
        }
        // The product column gets 75 characters without the index column and 57 with it, the same
        // as the header.
        int productColumnWidth = columnHidden ? 75 : 57;
        indexRow = product.getFullNameWithParameterCheck();

        // The second product name is appended after a space only when that option is on and the
        // name is not null.
        if (mPrintOptions.isPrintProductName2() && product.getName2() != null)
        {
            indexRow += " ";
            indexRow += product.getName2();
        }

        List<String> detailRows = new ArrayList<>();
        textToRows(detailRows, indexRow, productColumnWidth, 0);

        // Line remarks have CRLF and then LF replaced by spaces and are wrapped into the same
        // list, so their lines continue under the product name in that column.
        if (mPrintOptions.isPrintDetailRemarks() && documentDetail.getRemarks() != null)
        {
            indexRow = documentDetail.getRemarks().replace("\r\n"," "). replace("\n"," ");
            textToRows(detailRows, indexRow, productColumnWidth, 0);
        }
        // The first wrapped line shares the row with the position and index; later lines each get
        // a new row.
        addTableColum(printRow, detailRows.get(0), productColumnWidth, 0, " ");

        if ((detailRows != null) && (detailRows.size() > 1))
        {
            for (int i = 1; i < detailRows.size(); i++)
            {
                printRow = printSection.createRow();
                // An empty 3-character cell keeps each continuation line aligned with the product
                // column.
                addTableColum(printRow, "", 3, 4);
                addTableColum(printRow, detailRows.get(i), productColumnWidth, 0,  " ");
            }
        }


        // Second row of the line group, holding the code, quantity, unit and price cells.
        printRow = printSection.createRow();
        // As in the header, a 14-wide code cell comes before the quantity: the CN code when that
        // option is on, otherwise the PKWiU when that one is.
        if(mPrintOptions.isPrintCNCode()) {
            addTableColum(printRow, product.getCN_Code(), 14, 4," ");
        }
        else if(mPrintOptions.isPrintPKWiU()) {
            addTableColum(printRow, product.getPKWIU(), 14, 4," ");
        }

        // The quantity is divided by the line's conversion rate with DECIMAL128 precision, rounded
        // to the configured decimal places and stripped of trailing zeros. For example 12 with a
        // rate of 4 gives 3, so a rounded text such as 3.000 prints as 3. A zero rate makes divide
        // throw ArithmeticException.
        addTableColum(printRow,
                Conversion.trimTrailingZeros(DocumentMath.roundToText(documentDetail.getQuantity().divide(documentDetail.getConversionRate(), MathContext.DECIMAL128), quantityDecPlaces)),
                10, 4);
        // The unit name is looked up by the line's unit id for each line.
        MeasureUnit measureUnit = MeasureUnit.find(documentDetail.getUnitId());
        addTableColum(printRow, measureUnit.getName(), 7, 0, " ");
       
        if(mPrintOptions.isPrintCNCode()) {
            addTableColum(printRow, product.getCN_Code(), mPrintOptions.isPrintPrices() ? 10 :14, 4," ");
        }
        else if(mPrintOptions.isPrintPKWiU()) {
            addTableColum(printRow, product.getPKWIU(), mPrintOptions.isPrintPrices() ? 10 :14, 4," ");
        }

        if (mPrintOptions.isPrintPrices())
        {
            if (mIsOrderForRecipient)
            {
                // List net price and discount appear only on recipient orders, the same as in the
                // header.
                addTableColum(printRow, ValueFormatter.getStringValue(documentDetail.getNetPrice(), "C"), 10, 4, " ");
                // A missing discount total prints as zero rather than failing in the formatter.
                BigDecimal gdiscountTotal = documentDetail.getDiscountTotal();
                if (gdiscountTotal == null)
                {
                    gdiscountTotal = BigDecimal.ZERO;
                }
                addTableColum(printRow, ValueFormatter.getStringValue(gdiscountTotal, "C"), 6, 4, " ");
            }
           // Discounted unit price, net worth and gross worth all use the values after every
           // discount.
           addTableColum(printRow, ValueFormatter.getStringValue(documentDetail.getNetPriceAllDiscounts(), "C"), 10, 4, " ");
           addTableColum(printRow, ValueFormatter.getStringValue(documentDetail.getWorthNetAllDiscounts(), "C"), mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU()? 10:14, 4, " ");
            addTableColum(printRow, ValueFormatter.getStringValue(documentDetail.getWorthGrossAllDiscounts(), "C"), mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU() ? 10:14, 4, " ");
        }
    }

    /**
     * Totals are printed only when prices are, so without prices this section stays empty.
     */
    private void createDetailsTableSummary(PrintSection printSection) throws Exception
    {
        if (mPrintOptions.isPrintPrices())
        {
            PrintRow printRow = printSection.createRow();
            printRow.addFontOption(1);


            // The 36-character label cell comes before the document's net and gross totals, each
            // 10 characters wide.
            addTableColum(printRow, SUM_WORTH_TEXT, 36, 4,  "");
            addTableColum(printRow, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), 10, 4, " ");
            addTableColum(printRow, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), 10, 4, " ");
            
            printRow = printSection.createRow();

            HorizontalLine.Builder elementBuilder = new HorizontalLine.Builder(printRow);
            elementBuilder.value("-");
            elementBuilder.widthChar(-1);
            printRow.add(elementBuilder.build());
        }
    }

    /**
     * Two blank rows, a dotted line for the signature, the stamp-and-signatures caption under it
     * and one more blank row.
     */
    private void createSignatures(PrintSection printSection) throws Exception
    {
        printSection.createEmptyRow();
        printSection.createEmptyRow();
        PrintRow printRow = printSection.createRow();

        TextField.Builder elementBuilder;
        elementBuilder = new TextField.Builder(printRow);

        // The dotted line and the caption share width 34, position 25 and alignment, so the
        // caption sits directly under the line.
        elementBuilder.value(".........................");
        elementBuilder.widthChar(34);
        elementBuilder.xPosChar(25);
        elementBuilder.alignText(2);
        printRow.add(elementBuilder.build());


        printRow = printSection.createRow();
        elementBuilder = new TextField.Builder(printRow);

        elementBuilder.value(STAMP_AND_SIGNATURE_TEXT);
        elementBuilder.widthChar(34);
        elementBuilder.xPosChar(25);
        elementBuilder.alignText(2);
        elementBuilder.addFontOption(2);
        printRow.add(elementBuilder.build());

        printSection.createEmptyRow();
       
    }

    /**
     * Prints the document remarks one row per stored line, only when that option is on and remarks
     * exist.
     */
    private void createDocumentRemarks(PrintSection printSection) throws Exception
    {
        if (mPrintOptions.isDocumentRemarks() && mDocument.getRemarks() != null)
        {
            // Carriage returns are removed so both CRLF and LF line endings split the same way.
            // String.split drops trailing empty strings, so "a\n\nb\n" gives the rows "a", "" and
            // "b".
            String lRemarks = mDocument.getRemarks().replace("\r", "");
            String[] remarks = lRemarks.split("\n");

            for (String remark : remarks)
            {
                PrintRow printRow = printSection.createRow();
                TextField.Builder builder = new TextField.Builder(printRow);
                builder.value(remark);
                printRow.add(builder.build());
            }
        }
    }

}
