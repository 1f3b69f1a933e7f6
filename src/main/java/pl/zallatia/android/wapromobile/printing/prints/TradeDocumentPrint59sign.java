/*
 * Builds a 59-character-wide print of a trade document from a DocumentTradeBL loaded by id: an
 * invoice, or a receipt when the constructor is told so. create loads the document and its price
 * form through init, then appends sections in a fixed order. These are the page header (company
 * data, issue place and dates, number, seller, recipient, payer, payment and bank details), the
 * item table header, a three-row block per item, the net or gross totals, the tax breakdown, the
 * amount due with remarks and signature lines, and the company footer. Every builder reads the
 * shared mDocument, mPriceForm, mPrintOptions and the inherited mCompany, so init must run before
 * any of them.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import ZallaTia.Common.ValueFormatter;

import android.util.Log;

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
 * Item rows and every totals row use one column grid. Row one of an item holds the position (3),
 * name (40) and optional PKWiU or CN code (14), 57 characters in all. Row two holds quantity (9),
 * unit (8) and optional price (13) and discount. Row three holds unit price (11), net worth (13),
 * tax code (5), tax (12) and gross worth (13), 54 in all. The totals and tax rows repeat the
 * row-three widths so their amounts line up under the item amounts.
 */
public class TradeDocumentPrint59sign extends PrintBase {
    /**
     * Table heading texts, passed through splitRows on line breaks; the header code prints only
     * element 0 of each result.
     */
    private static final String DETAIL_ROWINDEX_TEXT = "Lp";
    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
    private static final String DETAIL_PKWIU_TEXT = "PKWiU";
    private static final String DETAIL_CN_TEXT = "CN";
    private static final String DETAIL_QUANTITY_TEXT = "Ilość";
    private static final String DETAIL_MEASURE_UNIT_TEXT = "J.m.";
    private static final String DETAIL_NET_PRICE_TEXT = "C.netto b.R\\N)";
    private static final String DETAIL_GROSS_PRICE_TEXT = "Cena brutto\nbez rabatu\n(zł)";
    private static final String DETAIL_DISCOUNT_TEXT = "R\\N";
    private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "C.netto";
    private static final String DETAIL_GROSS_PRICE_DISCOUNT_TEXT = "Cena jedn.\nbrutto\n(zł)";
    private static final String DETAIL_WORTH_NET_TEXT = "W.netto";
    private static final String DETAIL_WORTH_GROSS_TEXT = "W.brutto";
    private static final String DETAIL_TAX_VALUE_TEXT = "PTU";
    private static final String DETAIL_WORTH_TAX_TEXT = "Podatek";

    /**
     * Appended to the product name heading when the print options ask for a catalogue or trade
     * index, matching the extra index line each item then gets.
     */
    private static final String CATALOG_INDEX_TEXT = "\\Indeks kat.";
    private static final String TRADE_INDEX_TEXT = "\\Indeks han.";
    private static final String WAREHOUSE_DOCUMENTS_TEXT = "Wydano wg dokumentów";

    private static final String SELLER_TEXT = "Sprzedawca";
    private static final String RECIPIENT_TEXT = "Odbiorca";
    private static final String RECIPIENT_PAYER_TEXT = "Nabywca/płatnik";

    private static final String PAYMENT_FORM_TEXT = "Sposób zapłaty:";
    private static final String PAYMENT_TERM_TEXT = "Termin: %d dni upływa";
    private static final String BANK_TEXT = "Bank";
    private static final String BANK_ACCOUNT_TEXT = "Nr konta:";

    private static final String SUM_WORTH_TEXT = "RAZEM:";
    private static final String TOTAL_TEXT = "OGÓŁEM:";
    private static final String TO_PAY_TEXT = "DO ZAPŁATY:";
    private static final String IN_WORDS_TEXT = "Słownie:";
    private static final String LEFT_TO_PAY_TEXT = "POZOSTAŁO DO ZAPŁATY:";
    private static final String PAID_BY_CASH_TEXT = "ZAPŁACONO GOTÓWKĄ";
    private static final String ISSUE_PLACE_TEXT = "Miejsce wystawienia:";
    private static final String NULL_TAX_TEXT = "XX";

    private static final String NIP_TEXT = "NIP:";
    private static final String PESEL_TEXT = "PESEL:";
    private static final String BDO_NUMBER_TEXT = "NUMBER BDO: ";
    private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
    private static final String SELL_DATE_TEXT = "Data dostawy/wykonania usługi:";
    private static final String RECEIPT_DATE_TEXT = "data odbioru";
    /**
     * Not final: the constructor replaces this and the two signature texts below when printing a
     * receipt, so each instance carries its own labels.
     */
    private String INOVICE_NUMBER_TEXT = "Faktura nr";
    private static final String ORIGINAL_COPY_TEXT = "ORYGINAŁ / KOPIA";
    private static final String RECIPIENT_SIGNATURE_TEXT1 = "podpis osoby upoważnionej";
    private String RECIPIENT_SIGNATURE_TEXT2 = "do odbioru faktury";
    private String SELLER_SIGNATURE_TEXT = "fakturę wystawił";

    /**
     * Set by init; every create* method dereferences it, so they depend on init having run first.
     */
    private DocumentTradeBL mDocument;
    /**
     * Resolved from the document's price form code; chooses between net and gross values in the
     * header, item rows and totals.
     */
    private PriceForm mPriceForm;

