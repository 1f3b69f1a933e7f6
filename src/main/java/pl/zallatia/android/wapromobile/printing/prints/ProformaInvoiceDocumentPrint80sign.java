/*
 * Builds a printable proforma invoice for one order document from fixed-width text fields, rows
 * and sections. create() first calls init, which loads the order into mDocument and its price form
 * into mPriceForm. It then appends sections in print order: company and party header, item table
 * header, item rows, sum row, VAT table, amount due with signatures, and remarks with footer.
 * Every builder reads the shared mDocument, mPriceForm and mPrintOptions, plus the inherited
 * mCompany, so init must run before any of them. Many column widths are repeated in several
 * methods, and a width changed in the table header must be changed to match in the row, sum and
 * tax builders.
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
import pl.zallatia.android.wapromobile.entity.document.DocumentTax;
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
 * Print for order documents only: init looks the id up in the order context and casts the result
 * to DocumentOrderBL, and the constructor casts the options to PrintOptionsTradeDoc.
 */
public class ProformaInvoiceDocumentPrint80sign extends PrintBase{

    /**
     * Column captions for the item table. A "\n" inside a caption is split by splitRows in
     * createDetailsTableHeader into stacked header lines, so a caption may use up to two lines in
     * the first header group and three in the second.
     */
    private final static String DETAIL_ROWINDEX_TEXT = "Lp";
    private final static String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
    private final static String DETAIL_CN_CODE_TEXT = "Kod\nCN";
    private final static String DETAIL_PKWIU_TEXT = "Kod\nPKWiU";
    private final static String DETAIL_QUANTITY_TEXT = "Ilość";
    private final static String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
    private final static String DETAIL_NET_PRICE_TEXT = "Cena netto\nbez rabatu\n(zł)";
    private final static String DETAIL_GROSS_PRICE_TEXT = "Cena brutto\nbez rabatu\n(zł)";
    private final static String DETAIL_DISCOUNT_TEXT = "Narzut\nRabat\n%";
    private final static String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn.\nnetto\n(zł)";
    private final static String DETAIL_GROSS_PRICE_DISCOUNT_TEXT = "Cena jedn.\nbrutto\n(zł)";
    private final static String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto\n(zł)";
    private final static String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto\n(zł)";
    private final static String DETAIL_TAX_VALUE_TEXT = "St\n%";
    private final static String DETAIL_WORTH_TAX_TEXT = "Kwota\npodatku\n(zł)";


    /**
     * These two captions replace the second line of the product-name header when getIndexPrintMode
     * asks for an index line under each product name.
     */
    private final static String CATALOG_INDEX_TEXT = "Indeks katalogowy";
    private final static String TRADE_INDEX_TEXT = "Indeks handlowy";
    /**
     * Placed in the tax-rate column of the VAT total row, where no single rate applies.
     */
    private final static String NULL_TAX_TEXT = "XX";
    private final static String SUM_WORTH_TEXT = "RAZEM:";
    private final static String TOTAL_TEXT = "OGÓŁEM:";

    private final static String IN_WORDS_TEXT = "Słownie:";
    private final static String TO_PAY_TEXT = "DO ZAPŁATY:";
    private final static String PAID_BY_CASH_TEXT = "ZAPŁACONO GOTÓWKĄ";

    private final static String LEFT_TO_PAY_TEXT = "POZOSTAŁO DO ZAPŁATY:";
    private final static String SELLER_TEXT = "Sprzedawca/podatnik";
    private final static String RECIPIENT_PAYER_TEXT = "Nabywca";
    private final static String RECIPIENT_TEXT = "Odbiorca";
    private final static String NIP_TEXT = "NIP:";
    private final static String PESEL_TEXT = "PESEL:";
    private final static String BANK_TEXT = "Bank";
    private final static String BANK_ACCOUNT_TEXT = "Nr konta";
    private final static String RECIPIENT_SIGNATURE_TEXT1 = "podpis i pieczęć osoby upoważnionej";
    private final static String RECIPIENT_SIGNATURE_TEXT2 = "do wystawienia faktury";
    private final static String ISSUE_DATE_TEXT = "Data wystawienia:";
    private final static String INOVICE_NUMBER_TEXT = "Faktura PRO Forma wg zam. nr";
    private final static String ORIGINAL_COPY_TEXT = "ORYGINAŁ / KOPIA";

    /**
     * Set by init and read by nearly every builder; it stays null until create has called init.
     */
    private DocumentOrderBL mDocument;
    /**
     * Chooses net or gross figures for the price columns, the price captions and the sum row;
     * compared by identity with PriceForm.KNetto and PriceForm.KBrutto.
     */
    private PriceForm mPriceForm;
    /**
     * The same object that is passed to super, kept with its narrower type so the trade-document
     * options can be read.
     */
    private final PrintOptionsTradeDoc mPrintOptions;


    /**
     * The cast throws ClassCastException when printOptions is any options type other than
     * PrintOptionsTradeDoc.
     */
    public ProformaInvoiceDocumentPrint80sign(PrintOptionsBase printOptions) {
        super(printOptions);
        mPrintOptions = (PrintOptionsTradeDoc) printOptions;
    }

    /**
     * The call order matters. init must come first because every section builder dereferences
     * mDocument and mPriceForm. Each builder also appends its section with addSection, so the
     * order of the calls below is the order of the sections in the print.
     */
    @Override
    public void create(Integer documentID) throws Exception {
        init(documentID);
        setFontDensity(3);
        createPageHeader();
        createPrintHeader();
        createPrintBody();
        createPrintFooter();
        createPrintFooter1();
        createPrintFooter2();
        createPrintFooter3();
    }

