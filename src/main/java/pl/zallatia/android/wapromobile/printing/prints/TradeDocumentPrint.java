/*
 * Lays out one trade document, an invoice or, when the constructor is told so, a receipt, as an
 * ordered series of print sections handed to PrintBase. create first calls init, which loads the
 * document and fixes the price form; that price form later decides whether net or gross captions,
 * prices and totals are shown. create then appends the party header, the repeating details-table
 * header, the detail rows and five footer sections, in that order. Most builders fill PrintTable
 * rows using character widths taken from a 136-character line, and several of them share one
 * StringBuilder, clearing it before each use. Options from PrintOptionsTradeDoc switch columns on
 * or off and choose between wrapping long text and passing it whole for PDF or other-application
 * output.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import ZallaTia.Common.ApplicationContext;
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
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsTradeDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.DateTimeField;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.NumericField;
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
 * Every builder method depends on mDocument and mPriceForm, so create, which runs init first, must
 * run before any section content exists.
 */
public class TradeDocumentPrint extends PrintBase {
    /**
     * Labels are printed verbatim. Those containing "\n" are split by splitRows, and each piece is
     * placed on successive header rows: three rows for the details table and two for the tax
     * table.
     */
    private static final String WAREHOUSE_DOCUMENTS_TEXT = "Wydano wg dokument\u00f3w";
    private static final String SPACE_STRING = " ";
    private static final String DETAIL_PKWIU_TEXT = "Kod\nPKWiU";
    private static final String SELL_DATE_TEXT = "Data dostawy/wykonania us\u0142ugi:";
    private static final String TRADE_INDEX_TEXT = "Indeks handlowy";
    private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
    private static final String PAYMENT_FORM_TEXT = "Spos\u00f3b zap\u0142aty:";
    private static final String PAYMENT_TERM_TEXT = "Termin: %d dni up\u0142ywa %s";
    private static final String BANK_TEXT = "Bank:";
    private static final String BANK_ACCOUNT_TEXT = "Nr konta:";
    private static final String DETAIL_TAX_VALUE_TEXT = "St\n%";
    private static final String RECIPIENT_PAYER_TEXT = "Nabywca/p\u0142atnik";
    private static final String RECIPIENT_TEXT = "Odbiorca";
    private static final String TOTAL_TEXT = "OG\u00d3\u0141EM:";
    private static final String SUM_WORTH_TEXT = "RAZEM:";
    private static final String TO_PAY_TEXT = "DO ZAP\u0141ATY:";
    private static final String LEFT_TO_PAY_TEXT = "POZOSTA\u0141O DO ZAP\u0141ATY:";
    private static final String PAID_BY_CASH_TEXT = "ZAP\u0141ACONO GOT\u00d3WK\u0104";
    private static final String RECIPIENT_SIGNATURE_TEXT1 = "podpis osoby upowa\u017cnionej";
    private static final String RECEIPT_DATE_TEXT = "data odbioru";
    private static final String ISSUE_PLACE_TEXT = "Miejsce wystawienia:";
    private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
    private static final String SELLER_TEXT = "Sprzedawca";
    private static final String NIP_TEXT = "NIP:";
    private static final String PESEL_TEXT = "PESEL:";

    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub us\u0142ugi";
    private static final String DETAIL_CN_TEXT = "Kod\nCN";
    private static final String DETAIL_ROWINDEX_TEXT = "Lp";
    private static final String DETAIL_QUANTITY_TEXT = "Ilo\u015b\u0107";
    private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
    private static final String DETAIL_NET_PRICE_TEXT = "Cena netto\nbez rabatu\n(z\u0142)";
    private static final String DETAIL_GROSS_PRICE_TEXT = "Cena brutto\nbez rabatu\n(z\u0142)";
    private static final String DETAIL_DISCOUNT_TEXT = "Narzut\nRabat\n%";
    private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn.\nnetto\n(z\u0142)";
    private static final String DETAIL_GROSS_PRICE_DISCOUNT_TEXT = "Cena jedn.\nbrutto\n(z\u0142)";
    private static final String DETAIL_WORTH_NET_TEXT = "Warto\u015b\u0107\nnetto\n(z\u0142)";
    private static final String DETAIL_WORTH_TAX_TEXT = "Kwota\npodatku\n(z\u0142)";
    private static final String DETAIL_WORTH_GROSS_TEXT = "Warto\u015b\u0107\nbrutto\n(z\u0142)";

    private static final String TAX_TABLE_TAX_VALUE_TEXT = "Stawka VAT\n (%)";
    private static final String TAX_TABLE_WORTH_NET_TEXT = "Warto\u015b\u0107 netto\n(z\u0142)";
    private static final String TAX_TABLE_WORTH_TAX_TEXT = "Kwota podatku\n(z\u0142)";
    private static final String TAX_TABLE_WORTH_GROSS_TEXT = "Warto\u015b\u0107 brutto\n(z\u0142)";

    private static final String IN_WORDS_TEXT = "S\u0142ownie:";
    private static final String ORIGINAL_COPY_TEXT = "ORYGINA\u0141 / KOPIA";
    private static final String EMPTY_STRING = "";
    private static final String SIGNATURE_DOTS_STRING = "..................................................................................";
    private static final String LF_STRING = "\n";
    private static final String CR_STRING = "\r";
    private static final String BDO_NUMBER_TEXT = "NUMER BDO: ";

    /**
     * Comes from a cast of the constructor argument, so an options object of any other type throws
     * ClassCastException there.
     */
    private final PrintOptionsTradeDoc mPrintOptions;
    /**
     * Scratch buffer shared by many methods. Each user calls setLength(0) before appending and
     * takes toString before calling anything else that writes to it. createCustomerAdressColumn,
     * for example, resets it while createSellerRecipient is running, and this works only because
     * the caller has already taken its text.
     */
    private final StringBuilder mStringBuilder = new StringBuilder();
    private DocumentTradeBL mDocument;
    private PriceForm mPriceForm;
    /**
     * These three are instance fields, not constants, because the constructor replaces them with
     * receipt wording. A static field would carry that wording over to later invoice printouts.
     */
    private String INOVICE_NUMBER_TEXT = "Faktura nr";
    private String RECIPIENT_SIGNATURE_TEXT2 = "do odbioru faktury";
    private String SELLER_SIGNATURE_TEXT = "faktur\u0119 wystawi\u0142";
    /**
     * Number of decimal places used for printed quantities. It is read once in the constructor and
     * used by createDetailRow.
     */
    private int decimalPlaces;
    /**
     * True for PDF and other-application targets. On those targets, product names, remarks,
     * indexes and the warehouse description are passed whole instead of being wrapped or cut to
     * column width.
     */
    private final boolean mPdfFilePrinter;

    public TradeDocumentPrint(PrintOptionsBase aPrintOptions, boolean isReceipt) {
        super(aPrintOptions);
        // The receipt flag changes only the title and the signature captions. The data and layout
        // stay the same for both document kinds.
        if (isReceipt) {
            INOVICE_NUMBER_TEXT = "Paragon nr";
            SELLER_SIGNATURE_TEXT = "paragon wystawi\u0142";
            RECIPIENT_SIGNATURE_TEXT2 = "do odbioru paragonu";
        }

        mPrintOptions = (PrintOptionsTradeDoc) aPrintOptions;

        // PDF printouts and printouts for other applications are laid out the same way
        mPdfFilePrinter = (mPrintOptions.getPrinterType() == PrinterType.KPdfFilePrintout)
                || (mPrintOptions.getPrinterType() == PrinterType.KOtherApplication);


        // Any exception while reading the parameter, not only a missing value, falls back to two
        // quantity decimal places, so the printout can still be built.
        try {
            decimalPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        } catch (Exception e) {
            decimalPlaces = 2;
        }
    }

