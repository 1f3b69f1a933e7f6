/*
 * Builds a printable goods-issue document for one stored trade document as a sequence of print
 * sections: a page header, a keep-together table heading, one body block per detail line, a totals
 * and signatures block, and a company footer. create is the only entry point and fixes the order.
 * init loads mDocument, which every later step reads. createPrintBody must run before
 * createPrintSummary, because printOneDetail adds to mTotalQuantity and increments mLp, and
 * createSummary prints that total. Column widths are repeated in createDetailsHeader,
 * printOneDetail and createSummary, so the headings and values line up only while those numbers
 * match.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.ValueFormatter;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsWarehouseDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;

/**
 * Print layout for one document per instance. mLp and mTotalQuantity are set only at construction,
 * so a second create call on the same instance continues the numbering and the total from the
 * first.
 */
public class WarehouseDocumentPrint59sign extends PrintBase {

    /**
     * Label texts are printed verbatim in front of the values they introduce.
     */
    private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
    private static final String INVOICE_NUM_TEXT = "Nr faktury:";
    private static final String ODBIORCA_TEXT = "Odbiorca:";
    private static final String ADDRESS_TEXT = "Adres:";
    private static final String REMARKS_TEXT = "Uwagi:";

    /**
     * Captions printed under the dotted signature lines in createSummary.
     */
    private static final String WYSTAWIL_TEXT = "Wystawił";
    private static final String WYDAL_TEXT = "Wydał";
    private static final String ODEBRAL_TEXT = "Odebrał";
    private static final String ZATW_TEXT = "Zatwierdził";

    private static final String WAREHOUSE_TEXT = "Wydanie towaru z magazynu:";

    private static final String DOC_NUMBER_TEXT = "Dokument wydania";
    private static final String DOC_NUMBER_NUMBER_TEXT = "nr";

    private static final String DETAIL_LP_TEXT = "Lp.";
    private static final String DETAIL_INDEKS_TEXT = "Indeks";
    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
    /**
     * The "\n" splits each two-line column heading, and splitRows in createDetailsHeader separates
     * the parts.
     */
    private static final String DETAIL_SWWKU_TEXT = "Kod\nSWWKU";
    private static final String DETAIL_CN_CODE_TEXT = "Kod\nCN";

    private static final String DETAIL_QUANTITY_TEXT = "Ilość";
    private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
    private static final String DETAIL_VAT_TEXT = "St\n%";
    private static final String DETAIL_NET_PRICE_TEXT = "Cena\nnetto";
    private static final String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto";
    private static final String DETAIL_GROSS_PRICE_TEXT = "Cena\nbrutto";
    private static final String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto";

    private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
    private static final String TRADE_INDEX_TEXT = "Indeks handlowy";

    /**
     * The same options object passed to the superclass, cast once so the warehouse-specific flags
     * can be read.
     */
    private final PrintOptionsWarehouseDoc mPrintOptions;
    /**
     * Null until init runs; every create step after init dereferences it.
     */
    private Document mDocument;
    /**
     * Running sum of the rounded quantities as printed on each detail row; createSummary reads it.
     */
    private BigDecimal mTotalQuantity;
    /**
     * Decimal places used for quantities; stays 0 if the parameter lookup throws.
     */
    private int poPrzecinku;
    /**
     * One-based row number printed in the first column, advanced once per detail.
     */
    private int mLp = 1;

