/*
 * Builds a printable warehouse issue document from a stored document, adding print sections in a
 * fixed order: page header, item-table heading, one block per detail line, totals with signature
 * lines, then the company footer and trailing blank lines. create drives the whole run. init loads
 * the document into mDocument, which every later step reads. printOneDetail numbers the lines
 * through mLp and adds each printed quantity to mTotalQuantity, which createSummary prints, so the
 * body must be built before the summary. Column widths are plain numbers repeated in the heading,
 * the detail rows and the summary, and must be changed together.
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
 * One instance prints one document, because mLp and mTotalQuantity only ever grow and are never
 * reset between calls to create.
 */
public class WarehouseDocumentPrint80sign extends PrintBase {

    public WarehouseDocumentPrint80sign(PrintOptionsBase printOptions) {
        super(printOptions);

        // The cast throws ClassCastException for any other options type; every option read in this
        // class uses the warehouse-specific getters of this subclass.
        mPrintOptions = (PrintOptionsWarehouseDoc) printOptions;

        // Starts the running quantity total at zero; printOneDetail adds each line's rounded
        // quantity to it.
        mTotalQuantity = new BigDecimal("0.0");
        try
        {
            // Number of decimal places used when rounding quantities; if the parameter lookup
            // throws, the exception goes to the handler and the field keeps its default of 0,
            // which is then used as the decimal-place count.
            poPrzecinku = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Podstawowa metoda wykonująca całą pracę. Tworzy sekcje wydruku.
     */
    @Override
    public void create(Integer documentId) throws Exception {
        // Must come first, since the header, body and summary all read mDocument, which init sets.
        init(documentId);
        Validate.notNull(mDocument);

        setFontDensity(3);

        // Sections are added in call order, so this order is the order on paper;
        // createPrintSummary must follow createPrintBody because it prints the total that the body
        // accumulates.
        createPageHeader();

        createPrintHeader();

        createPrintBody();

        createPrintSummary();

        createPrintSummary1();
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // Zapisanie obiektów i elementów zmiennych globalnych
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    private void init(Integer documentId) throws Exception {
        mDocumentId = documentId;
        // The document is looked up in the trade-document context; a missing document fails the
        // check below before any section is added.
        mDocument = Document.find(mDocumentId, DocumentContextType.TradeDocument);
        Validate.notNull(mDocument);

        // A document without a customer still gets metadata, with an empty name next to the
        // document number.
        String name = mDocument.getCustomer() != null ? mDocument.getCustomer().getName(): "";
        setMetaData(mDocument.getNumber(), name);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // Stworzenie obiektu nagłówka strony
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    private void createPageHeader() throws Exception {
        // The section is registered with addSection before any row is created, and all three
        // header parts below add their rows to it in turn.
        PrintSection printSection = new PrintSection(this, 1);
        addSection(printSection);

        // Nagłówek firmy
        createCompanyPageHeader(printSection, 3, false);

        // Wypisanie daty wystawienia
        createIssueDate(printSection);

        // Nagłówek tytułowy: numer dokumentu, odbiorca, numer faktury, uwagi, magazyn
        createTitle(printSection);
    }

    // Nagłówek tytułowy
    private void createTitle(PrintSection printSection) throws Exception {
        // The title block is two rows, a fixed label and then "nr" plus the document number, both
        // with the same alignment and font options.
        PrintRow row = printSection.createRow();
        TextField textField = new TextField.Builder(row)
                .value(DOC_NUMBER_TEXT)
                .widthChar(-1)
                .alignText(2)
                .addFontOption(1)
                .addFontOption(8)
                .build();
        row.add(textField);

        // Druga linia
        row = printSection.createRow();
        textField = new TextField.Builder(row)
                .value(DOC_NUMBER_NUMBER_TEXT + " " + mDocument.getNumber())
                .widthChar(-1)
                .alignText(2)
                .addFontOption(1)
                .addFontOption(8)
                .build();
        row.add(textField);

        // Wiersz pusty
        printSection.createEmptyRow();

        // Wiersz Odbiorca
        row = printSection.createRow();
        // The recipient and address rows are marked to print on the first page only, so later
        // pages do not repeat them.
        row.setPrintOnlyOnFirstPage(true);     // usuwanie nagłówka przy wydruku 2 strony

        Customer customer = Customer.find(mDocument.getCustomerId());
        DocumentType docType = DocumentType.getType(mDocument.getType());

        // The recipient and address rows are skipped only when there is no customer and the type
        // is Mw; for any other type without a customer, the labels still print with an empty
        // value.
        boolean mw = customer == null && docType.equals(DocumentType.Mw);
        if (!mw) {
            String str = "";
            if (customer != null) {
                // Windows line breaks in the full name become spaces, so the name stays in one row
                // after the label.
                str = customer.getFullName().replace("\r\n", " ");
            }
            // The label takes the first 13 characters, and the value field starts at xPosChar 13,
            // so the two never overlap.
            textField = new TextField.Builder(row)
                    .value(ODBIORCA_TEXT)
                    .widthChar(13)
                    .alignText(0)
                    .addFontOption(1)
                    .addFontOption(2)
                    .build();
            row.add(textField);
            // Nazwa kontrahenta umieszczona już poza lewym marginesem
            textField = new TextField.Builder(row)
                    .value(str)
                    .xPosChar(13)
                    .widthChar(-1)
                    .alignText(0)
                    .build();
            row.add(textField);

            // Wiersz adres
            row = printSection.createRow();
            row.setPrintOnlyOnFirstPage(true);     // usuwanie nagłówka przy wydruku 2 strony

            str = "";
            if (customer != null) {
                // The address is joined as postal code, space, city, comma, street, space, locum
                // number, for example "00-001 City, Street 5".
                str = customer.getPostalCode()+" ";
                str =  str+ customer.getCity();
                str = str+ ", ";
                str = str+ customer.getStreet();
                str = str+ " ";
                str = str+ customer.getLocumNumber();
            }
            textField = new TextField.Builder(row)
                    .value(ADDRESS_TEXT)
                    .widthChar(13)
                    .alignText(0)
                    .addFontOption(1)
                    .addFontOption(2)
                    .build();
            row.add(textField);
            textField = new TextField.Builder(row)
                    .value(str)
                    .xPosChar(13)
                    .widthChar(-1)
                    .alignText(0)
                    .build();
            row.add(textField);
        }

        // Informacja o numerze faktury

        if (mDocument.getSourceDocNumber() != null && mDocument.getSourceDocNumber().length() > 0) {
            row = printSection.createRow();
            textField = new TextField.Builder(row)
                    .value(INVOICE_NUM_TEXT)
                    .widthChar(13)
                    .alignText(0)
                    .addFontOption(1)
                    .addFontOption(2)
                    .build();
            row.add(textField);
            textField = new TextField.Builder(row)
                    .value(mDocument.getSourceDocNumber())
                    .xPosChar(13)
                    .widthChar(-1)
                    .alignText(0)
                    .build();
            row.add(textField);
        }

        // Informacja o uwagach
        if (mPrintOptions.isDocumentRemarks()) {
            // Remarks need both the print option and non-empty text; multi-line remarks are passed
            // to the field as they are, without replacing line breaks.
            if (mDocument.getRemarks()!=null && mDocument.getRemarks().length() > 0) {
                row = printSection.createRow();
                row.setPrintOnlyOnFirstPage(true);     // usuwanie nagłówka przy wydruku 2 strony
                row.setFontDensity(3);
                textField = new TextField.Builder(row)
                        .value(REMARKS_TEXT)
                        .widthChar(13)
                        .alignText(0)
                        .addFontOption(1)
                        .addFontOption(2)
                        .build();
                row.add(textField);

                textField = new TextField.Builder(row)
                        .value(mDocument.getRemarks())
                        .xPosChar(13)
                        .widthChar(-1)
                        .alignText(0)
                        .build();
                row.add(textField);
            }
        }

        // wydruk wybranego magazynu
        if (mDocument.getType() == DocumentType.Wz.getValue() ) {
            Warehouse warehouse=null;
            if (mDocument.getWarehouseId() != null) {
                warehouse = Warehouse.find(mDocument.getWarehouseId());
            }

            row = printSection.createRow();
            row.setFontDensity(3);
            textField = new TextField.Builder(row)
                    .value(WAREHOUSE_TEXT)
                    .widthChar(27)
                    .alignText(0)
                    .addFontOption(1)
                    .addFontOption(2)
                    .build();
            row.add(textField);

            if (warehouse != null) {
                textField = new TextField.Builder(row)
                        .value(warehouse.getName())
                        .xPosChar(27)
                        .widthChar(-1)
                        .alignText(0)
                        .build();
                row.add(textField);
            }
        }
    }

    // Wiersz daty wystawienia
    private void createIssueDate(PrintSection printSection) throws Exception {
        // The whole date row gets font option 1 and density 3, and the single field holds both the
        // label and the converted issue date.
        PrintRow row = printSection.createRow();
        row.setFontDensity(3);
        row.addFontOption(1);
        // data wystawienia wyrównana do prawej strony
        String str = ISSUE_DATE_TEXT+" "+Conversion.DateToStr(mDocument.getIssueDate());
        TextField textField = new TextField.Builder(row)
                .value(str)
                .widthChar(-1)
                .alignText(4)
                .build();
        row.add(textField);

        // Adds a blank row that separates the date from the title block created next.
        printSection.createEmptyRow();
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // Stworzenie obiektu nagłówka listy PrintSection
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    private void createPrintHeader() throws Exception {
        PrintSection printSection = new PrintSection(this, 3);
        // The column heading is marked keep-together, so its dashed lines and label rows are laid
        // out as one unit.
        printSection.setKeepTogether(true);
        addSection(printSection);
        createDetailsHeader(printSection);
    }

    private void createDetailsHeader(PrintSection printSection) throws Exception {
        // The heading is framed by full-width dashed lines, one before the labels and one after.
        PrintRow hlineRow = printSection.createRow();
        HorizontalLine line = new HorizontalLine.Builder(hlineRow)
                .value("-")
                .widthChar(-1)
                .build();
        hlineRow.add(line);

        // Uses "Indeks" unless the mode selects the catalogue or trade index. For any other mode,
        // printOneDetail leaves the index column empty.
        String s = DETAIL_INDEKS_TEXT;
        switch (mPrintOptions.getIndexPrintMode()) {
            case KPrintCatalogueIndex:
                s = CATALOG_INDEX_TEXT;
                break;
            case KPrintTradeIndex:
                s = TRADE_INDEX_TEXT;
                break;
        }

        // Each label is split at "\n" into at most two parts. The loop below reads entries 0 and 1
        // of the arrays split here, including single-line labels such as the quantity label, so
        // every split must return two entries.
        String[] splitted = splitRows(DETAIL_LP_TEXT, "\n", 2);
        String[] splitted2 = splitRows(s, "\n", 2);
        String[] splitted3 = splitRows(DETAIL_PRODUCT_NAME_TEXT, "\n", 2);
        String[] splitted4 = splitRows(DETAIL_CN_CODE_TEXT, "\n", 2);
        String[] splitted5 = splitRows(DETAIL_SWWKU_TEXT, "\n", 2);
        String[] splitted6 = splitRows(DETAIL_QUANTITY_TEXT, "\n", 2);
        String[] splitted7 = splitRows(DETAIL_MEASURE_UNIT_TEXT, "\n", 2);
        String[] splitted8 = splitRows(DETAIL_VAT_TEXT, "\n", 2);
        String[] splitted9 = splitRows(DETAIL_NET_PRICE_TEXT, "\n", 2);
        String[] splitted10 = splitRows(DETAIL_WORTH_NET_TEXT, "\n", 2);
        String[] splitted11 = splitRows(DETAIL_GROSS_PRICE_TEXT, "\n", 2);
        String[] splitted12 = splitRows(DETAIL_WORTH_GROSS_TEXT, "\n", 2);

        // These widths must match the literal widths used in printOneDetail (3, 17, 58 on the
        // first row; 14, 8, 7, 2, 10, 11, 10, 11 on the second), or the labels will not sit over
        // their values.
        int  columnNumberColumnWidth = 3;
        int  columnIndexColumnWidth = 17;

        int  columnProductNameColumnWidth = 58;

        int  columnCNColumnWidth = 14;
        int  columnswwkuColumnWidth = 14;
        int  columnquantityeColumnWidth = 8;
        int  columnmeasureUnitColumnWidth = 7;

        int columnvdtColumnWidth = 2;
        int columnpriceNetColumnWidth = 10;
        int columnnetColumnWidth = 11;
        int columngrossColumnWidth  = 10;
        int columnWorthGrossColumnWidth = 11;

        PrintRow row = printSection.createRow();
        // The first heading row holds only number, index and name, and uses only the first part of
        // each label; the name label has no line break, so nothing is lost.
        addTableColum(row, splitted[0],   columnNumberColumnWidth, 0);
        addTableColum(row, splitted2[0],  columnIndexColumnWidth, 2, "|");
        addTableColum(row, splitted3[0],  columnProductNameColumnWidth, 2, "|");

        // Both label lines of the second-row columns are printed, one heading row each, because
        // labels such as "Kod\nCN" span two lines.
        for (int iNum = 0; iNum < 2; iNum++) {

            row = printSection.createRow();
            // The CN code takes priority: with both options on, only the CN column is shown. Both
            // choices use width 14, and the body applies the same rule, so the columns stay
            // aligned.
            if (mPrintOptions.isPrintCNCode()) {
                addTableColum(row, splitted4[iNum],  columnCNColumnWidth,  2);
            }
            else {
                if (mPrintOptions.isPrintPKWiU()) {
                    addTableColum(row, splitted5[iNum],  columnswwkuColumnWidth,  2);
                }
            }

            addTableColum(row, splitted6[iNum],  columnquantityeColumnWidth,       2, "|");
            addTableColum(row, splitted7[iNum],  columnmeasureUnitColumnWidth,     2, "|");

            // The five price columns appear only when prices are printed, the same condition used
            // in printOneDetail and createSummary.
            if (mPrintOptions.isPrintPrice()) {
                addTableColum(row, splitted8[iNum],  columnvdtColumnWidth,           2, "|");
                addTableColum(row, splitted9[iNum],  columnpriceNetColumnWidth,      2, "|");
                addTableColum(row, splitted10[iNum], columnnetColumnWidth,           2, "|");
                addTableColum(row, splitted11[iNum], columngrossColumnWidth,         2, "|");
                addTableColum(row, splitted12[iNum], columnWorthGrossColumnWidth,    2, "|");
            }
        }

        hlineRow = printSection.createRow();
        line = new HorizontalLine.Builder(hlineRow)
                .value("-")
                .widthChar(-1)
                .build();
        hlineRow.add(line);
    }

    private void createPrintBody() throws Exception {
        PrintSection printSection = new PrintSection(this, 4);
        // The body section is flagged to print a header on every new page, so long item lists keep
        // their column heading.
        printSection.setPrintHeaderOnNewPage(true);
        addSection(printSection);
        createDetailPositions(printSection);
    }

    private void createDetailPositions(PrintSection printSection) throws Exception {
        List<DocumentDetail> details = mDocument.getDocumentDetailsList();
        for (DocumentDetail detail : details) {
            // The product is reached through the detail's product-warehouse link, and its name,
            // indexes and codes fill the columns.
            Product product = detail.getProductWarehouse().getProduct();

            printOneDetail(printSection, detail, product);
        }
    }

    private void printOneDetail(PrintSection printSection, DocumentDetail detail, Product product) throws Exception {
        // The optional second name is appended after a space only when the option is on and the
        // second name is non-empty.
        String productName = product.getFullNameWithParameterCheck();
        if (mPrintOptions.isPrintProductName2() && product.getName2() != null && product.getName2().length() > 0) {
            productName += " ";
            productName += product.getName2();
        }

        // Zawijanie nazwy na nowe linie
        List<String> rows = new ArrayList<>();
        // zawijanie nazwy produktu dla podanej szerokości
        textToRows(rows, productName, 58, 0);

        String index = "";
        switch (mPrintOptions.getIndexPrintMode()) {
            case KPrintCatalogueIndex:
                // The index is cut to 17 characters, the width of the index column, so it cannot
                // push the name column to the right.
                index = substring(product.getCatalogIndex(),0,17);  // 17 = szerokość pola index
                break;
            case KPrintTradeIndex:
                index = substring(product.getTradeIndex(),0,17);  // 17 = szerokość pola index
                break;
        }

        //uwagi do pozycji
        if (mPrintOptions.isPrintDetailRemarks()) {
            if (detail.getRemarks() != null && detail.getRemarks().length() > 0) {
                // Zbudowanie tekstu
                String str = detail.getRemarks();
                // "\r\n" is replaced before "\n" so each Windows break becomes one space. For
                // example, "a\r\nb" becomes "a b"; the reverse order would leave a stray "\r".
                str = str.replace("\r\n", " ");
                str = str.replace("\n", " ");
                // Zawinięcie tekstu
                textToRows(rows, str, 58, 0);
            }
        }

        BigDecimal conversionRate = detail.getConversionRate();
        // The stored quantity is divided by the unit conversion rate, with DECIMAL128 precision,
        // so a non-terminating quotient does not throw. For example, 10 divided by a rate of 4
        // prints as 2.5.
        BigDecimal quantity = detail.getQuantity().divide(conversionRate, MathContext.DECIMAL128);
        String quantityStr = DocumentMath.roundToText(quantity, poPrzecinku);
        quantityStr = Conversion.trimTrailingZeros(quantityStr);

        // The total adds up the rounded, printed text rather than the exact quotient, so the
        // summary equals the sum of the printed lines. For example, two lines of 1/3 at 2 places
        // print 0.33 each and total 0.66. The text must be in a form BigDecimal accepts, or this
        // constructor throws NumberFormatException.
        mTotalQuantity = mTotalQuantity.add(new BigDecimal(quantityStr, MathContext.DECIMAL64));

        MeasureUnit measureUnit = MeasureUnit.find(detail.getUnitId());

        // pierwszy wiersz z numerem pozycji
        PrintRow row = printSection.createRow();
        // The first row of a detail holds the line number, the index and the first wrapped row. It
        // relies on textToRows producing at least one row for the product name.
        addTableColum(row, String.valueOf(mLp), 3, 4);
        addTableColum(row, index,  17, 0, " ");
        addTableColum(row, rows.get(0),  58, 0, " ");

        // kolejne wiersze z tytułem zawiniętym
        if (rows.size() > 1) {
            // Continuation rows hold further wrapped name lines, followed by any wrapped detail
            // remarks, which went into the same list after the name.
            for (int rIndex = 1; rIndex < rows.size(); rIndex++ ) {
                row = printSection.createRow();
                String s = "";
                addTableColum(row, s,  3, 4);
                addTableColum(row, rows.get(rIndex),  58, 0, " ");
            }
        }

        // The second row of a detail carries code, quantity, unit and prices, using the same
        // widths and the same CN-over-PKWiU rule as the second heading row.
        row = printSection.createRow();
        if (mPrintOptions.isPrintCNCode()) {
            addTableColum(row, product.getCN_Code(),  14, 4);
        }
        else {
            if (mPrintOptions.isPrintPKWiU()) {
                addTableColum(row, product.getSWWKU(),  14, 4);
            }
        }
        addTableColum(row, quantityStr,  8, 4, " ");
        addTableColum(row, measureUnit.getName(),  7, 0, " ");

        if (mPrintOptions.isPrintPrice()) {
            // wypisanie cen
            addTableColum(row, detail.getTaxCode(),  2, 4, " ");

            // All four amounts are the after-all-discounts values, formatted with the "C" format.
            // Their widths of 10, 11, 10 and 11 match the heading.
            String price = ValueFormatter.getStringValue( detail.getNetPriceAllDiscounts(),"C");
            addTableColum(row, price,  10, 4, " ");

            price = ValueFormatter.getStringValue( detail.getWorthNetAllDiscounts(),"C");
            addTableColum(row, price,  11, 4, " ");

            price = ValueFormatter.getStringValue( detail.getGrossPriceAllDiscounts(),"C");
            addTableColum(row, price,  10, 4, " ");

            price = ValueFormatter.getStringValue( detail.getWorthGrossAllDiscounts(),"C");
            addTableColum(row, price,  11, 4, " ");
        }
        // Line numbers follow the order of the document's detail list and rise by one for each
        // detail printed.
        mLp++;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // Stworzenie obiektu podsumowania
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    private void createPrintSummary() throws Exception {
        PrintSection printSection = new PrintSection(this, 5);
        // Totals and signature lines are kept together, so the signatures are not separated from
        // the totals by a page break.
        printSection.setKeepTogether(true);
        addSection(printSection);

        // Suma ilości i wartości oraz miejsca na podpisy
        createSummary(printSection);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // Stopka firmowa i puste wiersze końcowe
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    private void createPrintSummary1() throws Exception {
        // The footer section is not keep-together, unlike the summary, and holds the company
        // footer and the trailing blank lines.
        PrintSection printSection = new PrintSection(this, 5);
        addSection(printSection);

        createCompanyPrintFooter(printSection, 3, false);

        // The number of trailing blank lines comes from the print options; a count of zero or less
        // adds none.
        for (int i = 0; i < mPrintOptions.getCountEndEmptyLine(); i++) {
            addEmptyLineToEnd(printSection);
        }
    }

    // Suma ilości i wartości, separator, podpisy: wystawił / zatwierdził, wydał / odebrał
    private void createSummary(PrintSection printSection) throws Exception {
        // Each full summary row adds up to 80 characters: 23+23+11+12+11 for the totals, and 40+40
        // for each pair of signature lines.
        int  columnquantityColumnWidthSum = 23;
        int  columnBlanckdColumnWidth     = 23;
        int  columnWorthNetColumnWidthSum = 11;
        int  columnTaxColumnWidthSum      = 12;
        int  columnWorthGrossColumnWidth  = 11;
        int  columnSignatureColumnWidth   = 40;

        PrintRow row = printSection.createRow();
        // The builder is kept and built a second time below for the separator after the totals.
        HorizontalLine.Builder lineBuilder = new HorizontalLine.Builder(row);
        lineBuilder.value("-").widthChar(-1);
        row.add(lineBuilder.build());

        // The accumulated total is rounded and trimmed the same way as each line's quantity, so it
        // reads in the same format.
        String value = DocumentMath.roundToText(mTotalQuantity, poPrzecinku);
        value = Conversion.trimTrailingZeros(value);
        row = printSection.createRow();
        row.setFontOptions(1);

        // With prices, the row holds the quantity, a blank gap, the net total, an empty tax cell
        // and the gross total. The money totals come from the document itself, not from adding up
        // the lines.
        if (mPrintOptions.isPrintPrice()) {
            addTableColum(row, value,  columnquantityColumnWidthSum,   4);
            addTableColum(row, "",  columnBlanckdColumnWidth,          4);

            value = ValueFormatter.getStringValue(mDocument.getWorthNet(),"C");
            addTableColum(row, value,  columnWorthNetColumnWidthSum,   4);

            value = "";
            addTableColum(row, value,  columnTaxColumnWidthSum,     4);

            value = ValueFormatter.getStringValue(mDocument.getWorthGross(),"C");
            addTableColum(row, value,  columnWorthGrossColumnWidth, 4);
        }
        else {
            // jak nie ma drukować cen to wartości sumy nie trzeba wypisywać
            addTableColum(row, value,  columnquantityColumnWidthSum,   4);
        }

        // separator
        row = printSection.createRow();
        row.setFontDensity(3);
        row.add(lineBuilder.build());

        printSection.createEmptyRow();
        printSection.createEmptyRow();

        // Wystawił -- zatwierdził
        row = printSection.createRow();
        // Each signature block is a dotted line pair, followed by a row of captions in font option
        // 2, both split into two 40-character columns.
        addTableColum(row, PODPIS,  columnSignatureColumnWidth, 2);
        addTableColum(row, PODPIS,  columnSignatureColumnWidth, 2);

        row = printSection.createRow();
        row.setFontOptions(2);
        addTableColum(row, WYSTAWIL_TEXT,  columnSignatureColumnWidth, 2);

        addTableColum(row, ZATW_TEXT,  columnSignatureColumnWidth,     2);

        // Two blank rows leave room for handwritten signatures between the two pairs of signature
        // blocks.
        printSection.createEmptyRow();
        printSection.createEmptyRow();

        // Wydał -- odebrał
        row = printSection.createRow();
        addTableColum(row, PODPIS,  columnSignatureColumnWidth, 2);
        addTableColum(row, PODPIS,  columnSignatureColumnWidth, 2);

        row = printSection.createRow();
        row.setFontOptions(2);
        addTableColum(row, WYDAL_TEXT,  columnSignatureColumnWidth, 2);

        addTableColum(row, ODEBRAL_TEXT,  columnSignatureColumnWidth,   2);
    }

    /**
     * The options, cast once in the constructor, decide the index mode, optional columns, remarks
     * and the number of trailing blank lines.
     */
    private final PrintOptionsWarehouseDoc mPrintOptions;

    /**
     * Decimal places for quantities, used for each line and for the total.
     */
    private int poPrzecinku;

    /**
     * Sum of the rounded line quantities, filled by printOneDetail and read by createSummary.
     */
    private BigDecimal mTotalQuantity;

    private int mLp = 1;  // numeracja od 1

    // dane
    private Document mDocument;

    // Nagłówek
    private static final String DOC_NUMBER_TEXT = "Dokument wydania";
    private static final String DOC_NUMBER_NUMBER_TEXT =  "nr";
    private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
    private static final String ODBIORCA_TEXT = "Odbiorca:";
    private static final String ADDRESS_TEXT = "Adres:";
    private static final String INVOICE_NUM_TEXT = "Nr faktury:";
    private static final String REMARKS_TEXT = "Uwagi:";

    private static final String WAREHOUSE_TEXT = "Wydanie towaru z magazynu:";


    private static final String TRADE_INDEX_TEXT = "Indeks handlowy";
    private static final  String CATALOG_INDEX_TEXT = "Indeks katalogowy";

    // Nagłówek listy pozycji
    private static final String DETAIL_LP_TEXT = "Lp.";
    private static final String DETAIL_INDEKS_TEXT = "Indeks";
    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
    /**
     * The "\n" marks where createDetailsHeader splits the label into its two heading lines.
     */
    private static final String DETAIL_CN_CODE_TEXT = "Kod\nCN";
    private static final String DETAIL_SWWKU_TEXT = "Kod\nSWWKU";
    private static final String DETAIL_QUANTITY_TEXT = "Ilość";
    private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
    private static final String DETAIL_VAT_TEXT =  "St\n%";
    private static final String DETAIL_NET_PRICE_TEXT = "Cena\nnetto";
    private static final String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto";
    private static final String DETAIL_GROSS_PRICE_TEXT =  "Cena\nbrutto";
    private static final String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto";

    // podpisy
    private static final String PODPIS = "..............................";
    /**
     * Captions printed under the dotted signature lines, in the order issued by, approved by,
     * released by and received by.
     */
    private static final String WYSTAWIL_TEXT = "Wystawił";
    private static final String ZATW_TEXT = "Zatwierdził";
    private static final String WYDAL_TEXT = "Wydał";
    private static final String ODEBRAL_TEXT = "Odebrał";
}