    private final PrintOptionsTradeDoc mPrintOptions;
    public TradeDocumentPrint59sign(PrintOptionsBase printOptions, boolean isReceipt) {
        super(printOptions);
        // A receipt only changes the title prefix and the two signature captions; the layout and
        // data stay the same.
        if (isReceipt){
            INOVICE_NUMBER_TEXT = "Paragon nr";
            SELLER_SIGNATURE_TEXT = "paragon wystawił";
            RECIPIENT_SIGNATURE_TEXT2 = "do odbioru paragonu";
        }
        // The cast throws ClassCastException for any options object that is not a
        // PrintOptionsTradeDoc, so this print needs trade-document options.
        mPrintOptions = (PrintOptionsTradeDoc) printOptions;

    }

    @Override
    public void create(Integer documentId) throws Exception {
        // Must come first: it loads mDocument and mPriceForm, which every section builder below
        // reads.
        init(documentId);

        setFontDensity(2);

        // Sections print in the order they are added, so this call order is the order of the
        // blocks on paper.
        createPageHeader();
        createPrintHeader();
        createPrintBody();
        createPrintFooter();
        createPrintFooter1();
        createPrintFooter2();
        createPrintFooter3();
    }

    private void init(Integer documentId) throws Exception {
        mDocumentId = documentId;
        // Finds the document by id in the trade-document context and checks the result against
        // null before getNumber and getCustomer are called on it.
        Validate.notNull(mDocument = (DocumentTradeBL) Document.find(mDocumentId.intValue(),
                DocumentContextType.TradeDocument));
        // Print metadata is the document number plus the name of the document's customer.
        setMetaData(mDocument.getNumber(), mDocument.getCustomer().getName());
        // Looked up once here so the header, item rows and totals all agree on the net or gross
        // form.
        mPriceForm = PriceForm.getPriceForm(mDocument.getPriceForm());
    }

    private void createPageHeader() throws Exception {
        PrintSection pageHeaderSection = new PrintSection(this, 1);
        addSection(pageHeaderSection);

        createCompanyPageHeader(pageHeaderSection, 3, false);

        createIssuePlaceDate(pageHeaderSection);
        createInvoiceNumber(pageHeaderSection);

        createSellerRecipient(pageHeaderSection);
    }

    private void createPrintHeader() throws Exception {
        PrintSection printHeaderSection = new PrintSection(this, 3);
        // The table header is kept in one section, separate from the body, so the three heading
        // rows stay in one block.
        printHeaderSection.setKeepTogether(true);
        printHeaderSection.setFontDensity(2);
        addSection(printHeaderSection);

        createDetailsTableHeader(printHeaderSection);
    }

    private void createPrintBody() throws Exception {
        PrintSection printBodySection = new PrintSection(this, 4);
        // The body section is flagged to print the header section again when its rows spill onto a
        // new page.
        printBodySection.setPrintHeaderOnNewPage(true);
        printBodySection.setFontDensity(2);
        addSection(printBodySection);

        createDetailsTableRows(printBodySection);
    }

    private void createPrintFooter() throws Exception {

        PrintSection printFooterSection = new PrintSection(this, 5);
        printFooterSection.setKeepTogether(true);
        printFooterSection.setFontDensity(2);
        addSection(printFooterSection);

        createDetailsTableSummary(printFooterSection);
    }

    private void createPrintFooter1() throws Exception {
        PrintSection printFooterSection1 = new PrintSection(this, 5);
        printFooterSection1.setFontDensity(2);
        addSection(printFooterSection1);

         // The tax breakdown gets its own section, added after the totals section.
         createTaxTable(printFooterSection1);
    }

    private void createPrintFooter2() throws Exception {
        PrintSection printFooterSection2 = new PrintSection(this, 5);
        addSection(printFooterSection2);

             // Amount due, then the optional document remarks, then the signature lines, all in
             // one section.
             createToPay(printFooterSection2);
             createDocumentRemarks(printFooterSection2);
             createSignatures(printFooterSection2);
    }

    private void createPrintFooter3() throws Exception {
        PrintSection printFooterSection3 = new PrintSection(this, 5);
        addSection(printFooterSection3);

        createCompanyPrintFooter(printFooterSection3, 3, false);
        // Called twice, so the print ends with the padding added by addTwoEmptyLineToEnd,
        // repeated.
        addTwoEmptyLineToEnd(printFooterSection3);
        addTwoEmptyLineToEnd(printFooterSection3);
    }