    /**
     * mDocumentId is stored before the lookup, and the result is checked with Validate.notNull
     * before getNumber and getCustomer are called on it. The metadata takes the document number
     * and the customer name, so a document without a customer fails here.
     */
    private void init(Integer documentID) throws Exception {
        mDocumentId = documentID;
        mDocument = (DocumentOrderBL) Document.find(mDocumentId.intValue(), DocumentContextType.OrderDocument);
        Validate.notNull(mDocument);
        setMetaData(mDocument.getNumber(), mDocument.getCustomer().getName());
        mPriceForm = PriceForm.getPriceForm(mDocument.getPriceForm());
    }

    /**
     * The company header, issue date, invoice title and seller/buyer block all go into one section
     * built in this order.
     */
    private void createPageHeader() throws Exception {
        PrintSection printSection = new PrintSection(this, 1);
        addSection(printSection);
        createCompanyPageHeader(printSection, 3, false);
        createIssuePlaceDate(printSection);
        createInvoiceNumber(printSection);
        createSellerRecipient(printSection);
    }

    /**
     * The table header sits in its own section, marked keep-together, so its lines are built as
     * one block separate from the item rows.
     */
    private void createPrintHeader() throws Exception {
        PrintSection printSection = new PrintSection(this, 3);
        printSection.setKeepTogether(true);
        addSection(printSection);
        createDetailsTableHeader(printSection);
    }

    /**
     * Item rows get their own section, flagged with setPrintHeaderOnNewPage so the table header
     * can be repeated when the rows run past a page.
     */
    private void createPrintBody() throws Exception {
        PrintSection printSection = new PrintSection(this, 4);
        printSection.setPrintHeaderOnNewPage(true);
        addSection(printSection);
        createDetailsTableRows(printSection);
    }

    /**
     * The sum row is kept together in its own section, ahead of the VAT table.
     */
    private void createPrintFooter() throws Exception {
        PrintSection printSection = new PrintSection(this, 5);
        printSection.setKeepTogether(true);
        addSection(printSection);
        createDetailsTableSummary(printSection);

    }

    private void createPrintFooter1() throws Exception {
        PrintSection printSection1 = new PrintSection(this, 5);
        addSection(printSection1);
        createTaxTable(printSection1);
    }

    private void createPrintFooter2() throws Exception {
        PrintSection printSection2 = new PrintSection(this, 5);
        addSection(printSection2);
        createToPay(printSection2);
        createSignatures(printSection2);
    }

    /**
     * Remarks come before the company footer. Blank lines are then appended getCountEndEmptyLine
     * times; a count of zero or less adds none.
     */
    private void createPrintFooter3() throws Exception {
        PrintSection printSection3 = new PrintSection(this, 5);
        addSection(printSection3);
        createDocumentRemarks(printSection3);
        createCompanyPrintFooter(printSection3, 3, false);

        for (int index = 0; index < mPrintOptions.getCountEndEmptyLine(); index++) {
            addEmptyLineToEnd(printSection3);
        }
    }

    /**
     * The label is 68 characters wide and the date 12, so together they fill 80 characters. The
     * date format puts a <date_sep> token between year, month and day instead of a literal
     * separator.
     */
    private void createIssuePlaceDate(PrintSection printSection) throws Exception {
        PrintRow row = printSection.createRow();
        row.addFontOption(1);
        TextField.Builder text = new TextField.Builder(row);
        text.value(ISSUE_DATE_TEXT).widthChar(68).alignText(4);
        row.add(text.build());
        DateTimeField.Builder date = new DateTimeField.Builder(row);
        date.value(mDocument.getIssueDate()).format("yyyy<date_sep>MM<date_sep>dd").widthChar(12).alignText(4);
        row.add(date.build());
        printSection.createEmptyRow();
    }

    /**
     * The title joins INOVICE_NUMBER_TEXT and the document number with a space and uses the same
     * -1 width as the full-width horizontal lines.
     */
    private void createInvoiceNumber(PrintSection printSection) throws Exception {
        PrintRow row = printSection.createRow();
        TextField.Builder text = new TextField.Builder(row);
        text.value(INOVICE_NUMBER_TEXT + " " + mDocument.getNumber()).widthChar(-1).alignText(2).addFontOption(1).addFontOption(8);
        row.add(text.build());

        // The ORIGINAL_COPY_TEXT line appears only when the option is set; an empty row always
        // follows the title block.
        if (mPrintOptions.isPrintTitleOrginalOrCopyt()) {
            printSection.createEmptyRow(true);
            row = printSection.createRow();
            row.setFontDensity(1);
            text = new TextField.Builder(row);
            text.value(ORIGINAL_COPY_TEXT).widthChar(-1).alignText(2);
            row.add(text.build());
        }
        printSection.createEmptyRow(true);
    }

