/*
 * Builds a printout of a warehouse document (an issue, a receipt or an inventory report) as a
 * sequence of PrintBase sections. create loads the document, then adds sections in print order:
 * the company header with issue date, title and partner details; the column headers; one table row
 * per document detail; then the summary, signature and company footer sections. The page-header
 * step sets isOutDocument. Each createDetailsHeader call sets isPrintPrice, and printOneDetail and
 * createSummary read it later to keep their columns aligned. printOneDetail adds to mTotalQuantity
 * and mLp, which the summary and the ordinal column use.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import ZallaTia.Common.ApplicationContext;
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
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsWarehouseDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.DateTimeField;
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
 * Every section and table built below is registered on this PrintBase instance, so one instance
 * holds one document's printout.
 */
public class WarehouseDocumentPrint extends PrintBase {

    private static final String EMPTY_STRING = "";
    /**
     * Prefixed with a space to the document number in the second title line.
     */
    private static final String DOC_NUMBER_NUMBER_TEXT = "nr";
    private static final String LF_STRING = "\n";
    private static final String CRLF_STRING = "\r\n";
    private static final String SPACE_STRING = " ";
    private static final String REMARKS_TEXT = "Uwagi:";

    
    private static final String WYDAL_TEXT = "Wydał";
    private static final String ODEBRAL_TEXT = "Odebrał";
    private static final String WYSTAWIL_TEXT = "Wystawił";
    private static final String ZATW_TEXT = "Zatwierdził";
    /**
     * Printed four times as the signature lines, each in a 30-character field.
     */
    private static final String SIGNATURE_DOTS_STRING = "............................................................";
    
        
    private static final String DOC_NUMBER_TEXT_OUT = "Dokument wydania";
    private static final String DOC_NUMBER_TEXT_IN = "Dokument przyjęcia";
    private static final String DOC_NUMBER_TEXT_REM = "Raport inwentaryzacyjny";

    private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
    private static final String ISSUE_DATE_TEXT_REM = "Data wydruku:";

    private static final String DOSTAWCA_TEXT = "Dostawca:";
    private static final String INVOICE_NUM_TEXT = "Nr faktury:";

    private static final String WAREHOUSE_TEXT = "Wydanie towaru z magazynu:";

    private static final String DETAIL_LP_TEXT = "Lp.";

    private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
    private static final String TRADE_INDEX_TEXT = "Indeks handlowy";
    private static final String DETAIL_INDEKS_TEXT = "Indeks";

    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";

    private static final String DETAIL_QUANTITY_TEXT = "Ilość";
    
    /**
     * Labels containing a line feed are split by splitRows across the two header rows, one word
     * per row.
     */
    private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
    
    private static final String DETAIL_VAT_TEXT = "St\n%";
    
    private static final String DETAIL_NET_PRICE_TEXT = "Cena\nnetto";
    
    private static final String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto";
    
    private static final String DETAIL_GROSS_PRICE_TEXT = "Cena\nbrutto";
    
    private static final String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto";
    
    private static final String DETAIL_CN_CODE_TEXT = "Kod\nCN";
    
    private static final String DETAIL_PKWIU_TEXT = "Kod\nSWWKU";

    private static final String ADDRESS_TEXT = "Adres:";
    
    private static final String ODBIORCA_TEXT = "Odbiorca:";

    private static final String SUMMARY_TOTAL_QTY_TEXT = "RAZEM:";
    
    /**
     * Used as the partner label for inventory reports, so their partner row has no caption.
     */
    private static final String ODBIORCA_TEXT_REM = "";

    private static final String DETAIL_PRODUCT_NAME_TEXT_REM = "Nazwa środka trwałego/wyposażenia";

    private static final String CATALOG_INDEX_TEXT_REM = "Numer ewidencyjny";
    
    /**
     * Cast from the constructor argument; the index mode, price, code, remarks and product-name
     * options are all read from here.
     */
    private final PrintOptionsWarehouseDoc mPrintOptions;
    private Document mDocument;
    /**
     * Sum of the quantities as printed, after rounding, so the RAZEM line matches the visible
     * column; it starts at zero and only printOneDetail adds to it.
     */
    private BigDecimal mTotalQuantity;
    /**
     * Decimal places for quantities, read once from the parameter store; if that read throws, the
     * exception is handled and the field keeps Java's default of 0.
     */
    private int poPrzecinku;
    /**
     * Ordinal printed in the Lp. column, starting at 1 and incremented once per detail, however
     * many extra lines that detail takes.
     */
    private int mLp = 1;
    /**
     * False only for PZ and PW types; it selects the supplier or recipient label and the title
     * text.
     */
    private boolean isOutDocument;
    /**
     * True for PDF-file and other-application printer types; then long names and remarks go into
     * the table as single strings instead of being wrapped to the column width.
     */
    private final boolean mPdfFilePrinter;
    /**
     * Set by createDetailsHeader, forced to false for REM, and read by printOneDetail and
     * createSummary to decide whether price columns exist.
     */
    private boolean isPrintPrice;