    private void createIssuePlaceDate(PrintSection printSection) throws Exception {
        List<String> listIssuePlace = new ArrayList<>();
        String issuePlace;
        if (mDocument.getIssuePlace() == null) issuePlace = "";
        else  issuePlace = mDocument.getIssuePlace();
        // Width of the value column; the label column takes the rest of the 59-char line
        int liniaTytul = issuePlace.length() + 2;
        // The value width is the place length plus 2, kept between 12 and 28. For example,
        // "Warszawa" (8 chars) gives 10, which is raised to 12, leaving a 47-char label. A 40-char
        // place gives 42, so the text is wrapped into 28-char rows and the label gets 31.
        if (liniaTytul > 28){
            textToRows(listIssuePlace, issuePlace, 28, 0);
             liniaTytul = 28;
        } else if (liniaTytul < 12) {
            listIssuePlace.add(issuePlace);
            liniaTytul = 12;
        }  else
            listIssuePlace.add(issuePlace);


        // Label column width; it is computed even when the issue place is empty so both date rows
        // below still get a 47/12 split.
        int issuePlaceWidth = 59 - liniaTytul;

        // An empty or missing issue place prints no place row at all.
        if (issuePlace.length() > 0) {
            PrintRow row = printSection.createRow();
            row.addFontOption(1);
            TextField.Builder textField = new TextField.Builder(row);
            textField.value(ISSUE_PLACE_TEXT).
                    widthChar(issuePlaceWidth).alignText(4);
            row.add(textField.build());

            textField = new TextField.Builder(row);

            // The first wrapped piece sits beside the label in the value width; each later piece
            // starts a new row spanning the full 59 characters.
            int placeWidth = liniaTytul;
              for (int i = 0; i < listIssuePlace.size(); i++) {
                    String s;
                    if (i > 0) {
                        row = printSection.createRow();
                        placeWidth = 59;
                    }
                    s = listIssuePlace.get(i);
                    textField.value(s).
                            widthChar(placeWidth).alignText(4);

                    row.add(textField.build());

            }
        }


        // The two date rows reuse the label and value widths from the place row so labels and
        // dates line up in the same columns.
        PrintRow row = printSection.createRow();
        row.addFontOption(1);
        TextField.Builder textField = new TextField.Builder(row);
        textField.value(ISSUE_DATE_TEXT).
                widthChar(issuePlaceWidth).alignText(4);
        row.add(textField.build());

        DateTimeField.Builder dateField = new DateTimeField.Builder(row);
        dateField.value(mDocument.getIssueDate()).format("yyyy<date_sep>MM<date_sep>dd").
                widthChar(liniaTytul).alignText(4);
        row.add(dateField.build());

        row = printSection.createRow();
        row.addFontOption(1);
        textField = new TextField.Builder(row);
        textField.value(SELL_DATE_TEXT).
                widthChar(issuePlaceWidth).alignText(4);
        row.add(textField.build());

        dateField = new DateTimeField.Builder(row);
        dateField.value(mDocument.getSellDate()).format("yyyy<date_sep>MM<date_sep>dd").
                widthChar(liniaTytul).alignText(4);
        row.add(dateField.build());
        printSection.createEmptyRow();
    }

    private void createInvoiceNumber(PrintSection printSection) throws Exception {
        PrintRow row;
        TextField.Builder textField;

        row = printSection.createRow();
        textField = new TextField.Builder(row);
        // The title joins the prefix (invoice or receipt, set by the constructor) and the document
        // number on one full-width row.
        textField.value(INOVICE_NUMBER_TEXT + " " + mDocument.getNumber()).
                widthChar(-1).alignText(2).
                addFontOption(1).addFontOption(8);
        row.add(textField.build());

        // The original/copy caption is printed only when the print options request it, with a
        // spacing row before it.
        if(mPrintOptions.isPrintTitleOrginalOrCopyt()) {
            printSection.createEmptyRow(true);

            row = printSection.createRow();
            row.setFontDensity(1);
            textField = new TextField.Builder(row);
            textField.value(ORIGINAL_COPY_TEXT).
                    widthChar(-1).alignText(2);
            row.add(textField.build());
        }

        printSection.createEmptyRow(true);
    }

    private void createSellerRecipient(PrintSection printSection) throws Exception {

        printSection.setFontDensity(2);

        String receiptTitle;

        // The company is copied into a new Customer so the same name and address code serves
        // seller, recipient and payer. The tax-payer flag 1 makes the address column label its tax
        // id as NIP.
        Customer sellerClient = new Customer();
        sellerClient.prepareNew();
        sellerClient.setFullName(mCompany.getCompanyFullName());
        sellerClient.setNip(mCompany.getNip());
        sellerClient.setTaxPayer(1);
        sellerClient.setPostalCode(mCompany.getPostalCode());
        sellerClient.setCity(mCompany.getCity());
        sellerClient.setStreet(mCompany.getStreet());
        sellerClient.setLocumNumber(mCompany.getLocumNumber());
        sellerClient.setBdoNumber(mCompany.getBdoNumber());

        Customer recipientClient = mDocument.getCustomer();
        // The payer is looked up separately by the document's payer id and may be null; a null
        // payer prints no payer block.
        Customer payerClient = Customer.find(mDocument.getPayerId());

        // Recipient and payer count as the same party only when both exist and their customer ids
        // compare equal.
        boolean isRecipient_Payer = recipientClient != null && payerClient != null &&
                recipientClient.getCustomerId().compareTo(payerClient.getCustomerId()) == 0;

        List<String> sellerColumn = new ArrayList<String>();
        List<String> receiptColumn = new ArrayList<String>();
        List<String> payerColumn = new ArrayList<String>();

        // For the same party, one block is printed under the "buyer/payer" title and payerColumn
        // stays empty, so the payer block below is skipped.
        if (isRecipient_Payer) {
            recipientClient = payerClient;
            receiptTitle = RECIPIENT_PAYER_TEXT;
        } else {
            // A different payer gets its full name and address collected now and printed after the
            // recipient block under its own title.
            if (payerClient != null) {
                textToRows(payerColumn, payerClient.getFullName(),
                        59, 0);
                createCustomerAdressColumn(payerColumn, payerClient, 59);
            }
            receiptTitle = RECIPIENT_TEXT;
        }
        // Names wrap at the full 59-character width; the list is printed first, then cleared and
        // refilled with the address lines.
        textToRows(sellerColumn, sellerClient.getFullName(),
                59, 0);
        textToRows(receiptColumn, recipientClient.getFullName(),
                59, 0);

        PrintRow row = printSection.createRow();
        // Every row of the seller, recipient, payer, payment and bank area is limited to the first
        // page.
        row.setPrintOnlyOnFirstPage(true);
        TextField.Builder textField = new TextField.Builder(row);
        textField.value(SELLER_TEXT).widthChar(59).
                addFontOption(1).addFontOption(4).addFontOption(2);
        row.add(textField.build());

        // Name rows use font option 1 and address rows option 0, so the name stands out from its
        // address.
        createPrintColumns(printSection, sellerColumn, 59, 1);
        sellerColumn.clear();

        createCustomerAdressColumn(sellerColumn, sellerClient, 59);
        createPrintColumns(printSection, sellerColumn, 59, 0);
        printSection.createEmptyRow();

        row = printSection.createRow();
        row.setPrintOnlyOnFirstPage(true);

        textField = new TextField.Builder(row);
        textField.value(receiptTitle).widthChar(59).
                addFontOption(1).addFontOption(4).addFontOption(2);
        row.add(textField.build());

        createPrintColumns(printSection, receiptColumn, 59, 1);
        receiptColumn.clear();

        createCustomerAdressColumn(receiptColumn, recipientClient, 59);
        createPrintColumns(printSection, receiptColumn, 59, 0);
        printSection.createEmptyRow();

        // Non-empty only in the separate-payer case handled above.
        if (payerColumn.size()>0) {
            row = printSection.createRow();
            row.setPrintOnlyOnFirstPage(true);

            textField = new TextField.Builder(row);
            textField.value(RECIPIENT_PAYER_TEXT).widthChar(59).
                    addFontOption(1).addFontOption(4).addFontOption(2);
            row.add(textField.build());

            for (int i = 0; payerColumn.size() > i; i++) {
                row = printSection.createRow();
                row.setPrintOnlyOnFirstPage(true);

                textField = new TextField.Builder(row);
                textField.value(payerColumn.get(i)).widthChar(59).
                        addFontOption(1).addFontOption(2);
                row.add(textField.build());
            }
            printSection.createEmptyRow();
        }

        // The payment form name comes from the cached dictionary by the document's payment form
        // id.
        PaymentForm paymentFormDictionary =
                (PaymentForm) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.PaymentForm,
                        mDocument.getPaymentFormId());