    /**
     * Lays out two 39-character columns, the second starting at 39 + 2 = 41. The left column shows
     * the seller from mCompany, then the bank name and account number. The right column shows the
     * document customer. When the customer found by getPayerId differs from the document customer,
     * that second party is printed below under RECIPIENT_PAYER_TEXT, beside the bank rows. The
     * counter increment records how many of the second party's lines have already been placed.
     */
    private void createSellerRecipient(PrintSection printSection) throws Exception {
        int column_width = 39;

        int column_distans = 2;
        int increment = 0;

        // The seller is copied from mCompany into a fresh Customer so createCustomerAdressColumn
        // can format it. Setting taxPayer to 1 makes its third line the NIP.
        Customer company = new Customer();
        company.prepareNew();
        company.setFullName(mCompany.getCompanyFullName());
        company.setNip(mCompany.getNip());
        company.setTaxPayer(1);
        company.setPostalCode(mCompany.getPostalCode());
        company.setCity(mCompany.getCity());
        company.setStreet(mCompany.getStreet());
        company.setLocumNumber(mCompany.getLocumNumber());

        Customer payer = mDocument.getCustomer();
        // If no customer is found for getPayerId, the document customer is used, which makes both
        // parties equal and leaves recipientAdditionalLines empty.
        Customer recipient = Customer.find(mDocument.getPayerId());
        if (recipient == null) {
            recipient = payer;
        }

        // Both must be non-null to count as the same. A missing payerId customer falls back to the
        // document customer.
        boolean isRecipientSame = (payer != null && recipient != null) && (payer.getCustomerId().compareTo(recipient.getCustomerId()) == 0) ? true : false;

        String recipientTitle;
        List<String> payerLines = new ArrayList<String>();
        List<String> recipientLines = new ArrayList<String>();
        List<String> recipientAdditionalLines = new ArrayList<String>();

        // When the parties differ, the payerId customer's name and three address lines are saved
        // for later, and recipient is pointed back at the document customer. From here on the
        // right column always prints the document customer, headed RECIPIENT_TEXT.
        if (isRecipientSame) {
            recipientTitle = RECIPIENT_PAYER_TEXT;
        } else {
            recipientTitle = RECIPIENT_TEXT;
            textToRows(recipientAdditionalLines, recipient.getFullName(), column_width, 3);
            createCustomerAdressColumn(recipientAdditionalLines, recipient);
            recipient = payer;
        }

        textToRows(payerLines, company.getFullName(), column_width, 3);
        textToRows(recipientLines, recipient.getFullName(), column_width, 3);

        PrintRow printRow = printSection.createRow();
        printRow.setPrintOnlyOnFirstPage(true);

        TextField.Builder payerTitleTextBuilder = new TextField.Builder(printRow);
        payerTitleTextBuilder.value(SELLER_TEXT).widthChar(column_width).addFontOption(1).addFontOption(4).addFontOption(2);
        printRow.add(payerTitleTextBuilder.build());

        TextField.Builder recipientTitleTextBuilder = new TextField.Builder(printRow);
        recipientTitleTextBuilder.value(recipientTitle).widthChar(column_width).xPosChar(column_width + column_distans).addFontOption(1).addFontOption(4).addFontOption(2);
        printRow.add(recipientTitleTextBuilder.build());

        // Name lines are printed first, then cleared and reused for the address lines.
        // createCustomerAdressColumn always adds exactly three lines, so both lists match in
        // length for the second createPrintColumns call.
        createPrintColumns(printSection, payerLines, recipientLines, column_width, 1);
        payerLines.clear();
        recipientLines.clear();

        createCustomerAdressColumn(payerLines, company);
        createCustomerAdressColumn(recipientLines, recipient);


        createPrintColumns(printSection, payerLines, recipientLines, column_width, 0);
        printSection.createEmptyRow();


        // The heading for the second party goes in the right column. A blank left cell 39
        // characters wide pushes it to column 41.
        if (recipientAdditionalLines.size() > 0) {
            PrintRow row5 = printSection.createRow();
            row5.setPrintOnlyOnFirstPage(true);
            TextField.Builder addTextBuilder = new TextField.Builder(row5);
            addTextBuilder.value(" ").widthChar(column_width);
            row5.add(addTextBuilder.build());

            addTextBuilder = new TextField.Builder(row5);
            addTextBuilder.value(RECIPIENT_PAYER_TEXT).widthChar(column_width).xPosChar(column_width + column_distans).addFontOption(1).addFontOption(4).addFontOption(2);
            row5.add(addTextBuilder.build());
        }

        // The second party's first line goes on a row of its own; from here increment counts the
        // lines placed.
        if (recipientAdditionalLines.size() > 0) {
            PrintRow row6 = printSection.createRow();
            row6.setPrintOnlyOnFirstPage(true);
            TextField.Builder addTextBuilder = new TextField.Builder(row6);
            addTextBuilder.value(recipientAdditionalLines.get(0)).widthChar(column_width).xPosChar(column_width + column_distans).addFontOption(1).addFontOption(2);
            row6.add(addTextBuilder.build());
            increment = increment + 1;
        }

        PrintRow row7 = printSection.createRow();
        row7.setPrintOnlyOnFirstPage(true);
        TextField.Builder addTextBuilder = new TextField.Builder(row7);
        // The bank name is wrapped at 34 characters, and its first piece follows the "Bank " label
        // on this row. The right-column slot on the same row takes the next unplaced line of the
        // second party, if any.
        addTextBuilder.value(BANK_TEXT + " ").addFontOption(1).addFontOption(2);
        row7.add(addTextBuilder.build());

        List<String> bankNameLines = new ArrayList<String>();
        textToRows(bankNameLines, mCompany.getBankName(), 34, 0);
        if (bankNameLines.size() > 0) {
            addTextBuilder = new TextField.Builder(row7);
            addTextBuilder.value(bankNameLines.get(0)).widthChar(34);
            row7.add(addTextBuilder.build());
        }

        if (recipientAdditionalLines.size() > increment) {
            addTextBuilder = new TextField.Builder(row7);
            addTextBuilder.value(recipientAdditionalLines.get(increment)).widthChar(column_width).xPosChar(column_width + column_distans).addFontOption(1).addFontOption(2);
            row7.add(addTextBuilder.build());
            increment = increment + 1;
        }

        // Remaining bank-name pieces start at position 5, the length of "Bank " (BANK_TEXT plus
        // one space), so they line up under the first piece. Each such row also carries one more
        // line of the second party. Font options are added only while increment is below 3.
        for (int index = 1; index < bankNameLines.size(); index++) {
            PrintRow row8 = printSection.createRow();
            row8.setPrintOnlyOnFirstPage(true);
            addTextBuilder = new TextField.Builder(row8);
            addTextBuilder.value(bankNameLines.get(index)).widthChar(34).xPosChar(5);
            row8.add(addTextBuilder.build());

            if (recipientAdditionalLines.size() > increment) {
                addTextBuilder = new TextField.Builder(row8);
                addTextBuilder.value(recipientAdditionalLines.get(increment)).widthChar(column_width).xPosChar(column_width + column_distans);
                if (increment < 3) {
                    addTextBuilder.addFontOption(1).addFontOption(2);
                }
                row8.add(addTextBuilder.build());
                increment = increment + 1;
            }
        }

        PrintRow row9 = printSection.createRow();
        row9.setPrintOnlyOnFirstPage(true);
        addTextBuilder = new TextField.Builder(row9);
        addTextBuilder.value(BANK_ACCOUNT_TEXT + " ").addFontOption(1).addFontOption(2);
        row9.add(addTextBuilder.build());

        addTextBuilder = new TextField.Builder(row9);
        addTextBuilder.value(mCompany.getAccountNumber()).widthChar(30);
        row9.add(addTextBuilder.build());

        // The account-number row takes one more line of the second party. The loop below prints
        // whatever is left on rows of its own, without font options. Example: a one-line name and
        // a one-line bank name give four lines, placed at indexes 0, 1 and 2 on the
        // heading-follow, bank and account rows, and index 3 in the loop.
        if (recipientAdditionalLines.size() > increment) {
            addTextBuilder = new TextField.Builder(row9);
            addTextBuilder.value(recipientAdditionalLines.get(increment)).widthChar(column_width).xPosChar(column_width + column_distans).addFontOption(1).addFontOption(2);
            row9.add(addTextBuilder.build());
            increment = increment + 1;
        }

        for (int index = increment; index < recipientAdditionalLines.size(); index++) {
            PrintRow row10 = printSection.createRow();
            row10.setPrintOnlyOnFirstPage(true);
            addTextBuilder = new TextField.Builder(row10);
            addTextBuilder.value(recipientAdditionalLines.get(index)).widthChar(column_width).xPosChar(column_width + column_distans);
            row10.add(addTextBuilder.build());
        }

        printSection.createEmptyRow(true);
    }

