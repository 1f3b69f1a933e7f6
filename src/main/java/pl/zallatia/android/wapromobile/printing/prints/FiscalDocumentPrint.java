/*
 * Prints a stored trade document as a fiscal receipt or VAT invoice on a fiscal printer reached
 * through an IConnection, speaking either the THERMAL or the POSNET protocol chosen at
 * construction. print loads the document and its lines into fields, then picks a receipt or
 * invoice path by document type and protocol. Each path fills the VAT-rate-to-printer-code map,
 * initialises the printer, then sends header, buyer, lines and closing steps in order, each run
 * only if the previous one succeeded. Failures are reported as a Polish text kept in the message
 * field and read with getMessage, and a failed transaction is cancelled on the printer.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import ZallaTia.Common.ValueFormatter;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.dictionary.PaymentForm;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterProtocol;
import pl.zallatia.android.wapromobile.printing.fiskalPrinter.FiscalPrinter;
import pl.zallatia.android.wapromobile.printing.fiskalPrinter.FiscalPrinterPosnetProtocol;
import pl.zallatia.android.wapromobile.printing.fiskalPrinter.ReceiptPrintError;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

public class FiscalDocumentPrint
{
	private final static String						CRLF_STRING				= "\r\n";
    private final static String MSG_ERROR_HEADER                = "Błąd transmisji nagłówka";
    private final static String MSG_ERROR_STOPKA                = "Błąd transmisji stopki";
    private final static String MSG_ERROR_DEVICE                = "Błąd mechanizmu drukującego";
    /**
     * Filled with the 1-based position number and the product name cut to 40 characters, e.g.
     * "Błąd w 3 pozycji (Mleko)."
     */
    private final static String MSG_ERROR_IN_POS                = "Błąd w %d pozycji (%s).";
    private final static String MSG_NO_PAPER                    = "Brak papieru";
    private final static String MSG_NOT_DETAILS                 = "Brak pozycji na paragonie";
    private final static String MSG_ONLY_INVOICE                = "Dla danego typu drukarki można drukowac tylko faktury.";
    private final static String MSG_COMUNICATION_ERROR          = "Błąd komunikacji z drukarką fiskalną";
    private final static String TEXT_PAYMENT_FORM               = "Sposób zapłaty";
    /**
     * Filled with the payment term in days, then a space and the payment date are appended by the
     * callers.
     */
    private final static String TEXT_PAYMENT_DATE               = "Termin: %d dni upływa";
    private static final String MSG_EMPTY_VAT                   = "Brak definicji stawek VAT dla drukarki fiskalnej";
    private static final String MSG_EMPTY_CODE_VAT              = "Brak definicji kodu dla stawki VAT = %s";


    /**
     * Maps a VAT rate as text to its printer tax code, built by prepareTaxCodes before every print
     * path and read by GetTaxCode for each line.
     */
    private HashMap<String, String> m_taxCodes;
    private IConnection _connection;
    private PrinterProtocol _protocol;
    /**
     * Set by initPrinter and again by printInvoiceHeaderPosnet; later steps read buyer and number
     * positions and the signature option from it.
     */
    private PrinterConfiguration _printerConfig = null;
	private Document _document = null;
	private List<DocumentDetail> _docDetails = null;
	/**
	 * Only one of the two printer objects is created by initPrinter, matching the protocol; the
	 * other stays null.
	 */
	private FiscalPrinter _printer = null;
	private FiscalPrinterPosnetProtocol _printerPosnet = null;
    /**
     * Last error text; each failing step overwrites it, so when several steps fail the latest one
     * wins.
     */
    private String message;

	//#region Constructor
    public FiscalDocumentPrint(IConnection connection, PrinterProtocol printerProtocol)
    {
    	super();
        this._connection = connection;
        this._protocol = printerProtocol;
        // No printer is opened here; the printer object is made only when a print path calls
        // initPrinter.
        m_taxCodes = new HashMap<String, String>();
    }
    //#endregion

     private boolean initPrinter(PrinterConfiguration configuration)
     {

         int codePage;


         // A null configuration is replaced by a new one built with true, the same flag print uses
         // for its main configuration.
         _printerConfig = configuration;

         if (_printerConfig == null)
             _printerConfig = new PrinterConfiguration(Application.getInstance().getApplication().getApplicationContext(), true);

         // Preferences are reloaded even for a configuration passed in that was already loaded by
         // the caller.
         if (_printerConfig != null)
             _printerConfig.loadPreferences();

         // The code page from preferences reaches only the POSNET printer.
         codePage = _printerConfig.getCodePage();

         if (_protocol == PrinterProtocol.None)
             return false;

         if (_protocol == PrinterProtocol.THERMAL)
         {
             // The THERMAL printer gets the fixed value 1 as its second argument instead of the
             // configured code page; the result of its init decides whether printing goes on.
             _printer = new FiscalPrinter(_connection, 1);
             return _printer.init();
         }

         if (_protocol == PrinterProtocol.POSNET)
         {
             _printerPosnet = new FiscalPrinterPosnetProtocol(_connection, codePage);
             return _printerPosnet.init();
         }

         // Any protocol other than THERMAL or POSNET, like None, leaves both printer objects unset
         // and reports failure.
         return false;
     }

    /**
     * Ustawia komunikat
     */
    private void setMessage(String Value)
    {
        this.message = Value;
    }

    public String getMessage()
    {
        return this.message;
    }

    /**
     * Loads the trade document by id into _document and its lines into _docDetails; false when the
     * document is missing or has no lines, and only the empty-lines case sets a message.
     */
    private boolean getDocument(Integer documentID) throws Exception
    {
        _document = Document.find(documentID, DocumentContextType.TradeDocument);
        boolean retVal = _document != null;

        if (retVal)
        {
            _docDetails = _document.getDocumentDetailsList();
            retVal = _docDetails.size() > 0;
            if (!retVal)
                setMessage(MSG_NOT_DETAILS);
        }

        return retVal;
    }


    // Parameter format: "rate,code;rate,code;..."
    private boolean prepareTaxCodes() throws Exception
    {
        // Cleared first so a second print on the same instance never keeps rates from an earlier
        // parameter value.
        m_taxCodes.clear();
        String temp = ParameterManager.getString(ParameterType.FiscalPrinterTaxRates).trim();
        if (temp.length() > 0)
        {
            String[] parts = temp.split(";");
            for (String p : parts)
            {
                String[] data = p.split(",");
                // For "23,A;8,B" the map becomes 23→A and 8→B; a repeated rate keeps the later
                // code, and an entry without a comma throws an index exception.
                m_taxCodes.put(data[0], data[1]);
            }
        }
       // True only when at least one rate pair was read, so an empty or blank parameter makes
       // every caller stop with MSG_EMPTY_VAT.
       return !(m_taxCodes.size() <= 0);
    }

    // Returns "\0" when no printer code is defined for the rate
    private String GetTaxCode(String tax)
    {
        // The "\0" literal is returned as the not-found marker and callers compare against that
        // same literal by reference.
        String retVal = "\0";
        if (m_taxCodes.containsKey(tax))
                retVal = m_taxCodes.get(tax);
        else
        {
            // Second lookup with the rate rewritten as a plain integer, so "08" finds the key "8";
            // a rate that is not an integer text throws NumberFormatException.
            tax = String.format("%d", Integer.parseInt(tax));
            if (m_taxCodes.containsKey(tax))
                retVal = m_taxCodes.get(tax);

        }
        return retVal;
    }

    public boolean print(Integer documentId) throws Exception
    {
        // Two configurations are read: the one built with true serves receipts and, when its
        // fiscal-options-for-invoice flag is on, invoices; the one built with false serves
        // invoices otherwise.
        PrinterConfiguration configuration = new PrinterConfiguration(Application.getInstance().getApplication().getApplicationContext(), true);
        configuration.loadPreferences();

        boolean retVal = false;
        PrinterConfiguration configurationClient = new PrinterConfiguration(Application.getInstance().getApplication().getApplicationContext(),  false);
        configurationClient.loadPreferences();

        retVal = getDocument(documentId);
        if (retVal)
        {
            // The document type decides the path: receipts and invoices go to protocol-specific
            // methods, every other type fails with MSG_ONLY_INVOICE.
            switch (DocumentType.getType(_document.getType()))
            {
                case Paragon:
                    if (_protocol == PrinterProtocol.THERMAL)
                        return printReceipt(documentId, configuration);
                    else if (_protocol == PrinterProtocol.POSNET)
                        return printReceiptPosnet(configuration);
                    break;

                case Faktura:

                    if (_protocol == PrinterProtocol.THERMAL)
                    {
                        // The same flag choice is made again inside printInvoice when it is given
                        // a null configuration.
                        return configuration.getFiscalOptionsForFV() ? printInvoice(documentId, configuration) : printInvoice(documentId, configurationClient);
                    }
                    else if (_protocol == PrinterProtocol.POSNET)
                    {
                        return configuration.getFiscalOptionsForFV() ? printInvoicePosnet(configuration) : printInvoicePosnet(configurationClient);
                    }

                    break;

                default:
                    setMessage(MSG_ONLY_INVOICE);
                    return false;
            }
        }
        return retVal;
    }

    private boolean printReceiptPosnet(PrinterConfiguration configuration) throws Exception
    {
        // POSNET receipt order: tax codes, printer init, header, lines, buyer NIP, payment form,
        // transaction end, additional info, then endAddInfo; each step runs only when all earlier
        // ones returned true.
        boolean retVal = true;

        try
        {

            retVal = prepareTaxCodes();
            if (!retVal)
                setMessage(MSG_EMPTY_VAT);

            if (retVal)
            {
                retVal = initPrinter(configuration);
            }

            if (retVal)
            {
                retVal = printReceiptHeaderPosnet();
            }

            if (retVal)
            {
                retVal = printLinesDataPosnet();
            }

            if (retVal)
            {
                retVal = printBuyerNipDataPosnet();
            }

            if (retVal)
            {
                retVal = printPaymentFormDataPosnet();
            }

            if (retVal)
            {
                retVal = printTransactionEndPosnet();
            }

            if (retVal)
            {
                retVal = printAdditionalInfoPosnet();
            }


            if (retVal)
            {
                // Closes the additional-information block opened by the two printAdditionalInfo
                // calls.
                retVal = _printerPosnet.endAddInfo();
            }

            // Any false result after the printer exists cancels the open receipt, so the printer
            // is not left mid-transaction.
            if (!retVal && _printerPosnet != null)
                _printerPosnet.printTransactionCancel();
        }
        catch (Exception e)
        {
            // Exceptions also cancel the receipt before being passed on unchanged to the caller of
            // print.
            _printerPosnet.printTransactionCancel();


            throw e;
        }

        return retVal;
    }

    /**
     * POSNET invoice order: tax codes, init, header with copy count, buyer data, invoice number,
     * lines, payment form and date with optional signature block, then transaction end.
     */
    private boolean printInvoicePosnet(PrinterConfiguration configuration) throws Exception
    {
        boolean retVal = true;

        try
        {
            retVal = prepareTaxCodes();
            if (!retVal)
                setMessage(MSG_EMPTY_VAT);
            if (retVal)
            {
                retVal = initPrinter(configuration);
            }
            if (retVal)
            {
                // This call also replaces _printerConfig, which printInvoiceBuyerDataPosnet and
                // printInvoiceNumberDataPosnet read next.
                retVal = printInvoiceHeaderPosnet(configuration);
            }
            if (retVal)
            {
                retVal = printInvoiceBuyerDataPosnet();
            }
            if (retVal)
            {
                retVal = printInvoiceNumberDataPosnet();
            }
            if (retVal)
            {
                retVal = printLinesDataPosnet();
            }
            if (retVal)
            {
                retVal = printPaymentFormDateFV();
            }
            if (retVal)
            {
                retVal = printTransactionEndPosnet();
            }

            if (!retVal && _printerPosnet != null)
            {
                _printerPosnet.printTransactionCancel();
            }
        }
        catch (Exception ex)
        {
            _printerPosnet.printTransactionCancel();
            throw ex;
        }

        return retVal;
    }

    private boolean printInvoiceHeaderPosnet(PrinterConfiguration configuration) throws UnsupportedEncodingException, InterruptedException
    {
        boolean retVal = true;
        int copies = 0;

        _printerConfig = configuration;

        if (_printerConfig == null)
            _printerConfig = new PrinterConfiguration(Application.getInstance().getApplication().getApplicationContext(), true);

        // The stored value counts all printouts, so the printer gets extra copies: a setting of 3
        // sends 2, a setting of 0 gives -1 and becomes 0.
        copies = _printerConfig.getPrintCopyFaktura() - 1;

        // the printer accepts 0..9 copies
        if (copies < 0 || copies > 9)
            copies = 0;

        // The header is sent with an empty first text and fixed numeric options; on failure the
        // printer's own error text follows the Polish message on a new line.
        if (!_printerPosnet.printInvoiceHeader("", copies, 1, 0, 0))
        {
            setMessage("Błąd transmisji nagłówka faktury" + "\n" + _printerPosnet.getErrorMessage());
            retVal = false;
        }

        return  retVal;
    }

    private boolean printReceiptHeaderPosnet() throws UnsupportedEncodingException, InterruptedException
    {
        boolean  retVal = true;
        if (!_printerPosnet.printReceiptHeader(1, 0))
        {
            setMessage("Błąd transmisji nagłówka paragonu" + "\n" + _printerPosnet.getErrorMessage());
            retVal = false;
        }

        return retVal;
    }

    private boolean printInvoiceBuyerDataPosnet() throws  UnsupportedEncodingException, InterruptedException
    {
        boolean retVal = true;

        Customer customer = _document.getCustomer();

        // The buyer name falls back from full name to short name to "BRAK DANYCH", each trimmed,
        // so the printer never gets an empty name.
        String buyerName = customer.getFullName() == null ? "" : customer.getFullName().trim();
        if (buyerName.isEmpty())
        {
            buyerName = customer.getName() == null ? "" : customer.getName().trim();
        }

        if (buyerName.isEmpty())
        {
            buyerName = "BRAK DANYCH";
        }

        String buyerNIP = customer.getNip() != null ? customer.getNip().trim() :"";


        // Parts are joined with single spaces even when empty, so a customer with only city
        // "Kraków" gives three spaces before the city.
        String buyerAddr = (customer.getStreet() == null ? "" : customer.getStreet().trim())
                        + " " + (customer.getLocumNumber() == null ? "" : customer.getLocumNumber().trim())
                        + " " + (customer.getPostalCode() == null ? "" : customer.getPostalCode().trim())
                        + " " + (customer.getCity() == null ? "" : customer.getCity().trim());

        // The line position of the buyer block comes from the configuration set in
        // printInvoiceHeaderPosnet; -1 is passed as the last argument unchanged.
        Integer positionBuyer = _printerConfig.getPositionBuyer();

        if (!_printerPosnet.printBuyerData(buyerName, buyerNIP, buyerAddr, positionBuyer, -1))
        {
            setMessage("Błąd transmisji danych nabywcy" + "\n" + _printerPosnet.getErrorMessage());
            retVal = false;
        }

        return retVal;
    }

    private boolean printInvoiceNumberDataPosnet() throws UnsupportedEncodingException, InterruptedException
    {
        boolean retVal = true;
        Integer invNumPosition;

        final String invNumber = _document.getNumber();


        invNumPosition = _printerConfig.getPositionNumber();

        // The invoice number is sent as stored, with its configured position.
        if (!_printerPosnet.printNumberData(invNumber,invNumPosition, -1))
        {
            setMessage("Błąd transmisji numeru faktury" + "\n" + _printerPosnet.getErrorMessage());
            retVal = false;
        }

            return retVal;
    }

    private boolean printTransactionEndPosnet() throws UnsupportedEncodingException, InterruptedException
    {
        boolean retVal = true;
        // The amount paid is the payments total when above zero, otherwise the gross total:
        // payments 0 and gross 123.45 give 123.45.
        double dblTerm = _document.getWorthPayments().doubleValue() > 0.0 ? _document.getWorthPayments().doubleValue() : _document.getWorthGross().doubleValue();
        // only a receipt is paid in full at the printer
        double dblCourse = DocumentType.getType(_document.getType()) == DocumentType.Paragon ? dblTerm : 0.0;

        if (!_printerPosnet.printTransactionEnd(dblTerm, dblCourse))
        {
            setMessage("Błąd podczas zakończenia transakcji" + "\n" + _printerPosnet.getErrorMessage());
            retVal = false;
        }
        return retVal;
    }

    private boolean printAdditionalInfoPosnet() throws UnsupportedEncodingException, InterruptedException
    {
        boolean retVal = true;

        String docNumber = _document.getNumber();

        // The number is cut to 40 characters and prefixed with "#", so "PA 15/M" becomes "#PA
        // 15/M" and a long number yields at most 41 characters.
        docNumber = String.format("#%s", docNumber.length() > 40 ? docNumber.substring(0, 40) : docNumber);
        String term = String.format(TEXT_PAYMENT_DATE, _document.getPaymentTerm() ) + " ";

        term += Conversion.DateToStr(_document.getPaymentDate());

        // Both info lines are attempted even if the first fails; the returned flag is false if
        // either failed.
        if (!_printerPosnet.printAdditionalInfo("25", term))
        {
            setMessage("Błąd podczas transakcji" + "\n" + _printerPosnet.getErrorMessage());
            retVal = false;
        }

        if (!_printerPosnet.printAdditionalInfo("25", docNumber))
        {
            setMessage("Błąd podczas transakcji" + "\n" + _printerPosnet.getErrorMessage());
            retVal = false;
        }

        return retVal;
    }

    private boolean printBuyerNipDataPosnet() throws UnsupportedEncodingException, InterruptedException
    {
        boolean retVal = true;
        String nip;
        Customer customer = _document.getCustomer();

        // With no NIP the step is skipped and reports success, so receipts for anonymous buyers
        // continue.
        nip = customer.getNip() != null ? customer.getNip().trim() : "";

        if (nip.length() > 0)
        {
            if (!_printerPosnet.printBuyerNipData(nip))
            {
                setMessage("Błąd transmisji numeru NIP nabywcy" + "\n" + _printerPosnet.getErrorMessage());
                retVal = false;
            }
        }

        return retVal;
    }

    private boolean printLinesDataPosnet() throws Exception
    {
        boolean retVal = true;
        String code;
        String name = "";
        // Decimal places for quantities come from the application parameter and are used to round
        // the quantity text.
        Integer decimalPlace = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        BigDecimal qty;
        DocumentDetail detail;
        String qtyTemp = "";
        MeasureUnit mu = null;
        BigDecimal worth;
        BigDecimal price;
        BigDecimal convRate = null;

        int count = _docDetails.size();
        // The loop stops at the first line without a tax code because retVal becomes false; a
        // printer error returns at once.
        for (int i = 0; (retVal && i < count); i++)
        {
            detail = _docDetails.get(i);

            name = detail.getProductWarehouse().getProduct().getName();
            name = name.length() > 40 ? name.substring(0, 40) : name;



            qty = detail.getQuantity();

            convRate = detail.getConversionRate();
            // Quantity is converted to the document unit by dividing by the conversion rate with
            // 34-digit precision: 24 pieces at rate 12 give 2.
            qty = qty.divide(convRate, MathContext.DECIMAL128);


            // Rounded text form of the quantity, used only to build the unit code string below.
            qtyTemp = Conversion.trimTrailingZeros(DocumentMath.roundToText(qty, decimalPlace));

            mu = MeasureUnit.find(detail.getUnitId());

            if (mu != null)
            {
                String str1 = mu.getName();
                // The unit name is cut to its first four characters before joining with the
                // quantity.
                str1 = str1.substring(0, str1.length() > 4 ? 4 : str1.length());

                if (!qtyTemp.contains("."))
                {
                    qtyTemp = qtyTemp + ".";
                }
                code = String.format("%s %s", qtyTemp, str1);
                if (code.length() > 16)
                code = code.substring(0, 16);
            }

            // Lines whose VAT rate has no printer code stop the print with MSG_EMPTY_CODE_VAT
            // naming the rate.
            String t = GetTaxCode(detail.getTaxCode());
            if (t != "\0")
            {
                worth = detail.getWorthGrossAllDiscounts();
                price = detail.getGrossPriceAllDiscounts();

                // The printer gets the name, tax code, discounted gross unit price and converted
                // quantity as doubles.
                if (!_printerPosnet.printLineData(name, t, price.doubleValue(), qty.doubleValue()))
                {
                    setMessage(String.format(MSG_ERROR_IN_POS, i + 1, name) + "\n" + _printerPosnet.getErrorMessage());
                    return false;
                }
            }
            else
            {
                setMessage(String.format(MSG_EMPTY_CODE_VAT, detail.getTaxCode()));
                retVal = false;
            }
        }

        return retVal;
    }

    public boolean printPaymentFormDateFV() throws UnsupportedEncodingException, InterruptedException {

        boolean retVal = true;

        // The payment form is read from the cached dictionary by the document's payment form id.
        PaymentForm pform = (PaymentForm) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.PaymentForm, _document.getPaymentFormId());
        String PaymentFOrm = pform.getName();


        // Payment date printed as year-month-day in the device locale, e.g. 2 March of a year
        // gives yyyy-03-02.
        String dateF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(_document.getPaymentDate());

        if (!_printerPosnet.printFreeData("Forma płatności: " + PaymentFOrm))
        {
            setMessage("Błąd transmisji formy płatności" + "\n" + _printerPosnet.getErrorMessage());
            retVal = false;
        }

        if (!_printerPosnet.printFreeData("Termin płatności: " + dateF))
        {
            setMessage("Błąd transmisji daty płatności" + "\n" + _printerPosnet.getErrorMessage());
            retVal = false;
        }



        // Jeśli parametr pokaż pola podpisów jest włączony.
        if (_printerConfig.getPrintSignFields())
        {
            // Nine free-text lines make two signature blocks, one for receiving and one for
            // issuing the invoice; every line is tried even after a failure, and the message keeps
            // the last error.
            if (!_printerPosnet.printFreeData("&H &H"))
            {
                setMessage("Błąd wydruku pól dla podpisów: " + "\n " +_printerPosnet.getErrorMessage());
                retVal = false;
            }
            if (!_printerPosnet.printFreeData("_ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _"))
            {
                setMessage("Błąd wydruku pól dla podpisów: " + "\n " +_printerPosnet.getErrorMessage());
                retVal = false;
            }
            if (!_printerPosnet.printFreeData("&cImię, nazwisko, podpis osoby uprawnionej&c"))
            {
                setMessage("Błąd wydruku pól dla podpisów: " + "\n " +_printerPosnet.getErrorMessage());
                retVal = false;
            }
            if (!_printerPosnet.printFreeData("&cdo odbioru faktury VAT&c"))
            {
                setMessage("Błąd wydruku pól dla podpisów: " + "\n " +_printerPosnet.getErrorMessage());
                retVal = false;
            }
            if (!_printerPosnet.printFreeData("&H &H"))
            {
                setMessage("Błąd wydruku pól dla podpisów: " + "\n " +_printerPosnet.getErrorMessage());
                retVal = false;
            }
            if (!_printerPosnet.printFreeData("_ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _"))
            {
                setMessage("Błąd wydruku pól dla podpisów: " + "\n " +_printerPosnet.getErrorMessage());
                retVal = false;
            }
            if (!_printerPosnet.printFreeData("&cImię, nazwisko, podpis osoby uprawnionej&c"))
            {
                setMessage("Błąd wydruku pól dla podpisów: " + "\n " +_printerPosnet.getErrorMessage());
                retVal = false;
            }
            if (!_printerPosnet.printFreeData("&cdo wystawienia faktury VAT&c"))
            {
                setMessage("Błąd wydruku pól dla podpisów: " + "\n " +_printerPosnet.getErrorMessage());
                retVal = false;
            }

            if (!_printerPosnet.printFreeData(" "))
            {
                setMessage("Błąd wydruku pól dla podpisów: " + "\n " +_printerPosnet.getErrorMessage());
                retVal = false;
            }
        }

      return  retVal;
    }

    private boolean printPaymentFormDataPosnet() throws UnsupportedEncodingException, InterruptedException
    {
        boolean retVal = true;

        PaymentForm pform = (PaymentForm) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.PaymentForm, _document.getPaymentFormId());

        // Same amount rule as printTransactionEndPosnet: the payments total when positive, else
        // the gross total.
        double dblTerm = _document.getWorthPayments().doubleValue() > 0.0 ? _document.getWorthPayments().doubleValue() : _document.getWorthGross().doubleValue();

        String PaymentFOrm = pform.getName();

        // The amount and payment form name are sent with 0 as the last argument.
        if (!_printerPosnet.printPaymentFormData(dblTerm, PaymentFOrm, 0))
        {
            setMessage("Błąd transmisji formy płatności" + "\n" + _printerPosnet.getErrorMessage());
            retVal = false;
        }

        return retVal;
    }

     //****************************************************  KASA_THERMAL ***************************************************************************//

    private boolean printReceipt(Integer documentId, PrinterConfiguration configuration) throws Exception
    {
        boolean retVal;

        // THERMAL receipt order: tax codes, init, header, lines, closing; each step runs only
        // after the previous succeeded.
        retVal = prepareTaxCodes();
        if (!retVal)
            setMessage(MSG_EMPTY_VAT);

        if (retVal)
        {
            retVal = initPrinter(configuration);
        }
        if (retVal)
        {

            // The header is sent with character code 48 for both option characters and nulls for
            // the text arguments.
            retVal = _printer.printReceiptHeader((char) 48, (char) 48, null, null, null);
            if (!retVal)
                setMessage(MSG_ERROR_HEADER);
        }

        if (retVal)
            retVal = printLines();

        if (retVal)
            retVal = printTransactionFinish(true);


        // TrsExitCancel is called for any failure once a printer object exists, cancelling the
        // unfinished receipt.
        if (!retVal && _printer != null)
            _printer.TrsExitCancel();

        return retVal;
    }

    public boolean printInvoice(Integer documentId, PrinterConfiguration configuration) throws Exception
    {
        boolean retVal = false;
        PrinterConfiguration config = null;

        // A missing tax map only sets the message here; retVal being false then skips all later
        // steps.
        retVal = prepareTaxCodes();
        if (!retVal)
            setMessage(MSG_EMPTY_VAT);
        // With no configuration given, the same choice as in print is made: the main configuration
        // when its invoice flag is on, else the client one.
        if (configuration == null)
        {
            config = new PrinterConfiguration(Application.getInstance().getApplication().getApplicationContext(), true);
            config.loadPreferences();
            if (config.getFiscalOptionsForFV() == false)
            {
                config = new PrinterConfiguration(Application.getInstance().getApplication().getApplicationContext(), false);
                config.loadPreferences();
            }
        }
        else
        {
            config = configuration;

        }

        if (retVal)
            retVal = initPrinter(config);

        if (retVal)
        {
            Customer customer = _document.getCustomer();
            String[] buyerAddr = {
                    (customer.getFullName() == null ? "" : customer.getFullName().trim()),
                    (customer.getStreet() == null ? "" : customer.getStreet().trim()) + " " + (customer.getLocumNumber() == null ? "" : customer.getLocumNumber().trim()),
                    (customer.getPostalCode() == null ? "" : customer.getPostalCode().trim()) + " " + (customer.getCity() == null ? "" : customer.getCity().trim())};

            int pos;
            String tstr;

            // wrap lines longer than 40 characters into the next line
            if (buyerAddr[0].length() > 40)
            {
                tstr = "";
                pos = buyerAddr[0].substring(0, 39).lastIndexOf(" ");
                if (pos == -1)
                    pos = 39;
                tstr = buyerAddr[0].substring(pos + 1);
                buyerAddr[0] = buyerAddr[0].substring(0, pos);
                buyerAddr[1] = tstr + ", " + buyerAddr[1];
            }
            if (buyerAddr[1].length() > 40)
            {
                tstr = "";
                pos = buyerAddr[1].substring(0, 39).lastIndexOf(" ");
                if (pos == -1)
                    pos = 39;
                tstr = buyerAddr[1].substring(pos + 1);
                buyerAddr[1] = buyerAddr[1].substring(0, pos);
                buyerAddr[2] = tstr + ", " + buyerAddr[2];
            }


            String NIP = "NIP: " + (customer.getNip() != null ? customer.getNip().trim() : "");
            // Payment date formatted by the shared formatter with "DS", with dots then replaced by
            // dashes.
            String pdate = ValueFormatter.formatDateValue(_document.getPaymentDate(), "DS").replace(".", "-");
            PaymentForm pform = (PaymentForm) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.PaymentForm, _document.getPaymentFormId());


            // Jezeli parametr pokaz pola podpisów jest wyłaczony
            boolean printDocHeader = (config.getPrintSignFields() == false);

            // The number is sent with "FV " removed, so "FV 12/A" becomes "12/A"; the flag
            // argument is 1 only when signature fields are turned off.
            retVal = _printer.printInvoicetHeader(2, 0, 0, 0, 0, printDocHeader ? 1 : 0, _document.getNumber().replace("FV ", ""), buyerAddr, NIP, pdate, pform.getName(), "", "", "");
            if (!retVal)
            {
                setMessage(MSG_ERROR_HEADER);
                _printer.TrsExitCancel();
            }
        }

        if (retVal)
            retVal = printLines();

        if (retVal)
            retVal = printTransactionFinish(false);

        if (!retVal && _printer != null)
            _printer.TrsExitCancel();

        return retVal;
    }
    /**
     * Sends each document line to the THERMAL printer with a 1-based position, name cut to 40
     * characters, a quantity-and-unit code of at most 16 characters, the first character of the
     * tax code, unit price and line total after all discounts.
     */
    private boolean printLines() throws Exception
    {
        boolean retVal = true;
        String code;
        String name = "";
        Integer decimalPlace = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        BigDecimal qty;
        DocumentDetail detail;
        String qtyTemp = "";
        MeasureUnit mu = null;
        BigDecimal worth;
        BigDecimal price;
        BigDecimal convRate = null;

        int count = _docDetails.size();
        for (int i = 0; (retVal && i < count); i++)
        {
            detail = _docDetails.get(i);

            name = detail.getProductWarehouse().getProduct().getName();
            name = name.length() > 40 ? name.substring(0, 40) : name;



            qty = detail.getQuantity();

            convRate = detail.getConversionRate();
            qty = qty.divide(convRate, MathContext.DECIMAL128);


            qtyTemp = Conversion.trimTrailingZeros(DocumentMath.roundToText(qty, decimalPlace));

            mu = MeasureUnit.find(detail.getUnitId());

            if (mu != null)
            {
                String str1 = mu.getName();
                str1 = str1.substring(0, str1.length() > 4 ? 4 : str1.length());

                if (!qtyTemp.contains("."))
                {
                    qtyTemp = qtyTemp + ".";
                }
                // A quantity text without a decimal point gets one, so 2 in unit "kilogram" gives
                // "2. kilo"; without a unit the code is empty.
                code = String.format("%s %s", qtyTemp, str1);
                if (code.length() > 16)
                code = code.substring(0, 16);
            }
            else
            {
                code = "";
            }

            String t = GetTaxCode(detail.getTaxCode());
            if (t != "\0")
            {
                worth = detail.getWorthGrossAllDiscounts();
                price = detail.getGrossPriceAllDiscounts();
                // On failure the loop ends via retVal; showLastError sets a specific message and
                // the position message is used only when it reports no error.
                retVal = _printer.printReceiptPosition(i + 1, (char) 48, name, code, t.charAt(0), price.doubleValue(), worth.doubleValue(), 0.0);
                if (!retVal)
                {
                    if (!showLastError(_printer))
                        setMessage(String.format(MSG_ERROR_IN_POS, i + 1, name));
                }
            }
            else
            {
                setMessage(String.format(MSG_EMPTY_CODE_VAT, detail.getTaxCode()));
                retVal = false;
            }
        }

        return retVal;
    }

    /**
     * Closes the THERMAL transaction using the gross total for both total and paid amounts;
     * receipts also carry number, NIP, payment form and term texts.
     */
    private boolean printTransactionFinish(boolean IsReceipt) throws Exception
    {
        boolean retVal;
        BigDecimal gross = _document.getWorthGross();
        BigDecimal term = _document.getWorthGross();



        // The NIP, or "" when absent, is sent as buyer data, and its presence selects character
        // code 52 instead of 51 as the second option.
        String addrBuyer = _document.getCustomer().getNip() != null ? _document.getCustomer().getNip() : "";
         int buyerID = addrBuyer.length() > 0 ? 52 : 51;

        if (IsReceipt)
        {
            String pText = _document.getNumber();
            // Number cut to 40 characters and prefixed with "#", as in printAdditionalInfoPosnet.
            pText = String.format("#%s", pText.length() > 40 ? pText.substring(0, 40) : pText);
            PaymentForm pform = PaymentForm.find(_document.getPaymentFormId());
            String pDate = pform != null ? TEXT_PAYMENT_FORM + " " + pform.getName() : TEXT_PAYMENT_FORM + " ";
            String term1 = String.format(TEXT_PAYMENT_DATE, _document.getPaymentTerm()) + " ";

            term1 += Conversion.DateToStr(_document.getPaymentDate());

            retVal = _printer.TrsExit((char) 48, (char) buyerID, (char) 48, (char) 48, (char) 48, "\0", pText, addrBuyer, pDate, term1, gross.doubleValue(), term.doubleValue(), 0.0);
        }
        else
     {
            // Invoices use the short closing call with only gross and paid amounts.
            retVal = _printer.TrsExit((char) 48, "\0", gross.doubleValue(), term.doubleValue());

        }

        if (!retVal)
        {
            if (!showLastError(_printer))
                setMessage(MSG_ERROR_STOPKA);
        }

        return retVal;

    }

    /**
     * Reads the printer's last error and sets a message for paper-out, mechanism and communication
     * errors; other error codes set no message but still count as an error.
     */
    private boolean showLastError(FiscalPrinter printer) throws InterruptedException
    {
        ReceiptPrintError error;
        error = printer.GetLastError();
        if (error == ReceiptPrintError.ErrPaperOut)
            setMessage(MSG_NO_PAPER);
        else if (error == ReceiptPrintError.ErrPrintingMechanism)
            setMessage(MSG_ERROR_DEVICE);
        else if (error == ReceiptPrintError.ErrCommunication)
            setMessage(MSG_COMUNICATION_ERROR);

        // True means an error was found, so callers keep that message instead of their generic
        // one.
        return !(error == ReceiptPrintError.KNoError);
    }

}