        row = printSection.createRow();
        row.setPrintOnlyOnFirstPage(true);
        textField = new TextField.Builder(row);
        // The label width is its length plus one for the trailing space: 15 + 1 = 16, leaving 59 -
        // 16 = 43 for the payment form name.
        textField.value(PAYMENT_FORM_TEXT + " ").widthChar(PAYMENT_FORM_TEXT.length() + 1).
                addFontOption(1).addFontOption(2);
        row.add(textField.build());

        textField = new TextField.Builder(row);
        textField.value(paymentFormDictionary.getName()).widthChar(59 - PAYMENT_FORM_TEXT.length() - 1);
        row.add(textField.build());

        // This row is created even when there is no payment term; with a term of 0 it gets no
        // fields.
        row = printSection.createRow();
        row.setPrintOnlyOnFirstPage(true);

        if (mDocument.getPaymentTerm().intValue() > 0) {
            // For example, a term of 14 prints "Termin: 14 dni upływa " followed by the payment
            // date from the document.
            String paymentTermText = String.format(PAYMENT_TERM_TEXT, mDocument.getPaymentTerm()) + " ";
            textField = new TextField.Builder(row);
            textField.value(paymentTermText);
            row.add(textField.build());

            DateTimeField.Builder dateTimeField = new DateTimeField.Builder(row);
            dateTimeField.value(mDocument.getPaymentDate());
            row.add(dateTimeField.build());
        }

        row = printSection.createRow();
        row.setPrintOnlyOnFirstPage(true);

        textField = new TextField.Builder(row);
        textField.value(BANK_TEXT + " ").addFontOption(1).addFontOption(2);
        row.add(textField.build());
        List<String> bankColumn = new ArrayList<>();
        // "Bank " takes 5 characters, so the bank name wraps at 54 to fill the 59-character line.
        textToRows(bankColumn, mCompany.getBankName(), 54, 0);
        if (bankColumn.size() > 0) {
            textField = new TextField.Builder(row);
            textField.value(bankColumn.get(0)).widthChar(54);
            row.add(textField.build());
        }
        // Wrapped bank-name lines start at column 5, directly under the first line of the name.
        for (int i = 1; i < bankColumn.size(); i++) {
            row = printSection.createRow();
            row.setPrintOnlyOnFirstPage(true);
            textField = new TextField.Builder(row);
            textField.value(bankColumn.get(i)).widthChar(54).xPosChar(5);
            row.add(textField.build());
        }

        row = printSection.createRow();
        row.setPrintOnlyOnFirstPage(true);
        textField = new TextField.Builder(row);
        textField.value(BANK_ACCOUNT_TEXT + " ").addFontOption(1).addFontOption(2);
        row.add(textField.build());

        textField = new TextField.Builder(row);
        // "Nr konta: " is 10 characters, so 49 remain for the account number, which is printed at
        // font density 1.
        textField.value(mCompany.getAccountNumber()).widthChar(49).
                fontDensity(1);
        row.add(textField.build());

        printSection.createEmptyRow(true);