    /**
     * The table header has two groups. The first has two lines: position (3), product name (43),
     * an optional CN or PKWiU code (14), quantity (9) and unit (7). The second has three lines:
     * optional price before discount (11) and discount (6), price (11), net worth (12), tax rate
     * (4), tax amount (10) and gross worth (12). createDetailRow uses the same widths so rows line
     * up under these captions.
     */
    private void createDetailsTableHeader(PrintSection printSection) throws Exception {
        int cell_width = 3;
        int cell_width2 = 43;
        int cell_width3 = 14;
        int cell_width4 = 9;
        int cell_width5 = 7;
        int cell_pos_width1 = 11;
        int cell_pos_width2 = 6;
        int cell_pos_width3 = 12;
        int cell_tax_width1 = 4;
        int cell_tax_width2 = 10;

        String cell_row_separator = "\n";

        PrintRow printRow = printSection.createRow();

        // pozioma linia
        HorizontalLine.Builder horizontalBuilder1 = new HorizontalLine.Builder(printRow);
        horizontalBuilder1.value("-").widthChar(-1);
        printRow.add(horizontalBuilder1.build());

        // The loops below read indexes 0 and 1 of the first-group arrays and 0 to 2 of the
        // second-group arrays, so splitRows must return at least that many entries, even for
        // single-line captions such as DETAIL_ROWINDEX_TEXT.
        String detail_row_index_split[];
        detail_row_index_split = splitRows(DETAIL_ROWINDEX_TEXT, cell_row_separator, cell_width);

        String detail_product_name_split[];
        detail_product_name_split = splitRows(DETAIL_PRODUCT_NAME_TEXT, cell_row_separator, cell_width);

        String detail_cncode_split[];
        detail_cncode_split = splitRows(DETAIL_CN_CODE_TEXT, cell_row_separator, cell_width);

        String detail_pkwiu_split[];
        detail_pkwiu_split = splitRows(DETAIL_PKWIU_TEXT, cell_row_separator, cell_width);

        String detail_quantity_split[];
        detail_quantity_split = splitRows(DETAIL_QUANTITY_TEXT, cell_row_separator, cell_width);

        String detail_measure_unit_split[];
        detail_measure_unit_split = splitRows(DETAIL_MEASURE_UNIT_TEXT, cell_row_separator, cell_width);

        String detail_net_price_split[];
        detail_net_price_split = splitRows(DETAIL_NET_PRICE_TEXT, cell_row_separator, cell_width);

        String detail_gross_price_split[];
        detail_gross_price_split = splitRows(DETAIL_GROSS_PRICE_TEXT, cell_row_separator, cell_width);

        String detail_discount_split[];
        detail_discount_split = splitRows(DETAIL_DISCOUNT_TEXT, cell_row_separator, cell_width);

        String detail_net_price_discount_split[];
        detail_net_price_discount_split = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, cell_row_separator, cell_width);

        String detail_gross_price_discount_split[];
        detail_gross_price_discount_split = splitRows(DETAIL_GROSS_PRICE_DISCOUNT_TEXT, cell_row_separator, cell_width);