    /**
     * Throws ClassCastException unless the options are a PrintOptionsWarehouseDoc. A failed
     * parameter lookup is only passed to the handler, so construction still succeeds.
     */
    public WarehouseDocumentPrint59sign(PrintOptionsBase printOptions) {
        super(printOptions);
        mPrintOptions = (PrintOptionsWarehouseDoc) printOptions;
        mTotalQuantity = new BigDecimal("0.0");
        try {
            poPrzecinku = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    @Override
    public void create(Integer documentId) throws Exception {
        // init must come first because every builder below reads mDocument; the summary must
        // follow the body so the quantity total is complete.
        init(documentId);
        Validate.notNull(mDocument);
        setFontDensity(2);
        createPageHeader();
        createPrintHeader();
        createPrintBody();
        createPrintSummary();
        createPrintSummary1();
    }

    private void init(Integer documentId) throws Exception {
        mDocumentId = documentId;
        // The document is looked up in the trade-document context; a missing id leaves it null,
        // and Validate stops the print.
        mDocument = Document.find(mDocumentId, DocumentContextType.TradeDocument);
        Validate.notNull(mDocument);
        // Documents without a customer still get metadata, with an empty customer name.
        String customerName = "";
        if (mDocument.getCustomer() != null)
            customerName = mDocument.getCustomer().getName();
        setMetaData(mDocument.getNumber(), customerName);
    }

    private void createPageHeader() throws Exception {
        // page header section
        PrintSection pageHeader = new PrintSection(this, 1);
        addSection(pageHeader);
        createCompanyPageHeader(pageHeader, 3, false);

        createIssueDate(pageHeader);
        createTitle(pageHeader);
    }

    /**
     * Adds the title, the document number, the recipient and address, the source document number,
     * the remarks and the source warehouse. Each optional block is added only when its data or
     * option is present.
     */
    private void createTitle(PrintSection pageHeader) throws Exception {
        {   // title
            PrintRow row = pageHeader.createRow();
            TextField.Builder builder = new TextField.Builder(row);
            builder.value(DOC_NUMBER_TEXT).widthChar(-1).alignText(2).addFontOption(1).addFontOption(8);
            row.add(builder.build());
        }

        {   // number
            PrintRow row = pageHeader.createRow();
            TextField.Builder builder = new TextField.Builder(row);
            builder.value(DOC_NUMBER_NUMBER_TEXT + " " + mDocument.getNumber()).widthChar(-1).alignText(2)
                    .addFontOption(1).addFontOption(8);
            row.add(builder.build());
        }
        pageHeader.createEmptyRow();
        {   // customer
            PrintRow row = pageHeader.createRow();
            // Recipient rows are marked first-page-only so repeated page headers don't repeat the
            // recipient. The continuation rows created below get the same flag.
            row.setPrintOnlyOnFirstPage(true);

            Customer customer = Customer.find(mDocument.getCustomerId());

            DocumentType documentType = DocumentType.getType(mDocument.getType());

            // Only an Mw document with no customer skips the recipient and address block entirely.
            // Any other type without a customer still prints both labels with empty values.
            boolean isCustomerGtv = (customer == null && documentType.equals(DocumentType.Mw));

            if (!isCustomerGtv) {
                // Line breaks in the full name become spaces, so textToRows wraps one continuous
                // line.
                String linia = (customer != null) ? customer.getFullName().replace("\r\n", " ") : "";

                TextField.Builder builder = new TextField.Builder(row);
                builder.value(ODBIORCA_TEXT).widthChar(13).alignText(0).addFontOption(1).addFontOption(2);
                row.add(builder.build());

                builder = new TextField.Builder(row);
                List<String> wiersze = new ArrayList<String>();
                // The text is wrapped into pieces of at most 46 characters. The first piece shares
                // the row with the 13-character label, and later pieces get new rows placed at
                // character 13 so they sit under the first. The builder is reused and its value is
                // overwritten for each piece.
                textToRows(wiersze, linia, 46, 0);
                for (int i = 0; i < wiersze.size(); i++) {
                    if (i > 0) {
                        row = pageHeader.createRow();
                        row.setPrintOnlyOnFirstPage(true);
                    }
                    builder.value(wiersze.get(i)).widthChar(-1).xPosChar(13).alignText(0);
                    row.add(builder.build());
                }

                {   // address customer
                    PrintRow addressRow = pageHeader.createRow();
                    addressRow.setPrintOnlyOnFirstPage(true);
                    String address = "";
                    // Address parts are joined as "postal city, street number", for example "P C,
                    // S N". Without a customer the address text stays empty.
                    if (customer != null) {
                        address += customer.getPostalCode() + " ";
                        address += customer.getCity();
                        address += ", ";
                        address += customer.getStreet();
                        address += " ";
                        address += customer.getLocumNumber();
                    }

                    TextField.Builder addressBuilder = new TextField.Builder(addressRow);
                    addressBuilder.value(ADDRESS_TEXT).widthChar(13).alignText(0).addFontOption(1).addFontOption(2);
                    addressRow.add(addressBuilder.build());

                    addressBuilder = new TextField.Builder(addressRow);
                    List<String> addressWiersze = new ArrayList<String>();
                    textToRows(addressWiersze, address, 46, 0);
                    for (int i = 0; i < addressWiersze.size(); i++) {
                        if (i > 0) {
                            addressRow = pageHeader.createRow();
                            addressRow.setPrintOnlyOnFirstPage(true);
                        }
                        addressBuilder.value(addressWiersze.get(i)).widthChar(-1).xPosChar(13).alignText(0);
                        addressRow.add(addressBuilder.build());
                    }
                }
            }
        }
        {   // external number
            // Printed only for a non-empty source number. Unlike the recipient rows, these rows
            // are not limited to the first page.
            if (mDocument.getSourceDocNumber() != null && mDocument.getSourceDocNumber().length() > 0) {
                PrintRow row = pageHeader.createRow();
                TextField.Builder builder = new TextField.Builder(row);
                builder.value(INVOICE_NUM_TEXT).widthChar(13).alignText(0).addFontOption(1).addFontOption(2);
                row.add(builder.build());

                String value = "";
                if (mDocument.getSourceDocNumber() != null)
                    value = mDocument.getSourceDocNumber();

                builder = new TextField.Builder(row);
                List<String> wiersze = new ArrayList<String>();
                textToRows(wiersze, value, 46, 0);
                for (int i = 0; i < wiersze.size(); i++) {
                    if (i > 0) {
                        row = pageHeader.createRow();
                    }
                    builder.value(wiersze.get(i)).widthChar(-1).xPosChar(13).alignText(0);
                    row.add(builder.build());
                }
            }
        }

        // Document remarks need both the option and non-empty text; the wrapping and first-page
        // rule match the recipient block.
        if (mPrintOptions.isDocumentRemarks() && mDocument.getRemarks() != null && mDocument.getRemarks().length() > 0) {
            //uwagi

            PrintRow row = pageHeader.createRow();
            row.setPrintOnlyOnFirstPage(true);
            row.setFontDensity(2);
            TextField.Builder builder = new TextField.Builder(row);
            builder.value(REMARKS_TEXT).widthChar(13).alignText(0).addFontOption(1).addFontOption(2);
            row.add(builder.build());
            builder = new TextField.Builder(row);
            List<String> wiersze = new ArrayList<String>();
            textToRows(wiersze, mDocument.getRemarks(), 46, 0);
            for (int i = 0; i < wiersze.size(); i++) {
                if (i > 0) {
                    row = pageHeader.createRow();
                    row.setPrintOnlyOnFirstPage(true);
                }
                builder.value(wiersze.get(i)).widthChar(-1).xPosChar(13).alignText(0);
                row.add(builder.build());
            }
        }

        // The warehouse line is added only for Wz documents. The label takes 27 characters and the
        // name wraps at 32 characters starting at character 27. With no warehouse id, or an id
        // that is not found, only the label prints.
        if (mDocument.getType() == DocumentType.Wz.getValue()) {  //wydanie z magazynu
            Warehouse warehouse = null;
            if (mDocument.getWarehouseId() != null)
                warehouse = Warehouse.find(mDocument.getWarehouseId());

            PrintRow row = pageHeader.createRow();
            row.setFontDensity(2);
            TextField.Builder builder = new TextField.Builder(row);
            builder.value(WAREHOUSE_TEXT).widthChar(27).alignText(0).addFontOption(1).addFontOption(2);
            row.add(builder.build());
            if (warehouse != null) {
                builder = new TextField.Builder(row);
                List<String> wiersze = new ArrayList<String>();
                textToRows(wiersze, warehouse.getName(), 32, 0);
                for (int i = 0; i < wiersze.size(); i++) {
                    if (i > 0) {
                        row = pageHeader.createRow();
                    }
                    builder.value(wiersze.get(i)).widthChar(-1).xPosChar(27).alignText(0);
                    row.add(builder.build());
                }
            }
        }
    }

    /**
     * Prints the issue date line followed by a blank row that separates it from the title.
     */
    private void createIssueDate(PrintSection pageHeader) throws Exception {
        PrintRow row = pageHeader.createRow();
        row.setFontDensity(2);
        row.addFontOption(1);
        String value = ISSUE_DATE_TEXT + " " + Conversion.DateToStr(mDocument.getIssueDate());
        TextField.Builder builder = new TextField.Builder(row);
        builder.value(value).widthChar(-1).alignText(4);
        row.add(builder.build());

        pageHeader.createEmptyRow();
    }

    /**
     * The table heading is kept together so its lines are never split across pages.
     */
    private void createPrintHeader() throws Exception {
        PrintSection header = new PrintSection(this, 3);
        header.setKeepTogether(true);
        header.setFontDensity(3);
        addSection(header);
        createDetailsHeader(header);
    }

    /**
     * Draws a dashed line, a row with the number, index and name headings (widths 3, 17, 57), and
     * two rows for the split two-line headings. It ends with another dashed line. These widths
     * must match the cells added in printOneDetail.
     */
    private void createDetailsHeader(PrintSection header) throws Exception {
        PrintRow row = header.createRow();
        HorizontalLine.Builder horizontalBuilder = new HorizontalLine.Builder(row);
        horizontalBuilder.value("-").widthChar(-1);
        row.add(horizontalBuilder.build());

        String strSymIndeks;
        // The index heading follows the same mode as the symbol in printOneDetail. In the default
        // case the heading is generic while the body prints an empty symbol.
        switch (mPrintOptions.getIndexPrintMode()) {
            case KPrintCatalogueIndex:
                strSymIndeks = CATALOG_INDEX_TEXT;
                break;
            case KPrintTradeIndex:
                strSymIndeks = TRADE_INDEX_TEXT;
                break;
            default:
                strSymIndeks = DETAIL_INDEKS_TEXT;
        }

        // The loop below reads indexes 0 and 1 of each array, so each must hold two entries;
        // "Cena\nnetto" yields "Cena" and "netto".
        String[] linesDETAIL_LP = splitRows(DETAIL_LP_TEXT, "\n", 2);
        String[] linesDETAIL_INDEKS = splitRows(strSymIndeks, "\n", 2);
        String[] linesDETAIL_PRODUCT_NAME = splitRows(DETAIL_PRODUCT_NAME_TEXT, "\n", 2);
        String[] linesDETAIL_CN_CODE = splitRows(DETAIL_CN_CODE_TEXT, "\n", 2);
        String[] linesDETAIL_SWWKU = splitRows(DETAIL_SWWKU_TEXT, "\n", 2);
        String[] linesDETAIL_QUANTITY = splitRows(DETAIL_QUANTITY_TEXT, "\n", 2);
        String[] linesDETAIL_MEASURE_UNIT = splitRows(DETAIL_MEASURE_UNIT_TEXT, "\n", 2);
        String[] linesDETAIL_VAT = splitRows(DETAIL_VAT_TEXT, "\n", 2);
        String[] linesDETAIL_NET_PRICE = splitRows(DETAIL_NET_PRICE_TEXT, "\n", 2);
        String[] linesDETAIL_WORTH_NET = splitRows(DETAIL_WORTH_NET_TEXT, "\n", 2);
        String[] linesDETAIL_GROSS_PRICE = splitRows(DETAIL_GROSS_PRICE_TEXT, "\n", 2);
        String[] linesDETAIL_WORTH_GROSS = splitRows(DETAIL_WORTH_GROSS_TEXT, "\n", 2);

        PrintRow row1 = header.createRow();
        addTableColum(row1, linesDETAIL_LP[0], 3, 0);
        addTableColum(row1, linesDETAIL_INDEKS[0], 17, 2, "|");
        addTableColum(row1, linesDETAIL_PRODUCT_NAME[0], 57, 2, "|");

        // The CN code takes precedence over the SWWKU code. When neither option is set, that
        // 14-wide column is left out here and in the body alike. The price columns appear only
        // when prices are printed.
        for (int i = 0; i < 2; i++) {
            PrintRow rowNext = header.createRow();
            if (mPrintOptions.isPrintCNCode())
                addTableColum(rowNext, linesDETAIL_CN_CODE[i], 14, 2);
            else if (mPrintOptions.isPrintPKWiU())
                addTableColum(rowNext, linesDETAIL_SWWKU[i], 14, 2);
            addTableColum(rowNext, linesDETAIL_QUANTITY[i], 8, 2, "|");
            addTableColum(rowNext, linesDETAIL_MEASURE_UNIT[i], 7, 2, "|");
            if (mPrintOptions.isPrintPrice()) {
                addTableColum(rowNext, linesDETAIL_VAT[i], 2, 2, "|");
                addTableColum(rowNext, linesDETAIL_NET_PRICE[i], 9, 2, "|");
                addTableColum(rowNext, linesDETAIL_WORTH_NET[i], 11, 2, "|");
                addTableColum(rowNext, linesDETAIL_GROSS_PRICE[i], 10, 2, "|");
                addTableColum(rowNext, linesDETAIL_WORTH_GROSS[i], 11, 2, "|");
            }
        }
        PrintRow row2 = header.createRow();
        horizontalBuilder = new HorizontalLine.Builder(row2);
        horizontalBuilder.value("-").widthChar(-1);
        row2.add(horizontalBuilder.build());
    }

    private void createPrintBody() throws Exception {
        PrintSection body = new PrintSection(this, 4);
        // The body section is flagged to print the table heading again when it continues on a new
        // page.
        body.setPrintHeaderOnNewPage(true);
        body.setFontDensity(3);
        addSection(body);

        createDetailPositions(body);
    }

    private void createDetailPositions(PrintSection body) throws Exception {
        // Each detail must have a product-warehouse link with a product, or this loop fails with a
        // null dereference.
        for (DocumentDetail detail : mDocument.getDocumentDetailsList()) {
            Product product = detail.getProductWarehouse().getProduct();

            printOneDetail(body, detail, product);
        }
    }

    /**
     * Emits, for one detail, a row with the number, symbol and first name line, then one row per
     * extra name or remark line, then a row with codes, quantity, unit and optional prices.
     */
    private void printOneDetail(PrintSection body, DocumentDetail detail, Product product) throws Exception {
        String productName = product.getFullNameWithParameterCheck();

        // The second product name is appended after a space only when the option is set and the
        // name is non-empty.
        if (mPrintOptions.isPrintProductName2()) {
            if (product.getName2() != null && product.getName2().length() > 0) {
                productName += " ";
                productName += product.getName2();
            }
        }

        List<String> namewiersze = new ArrayList<String>();
        textToRows(namewiersze, productName, 57, 0);

        String symbol;
        switch (mPrintOptions.getIndexPrintMode()) {
            case KPrintCatalogueIndex:
                // The index is cut to 17 characters to fit its column; the default mode prints no
                // symbol.
                symbol = substring(product.getCatalogIndex(), 0, 17);
                break;
            case KPrintTradeIndex:
                symbol = substring(product.getTradeIndex(), 0, 17);
                break;
            default:
                symbol = "";
        }

        if (mPrintOptions.isPrintDetailRemarks() && detail.getRemarks() != null && detail.getRemarks().length() > 0) {
            // Detail remarks go into the same list as the wrapped name, so they print as extra
            // rows under it. Every newline is flattened first.
            textToRows(namewiersze, detail.getRemarks().replace("\r\n", " ").replace("\n", " "), 57, 0);
        }

        // The stored quantity is divided by the conversion rate at 34-digit precision, so 12 with
        // rate 4 prints 3. A zero rate throws ArithmeticException. The quotient is then rounded to
        // poPrzecinku places and trailing zeros are trimmed.
        BigDecimal value = detail.getQuantity().divide(detail.getConversionRate(), MathContext.DECIMAL128);
        String quantity = DocumentMath.roundToText(value, poPrzecinku);
        quantity = Conversion.trimTrailingZeros(quantity);
        // The total adds the rounded text rather than the exact quotient, so it equals the sum of
        // the shown numbers. Three rows of 1/3 at two places add 0.33 each and give 0.99.
        mTotalQuantity = mTotalQuantity.add(new BigDecimal(quantity, MathContext.DECIMAL64));
        // The unit must exist, because its name is read below without a null check.
        MeasureUnit measureUnit = MeasureUnit.find(detail.getUnitId());

        PrintRow row = body.createRow();
        addTableColum(row, String.valueOf(mLp), 3, 4);
        addTableColum(row, symbol, 17, 0, " ");
        addTableColum(row, namewiersze.get(0), 57, 0, " ");

        if (namewiersze.size() > 1)
            for (int i = 1; i < namewiersze.size(); i++) {
                PrintRow row1 = body.createRow();
                // Continuation rows leave the number cell empty and carry only name or remark
                // text.
                addTableColum(row1, "", 3, 4);
                addTableColum(row1, namewiersze.get(i), 57, 0, " ");
            }

        PrintRow row2 = body.createRow();
        if (mPrintOptions.isPrintCNCode())
            addTableColum(row2, product.getCN_Code(), 14, 4);
        else if (mPrintOptions.isPrintPKWiU())
            addTableColum(row2, product.getSWWKU(), 14, 4);

        addTableColum(row2, quantity, 8, 4, " ");
        addTableColum(row2, measureUnit.getName(), 7, 0, " ");
        if (mPrintOptions.isPrintPrice()) {
            addTableColum(row2, detail.getTaxCode(), 2, 4, " ");
            addTableColum(row2, ValueFormatter.getStringValue(detail.getNetPriceAllDiscounts(), "C"), 9, 4, " ");
            addTableColum(row2, ValueFormatter.getStringValue(detail.getWorthNetAllDiscounts(), "C"), 11, 4, " ");
            addTableColum(row2, ValueFormatter.getStringValue(detail.getGrossPriceAllDiscounts(), "C"), 10, 4, " ");
            addTableColum(row2, ValueFormatter.getStringValue(detail.getWorthGrossAllDiscounts(), "C"), 11, 4, " ");
        }

        // Advanced only after all rows of this detail are added, so continuation rows share the
        // detail's number.
        mLp++;
    }

    /**
     * Keeping this section together stops the totals and signature lines from being split across
     * pages.
     */
    private void createPrintSummary() throws Exception {
        PrintSection summary = new PrintSection(this, 5);
        summary.setKeepTogether(true);
        addSection(summary);

        createSummary(summary);
    }

    /**
     * Adds the company footer, then pads the end of the print with empty lines through two helper
     * calls.
     */
    private void createPrintSummary1() throws Exception {
        PrintSection summary = new PrintSection(this, 5);
        addSection(summary);

        createCompanyPrintFooter(summary, 3, false);

        addTwoEmptyLineToEnd(summary);
        addTwoEmptyLineToEnd(summary);

    }

    /**
     * Draws a dashed line, the totals row and a second dashed line. Two signature blocks follow,
     * each a dotted row with captions beneath, and they are separated by blank rows.
     */
    private void createSummary(PrintSection summary) throws Exception {
        PrintRow row1 = summary.createRow();
        HorizontalLine.Builder horizontalBuilder = new HorizontalLine.Builder(row1);
        horizontalBuilder.value("-").widthChar(-1);
        row1.add(horizontalBuilder.build());

        // The accumulated total is rounded and trimmed in the same way as each detail quantity.
        String quantity = DocumentMath.roundToText(mTotalQuantity, poPrzecinku);
        quantity = Conversion.trimTrailingZeros(quantity);

        PrintRow row2 = summary.createRow();
        row2.setFontOptions(1);

        // With prices the row holds the quantity, a gap, the net worth, a gap and the gross worth
        // (widths 17, 11, 14, 3, 14). Without prices only the quantity prints, in a 23-wide cell.
        if (mPrintOptions.isPrintPrice()) {
            addTableColum(row2, quantity, 17, 4);
            addTableColum(row2, "", 11, 4);
            addTableColum(row2, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), 14, 4);
            addTableColum(row2, "", 3, 4);
            addTableColum(row2, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), 14, 4);
        } else {
            addTableColum(row2, quantity, 23, 4);
        }

        PrintRow row3 = summary.createRow();
        // The builder from the first dashed line is reused to build an identical second line.
        row3.add(horizontalBuilder.build());

        summary.createEmptyRow();
        summary.createEmptyRow();

        PrintRow row4 = summary.createRow();
        // Cell widths 30 and 29 match the caption rows below, which places each caption under its
        // dotted line.
        addTableColum(row4, ".........................", 30, 2);
        addTableColum(row4, ".........................", 29, 2);

        PrintRow row5 = summary.createRow();
        row5.setFontOptions(2);
        addTableColum(row5, WYSTAWIL_TEXT, 30, 2);
        addTableColum(row5, ZATW_TEXT, 29, 2);

        summary.createEmptyRow();
        summary.createEmptyRow();

        PrintRow row6 = summary.createRow();
        addTableColum(row6, ".........................", 30, 2);
        addTableColum(row6, ".........................", 29, 2);

        PrintRow row7 = summary.createRow();
        row7.setFontOptions(2);
        addTableColum(row7, WYDAL_TEXT, 30, 2);
        addTableColum(row7, ODEBRAL_TEXT, 29, 2);

    }

}
