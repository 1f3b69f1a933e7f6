/*
 * Builds the printout of an offer document loaded in the order-document context. create() loads
 * the document into mDocument and then adds sections in the order they appear on paper: a page
 * header with company, date, number and customer, then the column header of the item table, one
 * group of rows per detail line, totals, document remarks, a signature block, and the company
 * footer with optional trailing empty lines. Every builder reads mDocument, so init must run
 * first. mPrintOptions decides which columns appear and how wide they are. The column header and
 * the detail rows test the same options for the same widths, so the columns line up.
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
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsOfferDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintTable;
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;

/**
 * Keeps the options cast to the offer-specific type and the loaded document, and both are shared
 * by all section builders below.
 */
public class OfferDocumentPrint80sign extends PrintBase {

    /**
     * Set once in the constructor. Passing options of any type other than PrintOptionsOfferDoc
     * fails there with a ClassCastException.
     */
    private final PrintOptionsOfferDoc mPrintOptions;
    /**
     * Null until init runs inside create, so none of the private builders can be called on their
     * own before that.
     */
    private DocumentOrderBL mDocument;

    // <editor-fold desc="Values text">
    private static final String EMPTY_STRING = "";
    private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
    private static final String TRADE_INDEX_TEXT = "Indeks handlowy";
    private static final String OFERTA_TEXT = "Oferta nr: ";
    private static final String ISSUE_DATE_TEXT = "Dnia:";
    private static final String FOR_TEXT = "Dla:";
    private static final String ADDRESS_TEXT = "Adres:";
    private static final String NIP_TEXT = "NIP:";
    private static final String PESEL_TEXT = "PESEL:";
    private static final String DETAIL_ROWINDEX_TEXT = "Lp";
    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
    /**
     * A "\n" inside a label splits it over the two header lines that createDetailsTableHeader
     * builds with splitRows.
     */
    private static final String DETAIL_CN_CODE_TEXT = "Kod\nCN";
    private static final String DETAIL_PKWIU_TEXT = "Kod\nPKWiU";
    private static final String DETAIL_QUANTITY_TEXT = "Ilość";
    private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";

    /**
     * These price labels are used only when the options ask for prices.
     */
    private static final String DETAIL_NET_PRICE_TEXT = "Cena netto\nbez rabatu";
    private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn.\nnetto";
    private static final String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto";
    private static final String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto";
    private static final String DETAIL_DISCOUNT_TEXT = "Rabat\n%";

    /**
     * Label of the totals row, which is printed only when prices are printed.
     */
    private static final String SUM_WORTH_TEXT = "RAZEM:";

    /**
     * Printed above the name of the application user in the signature block.
     */
    private static final String SIGNATURE_TITLE_STRING = "Ofertę sporządził:";
    // </editor-fold>desc="Values text"

    public OfferDocumentPrint80sign(PrintOptionsBase printOptions) {
        super(printOptions);
        // The options are also handed to the base class first, so both share the same object.
        mPrintOptions = (PrintOptionsOfferDoc) printOptions;
    }