    @Override
    public void create(Integer aDocumentId) throws Exception {
        //////////////////////////////////////
        //        Document Sections         //
        //--------------------------------- //
        // Sec. ID | Section                //
        //--------------------------------- //
        // 1       | PageHeader             //
        // 3       | PrintHeader            //
        // 4       | PrintBody              //
        // 5       | PrintFooter            //
        //////////////////////////////////////

        init(aDocumentId);
        // The density is set before any section is created, so it applies to every row that does
        // not set its own density.
        setFontDensity(2);
        // Sections are appended, and therefore printed, in the order of these calls. The footer
        // methods all reuse section id 5, but each one creates its own PrintSection object.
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
     * Stores the id in mDocumentId, loads the trade document and stops through Validate.notNull
     * before any section is built if the document does not exist.
     */
    private void init(Integer aDocumentId) throws Exception {
        mDocumentId = aDocumentId;
        mDocument = (DocumentTradeBL) Document.find(mDocumentId.intValue(), DocumentContextType.TradeDocument);
        Validate.notNull(mDocument);

        // The metadata title is made of the number label, a space, the document number, " z dnia "
        // and the formatted issue date. For example, number 12/A gives the label followed by "12/A
        // z dnia" and the date. The customer's name is passed as the second value, so a document
        // without a customer throws here.
        mStringBuilder.setLength(0);
        mStringBuilder.append(INOVICE_NUMBER_TEXT);
        mStringBuilder.append(SPACE_STRING);
        mStringBuilder.append(mDocument.getNumber());
        mStringBuilder.append(" z dnia ");
        mStringBuilder.append(DateTimeField.formatDateTime(mDocument.getIssueDate()));
        setMetaData(mStringBuilder.toString(), mDocument.getCustomer().getName());

        // Every net-or-gross choice later in the class compares against this value: the price
        // column captions, the unit prices and which total the summary row fills.
        mPriceForm = PriceForm.getPriceForm(mDocument.getPriceForm());
    }

    private void createPageHeader() throws Exception {
        // Section 1 holds the company header, the dates, the title and the seller, recipient and
        // payment block.
        PrintSection section = new PrintSection(this, 1);
        addSection(section);

        createCompanyPageHeader(section, 2, false);
        createIssuePlaceDate(section);
        createInvoiceNumber(section);
        createSellerRecipient(section);
    }

    private void createPrintHeader() throws Exception {
        PrintSection section = new PrintSection(this, 3);
        // The details-table header gets its own section, flagged to print its header on each new
        // page.
        section.setPrintHeaderOnNewPage(true);
        addSection(section);
        createDetailsTableHeader(section, false);
    }

    private void createPrintBody() throws Exception {
        PrintSection section = new PrintSection(this, 4);
        // The body table is rebuilt with the same header through createDetailsTableHeader. Here
        // skipFirstHeader is true, whereas section 3 passes false.
        section.setPrintHeaderOnNewPage(true);
        addSection(section);
        createDetailsTableRows(section);
    }

    private void createPrintFooter() throws Exception {
        PrintSection section = new PrintSection(this, 5);
        addSection(section);
        createDetailsTableSummary(section);
    }

    private void createPrintFooter1() throws Exception {
        PrintSection section = new PrintSection(this, 5);
        addSection(section);
        createTaxTable(section);
    }

    private void createPrintFooter2() throws Exception {
        PrintSection section = new PrintSection(this, 5);
        // Keep-together groups the amount due, the amount in words, the balance or cash line and
        // the document remarks into one block.
        section.setKeepTogether(true);
        addSection(section);
        createToPay(section);
        createDocumentRemarks(section);
    }

    private void createPrintFooter3() throws Exception {
        PrintSection section = new PrintSection(this, 5);
        addSection(section);
        createSignatures(section);
    }

    private void createPrintFooter4() throws Exception {
        PrintSection section = new PrintSection(this, 5);
        addSection(section);
        createCompanyPrintFooter(section, 2, false);
    }

    private void createPageFooter() {
    }

    private void createIssuePlaceDate(PrintSection aSection) throws Exception {
        // A null issue place counts as empty. That hides only the place row; the issue-date and
        // sale-date rows always print.
        String issuePlace = mDocument.getIssuePlace() == null ? EMPTY_STRING : mDocument.getIssuePlace();
        // The value column is the place's length plus two characters, clamped to the range 12 to
        // 110 of the 136-character line; the label column gets the rest. For example, a
        // 20-character place gives width 22, label width 114 and a column share of 22/136*100 ≈
        // 16.2 percent. An empty place gives 12 and 124.
        int width = issuePlace.length() + 2;

        if (width > 110)
            width = 110;

        if (width < 12)
            width = 12;

        int leftWidth = 136 - width;

        PrintRow row = aSection.createRow();
        // Converts the character width into a percentage, so the table's column split matches the
        // widthChar given to the fields placed in it.
        float wChar = (float) width / 136f * 100f;

        PrintTable.Builder builder = new PrintTable.Builder(row);
        ((PrintTable.Builder) ((PrintTable.Builder) builder.columnsCount(2)).
                columsWidths(new float[] {100f - wChar, wChar})).keepTogether(true);

        PrintTable table = builder.build();
        row.add(table);

        // Place of issue
        if (issuePlace.length() > 0) {
            row = table.createRow(aSection);
            row.setFontDensity(2);

            TextField.Builder tfB = new TextField.Builder(row);
            ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) tfB.value(ISSUE_PLACE_TEXT)).
                    widthChar(leftWidth)).alignText(4)).elementType(2);
            row.add(tfB.build());

            TextField.Builder tfV = new TextField.Builder(row);
            ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) tfV.value(issuePlace)).
                    widthChar(width)).alignText(4)).elementType(2);
            row.add(tfV.build());
        }
        // Issue date
        row = table.createRow(aSection);
        row.setFontDensity(2);

        TextField.Builder tfBI = new TextField.Builder(row);
        ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) tfBI.value(ISSUE_DATE_TEXT)).
                widthChar(leftWidth)).alignText(4)).elementType(2);
        row.add(tfBI.build());

        DateTimeField.Builder dfVI = new DateTimeField.Builder(row);
        ((DateTimeField.Builder) ((DateTimeField.Builder) ((DateTimeField.Builder) ((DateTimeField.Builder) dfVI.value(mDocument.getIssueDate())).
                format("yyyy<date_sep>MM<date_sep>dd")).
                widthChar(width)).alignText(4)).elementType(2);

        row.add(dfVI.build());

        // Sale date
        row = table.createRow(aSection);
        row.setFontDensity(2);

        TextField.Builder tfBS = new TextField.Builder(row);
        ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) tfBS.value(SELL_DATE_TEXT)).
                widthChar(leftWidth)).alignText(4)).elementType(2);
        row.add(tfBS.build());

        DateTimeField.Builder dfVS = new DateTimeField.Builder(row);
        ((DateTimeField.Builder) ((DateTimeField.Builder) ((DateTimeField.Builder) ((DateTimeField.Builder) dfVS.value(mDocument.getSellDate())).
                format("yyyy<date_sep>MM<date_sep>dd")).
                widthChar(width)).alignText(4)).elementType(2);

        row.add(dfVS.build());

        // ----- Empty Row -----
        aSection.createEmptyRow();
        // ---------------------
    }

    private void createInvoiceNumber(PrintSection aSection) throws Exception {
        // A single full-width column. widthChar(-1) lets the title span the whole line.
        PrintRow row = aSection.createRow();
        PrintTable.Builder builder = new PrintTable.Builder(row);

        ((PrintTable.Builder) ((PrintTable.Builder) builder.columnsCount(1)).
                columsWidths(new float[] {100f})).keepTogether(true);

        PrintTable table = builder.build();
        row.add(table);

        row = table.createRow(aSection);
        row.setFontDensity(1);

        TextField.Builder tf = new TextField.Builder(row);
        // Unlike the metadata title built in init, the printed title has no date.
        mStringBuilder.setLength(0);
        mStringBuilder.append(INOVICE_NUMBER_TEXT);
        mStringBuilder.append(SPACE_STRING);
        mStringBuilder.append(mDocument.getNumber());

        ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) tf.value(mStringBuilder.toString())).
                widthChar(-1)).
                alignText(2)).
                addFontOption(1)).
                addFontOption(8)).
                elementType(2);
        row.add(tf.build());

        // The bare table.createRow call adds a blank row between the title and the original/copy
        // caption.
        if (mPrintOptions.isPrintTitleOrginalOrCopyt()) {
            table.createRow(aSection);

            row = table.createRow(aSection);
            row.setFontDensity(1);

            tf = new TextField.Builder(row);
            ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) tf.value(ORIGINAL_COPY_TEXT)).
                    widthChar(-1)).
                    alignText(2)).
                    elementType(2);
            row.add(tf.build());
        }

        aSection.createEmptyRow(true);
    }

    /**
     * Builds two tables. The first has three columns: seller on the left, recipient (or
     * recipient-payer) on the right, names wrapped to 67 characters, then addresses. The second
     * has four columns: payment form, payment term, bank and account number on the left, with the
     * lines of a separate payer interleaved on the right.
     */
    private void createSellerRecipient(PrintSection aSection) throws Exception {
        // Seller = MyCompany
        Customer seller = new Customer();
        seller.prepareNew();
        seller.setFullName(mCompany.getCompanyFullName());
        seller.setNip(mCompany.getNip());
        seller.setTaxPayer(1);
        seller.setPostalCode(mCompany.getPostalCode());
        seller.setCity(mCompany.getCity());
        seller.setStreet(mCompany.getStreet());
        seller.setLocumNumber(mCompany.getLocumNumber());
        seller.setBdoNumber(mCompany.getBdoNumber());

        // Recipient = Document.Customer
        Customer recipient = mDocument.getCustomer();

        // Payer
        Customer payer = Customer.find(mDocument.getPayerId());

        // Is customer a payer?
        boolean isPayer = (recipient != null) && (payer != null);
        if (isPayer) {
            isPayer = recipient.getCustomerId().compareTo(payer.getCustomerId()) == 0;
        }
        String employerText = isPayer ? RECIPIENT_PAYER_TEXT : RECIPIENT_TEXT;

        // Prepare columns
        List<String> leftCol = new ArrayList<String>();
        List<String> rightCol = new ArrayList<String>();
        List<String> rightCol2 = new ArrayList<String>();

        // Each side column is 67 characters wide: 67 + 2 spacer + 67 = 136. Position 69 is where
        // the right column starts.
        int width = 67;

        // When recipient and payer are the same, the payer object is printed in the recipient's
        // place. When a different payer exists, its wrapped name and address fill rightCol2 for
        // the payment table below. When there is no payer, rightCol2 stays empty and no payer
        // block appears.
        if (isPayer)  {
            recipient = payer;
        } else if (payer != null) {
            // Payer differs from the recipient: its name and address are printed in a separate column
            textToRows(rightCol2, payer.getFullName(), width, 0);

            createCustomerAdressColumn(rightCol2, payer);
        }

        // Names are wrapped here with font option 2. Address lines come unwrapped from
        // createCustomerAdressColumn.
        textToRows(leftCol, seller.getFullName(), width, 2);
        textToRows(rightCol, recipient.getFullName(), width, 2);

        PrintRow row = aSection.createRow();
        // The whole party block, like the name and address rows added by createPrintColumns,
        // prints only on the first page.
        row.setPrintOnlyOnFirstPage(true);

        PrintTable.Builder builder = new PrintTable.Builder(row);

        ((PrintTable.Builder) ((PrintTable.Builder) ((PrintTable.Builder) builder.headerRows(1)).
                columnsCount(3)).
                columsWidths(new float[] {48f, 2f, 48f})).keepTogether(true);

        PrintTable table = builder.build();
        row.add(table);

        // Seller
        row = table.createRow(aSection);

        TextField.Builder tf = new TextField.Builder(row);
        ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) tf.value(SELLER_TEXT)).
                widthChar(width)).
                addFontOption(1)).
                addFontOption(4)).
                addFontOption(2)).
                elementType(1);
        row.add(tf.build());

        // ------SPACE------
        addTableColum(row, EMPTY_STRING, 2, 2, null, 2);
        // -----------------

        // Recipient
        tf = new TextField.Builder(row);
        ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) tf.value(employerText)).
                widthChar(width)).
                xPosChar(69)).
                addFontOption(1)).
                addFontOption(4)).
                addFontOption(2)).
                elementType(1);
        row.add(tf.build());

        // Name Of The Company
        createPrintColumns(aSection, table, leftCol, rightCol, width, 1);

        // Empty buffer
        leftCol.clear();
        rightCol.clear();

        // Address
        createCustomerAdressColumn(leftCol, seller);
        createCustomerAdressColumn(rightCol, recipient);

        createPrintColumns(aSection, table, leftCol, rightCol, width, 0);

        // Empty Row
        aSection.createEmptyRow();

        // The payment form is taken from the cached dictionary, and form.getName() is called on it
        // below. The document's payment form id must therefore resolve to an entry there.
        PaymentForm form = (PaymentForm) CachedDictionaryManager.getInstance()
                .getDictionaryElement(EntityType.PaymentForm, mDocument.getPaymentFormId());
        boolean printWarehouseDocument = mPrintOptions.isPrintWarehouseDocument();

        // Payment Form
        row = aSection.createRow();
        row.setPrintOnlyOnFirstPage(true);
        builder = new PrintTable.Builder(row);
        ((PrintTable.Builder) ((PrintTable.Builder) ((PrintTable.Builder) builder.headerRows(1)).
                columnsCount(4)).
                columsWidths(new float[] {12f, 36f, 2f, 48f})).keepTogether(true);

        table = builder.build();
        row.add(table);

        row = table.createRow(aSection);

        mStringBuilder.setLength(0);
        mStringBuilder.append(PAYMENT_FORM_TEXT);
        mStringBuilder.append(SPACE_STRING);

        // The label's width is its text plus the trailing space. The value gets the rest of the
        // 67-character column.
        int leftWidth1 = mStringBuilder.length();
        tf = new TextField.Builder(row);
        ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) tf.value(mStringBuilder.toString())).
                widthChar(leftWidth1)).
                addFontOption(1)).
                addFontOption(2)).
                elementType(3);
        row.add(tf.build());

        tf = new TextField.Builder(row);
        ((PrintElement.Builder) ((PrintElement.Builder) tf.value(form.getName())).
                widthChar(width - leftWidth1)).
                elementType(3);
        row.add(tf.build());

        // ------SPACE------
        addTableColum(row, EMPTY_STRING, 2, 0, null, 2);
        // -----------------

        // Payer
        if (rightCol2.size() > 0) {
            tf = new TextField.Builder(row);
            ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) tf.value(RECIPIENT_PAYER_TEXT)).
                    widthChar(width)).
                    xPosChar(69)).
                    addFontOption(1)).
                    addFontOption(4)).
                    addFontOption(2)).
                    elementType(1);
            row.add(tf.build());
        } else {
            tf = new TextField.Builder(row);
            ((PrintElement.Builder) tf.value(EMPTY_STRING)).
                    elementType(2);
            row.add(tf.build());
        }

        int lineIndex = 0;

        // Payment Date
        row = table.createRow(aSection);
        // The term text appears only for a positive payment term. PAYMENT_TERM_TEXT is filled with
        // the number of days and the formatted payment date, then placed at leftWidth1 so it
        // starts under the payment form name.
        if (mDocument.getPaymentTerm() > 0) {
            PrintElement.Builder empty = new TextField.Builder(row);
            empty.elementType(3);
            row.add(empty.build());
            String term = String.format(PAYMENT_TERM_TEXT, mDocument.getPaymentTerm(), DateTimeField.formatDateTime(mDocument.getPaymentDate()));

            TextField.Builder empty1 = new TextField.Builder(row);
            ((PrintElement.Builder) ((PrintElement.Builder) empty1.value(term)).
                    xPosChar(leftWidth1)).
                    elementType(3);
            row.add(empty1.build());
        } else {
            // Without a term, empty cells of 18 and 30 characters fill the left side of this row.
            addTableColum(row, EMPTY_STRING, 18, 0, null, 3);
            addTableColum(row, EMPTY_STRING, 30, 0, null, 3);
        }

        // ------SPACE------
        addTableColum(row, EMPTY_STRING, 2, 0, null, 2);
        // -----------------

        if (rightCol2.size() > 0) {
            tf = new TextField.Builder(row);
            ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) tf.value(rightCol2.get(0))).
                    widthChar(width)).
                    xPosChar(69)).
                    elementType(3);
            row.add(tf.build());
            lineIndex++;
        } else {
            tf = new TextField.Builder(row);
            ((PrintElement.Builder) tf.value(EMPTY_STRING)).
                    elementType(2);
            row.add(tf.build());
        }

        // Bank
        row = table.createRow(aSection);

        mStringBuilder.setLength(0);
        mStringBuilder.append(BANK_TEXT);
        mStringBuilder.append(SPACE_STRING);
        int bankLabelWidth = mStringBuilder.length();

        tf = new TextField.Builder(row);
        ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) tf.value(mStringBuilder.toString())).
                addFontOption(1)).
                addFontOption(2)).
                elementType(3);
        row.add(tf.build());

        List<String> bankNameList = new ArrayList<String>();
        String bankName = mCompany.getBankName();
        // The bank name wraps into the width left after the bank label. Its first piece goes on
        // this row, and each further piece gets its own row below.
        int rightWidth = width - bankLabelWidth;
        textToRows(bankNameList, bankName, rightWidth, 0);

        if (bankNameList.size() > 0) {
            tf = new TextField.Builder(row);
            ((PrintElement.Builder) ((PrintElement.Builder) tf.value(bankNameList.get(0))).
                    widthChar(rightWidth)).
                    elementType(3);
            row.add(tf.build());
        } else {
            addTableColum(row, EMPTY_STRING, 30, 0, null, 3);
        }


        // ------SPACE------
        addTableColum(row, EMPTY_STRING, 2, 0, null, 2);
        // -----------------

        if (rightCol2.size() > lineIndex) {
            tf = new TextField.Builder(row);
            ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) tf.value(rightCol2.get(lineIndex))).
                    widthChar(width)).
                    xPosChar(69)).
                    elementType(3);
            row.add(tf.build());
            lineIndex++;
        } else {
            tf = new TextField.Builder(row);
            ((PrintElement.Builder) tf.value(EMPTY_STRING)).
                    elementType(2);
            row.add(tf.build());
        }

        // Remaining lines of the bank name
        for (int i = 1; i < bankNameList.size(); i++) {
            row = table.createRow(aSection);
            addTableColum(row, EMPTY_STRING, 12, 0, null, 3);
            tf = new TextField.Builder(row);
            ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) tf.value(bankNameList.get(i))).
                    widthChar(rightWidth)).
                    xPosChar(bankLabelWidth)).
                    elementType(3);
            row.add(tf.build());

            // ------SPACE------
            addTableColum(row, EMPTY_STRING, 2, 0, null, 2);
            // -----------------

            if (rightCol2.size() > lineIndex) {
                tf = new TextField.Builder(row);
                ((PrintElement.Builder) ((PrintElement.Builder) tf.value(rightCol2.get(lineIndex))).
                        widthChar(width)).
                        xPosChar(69);
                // In this loop only payer lines with lineIndex 0 to 2 get element type 3; later
                // ones keep the builder's default type.
                if (lineIndex < 3) {
                    tf.elementType(3);
                }
                row.add(tf.build());
                lineIndex++;
            } else if (lineIndex > 0) {
                addTableColum(row, EMPTY_STRING, 48, 0, null, 3);
            }  else {
                addTableColum(row, EMPTY_STRING, 48, 0, null, 2);
            }
        }

        // Account Number
        row = table.createRow(aSection);

        mStringBuilder.setLength(0);
        mStringBuilder.append(BANK_ACCOUNT_TEXT);
        mStringBuilder.append(SPACE_STRING);
        leftWidth1 = mStringBuilder.length();
        tf = new TextField.Builder(row);
        ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) tf.value(mStringBuilder.toString())).
                addFontOption(1)).
                addFontOption(2)).
                elementType(3);
        row.add(tf.build());

        tf = new TextField.Builder(row);
        ((PrintElement.Builder) ((PrintElement.Builder) tf.value(mCompany.getAccountNumber())).
                widthChar(width - leftWidth1)).
                elementType(3);
        row.add(tf.build());

        // ------SPACE------
        addTableColum(row, EMPTY_STRING, 2, 0, null, 2);
        // -----------------

        if (rightCol2.size() > lineIndex) {
            tf = new TextField.Builder(row);
            ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) tf.value(rightCol2.get(lineIndex))).
                    widthChar(width)).
                    xPosChar(69)).
                    elementType(3);
            row.add(tf.build());
            lineIndex++;
        } else {
            tf = new TextField.Builder(row);
            ((PrintElement.Builder) tf.value(EMPTY_STRING)).
                    elementType(2);
            row.add(tf.build());
        }

        // Remaining lines of the payer column
        for (int i = lineIndex; i < rightCol2.size(); i++) {
            row = table.createRow(aSection);

            addTableColum(row, EMPTY_STRING, 12, 0, null, 3);
            addTableColum(row, EMPTY_STRING, 30, 0, null, 3);

            // ------SPACE------
            addTableColum(row, EMPTY_STRING, 2, 0, null, 2);
            // -----------------
            tf = new TextField.Builder(row);
            ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) tf.value(rightCol2.get(i))).
                    widthChar(width)).
                    xPosChar(69)).
                    elementType(3);
            row.add(tf.build());
        }

        // Empty Row
        aSection.createEmptyRow(true);

        // Warehouse doc
        if (printWarehouseDocument) {
            // Fixed values passed to each description row below: font option 0 and element type 3.
            int fontSize = 3;
            int fontOptions = 0;

            row = aSection.createRow();
            row.setPrintOnlyOnFirstPage(true);

            builder = new PrintTable.Builder(row);
            ((PrintTable.Builder) ((PrintTable.Builder) ((PrintTable.Builder) builder.headerRows(1)).
                    columnsCount(1)).
                    columsWidths(new float[] {100})).keepTogether(true);

            table = builder.build();
            row.add(table);

            row = table.createRow(aSection);

            tf = new TextField.Builder(row);
            ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) tf.value(WAREHOUSE_DOCUMENTS_TEXT)).
                    addFontOption(1)).
                    addFontOption(2)).
                    elementType(1);
            row.add(tf.build());

            List<String> wddList = new ArrayList<String>();
            if (mPdfFilePrinter) {
                wddList.add(mDocument.getWarehouseDocumentsDescription());
            } else {
                textToRows(wddList, mDocument.getWarehouseDocumentsDescription(), 134, 0);
            }

            for (String line : wddList) {
                row = table.createRow(aSection);
                tf = new TextField.Builder(row);
                ((PrintElement.Builder) ((PrintElement.Builder) tf.value(line)).
                        addFontOption(fontOptions)).
                        elementType(fontSize);
                row.add(tf.build());
            }
            // Empty Row
            aSection.createEmptyRow(true);
        }
    }

    /**
     * Builds the details table with a rule, three caption rows and a closing rule, and returns it
     * so the body can add item rows to the same table.
     */
    private PrintTable createDetailsTableHeader(PrintSection aSection, boolean skipFirstHeader) throws Exception {
        float[] colWidths;
        int columnCount;

        int defaultSpaceLth;
        // Character width of the name column: 49 normally, 30 when the price and discount columns
        // take space. createDetailRow must use the same values.
        int maxNameLth = 49;

        if (mPrintOptions.isPrintDiscount()) {
            maxNameLth = 30;
        }

        // Each caption is split at "\n" into pieces for the three caption rows. For example,
        // DETAIL_NET_PRICE_TEXT spreads over all three rows, while DETAIL_ROWINDEX_TEXT has a
        // single piece.
        String[] indexText = splitRows(DETAIL_ROWINDEX_TEXT, LF_STRING, 3);
        String[] nameText = splitRows(DETAIL_PRODUCT_NAME_TEXT, LF_STRING, 3);
        String[] pkwiuText = splitRows(DETAIL_PKWIU_TEXT, LF_STRING, 3);
        String[] cnText = splitRows(DETAIL_CN_TEXT, LF_STRING, 3);
        String[] quantityText = splitRows(DETAIL_QUANTITY_TEXT, LF_STRING, 3);
        String[] measureUnitText = splitRows(DETAIL_MEASURE_UNIT_TEXT, LF_STRING, 3);
        String[] netPriceText = splitRows(DETAIL_NET_PRICE_TEXT, LF_STRING, 3);
        String[] grossPriceText = splitRows(DETAIL_GROSS_PRICE_TEXT, LF_STRING, 3);
        String[] discountText = splitRows(DETAIL_DISCOUNT_TEXT, LF_STRING, 3);
        String[] netPriceDiscountText = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, LF_STRING, 3);
        String[] grossPriceDiscountText = splitRows(DETAIL_GROSS_PRICE_DISCOUNT_TEXT, LF_STRING, 3);
        String[] worthNetText = splitRows(DETAIL_WORTH_NET_TEXT, LF_STRING, 3);
        String[] taxValueText = splitRows(DETAIL_TAX_VALUE_TEXT, LF_STRING, 3);
        String[] worthTaxText = splitRows(DETAIL_WORTH_TAX_TEXT, LF_STRING, 3);
        String[] worthGrossText = splitRows(DETAIL_WORTH_GROSS_TEXT, LF_STRING, 3);

        // Two switches give four layouts: discount columns on or off, and a code column (PKWiU or
        // CN) on or off. Every width array sums to 100 percent and lists columns in the order they
        // are added below. For example, the 12-column layout is index, name, code, quantity, unit,
        // list price, discount, unit price, net worth, rate, tax and gross worth.
        if (mPrintOptions.isPrintDiscount() &&
                (mPrintOptions.isPrintCNCode() ||
                 mPrintOptions.isPrintPKWiU())) {
            columnCount = 12;

            colWidths = new float[] {
                    3f, 25f, 11.5f, 6.5f, 5.5f, // Lp ... Kod ... Ilość ... Jedn. miary
                    8.5f, 5.5f, 8.5f, 8f, // Cena bez rabatu ... Narzut/Rabat ... Cena jedn. ... Wartość netto
                    2.5f, 7.5f, 8f // St % ... Kwota podatku ... Wartość brutto
            };

        } else if (mPrintOptions.isPrintDiscount() &&
                  !mPrintOptions.isPrintCNCode() &&
                  !mPrintOptions.isPrintPKWiU()) {
            columnCount = 11;

            colWidths = new float[] {
                    3f, 36.5f, 6.5f, 5.5f, // Lp ... Ilość ... Jedn. miary
                    8.5f, 5.5f, 8.5f, // Cena bez rabatu ... Narzut/Rabat ... Cena jedn.
                    8f, 2.5f, 7.5f, 8f // Wartość netto ... St % ... Kwota podatku ... Wartość brutto
            };

        } else if (!mPrintOptions.isPrintDiscount() &&
                (mPrintOptions.isPrintCNCode() ||
                        mPrintOptions.isPrintPKWiU())) {
            columnCount = 10;

            colWidths = new float[] {
                    3f, 39f, 11.5f, 6.5f, 5.5f, // Lp ... Kod ... Ilość ... Jedn. miary
                    8.5f, 8f, // Cena jedn. ... Wartość netto
                    2.5f, 7.5f, 8f // St % ... Kwota podatku ... Wartość brutto
            };
        } else {
            columnCount = 9;

            colWidths = new float[] {
                    3f, 50.5f, 6.5f, 5.5f, // Lp ... Ilość ... Jedn. miary
                    8.5f, 8f, // Cena jedn. ... Wartość netto
                    2.5f, 7.5f, 8f // St % ... Kwota podatku ... Wartość brutto
            };
        }

        PrintRow row = aSection.createRow();
        PrintTable.Builder builder = new PrintTable.Builder(row);

        ((PrintTable.Builder) ((PrintTable.Builder) ((PrintTable.Builder) ((PrintTable.Builder) builder.headerRows(3)).
                headerRowsTxt(5)).
                columnsCount(columnCount)).
                columsWidths(colWidths)).
                skipFirstHeader(skipFirstHeader);

        PrintTable table = builder.build();
        row.add(table);

        row = table.createRow(aSection);

        HorizontalLine.Builder line = new HorizontalLine.Builder(row);
        ((HorizontalLine.Builder) line.value("-")).
        widthChar(-1);

        row.add(line.build());

        // Header
        for (int i = 0; i < 3; i++) {
            row = table.createRow(aSection);
            defaultSpaceLth = 3;
            addTableColum(row, indexText[i], defaultSpaceLth, 0x02, null, 1);

            String tempName = nameText[i];

            // Only the middle caption row of the name column is replaced, and only in the two
            // index print modes; other modes keep the plain caption.
            if (i == 1)
                switch (mPrintOptions.getIndexPrintMode()) {
                    case KPrintTradeIndex:
                        tempName = TRADE_INDEX_TEXT;
                        break;
                    case KPrintCatalogueIndex:
                        tempName = CATALOG_INDEX_TEXT;
                        break;
                }

            addTableColum(row, tempName, maxNameLth, 0x02, "|", 1);
            defaultSpaceLth = 14;

            // PKWiU takes priority over CN when both options are on. Either way the table has a
            // single code column.
            if (mPrintOptions.isPrintPKWiU()) {
                addTableColum(row, pkwiuText[i], defaultSpaceLth, 0x02, "|", 1);
            } else if (mPrintOptions.isPrintCNCode()) {
                addTableColum(row, cnText[i], defaultSpaceLth, 0x02, "|", 1);
            }

            defaultSpaceLth = 9;
            addTableColum(row, quantityText[i], defaultSpaceLth, 0x02, "|", 1);

            defaultSpaceLth = 7;
            addTableColum(row, measureUnitText[i], defaultSpaceLth, 0x02, "|", 1);

            // Print Ceny Netto Brutto and Narzut/Rabat columns is optional
            if (mPrintOptions.isPrintDiscount()) {
                defaultSpaceLth = 11;

                // The list-price caption is the net one for KNetto and the gross one for any other
                // price form. The same rule picks the unit-price caption below.
                String discountHeader;
                if (mPriceForm == PriceForm.KNetto) {
                    discountHeader = netPriceText[i];
                } else {
                    discountHeader = grossPriceText[i];
                }

                addTableColum(row, discountHeader, defaultSpaceLth, 0x02, "|", 1);

                defaultSpaceLth = 6;
                addTableColum(row, discountText[i], defaultSpaceLth, 0x02, "|", 1);
            }

            defaultSpaceLth = 10;
            String discountHeader;
            if (mPriceForm == PriceForm.KNetto) {
                discountHeader = netPriceDiscountText[i];
            } else {
                discountHeader = grossPriceDiscountText[i];
            }

            addTableColum(row, discountHeader, defaultSpaceLth, 0x02, "|", 1);

            defaultSpaceLth = 11;
            addTableColum(row, worthNetText[i], defaultSpaceLth, 0x02, "|", 1);

            defaultSpaceLth = 2;
            addTableColum(row, taxValueText[i], defaultSpaceLth, 0x02, "|", 1);

            defaultSpaceLth = 10;
            addTableColum(row, worthTaxText[i], defaultSpaceLth, 0x02, "|", 1);

            defaultSpaceLth = 11;
            addTableColum(row, worthGrossText[i], defaultSpaceLth, 0x02, "|", 1);
        }
        row = table.createRow(aSection);

        line = new HorizontalLine.Builder(row);
        ((HorizontalLine.Builder) line.value("-")).
        widthChar(-1);

        row.add(line.build());

        return table;
    }

    /**
     * Fills the body section: one or more rows per document line, then a closing rule.
     */
    private void createDetailsTableRows(PrintSection aSection) throws Exception {
        List<DocumentDetail> documentDetailLIst = mDocument.getDocumentDetailsList();
        // Rebuilds the header table for the body with skipFirstHeader set, then adds item rows to
        // it.
        PrintTable table = createDetailsTableHeader(aSection, true);

        for (DocumentDetail det : documentDetailLIst) {
            createDetailRow(aSection, table, det);
        }

        PrintRow row = table.createRow(aSection);
        HorizontalLine.Builder line = new HorizontalLine.Builder(row);
        ((HorizontalLine.Builder) line.value("-")).
                widthChar(-1);
        row.add(line.build());
    }

    /**
     * Adds one value row for a document line, plus extra rows for continuation text in the name
     * column. Every other cell of those extra rows is left empty.
     */
    private void createDetailRow(PrintSection aSection, PrintTable aTable, DocumentDetail aDocumentDetail) throws Exception {

        int spaceLength;
        int maxNameLth = 49;
        // Name column width, 49 or 30, equal to maxNameLth in createDetailsTableHeader. It is used
        // to wrap the name, cut the index and wrap the remarks.
        int TObtainPriceFormName = maxNameLth;
        if (mPrintOptions.isPrintDiscount())
            TObtainPriceFormName = 30;

        int fontSize = 4;

        Product product = aDocumentDetail.getProductWarehouse().getProduct();
        PrintRow row = aTable.createRow(aSection);

        // Row index
        addTableColum(row, aDocumentDetail.getDocumentPos().intValue(), 3, 4, null, fontSize);

        // Product name
        mStringBuilder.setLength(0);
        // The second name is appended after a space only when the option is on and the product has
        // one.
        mStringBuilder.append(product.getFullNameWithParameterCheck());
        if (mPrintOptions.isPrintProductName2() && product.getName2() != null) {
            mStringBuilder.append(SPACE_STRING);
            mStringBuilder.append(product.getName2());
        }
        String itemName = mStringBuilder.toString();

        // detailsData collects the name-column lines in order: name pieces, then the index, then
        // the remarks. Only element 0 goes into the value row; the rest become extra rows. For PDF
        // targets the name and remarks are not split, so there are at most three entries.
        List<String> detailsData = new ArrayList<String>();

        if (mPdfFilePrinter) {
            detailsData.add(itemName);
        } else {
            textToRows(detailsData, itemName, TObtainPriceFormName, 0);
        }


        String indexValue = null;
        switch (mPrintOptions.getIndexPrintMode()) {
            case KPrintTradeIndex:
                indexValue = product.getTradeIndex();
                break;
            case KPrintCatalogueIndex:
                indexValue = product.getCatalogIndex();
                break;
        }

        if (indexValue != null && indexValue.length() > 0) {

            // For non-PDF targets, an index longer than the column is cut to the column width. For
            // example, a 40-character index keeps its first 30 characters when discounts are
            // printed.
            if (indexValue.length() > TObtainPriceFormName && !mPdfFilePrinter) {
                detailsData.add(substring(indexValue, 0, TObtainPriceFormName));
            } else {
                detailsData.add(indexValue);
            }
        }

        // Document details remarks
        if (mPrintOptions.isPrintDetailRemarks()) {
            String remarks = aDocumentDetail.getRemarks();
            if (remarks != null && remarks.length() > 0) {

                if (mPdfFilePrinter) {
                    detailsData.add(remarks);
                } else {
                    textToRows(detailsData, remarks, TObtainPriceFormName, 0);
                }
            }
        }

        // Column 1 (Nazwa towaru)
        addTableColum(row, detailsData.get(0), TObtainPriceFormName, 0, SPACE_STRING, fontSize);

        // Column 2 (PKWiU)
        spaceLength = 14; // PKWiU code length
        if (mPrintOptions.isPrintPKWiU()) {
            addTableColum(row, product.getPKWIU(), spaceLength, 4, SPACE_STRING, fontSize);
        } else if (mPrintOptions.isPrintCNCode()) {
            addTableColum(row, product.getCN_Code(), spaceLength, 4, SPACE_STRING, fontSize);
        }

        // Column 3&4 (Ilość  Jedn. miary)
        addTableColum(row, Conversion.trimTrailingZeros(DocumentMath.roundToText(aDocumentDetail.getQuantity().divide(aDocumentDetail.getConversionRate(), MathContext.DECIMAL128), decimalPlaces).replace('.', ',')), 9, 4, SPACE_STRING, fontSize);
        MeasureUnit mesuream = MeasureUnit.find(aDocumentDetail.getUnitId());
        String unit = mesuream.getName();
        addTableColum(row, unit, 7, 0, SPACE_STRING, fontSize);

        // Add Prices columns optionally
        if (mPrintOptions.isPrintDiscount()) {
            spaceLength = 11;
            // The list price before discount is the net price for KNetto and the gross price
            // otherwise.
            BigDecimal priceFields = (mPriceForm == PriceForm.KNetto) ? aDocumentDetail.getNetPrice() : aDocumentDetail.getGrossPrice();
            addTableColum(row, ValueFormatter.getStringValue(priceFields, "C"), spaceLength, 4, SPACE_STRING, fontSize);

            spaceLength = 6;
            // A null discount prints as zero.
            priceFields = aDocumentDetail.getDiscountTotal();
            if (priceFields == null) {
                priceFields = BigDecimal.ZERO;
            }

            addTableColum(row, ValueFormatter.getStringValue(priceFields, "C"), spaceLength, 4, SPACE_STRING, fontSize);
        }

        spaceLength = 10;
        // The unit price after all discounts follows the price form. The worth columns below
        // always show net and then gross, whatever the price form.
        BigDecimal valueFields = (mPriceForm == PriceForm.KNetto) ? aDocumentDetail.getNetPriceAllDiscounts() : aDocumentDetail.getGrossPriceAllDiscounts();
        addTableColum(row, ValueFormatter.getStringValue(valueFields, "C"), spaceLength, 4, SPACE_STRING, fontSize);

        spaceLength = 11;
        valueFields = aDocumentDetail.getWorthNetAllDiscounts();
        addTableColum(row, ValueFormatter.getStringValue(valueFields, "C"), spaceLength, 4, SPACE_STRING, fontSize);

        spaceLength = 2;
        // The rate column shows the detail's tax code string in a two-character cell.
        addTableColum(row, aDocumentDetail.getTaxCode(), spaceLength, 4, SPACE_STRING, fontSize); // Tax code displays

        spaceLength = 10;
        // Line tax is computed as gross worth minus net worth and rounded to two places. For
        // example, 123.00 − 100.00 prints 23.00.
        BigDecimal tax = aDocumentDetail.getWorthGrossAllDiscounts().subtract(aDocumentDetail.getWorthNetAllDiscounts(), MathContext.DECIMAL128);
        addTableColum(row, ValueFormatter.getStringValue(DocumentMath.roundToBigDecimal(tax, 2), "C"), spaceLength, 4, SPACE_STRING, fontSize); // Kwota Podatku - tax amount

        spaceLength = 11;
        valueFields = aDocumentDetail.getWorthGrossAllDiscounts();
        addTableColum(row, ValueFormatter.getStringValue(valueFields, "C"), spaceLength, 4, SPACE_STRING, fontSize);

        // Dodawanie pozostałych wierszy
        if (detailsData.size() > 1) {
            for (int i = 1; i < detailsData.size(); i++) {
                PrintRow prodRow = aTable.createRow(aSection);
                prodRow.setExtraRow(true);

                addTableColum(prodRow, EMPTY_STRING, 3, 0, null, fontSize);
                addTableColum(prodRow, detailsData.get(i), TObtainPriceFormName, 0, SPACE_STRING, fontSize);
                if (mPrintOptions.isPrintPKWiU() || mPrintOptions.isPrintCNCode())
                    addTableColum(prodRow, EMPTY_STRING, 14, 0, SPACE_STRING, fontSize); //SPACE PKWiU
                addTableColum(prodRow, EMPTY_STRING, 9, 0, SPACE_STRING, fontSize); // Quantity
                addTableColum(prodRow, EMPTY_STRING, 7, 0, SPACE_STRING, fontSize); // Quantity Unit
                if (mPrintOptions.isPrintDiscount()){
                    addTableColum(prodRow, EMPTY_STRING, 11, 0, SPACE_STRING, fontSize); // Price Netto / Price Gross
                    addTableColum(prodRow, EMPTY_STRING, 6, 0, SPACE_STRING, fontSize); // Narzut/Rabat
                }
                addTableColum(prodRow, EMPTY_STRING, 10, 0, SPACE_STRING, fontSize); // Price after discounts
                addTableColum(prodRow, EMPTY_STRING, 11, 0, SPACE_STRING, fontSize); //  Worth Netto
                addTableColum(prodRow, EMPTY_STRING, 2, 0, SPACE_STRING, fontSize); // Tax Code
                addTableColum(prodRow, EMPTY_STRING, 10, 0, SPACE_STRING, fontSize); // Tax amount
                addTableColum(prodRow, EMPTY_STRING, 11, 0, SPACE_STRING, fontSize); // Worth Gross Discounts
            }

        }

    }

    /**
     * Adds one totals row aligned with the last four columns of the details table, followed by a
     * rule.
     */
    private void createDetailsTableSummary(PrintSection aSection) throws Exception {
        PrintRow row = aSection.createRow();
        PrintTable.Builder builder = new PrintTable.Builder(row);

        float[] columsWidths;

        // 74 percent covers every column left of net worth. The last four widths, 8, 2.5, 7.5 and
        // 8, equal those of the details table, so the totals sit under their columns.
        columsWidths = new float[] {74f, 8f, 2.5f, 7.5f, 8f};

        ((PrintTable.Builder) ((PrintTable.Builder) builder.summaryRows(1)).
                columnsCount(5)).
                columsWidths(columsWidths);

        PrintTable table = builder.build();
        row.add(table);

        BigDecimal Net = null;
        BigDecimal Gross = null;

        // Net
        if (mPriceForm == PriceForm.KNetto){
            Net = mDocument.getWorthNet();
        }

        // Gross
        if (mPriceForm == PriceForm.KBrutto){
            Gross = mDocument.getWorthGross();
        }

        row = table.createRow(aSection);

        String totalText = SUM_WORTH_TEXT;
        // The caption spans 97 characters, and alignment code 4 matches that of the numeric cells.
        addTableColum(row, totalText, 97, 4, null, 5);

        addTableColum(row, ValueFormatter.getStringValue(Net, "C"), // Worth net
                11, 4, SPACE_STRING, 5);

        addTableColum(row, null,// StawkiVAT
                2, 4, SPACE_STRING, 5);

        addTableColum(row, null, // Total tax
                10, 4, SPACE_STRING, 5);

        addTableColum(row, ValueFormatter.getStringValue(Gross, "C"), // Total worth
                11, 4, SPACE_STRING, 5);

        row = table.createRow(aSection);

        HorizontalLine.Builder line = new HorizontalLine.Builder(row);
        ((HorizontalLine.Builder) line.value("-")).
        widthChar(-1);
        row.add(line.build());
    }

    /**
     * Builds the VAT summary table: a rule, a two-row caption, a rule, one row per tax rate, a
     * totals row and a closing rule.
     */
    private void createTaxTable(PrintSection aSection) throws Exception {
        List<DocumentTax> documentTaxList = mDocument.getDocumentTaxList();

        String[] taxValueText = splitRows(TAX_TABLE_TAX_VALUE_TEXT, LF_STRING, 2);
        String[] worthNetText = splitRows(TAX_TABLE_WORTH_NET_TEXT, LF_STRING, 2);
        String[] worthTaxText = splitRows(TAX_TABLE_WORTH_TAX_TEXT, LF_STRING, 2);
        String[] worthGrossText = splitRows(TAX_TABLE_WORTH_GROSS_TEXT, LF_STRING, 2);

        int colSpaceLength;
        // The table sits at the right of the page. Each row starts with an empty 75-character
        // cell, and the rules are 61 characters starting at position 75, so 75 + 61 = 136, the
        // full line width.
        float[] columsWidths = new float[] {57f, 10f, 12f, 11f, 12f};
        // Table

        aSection.createEmptyRow();
        PrintRow row = aSection.createRow();
        PrintTable.Builder builder = new PrintTable.Builder(row);

        ((PrintTable.Builder) ((PrintTable.Builder) ((PrintTable.Builder) ((PrintTable.Builder) ((PrintTable.Builder) builder.headerRows(2)).
                headerRowsTxt(4)).
                columnsCount(5)).
                columsWidths(columsWidths)).
                keepTogether(true)).summaryRows(1);

        PrintTable table = builder.build();
        row.add(table);

        row = table.createRow(aSection);
        HorizontalLine.Builder line1 = new HorizontalLine.Builder(row);
        ((HorizontalLine.Builder) ((HorizontalLine.Builder) line1.value("-")).
        widthChar(61)).
        xPosChar(75);
        row.add(line1.build());

        // Header
        for (int i = 0; i < 2; i++) {
            row = table.createRow(aSection);
            addTableColum(row, null, 75, 2, null, 2);

            colSpaceLength = 12;
            addTableColum(row, taxValueText[i], colSpaceLength, 0x02, null, 1);

            colSpaceLength = 15;
            addTableColum(row, worthNetText[i], colSpaceLength, 0x02, "|", 1);

            colSpaceLength = 15;
            addTableColum(row, worthTaxText[i], colSpaceLength, 0x02, "|", 1);

            colSpaceLength = 16;
            addTableColum(row, worthGrossText[i], colSpaceLength, 0x02, "|", 1);
        }
        row = table.createRow(aSection);
        line1 = new HorizontalLine.Builder(row);
        ((HorizontalLine.Builder) ((HorizontalLine.Builder) line1.value("-")).
        widthChar(61)).
        xPosChar(75);
        row.add(line1.build());

        // Rows
        for (DocumentTax documentTax : documentTaxList) {
            createTaxRow(aSection, table, documentTax);
        }

        // Summary row
        createTaxTableSummary(aSection, table);

        row = table.createRow(aSection);

        line1 = new HorizontalLine.Builder(row);
        ((HorizontalLine.Builder) ((HorizontalLine.Builder) line1.value("-")).
        widthChar(61)).
        xPosChar(75);
        row.add(line1.build());
    }

    /**
     * Adds one tax-rate row with the code, net worth, tax and gross worth, each read directly from
     * the DocumentTax.
     */
    private void createTaxRow(PrintSection aSection, PrintTable aTable, DocumentTax aDocumentTax) throws Exception {
        int colSpaceLength;

        PrintRow row = aTable.createRow(aSection);

        // Column 1 must be empty
        addTableColum(row, null, 75, 4, null, 2);

        BigDecimal Tax = aDocumentTax.getWorthTax();
        String totalText = aDocumentTax.getTaxCode();

        // Column 2 (tax code)
        colSpaceLength = 12;
        addTableColum(row, totalText, colSpaceLength, 4, null, 4);

        // Column 3 (worth net)
        colSpaceLength = 15;
        addTableColum(row, ValueFormatter.getStringValue(aDocumentTax.getWorthNet(), "C"), colSpaceLength, 4, SPACE_STRING, 4);

        // Column 4 (tax amount)
        colSpaceLength = 15;
        addTableColum(row, ValueFormatter.getStringValue(Tax, "C"), colSpaceLength, 4, SPACE_STRING, 4);

        // Column 5 (worth gross)
        colSpaceLength = 16;
        addTableColum(row, ValueFormatter.getStringValue(aDocumentTax.getWorthGross(), "C"), colSpaceLength, 4, SPACE_STRING, 4);
    }

    private void createTaxTableSummary(PrintSection aSection, PrintTable aTable) throws Exception {
        // Total tax is document gross minus document net, rounded to two places, rather than the
        // sum of the per-rate tax values. For example, gross 246.00 and net 200.00 give 46.00.
        BigDecimal tax = mDocument.getWorthGross().subtract(mDocument.getWorthNet(), MathContext.DECIMAL128);

        PrintRow row = aTable.createRow(aSection);
        addTableColum(row, null, 75, 4, null, 2);
        addTableColum(row, TOTAL_TEXT, 12, 4, null, 5);

        // Column 3 (worth net)
        addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), 15, 4, SPACE_STRING, 5);

        // Column 4 (tax amount)
        addTableColum(row, ValueFormatter.getStringValue(DocumentMath.roundToBigDecimal(tax, 2), "C"), 15, 4, SPACE_STRING, 5);

        // Column 5 (worth gross)
        addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), 16, 4, SPACE_STRING, 5);
    }

    /**
     * Adds the amount-due row, the amount in words and, when it applies, either a balance line or
     * a paid-in-cash caption.
     */
    private void createToPay(PrintSection aSection) throws Exception {
        PrintRow row = aSection.createRow();
        // These font options are set on the row, so they cover all three fields of the amount-due
        // line.
        row.addFontOption(1);
        row.addFontOption(4);
        row.addFontOption(8);

        TextField.Builder tf = new TextField.Builder(row);
        mStringBuilder.setLength(0);
        mStringBuilder.append(TO_PAY_TEXT);
        mStringBuilder.append(SPACE_STRING);
        ((PrintElement.Builder) tf.value(mStringBuilder.toString())).
        elementType(1);
        row.add(tf.build());

        tf = new TextField.Builder(row);
        // The amount due is always the document's gross worth, whatever the price form.
        tf.value(ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"));
        row.add(tf.build());

        tf = new TextField.Builder(row);
        mStringBuilder.setLength(0);
        mStringBuilder.append(SPACE_STRING);
        mStringBuilder.append("z\u0142");
        ((PrintElement.Builder) tf.value(mStringBuilder.toString())).
        elementType(1);
        row.add(tf.build());

        // Amount In Words
        row = aSection.createRow();
        row.addFontOption(2);

        // The gross worth is converted to double before AmountToWords turns it into words.
        double amount = mDocument.getWorthGross().doubleValue();
        AmountToWords toWords = new AmountToWords();
        String words = toWords.ToWords(amount, false);
        tf = new TextField.Builder(row);
        mStringBuilder.setLength(0);
        mStringBuilder.append(IN_WORDS_TEXT);
        mStringBuilder.append(SPACE_STRING);
        ((PrintElement.Builder) tf.value(mStringBuilder.toString())).
        elementType(1);
        row.add(tf.build());

        tf = new TextField.Builder(row);
        ((PrintElement.Builder) tf.value(words)).
        elementType(1);
        row.add(tf.build());

        // Left to pay or paid by cash
        String label = null;
        BigDecimal leftToPay = null;

        // The balance line needs three things: the document is not marked paid (null or 0), some
        // payments exist, and the payments differ from gross. The remainder is gross minus
        // payments, rounded to two places. For example, 500.00 − 200.00 gives 300.00; payments
        // above gross give a negative remainder.
        if ((mDocument.getPaid() == null || mDocument.getPaid() == 0) &&
                (mDocument.getWorthPayments().compareTo(BigDecimal.ZERO) > 0) &&
                mDocument.getWorthGross().compareTo(mDocument.getWorthPayments()) != 0) {
            mStringBuilder.setLength(0);
            mStringBuilder.append(LEFT_TO_PAY_TEXT);
            mStringBuilder.append(SPACE_STRING);

            label = mStringBuilder.toString();
            leftToPay = DocumentMath.roundToBigDecimal(mDocument.getWorthGross().subtract(mDocument.getWorthPayments(), MathContext.DECIMAL128), 2);
        } else if ((mDocument.getPaid() != null && mDocument.getPaid() == 1) &&
                mDocument.isPaidByCash() &&
                mDocument.getPaymentTerm() == 0) {
            label = PAID_BY_CASH_TEXT;
        }

        if (label != null) {
            row = aSection.createRow();
            tf = new TextField.Builder(row);
            ((PrintElement.Builder) tf.value(label)).
            addFontOption(leftToPay == null ? 0 : 1);
            row.add(tf.build());

            if (leftToPay != null) {
                NumericField.Builder nf = new NumericField.Builder(row);
                nf.value(leftToPay, 2);
                row.add(nf.build());
            }
        }
    }

    /**
     * Lays out three signature areas side by side: the recipient's, the receipt date and the
     * issuer's, with the current user's name above the issuer's line.
     */
    private void createSignatures(PrintSection aSection) throws Exception {

        PrintRow row = aSection.createRow();
        PrintTable.Builder builder = new PrintTable.Builder(row);

        ((PrintTable.Builder) ((PrintTable.Builder) builder.columnsCount(3)).
                columsWidths(new float[] {33f, 34f, 33f})).keepTogether(true);

        PrintTable table = builder.build();
        row.add(table);

        // Two empty table rows leave space above the signature lines.
        table.createRow(aSection);
        table.createRow(aSection);

        row = table.createRow(aSection);
        addTableColum(row, EMPTY_STRING, 91, 0, null, 2);
        addTableColum(row, EMPTY_STRING, 91, 0, null, 2);
        String sellerName = ApplicationContext.getInstance().getApplicationInfo().getUserNameText();
        // The user's name is given 91 as its last argument, the same value as the third dotted
        // line below, and so sits over the issuer's signature.
        addTableColum(row, sellerName, 45, 2, null, 2, 91);

        row = table.createRow(aSection);
        addTableColum(row, SIGNATURE_DOTS_STRING, 43, 0x02, null, 2, 1);
        addTableColum(row, SIGNATURE_DOTS_STRING, 43, 0x02, null, 2, 46);
        addTableColum(row, SIGNATURE_DOTS_STRING, 43, 0x02, null, 2, 91);

        row = table.createRow(aSection);
        row.addFontOption(2);
        addTableColum(row, RECIPIENT_SIGNATURE_TEXT1, 45, 2, null, 2);
        addTableColum(row, RECEIPT_DATE_TEXT, 45, 2, null, 2);
        // This caption is the one the constructor may switch to receipt wording.
        addTableColum(row, SELLER_SIGNATURE_TEXT, 45, 2, null, 2);

        row = table.createRow(aSection);
        row.addFontOption(2);
        // Only the first caption of this second row has text; the other two cells hold a single
        // space.
        addTableColum(row, RECIPIENT_SIGNATURE_TEXT2, 45, 2, null, 2);
        addTableColum(row, SPACE_STRING, 45, 2, null, 2);
        addTableColum(row, SPACE_STRING, 45, 2, null, 2);
    }

    /**
     * Prints the document remarks one line per row, only when the option is on and the remarks are
     * non-empty.
     */
    private void createDocumentRemarks(PrintSection aSection) throws Exception {
        if (mPrintOptions.isDocumentRemarks() && (mDocument.getRemarks() != null) && (mDocument.getRemarks().length() > 0)) {
            // Carriage returns are removed before splitting on line feeds, so CRLF and LF text
            // both give one row per line. String.split drops trailing empty lines.
            for (String line : mDocument.getRemarks().replace(CR_STRING, EMPTY_STRING).split(LF_STRING)) {
                PrintRow row = aSection.createRow();
                TextField.Builder tf = new TextField.Builder(row);
                tf.value(line);
                row.add(tf.build());
            }
        }
    }

    /**
     * Prints two lists side by side as first-page-only rows of aTable, with a two-character spacer
     * between them.
     */
    private void createPrintColumns(PrintSection aSection,
                                    PrintTable aTable,
                                    List<String> aColumn1Data,
                                    List<String> aColumn2Data,
                                    int aColumnWidth,
                                    int aFontOptions) throws Exception {
        // Rows run to the length of the longer list, and the shorter side gets null values.
        int count = Math.max(aColumn1Data.size(), aColumn2Data.size());

        for (int i = 0; i < count; i++) {
            String column1 = (i < aColumn1Data.size()) ? aColumn1Data.get(i) : null;
            String column2 = (i < aColumn2Data.size()) ? aColumn2Data.get(i) : null;

            PrintRow row = aTable.createRow(aSection);
            row.setPrintOnlyOnFirstPage(true);

            TextField.Builder tf = new TextField.Builder(row);
            ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) tf.value(column1)).
                    widthChar(aColumnWidth)).
                    fontOptions(aFontOptions)).
                    elementType(3);
            row.add(tf.build());

            // ------SPACE------
            addTableColum(row, EMPTY_STRING, 2, 2, null, 2);
            // -----------------

            if ((column2 != null) || (i != (count - 1))) {
                tf = new TextField.Builder(row);
                ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) ((PrintElement.Builder) tf.value(column2)).
                        widthChar(aColumnWidth)).
                        xPosChar(aColumnWidth + 2)).
                        fontOptions(aFontOptions)).
                        elementType(3);
                row.add(tf.build());
            }
        }
    }

    /**
     * Appends lines to aRows in a fixed order: street line, postal-code-and-city line and tax-id
     * line, then a BDO line when enabled. The first two are added as empty strings when they have
     * no parts, so the tax-id line always lands third.
     */
    private void createCustomerAdressColumn(List<String> aRows, Customer aCustomer) throws Exception {
        String street = aCustomer.getStreet();
        String locumNumber = aCustomer.getLocumNumber();
        String postalCode = aCustomer.getPostalCode();
        String city = aCustomer.getCity();
        String bdoNumber = aCustomer.getBdoNumber();

        String label;
        String value;

        mStringBuilder.setLength(0);
        value = EMPTY_STRING;
        // Street and locum number are joined by a space only when both exist. For example, "Main"
        // and "5" give "Main 5", while a locum number alone gives "5".
        if ((street != null) ) {
            mStringBuilder.append(street);
            value = locumNumber != null ? SPACE_STRING : value;
            mStringBuilder.append(value);
        }

        if (locumNumber != null) {
            mStringBuilder.append(locumNumber);
        }

        if (mStringBuilder.length() > 0) {
            aRows.add(mStringBuilder.toString());
        } else {
            aRows.add(EMPTY_STRING);
        }

        mStringBuilder.setLength(0);
        value = EMPTY_STRING;
        // Postal code and city are joined the same way, and a missing city drops the space.
        if (postalCode != null) {
            mStringBuilder.append(postalCode);
            value = city == null ? EMPTY_STRING : SPACE_STRING;
            mStringBuilder.append(value);
        }

        if (city != null) {
            mStringBuilder.append(city);
        }

        if (mStringBuilder.length() > 0) {
            aRows.add(mStringBuilder.toString());
        } else {
            aRows.add(EMPTY_STRING);
        }

        String number;
        int taxPayer = aCustomer.getTaxPayer();

        // Tax-payer value 1 prints the NIP; any other value prints the PESEL. The label is printed
        // even when the number is null.
        if (taxPayer == 1) {
            number = aCustomer.getNip();
            label = NIP_TEXT + SPACE_STRING;
        } else {
            number = aCustomer.getPesel();
            label = PESEL_TEXT + SPACE_STRING;
        }

        mStringBuilder.setLength(0);
        mStringBuilder.append(label);
        value = EMPTY_STRING;
        mStringBuilder.append(value);

        if (number != null) {
            mStringBuilder.append(number);
        }

        aRows.add(mStringBuilder.toString());

        // The parameter is read with 1 as its second argument. The BDO line is added only when the
        // value is 1 and the customer has a BDO number.
        Integer printBdo = ParameterManager.getInteger(ParameterType.PrintDBONumber, 1);
        if (printBdo == 1 && bdoNumber != null) {
            mStringBuilder.setLength(0);
            mStringBuilder.append(BDO_NUMBER_TEXT);
            mStringBuilder.append(bdoNumber);

            aRows.add(mStringBuilder.toString());
        }
    }
}