        // The warehouse-documents block is optional: a title, a dashed line, then the document's
        // warehouse description wrapped at 59.
        if (mPrintOptions.isPrintWarehouseDocument()) {
            row = printSection.createRow();
            row.setPrintOnlyOnFirstPage(true);
            textField = new TextField.Builder(row);
            textField.value(WAREHOUSE_DOCUMENTS_TEXT).
                    addFontOption(1).addFontOption(2);
            row.add(textField.build());

            row = printSection.createRow();
            row.setPrintOnlyOnFirstPage(true);
            HorizontalLine.Builder horizontalLineItem = new HorizontalLine.Builder(row);
            horizontalLineItem.value("-").widthChar(-1);
            row.add(horizontalLineItem.build());

            List<String> remarksColumn = new ArrayList<String>();
            textToRows(remarksColumn, mDocument.getWarehouseDocumentsDescription(), 59, 0);
            for (String pos : remarksColumn) {
                row = printSection.createRow();
                row.setPrintOnlyOnFirstPage(true);
                textField = new TextField.Builder(row);
                textField.value(pos).addFontOption(0);
                row.add(textField.build());
            }
        }
    }



    private void createDetailsTableHeader(PrintSection printSection) throws Exception {

        PrintRow row = printSection.createRow();
        HorizontalLine.Builder horizontalLineItem = new HorizontalLine.Builder(row);
        horizontalLineItem.value("-").widthChar(-1);
        row.add(horizontalLineItem.build());


        // Each heading is split on line breaks into up to 3 parts, and only element 0 is used
        // below.
        String[] rowIndexColumnText = splitRows(DETAIL_ROWINDEX_TEXT, "\n", 3);
        String[] productNameColumnText = splitRows(DETAIL_PRODUCT_NAME_TEXT, "\n", 3);
        String[] pkwiuColumnText = splitRows(DETAIL_PKWIU_TEXT, "\n", 3);
        String[] cnColumnText = splitRows(DETAIL_CN_TEXT, "\n", 3);
        String[] quantityColumnText = splitRows(DETAIL_QUANTITY_TEXT, "\n", 3);
        String[] measureUnitColumnText = splitRows(DETAIL_MEASURE_UNIT_TEXT, "\n", 3);
        String[] netPriceColumnText = splitRows(DETAIL_NET_PRICE_TEXT, "\n", 3);
        String[] grossPriceColumnText = splitRows(DETAIL_GROSS_PRICE_TEXT, "\n", 3);
        String[] discountColumnText = splitRows(DETAIL_DISCOUNT_TEXT, "\n", 3);
        String[] netPriceDiscountColumnText = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, "\n", 3);
        String[] grossPriceDiscountColumnText =
                splitRows(DETAIL_GROSS_PRICE_DISCOUNT_TEXT, "\n", 3);
        String[] worthNetColumnText = splitRows(DETAIL_WORTH_NET_TEXT, "\n", 3);
        String[] taxValueColumnText = splitRows(DETAIL_TAX_VALUE_TEXT, "\n", 3);
        String[] worthTaxColumnText = splitRows(DETAIL_WORTH_TAX_TEXT, "\n", 3);
        String[] worthGrossColumnText = splitRows(DETAIL_WORTH_GROSS_TEXT, "\n", 3);

        row = printSection.createRow();
        // Heading row one: position (3), product name (40, with the index label appended when an
        // index mode is set) and one code column (14).
        addTableColum(row, rowIndexColumnText[0], 3, 0);

        String orderColumnName = productNameColumnText[0];

        switch(mPrintOptions.getIndexPrintMode()) {
            case KPrintCatalogueIndex:
                orderColumnName += CATALOG_INDEX_TEXT;
                break;
            case KPrintTradeIndex:
                orderColumnName += TRADE_INDEX_TEXT;
                break;
            default:
                break;
        }

        addTableColum(row, orderColumnName, 40, 2, "|");

        // PKWiU takes precedence; the CN heading appears only when PKWiU is off and CN is on,
        // matching the choice made in each item row.
        if (mPrintOptions.isPrintPKWiU())
            addTableColum(row, pkwiuColumnText[0], 14, 2, "|");
        else if (mPrintOptions.isPrintCNCode())
            addTableColum(row, cnColumnText[0], 14, 2, "|");

        // Heading row two: quantity and unit, plus the price and discount headings only when
        // discounts are printed.
        row = printSection.createRow();
        addTableColum(row, quantityColumnText[0], 9, 2);
        addTableColum(row, measureUnitColumnText[0], 8, 2, "|");
        if (mPrintOptions.isPrintDiscount()) {
            // In the net form the net-price heading is used; in any other price form the
            // gross-price heading is used.
            addTableColum(row, PriceForm.KNetto == mPriceForm ?
                    netPriceColumnText[0] : grossPriceColumnText[0], 13, 2, "|");
            addTableColum(row, discountColumnText[0], 8, 2, "|");
        }

        // Heading row three spans 11 + 13 + 5 + 12 + 13 = 54 characters, the same widths used by
        // the item, totals and tax rows.
        row = printSection.createRow();
        addTableColum(row, PriceForm.KNetto == mPriceForm ?
                netPriceDiscountColumnText[0] : grossPriceDiscountColumnText[0], 11,
                2, null);
        addTableColum(row, worthNetColumnText[0], 13, 2, "|");
        addTableColum(row, taxValueColumnText[0], 5, 2, "|");
        addTableColum(row, worthTaxColumnText[0], 12, 2, "|");
        addTableColum(row, worthGrossColumnText[0], 13, 2, "|");

        row = printSection.createRow();
        horizontalLineItem = new HorizontalLine.Builder(row);
        horizontalLineItem.value("-").widthChar(-1);
        row.add(horizontalLineItem.build());

    }

    private void createDetailsTableRows(PrintSection printSection) throws Exception {
        // Each detail adds its own rows; a single dashed line closes the table after the last
        // item.
        for (DocumentDetail documentDetail : mDocument.getDocumentDetailsList()) {
            createDetailRow(printSection, documentDetail);
        }

        PrintRow row = printSection.createRow();
        HorizontalLine.Builder horizontalLineItem = new HorizontalLine.Builder(row);
        horizontalLineItem.value("-").widthChar(-1);
        row.add(horizontalLineItem.build());
    }

    private void createDetailRow(PrintSection printSection, DocumentDetail documentDetail) throws Exception {

        // The quantity precision is read from the parameters for every item row.
        Integer quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        Product product = documentDetail.getProductWarehouse().getProduct();

        PrintRow row = printSection.createRow();
        // The item's position number fills the 3-character first column.
        addTableColum(row, documentDetail.getDocumentPos().intValue(), 3, 4, "");

        // The name column is built as a list of up to 40-char lines: the full name (plus the
        // second name when enabled and present), then an optional index line, then optional
        // remarks.
        String productFullName = product.getFullNameWithParameterCheck();

        if (mPrintOptions.isPrintProductName2() &&
                product.getName2() != null) {
            productFullName += " ";
            productFullName += product.getName2();
        }
        List<String> productNameColumn = new ArrayList<String>();
        textToRows(productNameColumn, productFullName,
                40, 0);

        // The catalogue or trade index is cut to its first 40 characters and added as one extra
        // line.
        switch(mPrintOptions.getIndexPrintMode()) {
            case KPrintCatalogueIndex:
                productNameColumn.add(substring(product.getCatalogIndex(), 0,
                        40));
                break;
            case KPrintTradeIndex:
                productNameColumn.add(substring(product.getTradeIndex(), 0,
                        40));
                break;
            default:
                break;
        }

        if (mPrintOptions.isPrintDetailRemarks()) {
            String detailRemark = documentDetail.getRemarks();

            if (detailRemark != null) {
                // Line breaks in remarks are flattened to spaces
                detailRemark = detailRemark.replace("\r\n", " ");
                detailRemark = detailRemark.replace("\n", " ");
                textToRows(productNameColumn, detailRemark,
                        40, 0);
            }
        }

        // The first name line shares the row with the position number and the code column.
        addTableColum(row, productNameColumn.get(0), 40, 0," ");

        if (mPrintOptions.isPrintPKWiU())
            addTableColum(row, product.getPKWIU(), 14, 4, " ");
        else if(mPrintOptions.isPrintCNCode())
            addTableColum(row, product.getCN_Code(), 14, 4, " ");

        Log.d("drukowanie59", "drukowanie59");

        // Later name lines go on their own rows, with a blank 3-char position column so the text
        // stays in the name column.
        for(int i = 1; i < productNameColumn.size(); i++) {
            row = printSection.createRow();
            addTableColum(row, "", 3, 4);
            addTableColum(row, productNameColumn.get(i), 40, 0," ");
        }

        row = printSection.createRow();

        // The stored quantity is divided by the detail's conversion rate before display. For
        // example, 24 with a rate of 12 gives 2, which is rounded to the configured decimals and
        // then has trailing zeros trimmed.
        String quantityText = DocumentMath.roundToText(documentDetail.getQuantity().
                divide(documentDetail.getConversionRate(), MathContext.DECIMAL128), quantityDecPlaces.intValue());

        addTableColum(row, Conversion.trimTrailingZeros(quantityText), 9, 4);

        MeasureUnit measureUnit = MeasureUnit.find(documentDetail.getUnitId());
        addTableColum(row, measureUnit.getName(), 8, 0, " ");

        BigDecimal value;

        // The price before discounts and the discount total form an optional pair of columns.
        if (mPrintOptions.isPrintDiscount()) {

            if (PriceForm.KNetto == mPriceForm)
                value = documentDetail.getNetPrice();
            else
                value = documentDetail.getGrossPrice();

            addTableColum(row, ValueFormatter.getStringValue(value, "C"), 13, 4, " ");

            value = documentDetail.getDiscountTotal();
            // A missing discount total prints as zero.
            if (value == null)
                value = BigDecimal.ZERO;

            addTableColum(row, ValueFormatter.getStringValue(value, "C"), 7, 4, " ");
        }

        row = printSection.createRow();

        // The unit price after all discounts follows the document's price form: net for net
        // documents, gross otherwise.
        if (PriceForm.KNetto == mPriceForm)
            value = documentDetail.getNetPriceAllDiscounts();
        else
            value = documentDetail.getGrossPriceAllDiscounts();

        addTableColum(row, ValueFormatter.getStringValue(value, "C"), 11, 4, null);

        value = documentDetail.getWorthNetAllDiscounts();
        addTableColum(row, ValueFormatter.getStringValue(value, "C"), 13, 4, " ");

        addTableColum(row, documentDetail.getTaxCode(), 5, 4, " ");

        // Line tax is not read from the detail but derived as gross minus net after all discounts,
        // rounded to 2 places. For example, 123.00 − 100.00 gives 23.00.
        value = documentDetail.getWorthGrossAllDiscounts().
                subtract(documentDetail.getWorthNetAllDiscounts(), MathContext.DECIMAL128);
        value = DocumentMath.roundToBigDecimal(value, 2);
        addTableColum(row, ValueFormatter.getStringValue(value, "C"), 12, 4, " ");

        value = documentDetail.getWorthGrossAllDiscounts();
        addTableColum(row, ValueFormatter.getStringValue(value, "C"), 13, 4, " ");
    }

    private void createDetailsTableSummary(PrintSection printSection) throws Exception {

        PrintRow row = printSection.createRow();

        BigDecimal value1;
        BigDecimal value2;

        // Only one total is filled: net worth for net documents, gross worth for gross documents.
        // The other stays null and is passed to the formatter as null.
        value1 = PriceForm.KNetto == mPriceForm ? mDocument.getWorthNet() : null;
        value2 = PriceForm.KBrutto == mPriceForm ? mDocument.getWorthGross() : null;

        // The label takes the 11-char unit-price column so the totals line up under the net and
        // gross worth columns.
        addTableColum(row, SUM_WORTH_TEXT, 11, 4, "");
        addTableColum(row, ValueFormatter.getStringValue(value1, "C"), 13, 4, " ");
        // Null entries hold the positions of the tax-code and tax columns, which have no total on
        // this row.
        addTableColum(row, null, 2, 5, 4, " ");

        addTableColum(row, null, 2, 12, 4, " ");
        addTableColum(row, ValueFormatter.getStringValue(value2, "C"), 13, 4, " ");

    }

    private void createTaxTable(PrintSection printSection) throws Exception {
        // One row per tax rate from the document's tax list, followed by the overall row and a
        // closing dashed line.
        for (DocumentTax documentTax : mDocument.getDocumentTaxList()) {
            createTaxRow(printSection, documentTax);
        }
        createTaxTableSummary(printSection);

        PrintRow row = printSection.createRow();
        HorizontalLine.Builder horizontalLineItem = new HorizontalLine.Builder(row);
        horizontalLineItem.value("-").widthChar(-1);
        row.add(horizontalLineItem.build());
    }

    private void createTaxRow(PrintSection printSection, DocumentTax documentTax) throws Exception {
        PrintRow row = printSection.createRow();
        BigDecimal value;

        // A blank 11-char column keeps the tax amounts aligned under the item amounts.
        addTableColum(row, null, 11, 4, "");

        value = documentTax.getWorthNet();
        addTableColum(row, ValueFormatter.getStringValue(value, "C"), 13, 4, " ");

        addTableColum(row, documentTax.getTaxCode(), 5, 4, " ");

        value = documentTax.getWorthTax();
        addTableColum(row, ValueFormatter.getStringValue(value, "C"), 12, 4, " ");

        value = documentTax.getWorthGross();
        addTableColum(row, ValueFormatter.getStringValue(value, "C"), 13, 4, " ");
    }

    private void createTaxTableSummary(PrintSection printSection) throws Exception {
        // The overall tax is document gross minus document net, rounded to 2 places, rather than
        // the sum of the per-rate tax rows.
        BigDecimal taxSum = mDocument.getWorthGross().subtract(mDocument.getWorthNet(), MathContext.DECIMAL128);
        taxSum = DocumentMath.roundToBigDecimal(taxSum, 2);

        PrintRow row = printSection.createRow();

        addTableColum(row, TOTAL_TEXT, 11, 4, "");

        addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), 13, 4, " ");

        // "XX" fills the tax-code column because the overall row spans all rates.
        addTableColum(row, NULL_TAX_TEXT, 5, 4, " ");

        addTableColum(row, ValueFormatter.getStringValue(taxSum, "C"), 12, 4, " ");

        addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), 13, 4, " ");
    }


    private void createToPay(PrintSection printSection) throws Exception {

        PrintRow row = printSection.createRow();

        // The font options set on the row apply to the whole "amount due" line: label, amount and
        // currency.
        row.addFontOption(1);
        row.addFontOption(4);
        row.addFontOption(8);

        TextField.Builder textField = new TextField.Builder(row);
        textField.value(TO_PAY_TEXT +" ");
        row.add(textField.build());

        textField = new TextField.Builder(row);
        textField.value(ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"));
        row.add(textField.build());

        textField = new TextField.Builder(row);
        textField.value(" zł");
        row.add(textField.build());


        row = printSection.createRow();
        row.addFontOption(2);

        // The gross total is turned into words from its double value.
        String toPayInWords = new AmountToWords().ToWords(mDocument.getWorthGross().doubleValue(), false);

        textField = new TextField.Builder(row);
        textField.value(IN_WORDS_TEXT + " ");
        row.add(textField.build());

        List<String> toPayColumn = new ArrayList<String>();
        // "Słownie: " takes 9 characters, so the words wrap at 49.
        textToRows(toPayColumn, toPayInWords, 49, 0);

        // The first piece of the words goes on the same row as the "Słownie:" label; later pieces
        // each start a new row.
        boolean isFirst = true;
        for (String part : toPayColumn) {
            if (!isFirst) {
                row = printSection.createRow();
                row.addFontOption(2);
            }
            textField = new TextField.Builder(row);
            textField.value(part);
            row.add(textField.build());
            isFirst = false;
        }

        String leftTitle = null;
        BigDecimal leftValue = null;

        // A remaining amount is printed when the document is not marked paid, some payments exist
        // and they differ from the gross total. For example, gross 500.00 with payments of 200.00
        // prints 300.00.
        if ((mDocument.getPaid() == null || mDocument.getPaid().intValue() == 0) &&
                mDocument.getWorthPayments().compareTo(BigDecimal.ZERO) > 0 &&
                mDocument.getWorthGross().compareTo(mDocument.getWorthPayments()) != 0) {
            leftTitle = LEFT_TO_PAY_TEXT;
            leftValue = DocumentMath.roundToBigDecimal(
                    mDocument.getWorthGross().subtract(mDocument.getWorthPayments(), MathContext.DECIMAL128), 2);
        } else if (mDocument.getPaid() != null && mDocument.getPaid().intValue() == 1
                && mDocument.isPaidByCash() && mDocument.getPaymentTerm().intValue() == 0) {
            leftTitle = PAID_BY_CASH_TEXT;
            leftValue = null;
        }

        if (leftTitle != null) {
            row = printSection.createRow();
            textField = new TextField.Builder(row);
            // The caption uses font option 1 when an amount follows and option 0 when it stands
            // alone.
            textField.value(leftTitle).addFontOption(leftValue == null ? 0 : 1);
            row.add(textField.build());

            if (leftValue != null) {
                NumericField.Builder numericField = new NumericField.Builder(row);
                numericField.value(leftValue, 2);
                row.add(numericField.build());
            }
        }

    }



    private void createSignatures(PrintSection printSection) throws Exception {

        printSection.createEmptyRow();
        printSection.createEmptyRow();

        // The recipient signature area has two columns of 30 and 29 characters: the signature on
        // the left and the receipt date on the right.
        PrintRow row = printSection.createRow();
        addTableColum(row, "........................." , 30, 2);
        addTableColum(row, "........................." , 29, 2);

        row = printSection.createRow();
        row.addFontOption(2);
        addTableColum(row, RECIPIENT_SIGNATURE_TEXT1, 30, 2);
        addTableColum(row, RECEIPT_DATE_TEXT, 29, 2);

        row = printSection.createRow();
        row.addFontOption(2);
        addTableColum(row, RECIPIENT_SIGNATURE_TEXT2, 30, 2);
        addTableColum(row, " ", 29, 2);

        printSection.createEmptyRow();
        printSection.createEmptyRow();

        // The issuer's signature line spans the full 59 characters below the recipient area.
        row = printSection.createRow();
        addTableColum(row, "........................." , 59, 2);

        row = printSection.createRow();
        row.addFontOption(2);
        addTableColum(row, SELLER_SIGNATURE_TEXT, 59, 2);

        printSection.createEmptyRow();

    }

    private void createDocumentRemarks(PrintSection printSection) throws Exception {
        // Remarks print only when the option is on and the document has remarks.
        if (mPrintOptions.isDocumentRemarks() &&
                mDocument.getRemarks() != null) {

            // Carriage returns are dropped and the text is split on line feeds, so each remark
            // line becomes one row. Lines are not wrapped.
            String remarks = mDocument.getRemarks().replace("\r", "");
            String[] remarkRows = remarks.split("\n");

            for (String string : remarkRows) {
                PrintRow row = printSection.createRow();
                TextField.Builder textField = new TextField.Builder(row);
                textField.value(string);
                row.add(textField.build());
            }
        }
    }

    /**
     * Prints each list entry on its own first-page-only row at the given width and font options; a
     * null list prints nothing.
     */
    private void createPrintColumns(PrintSection printSection, List<String> column, int width, int fontOptions) throws Exception {
      if (column != null) {
          for (int i = 0; i < column.size(); i++) {
              PrintRow row = printSection.createRow();
              row.setPrintOnlyOnFirstPage(true);
              TextField.Builder textField = new TextField.Builder(row);

              textField.value(i < column.size() ? column.get(i) : "").widthChar(width).
                      fontOptions(fontOptions);

              row.add(textField.build());
          }
      }
    }

    /**
     * Appends to the given list rather than replacing it. It adds a street line, a
     * postal-code-and-city line (both wrapped to the width), a tax id line and an optional BDO
     * line, so callers clear the list before reuse.
     */
    private void createCustomerAdressColumn(List<String> adrressColumn, Customer customer, int width) throws Exception
    {
        // Missing address parts become empty strings, so a missing field leaves a gap but no
        // "null" text.
        String street = customer.getStreet() == null ? "" : customer.getStreet();
        String locumNumber = customer.getLocumNumber() == null ? "" : customer.getLocumNumber();
        String postalCode = customer.getPostalCode() == null ? "" : customer.getPostalCode();
        String city = customer.getCity() == null ? "" : customer.getCity();
        String bdoNumber = customer.getBdoNumber();

        textToRows(adrressColumn, street + " " + locumNumber, width, 0);
        textToRows(adrressColumn, postalCode + " " + city, width, 0);

        String fullTaxId;
        String taxIdTitle;

        // Tax payers (flag 1) show their NIP; everyone else shows their PESEL. A missing id leaves
        // only the label.
        if (customer.getTaxPayer().intValue() == 1) {
            fullTaxId = customer.getNip();
            taxIdTitle = NIP_TEXT;
        } else {
            fullTaxId = customer.getPesel();
            taxIdTitle = PESEL_TEXT;
        }
        if (fullTaxId == null) fullTaxId = "";

        adrressColumn.add(taxIdTitle + " " + fullTaxId);
        // The BDO line needs the PrintDBONumber parameter, which defaults to 1 when not set, to
        // equal 1, and a BDO number on the customer.
        if (ParameterManager.getInteger(ParameterType.PrintDBONumber, Integer.valueOf(1)).intValue() == 1
                && bdoNumber != null)
        {
            adrressColumn.add(BDO_NUMBER_TEXT + bdoNumber);
        }

    }
}