        String detail_net_worth_split[];
        detail_net_worth_split = splitRows(DETAIL_WORTH_NET_TEXT, cell_row_separator, cell_width);

        String detail_tax_value_split[];
        detail_tax_value_split = splitRows(DETAIL_TAX_VALUE_TEXT, cell_row_separator, cell_width);

        String detail_tax_worth_split[];
        detail_tax_worth_split = splitRows(DETAIL_WORTH_TAX_TEXT, cell_row_separator, cell_width);

        String detail_gross_worth_split[];
        detail_gross_worth_split = splitRows(DETAIL_WORTH_GROSS_TEXT, cell_row_separator, cell_width);

        for (int index = 0; index < 2; index++) {
            printRow = printSection.createRow();
            addTableColum(printRow, detail_row_index_split[index], cell_width, 0);

            String detail_string = detail_product_name_split[index];

            // On the second header line the product-name caption becomes the index caption,
            // matching the index line createDetailRow adds under each product name.
            if (index == 1) {
                switch (mPrintOptions.getIndexPrintMode()) {
                    case KPrintCatalogueIndex:
                        detail_string = CATALOG_INDEX_TEXT;
                        break;
                    case KPrintTradeIndex:
                        detail_string = TRADE_INDEX_TEXT;
                        break;
                    default:
                        break;
                }
            }

            addTableColum(printRow, detail_string, cell_width2, 2, "|");

            // Only one code column is printed. CN code takes precedence when both options are set.
            if (mPrintOptions.isPrintCNCode()) {
                addTableColum(printRow, detail_cncode_split[index], cell_width3, 2, "|");
            } else if (mPrintOptions.isPrintPKWiU()) {
                addTableColum(printRow, detail_pkwiu_split[index], cell_width3, 2, "|");
            }

            addTableColum(printRow, detail_quantity_split[index], cell_width4, 2, "|");
            addTableColum(printRow, detail_measure_unit_split[index], cell_width5, 2, "|");

        }