    @Override
    public void create(Integer documentId) throws Exception {
        // The order of these calls is the top-to-bottom order of the printout. init must come
        // first because every later step reads mDocument.
        init(documentId);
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

    private void init(Integer documentId) throws Exception {
        this.mDocumentId = documentId;
        // The lookup uses the order-document context and is cast to DocumentOrderBL. A missing
        // document fails at the null check before any section is added.
        mDocument = (DocumentOrderBL) Document.find(mDocumentId, DocumentContextType.OrderDocument);
        Validate.notNull(mDocument);

        // Document number and customer name become the print metadata. The customer must already
        // be present here, because it is dereferenced without a check.
        setMetaData(mDocument.getNumber(), mDocument.getCustomer().getName());
    }

    // <editor-fold desc="Page Header">
    private void createPageHeader() throws Exception {
        PrintSection section = new PrintSection(this, 1);
        // Keeps the whole page header (company block, date, number and customer rows) together as
        // one unit.
        section.setKeepTogether(true);
        addSection(section);

        // The company block comes first, then the date, the offer number and the customer block,
        // each followed by its own spacing rows.
        createCompanyPageHeader(section, 3, false);
        createIssueDate(section);
        createOrderNumber(section);
        createOrdererSupplier(section);
    }

    private void createIssueDate(PrintSection section) throws Exception {
        PrintRow row = section.createRow();
        row.setFontDensity(3);
        row.addFontOption(1);
        // The label and the date are joined with a single space. The date text comes from
        // Conversion.DateToStr.
        String text = ISSUE_DATE_TEXT + " " + Conversion.DateToStr(mDocument.getIssueDate());
        TextField.Builder builder = new TextField.Builder(row);
        ((PrintElement.Builder) ((PrintElement.Builder) builder.value(text)).widthChar(-1)).alignText(4);
        row.add(builder.build());
        // Adds one blank row after the date and before the offer number.
        section.createEmptyRow();
    }

    private void createOrderNumber(PrintSection section) throws Exception {
        PrintRow row = section.createRow();

        TextField.Builder builder = new TextField.Builder(row);
        ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) builder.value(OFERTA_TEXT + mDocument.getNumber())).widthChar(-1)).alignText(2)).addFontOption(1)).addFontOption(8);
        row.add(builder.build());
        section.createEmptyRow();
    }

    private void createOrdererSupplier(PrintSection section) throws Exception {
        Customer customer = mDocument.getCustomer();

        PrintRow row = section.createRow();
        // Each of the three customer rows is flagged to print only on the first page.
        row.setPrintOnlyOnFirstPage(true);

        TextField.Builder builder = new TextField.Builder(row);
        ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) builder.value(FOR_TEXT)).widthChar(13)).addFontOption(1)).addFontOption(2);
        row.add(builder.build());

        String customerName = customer.getFullName();
        // CRLF is turned into a space so a multi-line full name prints on one line. It is then cut
        // to 67 characters, the width of its field.
        customerName = customerName.replace("\r\n", " ");
        customerName = substring(customerName, 0, 67);
        builder = new TextField.Builder(row);
        ((PrintElement.Builder) builder.value(customerName)).widthChar(67);
        row.add(builder.build());

        row = section.createRow();
        row.setPrintOnlyOnFirstPage(true);

        builder = new TextField.Builder(row);
        ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) builder.value(ADDRESS_TEXT)).widthChar(13)).addFontOption(1)).addFontOption(2);
        row.add(builder.build());

        // Null address parts become empty strings so "null" never prints. For example, a missing
        // street and locum number leave the text ending in a comma followed by two spaces.
        String saleOrderAddressStreetName = customer.getStreet() == null ? EMPTY_STRING : customer.getStreet();
        String saleOrderAddressLocumNumber = customer.getLocumNumber() == null ? EMPTY_STRING : customer.getLocumNumber();
        String saleOrderAddressPostalCode = customer.getPostalCode() == null ? EMPTY_STRING : customer.getPostalCode();
        String saleOrderAddressCityName = customer.getCity() == null ? EMPTY_STRING : customer.getCity();
        String address = saleOrderAddressPostalCode + " " + saleOrderAddressCityName + ", " + saleOrderAddressStreetName + " " + saleOrderAddressLocumNumber;

        builder = new TextField.Builder(row);
        ((PrintElement.Builder) builder.value(address)).widthChar(67);
        row.add(builder.build());

        row = section.createRow();
        row.setPrintOnlyOnFirstPage(true);

        String nip;
        String nipText;
        // A tax payer flag of exactly 1 prints the NIP under the NIP label. Any other value prints
        // the PESEL under its own label.
        if (customer.getTaxPayer() == 1) {
            nip = customer.getNip();
            nipText = NIP_TEXT;
        } else {
            nip = customer.getPesel();
            nipText = PESEL_TEXT;
        }
        builder = new TextField.Builder(row);
        ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) builder.value(nipText)).widthChar(13)).addFontOption(1)).addFontOption(2);
        row.add(builder.build());

        builder = new TextField.Builder(row);
        ((PrintElement.Builder) builder.value(nip)).widthChar(25);
        row.add(builder.build());

        // The customer block ends with a spacing row.
        section.createEmptyRow(true);
    }
    // </editor-fold>desc="Page Header"

    // <editor-fold desc="Print header">
    private void createPrintHeader() throws Exception {
        // Holds only the table column header, kept together so its lines are not split apart.
        PrintSection section = new PrintSection(this, 3);
        section.setKeepTogether(true);
        addSection(section);

        createDetailsTableHeader(section);
    }

    private void createDetailsTableHeader(PrintSection section) throws Exception {
        PrintRow row = section.createRow();

        HorizontalLine.Builder builder = new HorizontalLine.Builder(row);
        ((HorizontalLine.Builder) builder.value("-")).widthChar(-1);
        row.add(builder.build());

        String indexColumnName;
        boolean hideIndexColumn;
        // An index column appears only in trade-index or catalogue-index mode. In any other mode
        // it is hidden and the name column widens from 58 to 76 characters, the same rule
        // createDetailRow applies.
        switch (mPrintOptions.getIndexPrintMode()) {
            case KPrintTradeIndex:
                indexColumnName = TRADE_INDEX_TEXT;
                hideIndexColumn = false;
                break;
            case KPrintCatalogueIndex:
                indexColumnName = CATALOG_INDEX_TEXT;
                hideIndexColumn = false;
                break;
            default:
                indexColumnName = EMPTY_STRING;
                hideIndexColumn = true;
        }

        // Each label is split on "\n" for two lines. The loop below reads entries 0 and 1 of each
        // array, so every split must yield two entries.
        String[] colRowIndex = splitRows(DETAIL_ROWINDEX_TEXT, "\n", 2);
        String[] colIndex = splitRows(indexColumnName, "\n", 2);
        String[] colName = splitRows(DETAIL_PRODUCT_NAME_TEXT, "\n", 2);
        String[] colCNCode = splitRows(DETAIL_CN_CODE_TEXT, "\n", 2);
        String[] colPKWiU = splitRows(DETAIL_PKWIU_TEXT, "\n", 2);
        String[] colQuantityNumeric = splitRows(DETAIL_QUANTITY_TEXT, "\n", 2);
        String[] colUnitOfMeasure = splitRows(DETAIL_MEASURE_UNIT_TEXT, "\n", 2);
        String[] colNetPrice = splitRows(DETAIL_NET_PRICE_TEXT, "\n", 2);
        String[] colDiscount = splitRows(DETAIL_DISCOUNT_TEXT, "\n", 2);
        String[] colNetPriceAllDiscounts = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, "\n", 2);
        String[] colWorthNet = splitRows(DETAIL_WORTH_NET_TEXT, "\n", 2);
        String[] colWorthGross = splitRows(DETAIL_WORTH_GROSS_TEXT, "\n", 2);


        // The first header line matches the first detail row: position, optional index, name. The
        // two lines built by the loop match the numeric row of each detail.
        row = section.createRow();
        addTableColum(row, colRowIndex[0], 3, 0);
        if (hideIndexColumn == false)
            addTableColum(row, colIndex[0], 17, 2, "|");
        addTableColum(row, colName[0], hideIndexColumn ? 76 : 58, 2, "|");

        for (int i = 0; i < 2; i++) {
            row = section.createRow();
            addTableColum(row, colQuantityNumeric[i], 10, 2);
            addTableColum(row, colUnitOfMeasure[i], 7, 2, "|");

            // A CN code column takes precedence over PKWiU, so at most one code column is shown.
            // It is 10 wide when both prices and discounts print, otherwise 14.
            if (mPrintOptions.isPrintCNCode()) {
                addTableColum(row, colCNCode[i], (mPrintOptions.isPrintPrices() && mPrintOptions.isPrintDiscount()) ? 10 : 14, 2, "|");
            } else if (mPrintOptions.isPrintPKWiU()) {
                addTableColum(row, colPKWiU[i], (mPrintOptions.isPrintPrices() && mPrintOptions.isPrintDiscount()) ? 10 : 14, 2, "|");
            }

            // Without prices, all five price columns are left out, and the row ends after
            // quantity, unit and the optional code.
            if (mPrintOptions.isPrintPrices()) {
                addTableColum(row, colNetPrice[i], 10, 2, "|");

                if (mPrintOptions.isPrintDiscount()) {
                    addTableColum(row, colDiscount[i], 6, 2, "|");
                }
                addTableColum(row, colNetPriceAllDiscounts[i], 10, 2, "|");
                // Net and gross value columns shrink from 12 to 10 characters when a code column
                // is present. createDetailRow uses the same rule, so a change must be made in both
                // places.
                addTableColum(row, colWorthNet[i], mPrintOptions.isPrintPKWiU() || mPrintOptions.isPrintCNCode() ? 10 : 12, 2, "|");
                addTableColum(row, colWorthGross[i], mPrintOptions.isPrintPKWiU() || mPrintOptions.isPrintCNCode() ? 10 : 12, 2, "|");
            }
        }

        row = section.createRow();

        builder = new HorizontalLine.Builder(row);
        ((HorizontalLine.Builder) builder.value("-")).widthChar(-1);
        row.add(builder.build());
    }
    // </editor-fold>desc="Print header"

    // <editor-fold desc="Print body">
    private void createPrintBody() throws Exception {
        PrintSection section = new PrintSection(this, 4);
        section.setPrintHeaderOnNewPage(true);
        addSection(section);

        createDetailsTableRows(section);
    }

    private void createDetailsTableRows(PrintSection section) throws Exception {
        // Adds one group of rows per detail in list order, then a closing line under the table.
        for (DocumentDetail detail : mDocument.getDocumentDetailsList()) {
            createDetailRow(section, detail);
        }

        PrintRow row = section.createRow();

        HorizontalLine.Builder builder = new HorizontalLine.Builder(row);
        ((HorizontalLine.Builder) builder.value("-")).widthChar(-1);
        row.add(builder.build());
    }

    private void createDetailRow(PrintSection section, DocumentDetail detail) throws Exception {
        PrintRow row;

        // Decimal places for quantities are read from the parameters once for each detail.
        Integer qtyPrecision = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);

        Product product = detail.getProductWarehouse().getProduct();

        row = section.createRow();
        addTableColum(row, detail.getDocumentPos().intValue(), 3, 4, "");

        boolean hideIndexColumn = false;
        String index = "";
        switch (mPrintOptions.getIndexPrintMode()) {
            case KPrintCatalogueIndex:
                index = product.getCatalogIndex();
                // The index is cut to 17 characters, the width of the index column.
                index = substring(index, 0, 17);
                break;
            case KPrintTradeIndex:
                index = product.getTradeIndex();
                index = substring(index, 0, 17);
                break;
            default:
                hideIndexColumn = true;
                break;
        }
        if (!hideIndexColumn) {
            addTableColum(row, index, 17, 0, " ");
        }
        int nameColumnWidth = hideIndexColumn ? 76 : 58;

        // The name column text is the full product name, then the second name if requested and
        // present, then the detail remarks if requested. textToRows wraps each piece to the column
        // width and appends the lines to rowsTable.
        String productName = product.getFullNameWithParameterCheck();
        if (mPrintOptions.isPrintProductName2() && product.getName2() != null) {
            productName += " " + product.getName2();
        }
        List<String> rowsTable = new ArrayList<>();
        textToRows(rowsTable, productName, nameColumnWidth, 0);

        if (mPrintOptions.isPrintDetailRemarks()) {
            String remarks = detail.getRemarks();
            if (remarks != null) {
                // Both CRLF and bare LF become spaces, so the remarks wrap only by column width.
                remarks = remarks.replace("\r\n", " ");
                remarks = remarks.replace("\n", " ");
                textToRows(rowsTable, remarks, nameColumnWidth, 0);
            }
        }

        // The first wrapped line shares the row with the position and index. Each further line
        // gets its own row.
        addTableColum(row, rowsTable.get(0), nameColumnWidth, 0, " ");
        if (rowsTable.size() > 1) {
            for (int i = 1; i < rowsTable.size(); i++) {
                row = section.createRow();

                // Continuation rows start with a blank 3-character cell in place of the position.
                addTableColum(row, "", 3, 4);
                addTableColum(row, rowsTable.get(i), nameColumnWidth, 0, " ");
            }
        }

        row = section.createRow();

        // The stored quantity is divided by the conversion rate (DECIMAL128 precision) and rounded
        // to qtyPrecision places, and trailing zeros are then trimmed. For example, 12 with a rate
        // of 4 gives 3. A zero rate makes divide throw an ArithmeticException.
        String strQuantity = Conversion.trimTrailingZeros(DocumentMath.roundToText(
                detail.getQuantity().divide(detail.getConversionRate(), MathContext.DECIMAL128),
                qtyPrecision));
        addTableColum(row, strQuantity, 10, 4);

        // The unit name is looked up by the detail's unit id and placed in a 7-character column.
        String unit = MeasureUnit.find(detail.getUnitId()).getName();
        addTableColum(row, unit, 7, 0, " ");

        if (mPrintOptions.isPrintCNCode()) {
            // Uses the same CN-over-PKWiU choice and the same 10 or 14 width as the header, so the
            // values sit under their labels.
            addTableColum(row, product.getCN_Code(), (mPrintOptions.isPrintPrices() && mPrintOptions.isPrintDiscount()) ? 10 : 14, 4);
        } else if (mPrintOptions.isPrintPKWiU()) {
            addTableColum(row, product.getPKWIU(), (mPrintOptions.isPrintPrices() && mPrintOptions.isPrintDiscount()) ? 10 : 14, 4);
        }
        if (mPrintOptions.isPrintPrices()) {
            addTableColum(row, ValueFormatter.getStringValue(detail.getNetPrice(), "C"), 10, 4, " ");
            if (mPrintOptions.isPrintDiscount()) {
                BigDecimal discountTotal = detail.getDiscountTotal();

                // A missing discount total prints as zero instead of failing in the formatter.
                if (discountTotal == null)
                    discountTotal = BigDecimal.ZERO;
                addTableColum(row, ValueFormatter.getStringValue(discountTotal, "C"), 6, 4, " ");
            }
            addTableColum(row, ValueFormatter.getStringValue(detail.getNetPriceAllDiscounts(), "C"), 10, 4, " ");
            addTableColum(row, ValueFormatter.getStringValue(detail.getWorthNetAllDiscounts(), "C"), mPrintOptions.isPrintPKWiU() || mPrintOptions.isPrintCNCode() ? 10 : 12, 4, " ");
            addTableColum(row, ValueFormatter.getStringValue(detail.getWorthGrossAllDiscounts(), "C"), mPrintOptions.isPrintPKWiU() || mPrintOptions.isPrintCNCode() ? 10 : 12, 4, " ");
        }
    }
    // </editor-fold>desc="Print body"

    // <editor-fold desc="Print footer">
    private void createPrintFooter() throws Exception {
        // The totals section is kept together, so the sum row and its closing line stay on one
        // page.
        PrintSection section = new PrintSection(this, 5);
        section.setKeepTogether(true);
        addSection(section);

        createDetailsTableSummary(section);
    }

    private void createDetailsTableSummary(PrintSection section) throws Exception {
        PrintRow row;
        if (mPrintOptions.isPrintPrices()) {
            row = section.createRow();
            row.addFontOption(1);
            // Totals are printed only with prices. The label cell is 47 wide when discounts print,
            // else 40, followed by the document net and gross values in 12-character cells.
            addTableColum(row, SUM_WORTH_TEXT, mPrintOptions.isPrintDiscount() ? 47 : 40, 4, EMPTY_STRING);
            addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), 12, 4, " ");
            addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), 12, 4, " ");

            row = section.createRow();

            HorizontalLine.Builder builder = new HorizontalLine.Builder(row);
            ((HorizontalLine.Builder) builder.value("-")).widthChar(-1);
            row.add(builder.build());
        }
    }

    private void createPrintFooter1() throws Exception {
        PrintSection section = new PrintSection(this, 5);
        addSection(section);

        createDocumentRemarks(section);
    }

    private void createDocumentRemarks(PrintSection section) throws Exception {
        if (mPrintOptions.isDocumentRemarks()) {
            if (mDocument.getRemarks() != null) {
                // Carriage returns are removed and the text is split on LF, so CRLF and LF remarks
                // both give one row per line. For example, "a\r\n\r\nb" gives the rows "a", "" and
                // "b". String.split drops trailing empty lines.
                String remarks = mDocument.getRemarks().replace("\r", "");
                for (String s : remarks.split("\n")) {
                    PrintRow row;

                    row = section.createRow();
                    TextField.Builder builder1 = new TextField.Builder(row);
                    builder1.value(s);
                    row.add(builder1.build());
                }
            }
        }
    }

    private void createPrintFooter2() throws Exception {
        PrintSection section = new PrintSection(this, 5);
        addSection(section);

        createSignatures(section);
    }


    private void createSignatures(PrintSection section) throws Exception {
        PrintRow row = section.createRow();
        // A two-column table with relative widths of 66 and 34 is kept together, so the signature
        // block never splits across pages.
        PrintTable.Builder ptBuilder = new PrintTable.Builder(row);
        ((PrintTable.Builder) ((PrintTable.Builder) ptBuilder.columnsCount(2))
                .columsWidths(new float[]{(float) 66, (float) 34})).keepTogether(true);
        PrintTable printTable = ptBuilder.build();
        row.add(printTable);
        row = printTable.createRow(section);

        // The first two table rows are left empty, giving space above the signature text.
        row = printTable.createRow(section);
        row = printTable.createRow(section);
        // Each text row starts with an empty 35-wide cell. The title, and then the user name from
        // the application context, follow in 45-wide cells.
        addTableColum(row, EMPTY_STRING, 35, 0, null, 2);
        addTableColum(row, SIGNATURE_TITLE_STRING, 45, 2, null, 2, 35);
        row = printTable.createRow(section);
        addTableColum(row, EMPTY_STRING, 35, 0, null, 2);
        addTableColum(row, ApplicationContext.getInstance().getApplicationInfo().getUserNameText(), 45, 2, null, 2, 35);
    }

    private void createPrintFooter3() throws Exception {
        PrintSection section = new PrintSection(this, 5);
        addSection(section);

        // The company footer goes after the signature block.
        createCompanyPrintFooter(section, 3, false);

        // Adds as many empty lines as the options request. A count of zero or below adds none.
        for (int i = 0; i < mPrintOptions.getCountEndEmptyLine(); i++) {
            addEmptyLineToEnd(section);
        }
    }
    // </editor-fold>desc="Print footer"

    private void createPageFooter() {

    }
}