    //<editor-fold desc="Constructors">
    public WarehouseDocumentPrint(PrintOptionsBase printOptions) {
        super(printOptions);
        // Any other options subclass makes this cast throw ClassCastException, so callers must
        // pass PrintOptionsWarehouseDoc.
        mPrintOptions = (PrintOptionsWarehouseDoc) printOptions;
        mTotalQuantity = new BigDecimal("0.0");
        mPdfFilePrinter = mPrintOptions.getPrinterType() == PrinterType.KPdfFilePrintout
                || mPrintOptions.getPrinterType() == PrinterType.KOtherApplication;
        try {
            // Failure here is reported through ExceptionHandler rather than thrown, so
            // construction still succeeds.
            poPrzecinku = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }
    //</editor-fold>

    //<editor-fold desc="create">

    @Override
    public void create(Integer id) throws Exception {
        
        // Must run first: every builder below reads mDocument and isOutDocument, which init sets.
        init(id);
        
        Validate.notNull(mDocument);
        
        setFontDensity(2);
        
        // createPrintHeader runs before the body and footers, and the body rebuilds the header
        // table too, so isPrintPrice is set before printOneDetail and createSummary read it.
        createPageHeader();        
        createPrintHeader();
        createPrintBody();
        createPrintFooter();
        createPrintFooter1();
        createPrintFooter2();
        createPageFooter();
    }
    //</editor-fold>
    
    //<editor-fold desc="init">

    private void init(Integer id) throws Exception {
        mDocumentId = id;
        
        // Loaded in the trade-document context; the id comes from the caller of create.
        mDocument = Document.find(mDocumentId.intValue(), DocumentContextType.TradeDocument);
        
        setInOutDocument();

        Validate.notNull(mDocument);

        // The concatenation binds only to the else branch, so an issue document gets the bare
        // title while a receipt gets number and formatted issue date, e.g. "Dokument przyjęcia nr
        // <number> z dnia <date>".
        String metaTitle = isOutDocument ? "Dokument wydania" : "Dokument przyjęcia nr " + mDocument.getNumber() + " z dnia " + DateTimeField.formatDateTime(mDocument.getIssueDate());
        // PDF author metadata is the customer's name, or an empty string when the document has no
        // customer.
        String metaAuthor = mDocument.getCustomer() != null ? mDocument.getCustomer().getName() : EMPTY_STRING;
        setMetaData(metaTitle, metaAuthor);
        
    }

    private void setInOutDocument() {
        // Maps the stored integer type to the enum; only the two listed receipt types count as
        // incoming, every other type, REM included, is treated as outgoing.
        switch (DocumentType.getType(mDocument.getType())) {
            case PZ:
            case PW:
                isOutDocument = false;
                break;
            default:
                isOutDocument = true;
        }
    }


    //</editor-fold>

    //<editor-fold desc="createPageHeader">

    private void createPageHeader() throws Exception {
        
        PrintSection section = new PrintSection(this, 1);
        addSection(section);
        
        // Company block first, then the right-aligned issue date, then the centred title and
        // partner table.
        createCompanyPageHeader(section, 2, false);  
        createIssueDate(section);      
        createTitle(section);
    
    }
    
    private void createTitle(PrintSection section) throws Exception  {        
       PrintRow row = section.createRow();
       PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
       // A single full-width column that holds the two title lines together on one page.
       PrintTable table = tableBuilder.headerRows(1).columnsCount(1).columsWidths(new float[]{100}).keepTogether(true).build();            
       row.add(table);
       
       PrintRow moduleNameRow = table.createRow(section);
       moduleNameRow.setFontDensity(1);
       
        DocumentType documentType = DocumentType.getType(mDocument.getType());
       TextField.Builder builder = new TextField.Builder(moduleNameRow);
       // REM prints the inventory-report title regardless of direction; other types choose between
       // the issue and receipt titles.
       PrintElement fd = builder
               .value(documentType == DocumentType.REM ? DOC_NUMBER_TEXT_REM : (isOutDocument ? DOC_NUMBER_TEXT_OUT : DOC_NUMBER_TEXT_IN))
               .widthChar(-1)
               .alignText(2)
               .addFontOption(1)
               .addFontOption(8)
               .elementType(2)
               .build();
       moduleNameRow.add(fd);
       
       PrintRow documentNumberRow = table.createRow(section);
       documentNumberRow.setFontDensity(1);
       
       builder = new TextField.Builder(documentNumberRow);
       fd = builder
                    .value(DOC_NUMBER_NUMBER_TEXT + " " + mDocument.getNumber())
                    .widthChar(-1)
                    .alignText(2)
                    .addFontOption(1)
                    .addFontOption(8)
                    .elementType(2)
                    .build();
       documentNumberRow.add(fd);

       // Blank spacer row between the title and the partner table.
       section.createEmptyRow(); 
       
    // <editor-fold  desc = "Tabela partner i adres">
       PrintTable.Builder innerTableBuilder = new PrintTable.Builder(documentNumberRow);
       PrintTable innertable = innerTableBuilder.headerRows(1).columnsCount(2).columsWidths(new float[]{20, 80}).keepTogether(true).build();  
       PrintRow innerRow = section.createRow();
       innerRow.setPrintOnlyOnFirstPage(true); 
       innerRow.add(innertable);
        
        Customer customer = Customer.find(mDocument.getCustomerId());
               
        // Dla dokumentu Mw bez kontrahenta pomijamy dane partnera
        if(customer != null || !documentType.equals(DocumentType.Mw))
        {
         
        PrintRow partnerRow = innertable.createRow(section);
        
           partnerRow.setFontDensity(2);
           String customerType;
           // Line breaks in the full name become spaces so the name stays on one line; a missing
           // customer or name prints as empty.
           String customerNameVal = customer != null && customer.getFullName() != null ? customer.getFullName().replace(CRLF_STRING, SPACE_STRING) : EMPTY_STRING;
           if (documentType == DocumentType.REM) {
               customerType = ODBIORCA_TEXT_REM;
           } else {
               customerType = isOutDocument ? ODBIORCA_TEXT : DOSTAWCA_TEXT;
           }
           builder = new TextField.Builder(partnerRow);
           fd = builder
                   .value(customerType)
                   .widthChar(13)
                   .alignText(0)
                   .addFontOption(1)
                   .addFontOption(2)
                   .elementType(3)
                   .build();
           partnerRow.add(fd);
           builder = new TextField.Builder(partnerRow);
           fd = builder.value(customerNameVal).xPosChar(13).widthChar(-1).alignText(0).elementType(3).build();
           partnerRow.add(fd);

           PrintRow customerAddressRow = innertable.createRow(section);
           customerAddressRow.setFontDensity(2);
           String customerAddress = "";
           // For REM neither caption nor address is set, but the empty value field below is still
           // added, so the row prints blank.
           if (documentType != DocumentType.REM) {
               
               if (customer != null) {
                  // Address format is "postcode city, street number", built only when a customer
                  // exists.
                  customerAddress = customer.getPostalCode() + SPACE_STRING
                            + customer.getCity() +
                            ", " +
                            customer.getStreet() +
                            SPACE_STRING +
                            customer.getLocumNumber();
               }
               builder = new TextField.Builder(customerAddressRow);
               fd = builder
                       .value(ADDRESS_TEXT)
                       .widthChar(13)
                       .alignText(0)
                       .addFontOption(1)
                       .addFontOption(2)
                       .elementType(3)
                       .build();
               customerAddressRow.add(fd);
            
           }
            builder = new TextField.Builder(customerAddressRow);
            
            fd = builder.value(customerAddress).xPosChar(13).widthChar(-1).alignText(0).elementType(3).build();
            customerAddressRow.add(fd);
        }
        
        // Invoice row only when the source document number is non-null and non-empty.
        if(mDocument.getSourceDocNumber() != null && mDocument.getSourceDocNumber().length() > 0)
        {
            PrintRow invoiceRow = innertable.createRow(section);
            invoiceRow.setFontDensity(2);
            builder = new TextField.Builder(invoiceRow);
            fd = builder
                    .value(INVOICE_NUM_TEXT)
                    .widthChar(13)
                    .alignText(0)
                    .addFontOption(1)
                    .addFontOption(2)
                    .elementType(3)
                    .build();
            invoiceRow.add(fd);
            builder = new TextField.Builder(invoiceRow);
            fd = builder.value(mDocument.getSourceDocNumber()).xPosChar(13).widthChar(-1).alignText(0).elementType(3).build();
            invoiceRow.add(fd);
        }
        
        // Remarks need both the print option and non-empty text; like the table, the row is
        // limited to the first page.
        if(mPrintOptions.isDocumentRemarks())
        {
           
            if(mDocument.getRemarks() != null && mDocument.getRemarks().length() >0)
            {
                PrintRow remarksRow = innertable.createRow(section);
                remarksRow.setPrintOnlyOnFirstPage(true); 
                remarksRow.setFontDensity(2);
                builder = new TextField.Builder(remarksRow);
                fd = builder
                        .value(REMARKS_TEXT)
                        .widthChar(13)
                        .alignText(0)
                        .addFontOption(1)
                        .addFontOption(2)
                        .elementType(3)
                        .build();
                remarksRow.add(fd);
                builder = new TextField.Builder(remarksRow);
                fd = builder.value(mDocument.getRemarks()).xPosChar(13).widthChar(-1).alignText(0).elementType(3).build();
                remarksRow.add(fd);
            }
        }
        // Warehouse row only for Wz, RW and PW types; its caption is wider, 27 characters, so the
        // value starts at character 27.
        if(mDocument.getType() == DocumentType.Wz.getValue() || mDocument.getType() == DocumentType.RW.getValue() || mDocument.getType() == DocumentType.PW.getValue())
        {
            Warehouse warehouse = null;
            if(mDocument.getWarehouseId() != null)
            {
                warehouse = Warehouse.find(mDocument.getWarehouseId());
            }
            PrintRow warehouseRow = innertable.createRow(section);
            warehouseRow.setFontDensity(2);
            builder = new TextField.Builder(warehouseRow);
            fd = builder
                    .value(WAREHOUSE_TEXT)
                    .widthChar(27)
                    .alignText(0)
                    .addFontOption(1)
                    .addFontOption(2)
                    .elementType(3)
                    .build();
            warehouseRow.add(fd);
            
            // If there is no warehouse id or the lookup finds nothing, the caption prints alone.
            if(warehouse != null)
            {
                builder = new TextField.Builder(warehouseRow);
                fd = builder.value(warehouse.getName()).xPosChar(27).widthChar(-1).alignText(0).elementType(3).build();
                warehouseRow.add(fd);
            }
        }
       
        // Spacer row before the column headers.
        section.createEmptyRow(); 
        
        // </editor-fold>
    
    }
    
    private void createIssueDate(PrintSection section) throws Exception 
    {   
      // <editor-fold desc="Data wystawienia">
        DocumentType documentType = DocumentType.getType(mDocument.getType());
        String strDate = Conversion.DateToStr(mDocument.getIssueDate());
        
        PrintRow row = section.createRow();
        PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
        // Widths mirror the character layout of the two fields: 124/136 = 91.17647% and 12/136 =
        // 8.823529%, where 136 is the line width used for the dashed rules.
        PrintTable table = tableBuilder.columnsCount(2).columsWidths(new float[]{(float)91.17647, (float)8.823529}).keepTogether(true).build();
        row.add(table);
       
        PrintRow issueDateRow = table.createRow(section);

        issueDateRow.setFontDensity(2);
        TextField.Builder builder = new TextField.Builder(issueDateRow);
        PrintElement fd = builder
                .value(documentType == DocumentType.REM ? ISSUE_DATE_TEXT_REM : ISSUE_DATE_TEXT)
                .widthChar(124)
                .alignText(4)
                .elementType(2)
                .build();
        issueDateRow.add(fd);
       
        builder = new TextField.Builder(issueDateRow);
        fd = builder
                .value(strDate)
                .widthChar(12)
                .alignText(4)
                .elementType(2)
                .build();
        issueDateRow.add(fd);
        
        section.createEmptyRow(); 
      // </editor-fold>
       
    }
    //</editor-fold>
    
    //<editor-fold desc="createPrintHeader">
    private void createPrintHeader() throws Exception {
        // Column headers shown once after the page header; the body rebuilds the same header with
        // the flag set to true.
        PrintSection section = new PrintSection(this, 3);
        addSection(section);
        
        // Passing false here shows this header; the body's call passes true to skipFirstHeader.
        createDetailsHeader(section, false);
    }
    
    /**
     * Sets isPrintPrice, picks the column layout from the price and code options, writes the
     * header rows framed by two 136-character dashed lines, and returns the table so callers can
     * add detail rows to it.
     */
    private PrintTable createDetailsHeader(PrintSection section, boolean allwaysPrintHeader) throws Exception 
    {
         PrintTable table;
         DocumentType reportType = DocumentType.getType(mDocument.getType());
         
         if(reportType == DocumentType.REM)
            isPrintPrice = false;
         else
            isPrintPrice = mPrintOptions.isPrintPrice();
        
         int headerRows;
         int columns;
         float[] detailsTableColumnsWidths;
         
         int nameWidth;
         // Name column width in characters; printOneDetail repeats the same choice so wrapped name
         // lines fit the header.
         if(isPrintPrice)
         {
               nameWidth = 32; 
         }else{
               nameWidth = 80; 
         }
                 
        // The columns count must equal the widths length and the number of addTableColum calls per
        // row: 11 = Lp, index, name, one code column, quantity, unit and five price columns; the
        // percentage widths of this and the next two layouts add up to 100.
        if(isPrintPrice && (mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU()))
        {
            headerRows = 2;
            
            columns = 11;
            
            detailsTableColumnsWidths = new float[]{(float)3, (float)14, (float)25, (float)12.5, (float)6.5, (float)5.5, (float)2.5, (float)7.5, (float)8,(float)7.5, (float)8};
        }
        else if(isPrintPrice && !mPrintOptions.isPrintCNCode() && !mPrintOptions.isPrintPKWiU())
        {
            headerRows = 2;
            
            columns = 10;
            
            detailsTableColumnsWidths = new float[]{(float)3, (float)14, (float)37.5,(float)6.5, (float)5.5, (float)2.5,(float)7.5, (float)8,(float)7.5, (float)8};
        }
        else if(!isPrintPrice && (mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU()))
        {
            headerRows =  2;
            
            columns = 6;
            
            detailsTableColumnsWidths = new float[]{(float)3, (float)14 ,(float)58.5, (float)12.5,(float)6.5,(float)5.5};
        }
        else
        {
            headerRows =  2;
            
            columns = 5; 
            
            detailsTableColumnsWidths = new float[]{(float)3, (float)14, (float)70, (float)7,(float)7};
        }
                    
                    
        // The arrays below are indexed from 0 to headerRows-1 in the loop, so splitRows must
        // return at least headerRows entries for each label.
        String[] productCode;
        String[] productName;
        String[] cnCode;
        String[] quantity;
        String[] vat;
        String[] price;
        String[] worth;
        String[] priceGross;
        String[] worthGross;
        String[] ordinalNumber = splitRows(DETAIL_LP_TEXT, LF_STRING, headerRows);
        String[] pkwiu;
        String[] measureUnit;
        String productCodeText = EMPTY_STRING;
        
        // REM uses the registration-number caption; other types follow the index print mode,
        // falling back to the generic index caption.
        if(reportType == DocumentType.REM)
        {
            productCodeText = CATALOG_INDEX_TEXT_REM;
        }
        else
        {
            switch (mPrintOptions.getIndexPrintMode()) {
                case KPrintCatalogueIndex:
                    productCodeText = CATALOG_INDEX_TEXT;
                    break;
                case KPrintTradeIndex:
                    productCodeText = TRADE_INDEX_TEXT;
                    break;
                default:
                    productCodeText = DETAIL_INDEKS_TEXT;
            }
        }
        productCode = splitRows(productCodeText, LF_STRING, headerRows);
        productName = splitRows(reportType == DocumentType.REM ? DETAIL_PRODUCT_NAME_TEXT_REM : DETAIL_PRODUCT_NAME_TEXT, LF_STRING, headerRows);
        cnCode = splitRows(DETAIL_CN_CODE_TEXT, LF_STRING, headerRows);
        pkwiu = splitRows(DETAIL_PKWIU_TEXT, LF_STRING, headerRows);
        quantity = splitRows(DETAIL_QUANTITY_TEXT, LF_STRING, headerRows);
        measureUnit = splitRows(DETAIL_MEASURE_UNIT_TEXT, LF_STRING, headerRows);
        vat = splitRows(DETAIL_VAT_TEXT, LF_STRING, headerRows);
        price = splitRows(DETAIL_NET_PRICE_TEXT, LF_STRING, headerRows);
        worth = splitRows(DETAIL_WORTH_NET_TEXT, LF_STRING, headerRows);
        priceGross = splitRows(DETAIL_GROSS_PRICE_TEXT, LF_STRING, headerRows);
        worthGross = splitRows(DETAIL_WORTH_GROSS_TEXT, LF_STRING, headerRows);
        
        
        PrintRow row = section.createRow();
        PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
        // The header row count and the always-print flag are handed to the table, which manages
        // header repetition for rows added later.
        table = tableBuilder.headerRows(headerRows).headerRowsTxt(4).columnsCount(columns).columsWidths(detailsTableColumnsWidths).skipFirstHeader(allwaysPrintHeader).build(); 
       
        row.add(table);
        PrintRow emptyRow = table.createRow(section);
        HorizontalLine.Builder horizontalLineBuilder = new HorizontalLine.Builder(emptyRow);
        HorizontalLine fd = horizontalLineBuilder
                .value("-")
                .widthChar(136)
                .build();
        emptyRow.add(fd);
                
        // Each pass writes one header line across all columns; with two rows, "Cena\nnetto" puts
        // "Cena" in the first and "netto" in the second.
        for (int i = 0; i < headerRows; i++)
        {
            PrintRow headerRow = table.createRow(section);
            
            // Numer porządkowy
            addTableColum(headerRow, ordinalNumber[i], 3, 0, null, 1);
            
            // Indeks
            addTableColum(headerRow, productCode[i], 17, 2, "|", 1);
            
            // Nazwa
            addTableColum(headerRow, productName[i], nameWidth, 2, "|", 1);
            
            // When both code options are on, only the CN column is added, matching the single code
            // width in the layouts above.
            if(mPrintOptions.isPrintCNCode())
            {
                // Kod CN
                addTableColum(headerRow, cnCode[i], 14, 2, "|", 1);
            }
            else if(mPrintOptions.isPrintPKWiU())
            {
                // Kod SWWKU
                addTableColum(headerRow, pkwiu[i], 14, 2, "|", 1);
            }
            
            
            // Ilość
            addTableColum(headerRow, quantity[i], 9, 2, "|", 1);
            
            // Jedn. miary
            addTableColum(headerRow, measureUnit[i], 7, 2, "|", 1);
            
            // Five price columns appear only when prices print, matching the 11- and 10-column
            // layouts.
            if(isPrintPrice)
            {
               // St %
               addTableColum(headerRow, vat[i], 2, 2, "|", 1);
               
               // Cena netto
               addTableColum(headerRow, price[i], 10, 2, "|", 1);
               
               // Wartość netto
               addTableColum(headerRow, worth[i], 11, 2, "|", 1);
               
               // Cena brutto
               addTableColum(headerRow, priceGross[i], 10, 2, "|", 1);
               
               // Wartość brutto
               addTableColum(headerRow, worthGross[i], 11, 2, "|", 1);
            }
            
            
        }
       
        emptyRow = table.createRow(section);
        horizontalLineBuilder = new HorizontalLine.Builder(emptyRow);
        emptyRow.add(horizontalLineBuilder.value("-").widthChar(136).build());

        return table;
    }          
    //</editor-fold>

    
    //<editor-fold desc="createPrintBody">
    private void createPrintBody() throws Exception {
        // Body section that asks for its header to be repeated on each new page.
        PrintSection section = new PrintSection(this, 4);
        section.setPrintHeaderOnNewPage(true);
        addSection(section);
        
        createDetailPositions(section);
    }
    
    private void createDetailPositions(PrintSection section) throws Exception {
        List<DocumentDetail> docDetails = mDocument.getDocumentDetailsList();
        
        // The header table is rebuilt inside the body section so that detail rows belong to a
        // table with known columns; the returned table receives every row.
        PrintTable table = this.createDetailsHeader(section, true);
        
        for (DocumentDetail documentDetail : docDetails) {
            // The product is reached through the detail's product-warehouse link.
            Product product = documentDetail.getProductWarehouse().getProduct();
            printOneDetail(section, documentDetail, product, table);
        }
    }
    
    /**
     * Writes one detail as a main row plus optional extra rows carrying wrapped name text, the
     * index and remarks in the name column, and adds the rounded quantity to the running total.
     */
    private void printOneDetail(PrintSection section, DocumentDetail documentDetail, Product product, PrintTable table) throws Exception {
        
        
        int nameWidth;
        // Must match the width chosen in createDetailsHeader, or wrapped lines would not fit the
        // name column.
        if(isPrintPrice) {
            nameWidth = 32; 
        } else {
            nameWidth = 80; 
        }
        
        String productName = product.getFullNameWithParameterCheck();
        // Second name is appended after a space only when the option is on and the name is
        // non-empty.
        if(mPrintOptions.isPrintProductName2() && product.getName2() != null && product.getName2().length() > 0)
        {
            productName += SPACE_STRING + product.getName2();
        }
                
        List<String> productNameRows = new ArrayList<String>();
        if(mPdfFilePrinter)
        {
            productNameRows.add(productName);
        }
        else
        {
            // Character printers need the name pre-split into nameWidth-character lines; only the
            // first line goes into the main row.
            textToRows(productNameRows, productName, nameWidth, 0);
        }
        
        String index;
        switch (mPrintOptions.getIndexPrintMode()) {
            case KPrintCatalogueIndex:
                index = product.getCatalogIndex();
                break;
            case KPrintTradeIndex:
                index = product.getTradeIndex();
                break;
            default:
                index = null;
        }
        // A non-empty index is also appended as an extra line under the name, cut to 17
        // characters; a 20-character index shows its first 17 there. The index column itself
        // receives the full value.
        if (index != null && index.length() > 0)
        {
            if(index.length() <=17)
            {
                productNameRows.add(index);
            }else {
                String rozdzielony = substring(index, 0, 17);
                productNameRows.add(rozdzielony);
            }
        }
        
        if(mPrintOptions.isPrintDetailRemarks() && documentDetail.getRemarks() != null && documentDetail.getRemarks().length() > 0)
        {
            if(mPdfFilePrinter)
            {
                productNameRows.add(documentDetail.getRemarks());
            }
            else
            {
                // Line breaks in detail remarks become spaces before wrapping, so wrapping alone
                // decides the line breaks.
                textToRows(productNameRows, documentDetail.getRemarks().replace(CRLF_STRING, SPACE_STRING).replace(LF_STRING, SPACE_STRING), nameWidth, 0);
            }
        }
        
              
        // Converts to the displayed unit; the MathContext keeps divide from throwing on
        // non-terminating results such as 10 / 3 = 3.333….
        BigDecimal bdq = documentDetail.getQuantity().divide(documentDetail.getConversionRate(), MathContext.DECIMAL128);
        // Rounded to the configured decimal places; with 2 places, 10 / 3 prints as "3.33".
        String quantity = DocumentMath.roundToText(bdq, poPrzecinku);
        quantity = Conversion.trimTrailingZeros(quantity);
         
        BigDecimal qty = new BigDecimal(quantity, MathContext.DECIMAL64);
        // The total adds the printed value, so three rows of 10 / 3 sum to 9.99 at 2 places,
        // matching what the reader sees.
        mTotalQuantity = mTotalQuantity.add(qty);
        
        MeasureUnit unit = MeasureUnit.find(documentDetail.getUnitId());
        PrintRow row = table.createRow(section);
        // Column widths and order here must mirror the header row in createDetailsHeader.
        addTableColum(row, String.valueOf(mLp), 3, 4, null, 4);
        
        addTableColum(row, index, 17, 0, SPACE_STRING, 4);
        
        addTableColum(row, productNameRows.get(0), nameWidth, 0, SPACE_STRING, 4);
        
        if(mPrintOptions.isPrintCNCode())
        {
            addTableColum(row, product.getCN_Code(), 14, 4, SPACE_STRING, 4);
        }
        else if(mPrintOptions.isPrintPKWiU())
        {
            addTableColum(row, product.getSWWKU(), 14, 4, SPACE_STRING, 4);
        }
        
        
        addTableColum(row, quantity, 9, 4, SPACE_STRING, 4);
        addTableColum(row, unit.getName(), 7, 0, SPACE_STRING, 4);
                
        if(isPrintPrice)
        {
            // Tax code, then net and gross prices and worths after all discounts, formatted with
            // the "C" format.
            addTableColum(row, documentDetail.getTaxCode(), 2, 4, SPACE_STRING, 4);

            String valueStr = ValueFormatter.getStringValue(documentDetail.getNetPriceAllDiscounts(), "C");
            addTableColum(row, valueStr, 10, 4, SPACE_STRING, 4);
            
            valueStr = ValueFormatter.getStringValue(documentDetail.getWorthNetAllDiscounts(), "C");
            addTableColum(row, valueStr, 11, 4, SPACE_STRING, 4);
            
            valueStr = ValueFormatter.getStringValue(documentDetail.getGrossPriceAllDiscounts(), "C");
            addTableColum(row, valueStr, 10, 4, SPACE_STRING, 4);
            
            valueStr = ValueFormatter.getStringValue(documentDetail.getWorthGrossAllDiscounts(), "C");
            addTableColum(row, valueStr, 11, 4, SPACE_STRING, 4);  
        }
            
        
        // Each further line becomes an extra row with only the name column filled; blank cells
        // keep every column width so the grid stays aligned.
        if(productNameRows.size()>1)
        {
            for (int i = 1; i < productNameRows.size(); i++) 
            {
                row = table.createRow(section);
                row.setExtraRow(true);
                addTableColum(row, EMPTY_STRING, 3, 0, null, 4);

                addTableColum(row, EMPTY_STRING, 17, 0, SPACE_STRING, 4); 
                
                addTableColum(row, productNameRows.get(i), nameWidth, 0, SPACE_STRING, 4);
                
                // One blank code cell whenever either code option is on, as in the header.
                if(mPrintOptions.isPrintCNCode() || mPrintOptions.isPrintPKWiU())
                {
                    addTableColum(row, EMPTY_STRING, 14, 0, SPACE_STRING, 4);
                }
                
                addTableColum(row, EMPTY_STRING, 9, 0, SPACE_STRING, 4);
                
                addTableColum(row, EMPTY_STRING, 7, 0, SPACE_STRING, 4);
                if(isPrintPrice)
                {
                    addTableColum(row, EMPTY_STRING, 2, 0, SPACE_STRING, 4);

                    addTableColum(row, EMPTY_STRING, 10, 0, SPACE_STRING, 4);

                    addTableColum(row, EMPTY_STRING, 11, 0, SPACE_STRING, 4);

                    addTableColum(row, EMPTY_STRING, 10, 0, SPACE_STRING, 4);

                    addTableColum(row, EMPTY_STRING, 11, 0, SPACE_STRING, 4);
                }
            }
        }
       
        mLp++;
    }
    //</editor-fold>

    
    //<editor-fold desc="createPrintFooter">
    
    private void createPrintFooter() throws Exception {
        // Summary, signatures and company footer each get their own section, all with the same
        // section number, in this order.
        PrintSection section = new PrintSection(this, 5);
        addSection(section);
        createSummary(section);
    }
    
    private void createPrintFooter1() throws Exception {
        PrintSection section = new PrintSection(this, 5);
        addSection(section);
        createSignatures(section);
    }
    
    private void createPrintFooter2() throws Exception {
        PrintSection section = new PrintSection(this, 5);
        addSection(section);
        createCompanyPrintFooter(section, 2, false);
    }
    
    private void createSummary(PrintSection section) throws Exception {
        
        int columns;
        float[] detailsTableColumnsWidths;
        // Column spans follow the detail table; the quantity, unit and price widths repeat the
        // detail layout.
        if(isPrintPrice)
        {
            columns = 8;
            // The first share spans the Lp., index, name and code columns of the detail table.
            // With prices that is 3+14+25+12.5 = 54.5, or 3+14+37.5 = 54.5 without a code column.
            detailsTableColumnsWidths = new float[]{(float)54.5, (float)6.5, (float)5.5, (float)2.5,(float)7.5, (float)8,(float)7.5, (float)8};
        }
        else
        {
            columns = 3;
            // 88 spans the Lp., index, name and code shares of the no-price layout with a code
            // column: 3 + 14 + 58.5 + 12.5.
            detailsTableColumnsWidths = new float[]{(float)88, (float)6.5, (float)5.5};
        }
        
        PrintRow sumRow = section.createRow();
        PrintTable.Builder tableBuilder = new PrintTable.Builder(sumRow);
        PrintTable footerTable = tableBuilder.summaryRows(1).columnsCount(columns).columsWidths(detailsTableColumnsWidths).build(); 
       
        sumRow.add(footerTable);
        PrintRow emptyRow = footerTable.createRow(section);  
        
        HorizontalLine.Builder horizontalLineBuilder = new HorizontalLine.Builder(emptyRow);
        HorizontalLine fd = horizontalLineBuilder
                .value("-")
                .widthChar(136)
                .build();
        emptyRow.add(fd);
        // Same rounding as the detail rows, applied to the accumulated total.
        String quantity = DocumentMath.roundToText(mTotalQuantity, poPrzecinku);
        quantity = Conversion.trimTrailingZeros(quantity); 
        
        PrintRow totalsRow = footerTable.createRow(section);  
        if(isPrintPrice)
        {
            // With prices, the net and gross totals come from the document itself, not from the
            // row values, and sit under the net and gross worth columns.
            addTableColum(totalsRow, SUMMARY_TOTAL_QTY_TEXT, 69, 4, null, 5);
            
            addTableColum(totalsRow, quantity, 9, 4, SPACE_STRING, 5); 
            
            addTableColum(totalsRow, EMPTY_STRING, 7, 0, SPACE_STRING, 5);  
            
            addTableColum(totalsRow, EMPTY_STRING, 2, 0, SPACE_STRING, 5); 
            
            addTableColum(totalsRow, EMPTY_STRING, 10, 0, SPACE_STRING, 5); 
            
            String valueStr = ValueFormatter.getStringValue(mDocument.getWorthNet(), "C");
            
            addTableColum(totalsRow, valueStr, 11, 4, SPACE_STRING, 5);
            
            addTableColum(totalsRow, EMPTY_STRING, 10, 0, SPACE_STRING, 5); 
            
            valueStr = ValueFormatter.getStringValue(mDocument.getWorthGross(), "C");
            
            addTableColum(totalsRow, valueStr, 11, 4, SPACE_STRING, 5);
        }
        else
        {
            // Without prices, the label spans the columns before quantity and the unit cell is
            // left empty.
            addTableColum(totalsRow, SUMMARY_TOTAL_QTY_TEXT, 117, 4, null, 5);
            
            addTableColum(totalsRow, quantity, 9, 4, SPACE_STRING, 5); 
            
            addTableColum(totalsRow, null, 7, 0, SPACE_STRING, 5);
        }
        

        PrintRow row = footerTable.createRow(section);  
        row.setFontDensity(2);
        // The builder still holds the "-" value and 136 width set above, so this closing rule
        // matches the opening one.
        row.add(horizontalLineBuilder.build());
        
    }
    
  
    
    private void createSignatures(PrintSection section) throws Exception {
        PrintRow row = section.createRow();
        
        PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
        // Four equal columns, one per signature, kept together on one page.
        PrintTable signaturesTable = tableBuilder.columnsCount(4).columsWidths(new float[]{(float)25, (float)25, (float)25, (float)25}).keepTogether(true).build();
        row.add(signaturesTable);
        // Two empty rows as spacing above the user name.
        signaturesTable.createRow(section);
        signaturesTable.createRow(section);
        
        PrintRow userNameRow = signaturesTable.createRow(section);
        
        // Nazwa użytkownika
        String userName = ApplicationContext.getInstance().getApplicationInfo().getUserNameText();
        // Integer division gives 91 / 2 = 45 as the width of the name field.
        addTableColum(userNameRow, userName, 91 / 2, 2, null, 2, 91);
        
        addTableColum(userNameRow, EMPTY_STRING, 91, 0, null, 2);
        addTableColum(userNameRow, EMPTY_STRING, 91, 0, null, 2);
        addTableColum(userNameRow, EMPTY_STRING, 91, 0, null, 2);

        PrintRow signaturesRow = signaturesTable.createRow(section);
        
        // Podpisy
        addTableColum(signaturesRow, SIGNATURE_DOTS_STRING, 30, 2, null, 2, 2);
        // Dotted lines start at 2, 36, 70 and 104, 34 characters apart, the same width as each
        // caption field below.
        addTableColum(signaturesRow, SIGNATURE_DOTS_STRING, 30, 2, null, 2, 36);
        addTableColum(signaturesRow, SIGNATURE_DOTS_STRING, 30, 2, null, 2, 70);
        addTableColum(signaturesRow, SIGNATURE_DOTS_STRING, 30, 2, null, 2, 104);
        
        PrintRow wystawilDescripotionRow = signaturesTable.createRow(section);
        wystawilDescripotionRow.setFontOptions(2);

        // Captions in the same order as the dotted lines: issued by, approved by, released by,
        // received by.
        addTableColum(wystawilDescripotionRow, WYSTAWIL_TEXT, 34, 2, null, 2);
        addTableColum(wystawilDescripotionRow, ZATW_TEXT, 34, 2, null, 2);
        addTableColum(wystawilDescripotionRow, WYDAL_TEXT, 34, 2, null, 2);
        addTableColum(wystawilDescripotionRow, ODEBRAL_TEXT, 34, 2, null, 2);
    }
    
    private void createPageFooter() {

    }
    //</editor-fold>
    
}