        for (int index = 0; index < 3; index++) {
            printRow = printSection.createRow();

            // With discounts on, the price before discount (net or gross, by mPriceForm) and the
            // discount percentage come first. The price after discount then gets a "|" separator;
            // without discounts it is the first cell and gets null.
            if (mPrintOptions.isPrintDiscount()) {
                addTableColum(printRow, mPriceForm == PriceForm.KNetto ? detail_net_price_split[index] : detail_gross_price_split[index],
                        cell_pos_width1, 2);
                addTableColum(printRow, detail_discount_split[index], cell_pos_width2, 2, "|");
            }

            addTableColum(printRow, mPriceForm == PriceForm.KNetto ? detail_net_price_discount_split[index] : detail_gross_price_discount_split[index],
                    cell_pos_width1, 2, mPrintOptions.isPrintDiscount() ? "|" : null);
            addTableColum(printRow, detail_net_worth_split[index], cell_pos_width3, 2, "|");
            addTableColum(printRow, detail_tax_value_split[index], cell_tax_width1, 2, "|");
            addTableColum(printRow, detail_tax_worth_split[index], cell_tax_width2, 2, "|");
            addTableColum(printRow, detail_gross_worth_split[index], cell_pos_width3, 2, "|");
        }
        printRow = printSection.createRow();
        HorizontalLine.Builder horizontalBuilder = new HorizontalLine.Builder(printRow);
        horizontalBuilder.value("-").widthChar(-1);
        printRow.add(horizontalBuilder.build());

    }

    /**
     * One block of rows per document detail, in list order, closed by one full-width line.
     */
    private void createDetailsTableRows(PrintSection printSection) throws Exception {
        for (DocumentDetail detail : mDocument.getDocumentDetailsList()) {
            createDetailRow(printSection, detail);
        }

        PrintRow printRow = printSection.createRow();
        HorizontalLine.Builder horizontalLineBuilder = new HorizontalLine.Builder(printRow);
        horizontalLineBuilder.value("-").widthChar(-1);
        printRow.add(horizontalLineBuilder.build());

    }

    /**
     * Each item prints as a first line (position, first name piece, code, quantity, unit), then
     * extra name, index and remark lines with an empty position cell, then a price line. The
     * widths copy those in createDetailsTableHeader; cell_pos_width4 and cell_pos_width5 equal the
     * header's tax widths 4 and 10.
     */
    private void createDetailRow(PrintSection printSection, DocumentDetail detail) throws Exception {

        int cell_width = 3;
        int cell_width2 = 43;
        int cell_width3 = 14;
        int cell_width4 = 9;
        int cell_width5 = 7;
        int cell_pos_width1 = 11;
        int cell_pos_width2 = 6;
        int cell_pos_width3 = 12;
        int cell_pos_width4 = 4;
        int cell_pos_width5 = 10;

        Integer quantityDecimalPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);

        Product product = detail.getProductWarehouse().getProduct();
        PrintRow printRow = printSection.createRow();

        addTableColum(printRow, detail.getDocumentPos().intValue(), cell_width, 4, "");

        // The second name is appended after a space only when the option is on and the product has
        // one.
        String text = product.getFullNameWithParameterCheck();
        if (mPrintOptions.isPrintProductName2() && product.getName2() != null) {
            text = text + " " + product.getName2();
        }

        // split the text into rows fitting the column width
        List<String> ProductNamePrintRowList = new ArrayList<String>();
        textToRows(ProductNamePrintRowList, text, cell_width2, 0);

        // The catalogue or trade index is cut to 43 characters and added as one line under the
        // wrapped name.
        switch (mPrintOptions.getIndexPrintMode()) {
            case KPrintCatalogueIndex:
                ProductNamePrintRowList.add(substring(product.getCatalogIndex(), 0, cell_width2));
                break;
            case KPrintTradeIndex:
                ProductNamePrintRowList.add(substring(product.getTradeIndex(), 0, cell_width2));
                break;
            default:
                break;
        }

        // Remark line breaks become spaces so textToRows can rewrap them at 43. "\r\n" must be
        // replaced before "\n"; otherwise "a\r\nb" would keep a stray carriage return as "a\r b".
        if (mPrintOptions.isPrintDetailRemarks()) {
            String detailRemarks = detail.getRemarks();
            if (detailRemarks != null) {
                detailRemarks = detailRemarks.replace("\r\n", " ");
                detailRemarks = detailRemarks.replace("\n", " ");
                textToRows(ProductNamePrintRowList, detailRemarks, cell_width2, 0);
            }
        }

        // Only the first name line shares the row with code, quantity and unit, so the list must
        // hold at least one entry; the rest go on the continuation rows below.
        addTableColum(printRow, ProductNamePrintRowList.get(0), cell_width2, 0, " ");

        if (mPrintOptions.isPrintCNCode()) {
            addTableColum(printRow, product.getCN_Code(), cell_width3, 4, " ");
        } else if (mPrintOptions.isPrintPKWiU()) {
            addTableColum(printRow, product.getPKWIU(), cell_width3, 0, " ");
        }

        // Quantity is divided by the detail's conversion rate to express it in the detail's unit.
        // DECIMAL128 lets non-terminating results such as 10 / 3 = 3.3333… proceed instead of
        // throwing. A zero rate still throws ArithmeticException. The result is rounded to the
        // QuantityDecPlaces parameter and trimmed of trailing zeros.
        BigDecimal quantity = detail.getQuantity();
        BigDecimal conversionRate = detail.getConversionRate();
        quantity = quantity.divide(conversionRate, MathContext.DECIMAL128);
        String stringQuantity = Conversion.trimTrailingZeros(DocumentMath.roundToText(quantity, quantityDecimalPlaces.intValue()));
        addTableColum(printRow, stringQuantity, cell_width4, 4, " ");
        addTableColum(printRow, MeasureUnit.find(detail.getUnitId()).getName(), cell_width5, 0, " ");

        if (ProductNamePrintRowList.size() > 1) {
            for (int index = 1; index < ProductNamePrintRowList.size(); index++) {
                printRow = printSection.createRow();
                addTableColum(printRow, "", cell_width, 4);
                addTableColum(printRow, ProductNamePrintRowList.get(index), cell_width2, 0, " ");
            }
        }

        printRow = printSection.createRow();

        // The price before discount follows mPriceForm. A null discount total is printed as zero.
        if (mPrintOptions.isPrintDiscount()) {
            addTableColum(printRow, ValueFormatter.getStringValue((mPriceForm == PriceForm.KNetto ? detail.getNetPrice() : detail.getGrossPrice()), "C"), cell_pos_width1, 4, null);

            // discount total
            BigDecimal detailDiscountTotal = detail.getDiscountTotal();
            addTableColum(printRow, ValueFormatter.getStringValue(detailDiscountTotal == null ? BigDecimal.ZERO : detailDiscountTotal, "C"), cell_pos_width2, 4, " ");

        }

        // price after discounts
        addTableColum(printRow, ValueFormatter.getStringValue((mPriceForm == PriceForm.KNetto ? detail.getNetPriceAllDiscounts() : detail.getGrossPriceAllDiscounts()), "C"),
                cell_pos_width1,
                4,
                mPrintOptions.isPrintDiscount() ? " " : null);
        // Net worth is shown net under either price form. The tax amount is gross worth minus net
        // worth, rounded to 2 places. Example: 123.00 − 100.00 = 23.00.
        addTableColum(printRow, ValueFormatter.getStringValue(detail.getWorthNetAllDiscounts(), "C"), cell_pos_width3, 4, " ");
        addTableColum(printRow, detail.getTaxCode(), cell_pos_width4, 4, " ");
        BigDecimal taxValue = detail.getWorthGrossAllDiscounts().subtract(detail.getWorthNetAllDiscounts(), MathContext.DECIMAL128);
        taxValue = DocumentMath.roundToBigDecimal(taxValue, 2);

        addTableColum(printRow, ValueFormatter.getStringValue(taxValue, "C"), cell_pos_width5, 4, " ");
        addTableColum(printRow, ValueFormatter.getStringValue(detail.getWorthGrossAllDiscounts(), "C"), cell_pos_width3, 4, " ");
    }

    /**
     * The first cell is 30 characters wide with discounts and 11 without, so it spans the price
     * and discount columns. The following widths 12, 4, 10 and 12 fall under net worth, tax rate,
     * tax amount and gross worth. Only the total matching mPriceForm is filled; the other total
     * and both tax cells are given null.
     */
    private void createDetailsTableSummary(PrintSection printSection) throws Exception {

        int cell_pos_width1 = 11;
        int cell_pos_width1_discount = 30;
        int cell_pos_width2 = 12;
        int cell_tax_width1 = 4;
        int cell_tax_width2 = 10;
        String cell_col_separator = " ";

        BigDecimal worthNet = mPriceForm == PriceForm.KNetto ? mDocument.getWorthNet() : null;
        BigDecimal worthGross = mPriceForm == PriceForm.KBrutto ? mDocument.getWorthGross() : null;

        PrintRow printRow = printSection.createRow();
        addTableColum(printRow, SUM_WORTH_TEXT, mPrintOptions.isPrintDiscount() ? cell_pos_width1_discount : cell_pos_width1, 4, "");
        addTableColum(printRow, ValueFormatter.getStringValue(worthNet, "C"), cell_pos_width2, 4, cell_col_separator);
        addTableColum(printRow, null, cell_tax_width1, 4, cell_col_separator);
        addTableColum(printRow, null, cell_tax_width2, 4, cell_col_separator);
        addTableColum(printRow, ValueFormatter.getStringValue(worthGross, "C"), cell_pos_width2, 4, cell_col_separator);

    }

    /**
     * One row per entry of the document's tax list, followed by the overall total and a closing
     * line.
     */
    private void createTaxTable(PrintSection printSection) throws Exception {
        List<DocumentTax> docTaxes = mDocument.getDocumentTaxList();
        for (DocumentTax documentTax : docTaxes) {
            createTaxRow(printSection, documentTax);
        }

        createTaxTableSummary(printSection);

        PrintRow printRow = printSection.createRow();
        HorizontalLine.Builder horizontalBuilder = new HorizontalLine.Builder(printRow);
        horizontalBuilder.value("-").widthChar(-1);
        printRow.add(horizontalBuilder.build());
    }

    /**
     * Uses the same column widths as the sum row, with a blank leading cell; each row shows one
     * rate's net, code, tax and gross.
     */
    private void createTaxRow(PrintSection printSection, DocumentTax documentTax) throws Exception {

        int cell_pos_width1 = 11;
        int cell_pos_width1_discount = 30;
        int cell_pos_width2 = 12;
        int cell_tax_width1 = 4;
        int cell_tax_width2 = 10;
        String cell_col_separator = " ";

        PrintRow printRow = printSection.createRow();

        addTableColum(printRow, null, mPrintOptions.isPrintDiscount() ? cell_pos_width1_discount : cell_pos_width1, 4, "");
        addTableColum(printRow, ValueFormatter.getStringValue(documentTax.getWorthNet(), "C"), cell_pos_width2, 4, cell_col_separator);
        addTableColum(printRow, documentTax.getTaxCode(), cell_tax_width1, 4, cell_col_separator);
        addTableColum(printRow, ValueFormatter.getStringValue(documentTax.getWorthTax(), "C"), cell_tax_width2, 4, cell_col_separator);
        addTableColum(printRow, ValueFormatter.getStringValue(documentTax.getWorthGross(), "C"), cell_pos_width2, 4, cell_col_separator);
    }

    /**
     * The total tax is the document's gross minus net, rounded to 2 places, not a sum of the tax
     * rows. Example: 246.00 − 200.00 = 46.00. NULL_TAX_TEXT fills the rate cell.
     */
    private void createTaxTableSummary(PrintSection printSection) throws Exception {
        PrintRow printRow;

        BigDecimal worthTax = mDocument.getWorthGross().subtract(mDocument.getWorthNet(), MathContext.DECIMAL128);
        worthTax = DocumentMath.roundToBigDecimal(worthTax, 2);

        int cell_pos_width1 = 11;
        int cell_pos_width1_discount = 30;
        int cell_pos_width2 = 12;
        int cell_tax_width1 = 4;
        int cell_tax_width2 = 10;
        String cell_col_separator = " ";

        printRow = printSection.createRow();
        addTableColum(printRow, TOTAL_TEXT, mPrintOptions.isPrintDiscount() ? cell_pos_width1_discount : cell_pos_width1, 4, "");
        addTableColum(printRow, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), cell_pos_width2, 4, cell_col_separator);
        addTableColum(printRow, NULL_TAX_TEXT, cell_tax_width1, 4, cell_col_separator);
        addTableColum(printRow, ValueFormatter.getStringValue(worthTax, "C"), cell_tax_width2, 4, cell_col_separator);
        addTableColum(printRow, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), cell_pos_width2, 4, cell_col_separator);
    }

    /**
     * The amount due is the document gross worth. The amount in words comes from AmountToWords
     * applied to its double value.
     */
    private void createToPay(PrintSection printSection) throws Exception {
        PrintRow printRow = printSection.createRow();
        printRow.addFontOption(1);
        printRow.addFontOption(4);
        printRow.addFontOption(8);

        TextField.Builder text = new TextField.Builder(printRow);
        text.value(TO_PAY_TEXT + " ");
        printRow.add(text.build());

        text = new TextField.Builder(printRow);
        text.value(ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"));
        printRow.add(text.build());

        text = new TextField.Builder(printRow);
        text.value(" zł");
        printRow.add(text.build());

        printRow = printSection.createRow();
        printRow.addFontOption(2);

        AmountToWords amountToWords = new AmountToWords();
        String textInWords = amountToWords.ToWords(mDocument.getWorthGross().doubleValue(), false);

        text = new TextField.Builder(printRow);
        text.value(IN_WORDS_TEXT + " ");
        printRow.add(text.build());

        // split the text into rows fitting the line width
        List<String> textRowList = new ArrayList<String>();
        textToRows(textRowList, textInWords, 71, 0);

        boolean isFirst = true;
        for (String textRow : textRowList) {
            if (isFirst == false) {
                printRow = printSection.createRow();
                printRow.addFontOption(2);
            }
            text = new TextField.Builder(printRow);
            text.value(textRow);
            printRow.add(text.build());
            isFirst = false;
        }


        BigDecimal leftToPayValue = null;

        String leftToPayText = null;

        // No remaining amount is computed when the paid flag is non-zero, payments are zero or
        // negative, or payments equal the gross worth. compareTo ignores scale, so 150.00 and
        // 150.0 count as equal. In that branch PAID_BY_CASH_TEXT is printed only for paid flag 1,
        // cash payment and payment term 0; otherwise nothing is printed.
        if ((mDocument.getPaid() != null && mDocument.getPaid().intValue() != 0)
                || (mDocument.getWorthPayments().compareTo(BigDecimal.ZERO) <= 0)
                || (mDocument.getWorthGross().compareTo(mDocument.getWorthPayments()) == 0)) {

            if (mDocument.getPaid() != null && mDocument.getPaid().intValue() == 1 && mDocument.isPaidByCash() && mDocument.getPaymentTerm().intValue() == 0) {
                leftToPayText = PAID_BY_CASH_TEXT;
            }
        } else {
            // Example: gross 150.00, payments 50.00 and paid flag 0 give LEFT_TO_PAY_TEXT followed
            // by 100.00.
            leftToPayText = LEFT_TO_PAY_TEXT + " ";
            leftToPayValue = mDocument.getWorthGross().subtract(mDocument.getWorthPayments(), MathContext.DECIMAL128);
            leftToPayValue = DocumentMath.roundToBigDecimal(leftToPayValue, 2);
        }

        if (leftToPayText != null) {
            PrintRow leftToPayRow = printSection.createRow();

            TextField.Builder leftToPayTextBuilder = new TextField.Builder(leftToPayRow);
            // The cash-paid text gets font option 0 and the remaining-amount text option 1; the
            // numeric field follows only when a value was computed.
            leftToPayTextBuilder.value(leftToPayText).addFontOption(leftToPayValue == null ? 0 : 1);

            leftToPayRow.add(leftToPayTextBuilder.build());

            if (leftToPayValue != null) {
                NumericField.Builder leftToPayValueBuilder = new NumericField.Builder(leftToPayRow);
                leftToPayValueBuilder.value(leftToPayValue, 2);
                leftToPayRow.add(leftToPayValueBuilder.build());
            }
        }
    }

    /**
     * Two 40-character cells fill 80 characters. The left cell is blank, so the dotted line and
     * both caption lines appear in the right half, with empty rows before and after.
     */
    private void createSignatures(PrintSection printSection) throws Exception {
        printSection.createEmptyRow();
        printSection.createEmptyRow();

        PrintRow printRow = printSection.createRow();
        addTableColum(printRow, " ", 40, 2);
        addTableColum(printRow, "...............................", 40, 2);

        printRow = printSection.createRow();
        printRow.addFontOption(2);
        addTableColum(printRow, " ", 40, 2);
        addTableColum(printRow, RECIPIENT_SIGNATURE_TEXT1, 40, 2);

        printRow = printSection.createRow();
        printRow.addFontOption(2);
        addTableColum(printRow, " ", 40, 2);
        addTableColum(printRow, RECIPIENT_SIGNATURE_TEXT2, 40, 2);
        printSection.createEmptyRow();
    }

    /**
     * Carriage returns are removed, then the remarks are split on "\n", one row per line and not
     * wrapped to a width. String.split drops trailing empty strings, so trailing blank lines
     * vanish while blank lines in between print as empty rows.
     */
    private void createDocumentRemarks(PrintSection printSection) throws Exception {
        if (mPrintOptions.isDocumentRemarks() && mDocument.getRemarks() != null) {
            String remarks = mDocument.getRemarks().replace("\r", "");
            String remarksTab[] = remarks.split("\n");

            for (String fields : remarksTab) {
                PrintRow printRow = printSection.createRow();
                TextField.Builder text = new TextField.Builder(printRow);
                text.value(fields);
                printRow.add(text.build());
            }
        }
    }

    /**
     * Prints names and values side by side on rows shown only on the first page, the value at
     * width + 2. values is read at every index of names, so it must be at least as long; extra
     * values are not printed.
     */
    private void createPrintColumns(PrintSection printSection, List<String> names, List<String> values, int width, int fontOption) throws Exception {
        for (int index = 0; index < names.size(); index++) {
            PrintRow printRow = printSection.createRow();
            printRow.setPrintOnlyOnFirstPage(true);
            TextField.Builder text = new TextField.Builder(printRow);
            text.value(names.get(index)).widthChar(width).fontOptions(fontOption);
            printRow.add(text.build());
            text = new TextField.Builder(printRow);
            text.value(values.get(index)).widthChar(width).xPosChar(width + 2).fontOptions(fontOption);
            printRow.add(text.build());
        }
    }

    /**
     * Always appends exactly three lines: street with locum number, postal code with city, and a
     * tax-id line. Null parts become empty strings, so a missing street still yields a line
     * starting with a space. taxPayer 1 selects the NIP; any other value selects the PESEL.
     */
    private void createCustomerAdressColumn(List<String> customerNameRowList, Customer customer) {

        String street = customer.getStreet() == null ? "" : customer.getStreet();
        String locumNumber = customer.getLocumNumber() == null ? "" : customer.getLocumNumber();
        String postalCode = customer.getPostalCode() == null ? "" : customer.getPostalCode();
        String city = customer.getCity() == null ? "" : customer.getCity();

        String tax = "";
        String taxTitle = "";

        customerNameRowList.add(street + " " + locumNumber);
        customerNameRowList.add(postalCode + " " + city);

        if (customer.getTaxPayer().intValue() == 1) {
            tax = customer.getNip() != null ? customer.getNip() : "";
            taxTitle = "NIP:";
        } else {
            tax = customer.getPesel() != null ? customer.getPesel() : "";
            taxTitle = "PESEL:";
        }

        customerNameRowList.add(taxTitle + " " + tax);
    }
}
