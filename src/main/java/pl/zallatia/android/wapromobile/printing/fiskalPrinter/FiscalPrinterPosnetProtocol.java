package pl.zallatia.android.wapromobile.printing.fiskalPrinter;

import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

/**
 * Builds framed POSNET commands, sends them over the connection and checks that the printer echoes
 * each command name with its checksum. Each public command returns false when framing, sending or
 * the echo check fails.
 */
public class FiscalPrinterPosnetProtocol {
    private IConnection _connection;
    /**
     * Width that split wraps text fields to before they are sent.
     */
    private static final int lineLength = 40;
    private int _encoding;
    private String _errorMsg = null;
    private SparseArray<String> errorsTable = new SparseArray<>();

    private static final byte STX = 0x02;//start of text
    private static final byte ETX = 0x03;//end of text
    private static final byte LF = 0x0A;
    private static final byte TAB = 0x09;

    private static native String checksum(String text);

    private static native String checksumFromBytes(byte[] data, int length);

    static {
        // Provides the native checksum methods. The library must load before any frame is built,
        // or the class fails to initialise.
        System.loadLibrary("printing");
    }

    public FiscalPrinterPosnetProtocol(IConnection connection, int encoding) {
        // This code page encodes every outgoing command. The expected echo is still built from
        // Java characters.
        _encoding = encoding;
        _connection = connection;
    }

    //region Logika drukarki

    public boolean init() {
        return true;
    }

    /**
     * Falls back to "Brak kodu błędu" until some reply fails the echo check.
     */
    public String getErrorMessage() {
        return (_errorMsg != null) ? _errorMsg : "Brak kodu błędu";
    }

    /**
     * Returns the text between the first '?' and the TAB that follows it, e.g. "xx?12\tyy" gives
     * "12". Returns "brak" for null or empty input, when either mark is missing, or when nothing
     * lies between them.
     */
    private String getErrorCode(String message)
    {
        String errorCode = "brak";

        if(message != null && message.length() > 0)
        {
            int position = message.indexOf("?");
            if(position > -1)
            {
                // TAB is widened to the int 9, so this searches for the '\t' character.
                int nextPosition = message.indexOf(TAB, position);
                if(nextPosition > -1 && position < nextPosition){
                    String code = message.substring(position + 1, nextPosition);
                    if(code.length() > 0)
                    {
                        errorCode = code;
                    }
                }
            }
        }
        return errorCode;
    }

    /**
     * Returns false when no frame could be built or the connection rejects the write.
     */
    private boolean sendCommand(String command) throws UnsupportedEncodingException {
        byte[] buffer = buildCommand(command);

        if (buffer != null)
            return writeToSocket(buffer, buffer.length);
        else
            return false;
    }

    /**
     * Returns a new array holding array1 followed by array2. Neither input is modified.
     */
    public static byte[] addAll(final byte[] array1, byte[] array2) {

        byte[] joinedArray = Arrays.copyOf(array1, array1.length + array2.length);

        System.arraycopy(array2, 0, joinedArray, array1.length, array2.length);

        return joinedArray;
    }

    private byte[] buildCommand(String command) throws UnsupportedEncodingException {
        byte[] commandBytes = Conversion.convertToCodePage(command, _encoding);
        // The checksum covers only the code-page bytes of the command, not STX, '#' or ETX. A null
        // checksum makes this method return null, and sendCommand then reports false without
        // sending anything.
        String sum = FiscalPrinterPosnetProtocol.checksumFromBytes(commandBytes, commandBytes.length);

        if (sum != null) {
            // The frame is STX, command bytes, '#', checksum and ETX, so the fixed 7 bytes leave
            // exactly 4 for the checksum text. A longer checksum would overflow the buffer, and a
            // shorter one would leave zero bytes before the end of the array.
            ByteBuffer buffer = ByteBuffer.allocate(7 + commandBytes.length);
            buffer.put(STX);
            buffer.put(commandBytes);
            buffer.put("#".getBytes());
            buffer.put(sum.getBytes());
            buffer.put(ETX);

            return buffer.array();
        } else
            return null;
    }

    /**
     * Waits for the first byte with up to 21 read attempts, sleeping 10 ms before each and 100 ms
     * after each empty one. That is about 21*10 + 20*100 = 2210 ms before an empty array is
     * returned. After the first byte, the first read that returns no byte ends the response, so a
     * pause inside a reply cuts it short.
     */
    private Byte[] getResponse() throws InterruptedException {
        byte[] bufor = new byte[1];
        List<Byte> response = new ArrayList<>();
        int numberOfReads = 1;
        int count = 0;
        int maxNumberOfReads = 20;
        // Reads byte by byte; while nothing has arrived yet, retries up to maxNumberOfReads times
        while(numberOfReads == 1) {
            Thread.sleep(10);
            numberOfReads = readByteFromSocket(bufor,1);
            if(numberOfReads > 0){
                response.add(bufor[0]);
                continue;
            }

            // Retries happen only while nothing has been received. After the 21st empty read,
            // numberOfReads stays below 1 and the loop exits.
            if(count < maxNumberOfReads && response.size() == 0){
                count++;
                numberOfReads = 1;
                Thread.sleep(100);
            }
        }
        return response.toArray(new Byte[response.size()]);
    }

    /**
     * Success means the printer echoed the exact frame STX, command, TAB, '#', checksum of command
     * plus TAB, ETX. Any other reply, including an empty or partial one, counts as failure. The
     * name passed in must be the first token of the command that was sent.
     */
    private boolean checkPrinterResponse(String command) throws InterruptedException {
        if (command == null)
            return false;

        Byte[] response = getResponse();
        String responseCommandChecksum = checksum(command + "\t");
        String responseToSend = new StringBuilder().append((char) STX).append(command).append("\t").append("#").append(responseCommandChecksum).append((char) ETX).toString();

        StringBuilder sb = new StringBuilder();
        for(byte b:response)
            sb.append((char)b);

        String printerResponse = sb.toString();
        if (responseToSend.equals(sb.toString())){
           return true;
        }else{
            // This is set only when a reply does not match. A success never clears it, and a
            // failed send never sets it, so it may describe an earlier command.
            _errorMsg = "kod błędu: "+ getErrorCode(printerResponse) + "\n"+ printerResponse;
            return false;
        }
    }

    /**
     * @param text Tekst do przecięcia
     * @param width Preferowana szerokość linii
     * @param maxLength  maksymalna długośc
     * @return Sformatowany nowy ciąg znaków z podziałem
     */
    private static String split(String text, int width, int maxLength) {

        // Null, empty and whitespace-only text all give null, but other text is never trimmed.
        if ((text == null) || (text.isEmpty()) || (text.trim().isEmpty()))
            return null;

        // Text is truncated before wrapping, so maxLength counts characters without the added line
        // breaks.
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }

        // Text shorter than width is returned unchanged, without a newline. Otherwise every chunk,
        // the last one included, ends with '\n'. For example, 85 characters with width 40 and
        // maxLength 80 become two 40-character lines, each followed by '\n'.
        if (width > 0 && width <= text.length()) {
            StringBuilder result = new StringBuilder();
            int offset = 0;
            while (offset < text.length()) {
                result.append(text, offset, Math.min(offset + width, text.length()));
                result.append('\n');
                offset += width;
            }

            if (result.length() == 0) {
                return null;
            }
            text = result.toString();
        }
        return text;
    }

    /**
     * Transakcja: otwarcie paragonu
     *
     * @param bm Nagłówek odbiorcy w formie graficznej (BMP 384*192, kolor lub monochrome)
     * @param dm Nagłówek sprzedawcy w formie graficznej (BMP 384*192, kolor lub monochrome)
     * @return Boolowska odpowiedź z drukarki
     * @throws UnsupportedEncodingException Niewłaściwy format ciągu znaków
     * @throws InterruptedException         Wyjątek przerwania połączenia
     */
    public boolean printReceiptHeader(int bm, int dm) throws UnsupportedEncodingException, InterruptedException {
        StringBuilder command = new StringBuilder();
        command.append("trinit\t");
        // Only the sign of bm and dm matters: any positive value sends the flag value 1.
        if (bm > 0)
            command.append("bm1").append('\t');
        if (dm > 0)
            command.append("dm1").append('\t');

            if (sendCommand(command.toString()))
            return checkPrinterResponse("trinit");
        else
            return false;
    }

    /**
     * Transakcja: otwarcie rachunku i nowego dnia
     * Wariant uproszczony umożliwiający przekazanie tylko podstawowych informacji: treści nagłówka
     * odbiorcy i sprzedawcy oraz ognaczenia bipmap bez korzystania z komendy formstart. Załadowane
     * bipmapy będą drukowane przed drukowaniem treści nagłówków.
     *
     * @param name Nagłówek odbiorcy w formie tekstowej (1-256 znaków) opcjonalny
     * @param cc Stała wartość (4): oznacza dokument nabywcy.
     * @param co 1 oznacza nabywcę (oryginał), 2 oznacza sprzedawcę(kopia)
     * @param ln Format wystawianej FV. 1 i 2 to dotychczasowe formaty FV, dla wartości większych niż 2
     *           kasa oczekuje dalszych parametrów określających format FV (komenda fn i opcjonalnie ft)
     * @param fn Opcjonalne pole wyznaczające kod oddziału na fakturze i linii FV w trybie drukowania
     *           numerów stron: jedna komenda trfvinit z parametrem ln=3 i fn=x.
     * @return Boolowska odpowiedź z drukarki
     * @throws UnsupportedEncodingException Niewłaściwy format ciągu znaków
     * @throws InterruptedException         Wyjątek przerwania połączenia
     */
    public boolean printInvoiceHeader(String name, int cc, int co, int ln, int fn) throws UnsupportedEncodingException, InterruptedException {
        StringBuilder command = new StringBuilder();

        // The nm field is left out for a null or empty name. cc and co are always sent.
        if (name == null || name.length() < 1) {
            command.append("trfvinit").append('\t').append("cc").append(cc).append('\t').append("co").append(co).append('\t');
        } else {
            command.append("trfvinit").append('\t').append("nm").append(name).append('\t').append("cc").append(cc).append('\t').append("co").append(co).append('\t');
        }
        // ln and fn are sent only when positive.
        if (ln > 0)
            command.append("ln").append(ln).append('\t');
        if (fn > 0)
            command.append("fn").append(fn).append('\t');

        if (sendCommand(command.toString()))
            return checkPrinterResponse("trfvinit");
        else
            return false;
    }

    /**
     * Transakcja: Transmisja danych o nabywcy
     *
     * @param name   Nazwa firmy (1-256 znaków) umiesczana na wydrukowanej fakturze
     * @param nip    Numer identykacji podatkowej nabywcy, jeżeli nie zawiera żanych liter a wyłącznie cyfry ilość znaków min 1 i max 20
     * @param adress Dane adresowe nazwy nabywcy, wymagane podanie nazwy ulicy i numeru budynku
     *               lub lokalu. Dane maja sformatownae tak jak zyskuje się na wydruku faktury
     * @param sc     1 oznacza ze wypełnienie pola na fakturze powinno byc pozostawione puste,
     *               jeżeli sc=1, pole ni=<NIP nabywcy> musi być wypełnione
     * @param at     1 jeżeli posiadacz urządzenia fiskalnego jest podatnikiem, wartość domyślna.
     * @return Boolowska odpowiedź z drukarki
     * @throws UnsupportedEncodingException Niewłaściwy format ciągu znaków
     * @throws InterruptedException         Wyjątek przerwania połączenia
     */
    public boolean printBuyerData(String name, String nip, String adress, int sc, int at) throws UnsupportedEncodingException, InterruptedException {
        if (name.length() < 1)
            throw new IllegalArgumentException("Błędna nazwa nabywcy: Wymagana długość pola 1-256 znaków");

        // Wraps the name to 40-character lines and caps it at 256 characters.
        name = split(name, lineLength, 256);

        // An empty NIP is sent as ten zeros. A NIP over 20 characters is cut to its first 20.
        if (nip.length() < 1) {
            nip = "0000000000";
        }
        if (nip.length() > 20)
            nip = nip.substring(0, 20);

        // A null address leaves the ad field out, but an empty one is rejected.
        if (adress != null) {
            if (adress.length() < 1)
                throw new IllegalArgumentException("Błędny adres nabywcy: Wymagana długość pola 1-256 znaków");
            adress = split(adress, lineLength, 256);
        }

        StringBuilder command = new StringBuilder();
        command.append("trfvbuyer").append('\t').append("na").append(name).append('\t').append("ni").append(nip).append('\t');

        if (adress != null)
            command.append("ad").append(adress).append('\t');

        // A negative sc or at leaves that field out, while 0 is still sent.
        if (sc > -1) {
            command.append("sc").append(sc).append('\t');
        }
        if (at > -1) {
            command.append("at").append(at).append('\t');
        }

        if (sendCommand(command.toString()))
            return checkPrinterResponse("trfvbuyer");
        else
            return false;
    }

    /**
     * Ustawianie nr faktury
     * @param invoiceNumber Faktura o nr, jeżeli .lenghth od 1 do 40
     * @param sc            1 oznacza, ze wypełnienie pola na fakturze powinno zostac pozostawione puste. W polu
                            number_part przesyła się datę jako część numeru faktury
     * @param at            1 oznacza, ze podatnik wybiera sposób wypełnienia pola na fakturze
     * @return Boolowska odpowiedź z drukarki
     * @throws UnsupportedEncodingException Niewłaściwy format ciągu znaków
     * @throws InterruptedException         Wyjątek przerwania połączenia
     */
    public boolean printNumberData(String invoiceNumber, int sc, int at) throws UnsupportedEncodingException, InterruptedException {
        if (invoiceNumber.length() < 1)
            throw new IllegalArgumentException("Błędny numer faktury: Wymagana długość pola 1-40 znaków");

        // Numbers longer than 40 characters are truncated, not rejected.
        if(invoiceNumber.length() > 40){
            invoiceNumber = invoiceNumber.substring(0, 40);
        }

        StringBuilder command = new StringBuilder();
        command.append("trfvnumber").append('\t').append("nb").append(invoiceNumber).append('\t');

        if (sc > -1) {
            command.append("sc").append(sc).append('\t');
        }
        if (at > -1) {
            command.append("at").append(at).append('\t');
        }

        if (sendCommand(command.toString()))
            return checkPrinterResponse("trfvnumber");
        else
            return false;
    }

    public boolean printBuyerNipData(String nip, int dw, String description) throws UnsupportedEncodingException, InterruptedException {
        if (nip.length() < 1)
            throw new IllegalArgumentException("Błędny numer NIP nabywcy: Wymagana długość pola do 30 znaków");
        // NIPs over 30 characters are cut to their first 30. Only an empty NIP is rejected.
        if(nip.length() > 30)
        {
            nip = nip.substring(0, 30);
        }
        if(description != null){
            if(description.length() < 1)
                throw new IllegalArgumentException("Błędny opis poprzedzający numer NIP: Wymagana długość pola do 56 znaków");
            // Wraps the description to 40-character lines and caps it at 56 characters.
            description = split(description, lineLength, 56);
        }

        StringBuilder command = new StringBuilder();
        command.append("trnipset").append('\t').append("ni").append(nip).append('\t');

        if (dw > -1) {
            command.append("dw").append(dw).append('\t');
        }

        if (description != null) {
            command.append("ds").append(description).append('\t');
        }

        if (sendCommand(command.toString()))
            return checkPrinterResponse("trnipset");
        else
            return false;
    }

    /**
     * Sends dw0 and no description.
     */
    public boolean printBuyerNipData(String nip) throws UnsupportedEncodingException, InterruptedException {
        return printBuyerNipData(nip, 0, null);
    }

    /**
     * Transkacja: Transmisja danych o pozycji sprzedaży
     *
     * @param name Nazwa towaru lub usług w numeracji PLU (Price Look Up) wymagana, długość do 80 znaków
     * @param vt   Stawka podatku (A-G) wymagana
     * @param pr   Cena wymagana, format 10 bajtów z dokładnością do 2 miejsc po przecinku, np.1,34
     * @param il   Ilość, wagi lub iczba sztuk wymagana, format 10 bajtiów z dokładnością do 3 miejsc po przecinku, np. 0,534
     * @return Boolowska odpowiedź z drukarki
     * @throws UnsupportedEncodingException Niewłaściwy format ciągu znaków
     * @throws InterruptedException         Wyjątek przerwania połączenia
     */
    public boolean printLineData(String name, String vt, double pr, double il) throws UnsupportedEncodingException, InterruptedException {
        if (name.length() < 1)
            throw new IllegalArgumentException("Błędna nazwa towaru: Wymagana długość pola do 80 znaków");

        name = split(name, lineLength, 80);

        StringBuilder sb = new StringBuilder();
        sb.append("trline").append('\t');
        sb.append("na").append(name).append('\t');
        sb.append("vt").append(getVatId(vt)).append('\t');
        // The price is sent in hundredths without a separator, e.g. 1.34 becomes "134".
        sb.append("pr").append(getNormalizedValueOf(pr)).append('\t');
        // The quantity is appended with Double.toString, e.g. 0.534 becomes "0.534" and 2 becomes
        // "2.0". It is not passed through getNormalizedValueOf.
        sb.append("il").append(il).append('\t');

        if (sendCommand(sb.toString()))
            return checkPrinterResponse("trline");
        else
            return false;
    }

    /**
     * Maps A to G, trimmed and case-insensitive, to 0 to 6. Null and any other value give 0, the
     * same as A.
     */
    private int getVatId(String vt) {
        if (vt == null)
            return 0;

        vt = vt.trim().toUpperCase();

        if (vt.equals("A"))
            return 0;
        if (vt.equals("B"))
            return 1;
        if (vt.equals("C"))
            return 2;
        if (vt.equals("D"))
            return 3;
        if (vt.equals("E"))
            return 4;
        if (vt.equals("F"))
            return 5;
        if (vt.equals("G"))
            return 6;

        return 0;
    }

    private String getNormalizedValueOf(double value) {
        return getNormalizedValueOf(value, 2, true);
    }

    private String getNormalizedValueOf(double value, int precision) {
        return getNormalizedValueOf(value, precision, false);
    }

    /**
     * %f uses the default locale, so the separator can be '.' or ','. With removeDot both are
     * dropped, e.g. 12.5 at precision 2 becomes "12,50" or "12.50" and then "1250". %f never adds
     * grouping separators.
     */
    private String getNormalizedValueOf(double value, int precision, boolean removeDot) {
        if (removeDot) {
            return String.format("%." + precision + "f", value).replace(".", "").replace(",", "");
        } else {
            return String.format("%." + precision + "f", value);
        }
    }

    /**
     * Wolny tekst we wskazanm fragmencie wydruku fakturly
     *
     * @param text tresc drukowanego tekstu
     * @return Boolowska odpowiedź z drukarki
     * @throws UnsupportedEncodingException Niewłaściwy format ciągu znaków
     * @throws InterruptedException         Wyjątek przerwania połączenia
     */
    public boolean printFreeData(String text) throws UnsupportedEncodingException, InterruptedException {
        StringBuilder command = new StringBuilder();
        // The text is sent unwrapped and unlimited, always followed by sc2.
        command.append("trfvfreedata").append('\t').append("tx").append(text).append('\t').append("sc2").append('\t');

        if (sendCommand(command.toString()))
            return checkPrinterResponse("trfvfreedata");
        else
            return false;
    }

    /**
     * Suma płatności
     *
     * @param wa Całkowita wartość transakcji z uwzględnieniem rabatów i narzutów format 10 bajtów,
     *           dokładność dwóch miejsc po przecinku
     * @param na Nazwa formy płatności, na jej podstawie wyznaczany jest typ płatności
     * @param re Reszta do wydania
     * @return Boolowska odpowiedź z drukarki
     * @throws UnsupportedEncodingException Niewłaściwy format ciągu znaków
     * @throws InterruptedException         Wyjątek przerwania połączenia
     */
    public boolean printPaymentFormData(double wa, String na, int re) throws UnsupportedEncodingException, InterruptedException {
        StringBuilder sb = new StringBuilder();
        sb.append("trpayment").append('\t');
        sb.append("ty").append(getPaymentFormId(na)).append('\t');
        sb.append("wa").append(getNormalizedValueOf(wa)).append('\t');
        // The name is sent as given, even when it maps to the fallback id 6.
        if (na != null) {
            sb.append("na").append(na).append('\t');
        }
        // re is an int and goes out as is, unlike wa, which is sent in hundredths.
        sb.append("re").append(re).append('\t');

        if (sendCommand(sb.toString()))
            return checkPrinterResponse("trpayment");
        else
            return false;
    }

    /**
     * Names must match exactly, including case and Polish letters. Null and unknown names both
     * give 6.
     */
    private int getPaymentFormId(String na) {
        if (na == null)
            return 6;

        if (na.equals("gotówka"))
            return 0;
        if (na.equals("karta kredytowa"))
            return 2;
        if (na.equals("czek"))
            return 3;
        if (na.equals("kredyt gotówkowy"))
            return 5;
        if (na.equals("przelew"))
            return 8;

        return 6;
    }

    /**
     * Transakcja: Zakończenie i finalizacja dokumentu
     *
     * @param to podstawa opodatkowania, suma wartości transakcji bez uwzględnienia rabatów-narzutów
     *           na danym dokumencie), format 10 bajtów, z dokładnością do 2 miejsc po przecinku
     * @param op wartość rabatów, format 10 bajtów, z dokładnością do 2 miejsc po przecinku
     * @param om wartość narzutów, format 10 bajtów, z dokładnością do 2 miejsc po przecinku
     * @param fp całkowita wartość transakcji z uwzględnieniem wysyłek, i z doliczonym/odjętym VAT
     *           format 10 bajtów , z dokładnością do 2 miejsc po przecinku
     * @param re reszta do wydania, format 10 bajtów, z dokładnością 2 miejsc po przecinku
     * @param wc nieużywany
     * @return Boolowska odpowiedź z drukarki
     * @throws UnsupportedEncodingException Niewłaściwy format ciągu znaków
     * @throws InterruptedException         Wyjątek przerwania połączenia
     */
    public boolean printTransactionEnd(double to, double op, double om, double fp, double re, double wc) throws UnsupportedEncodingException, InterruptedException {
        StringBuilder sb = new StringBuilder();
        sb.append("trend").append('\t');
        // Amounts that are zero or negative leave their field out. wc is never sent.
        if (to > 0)
            sb.append("to").append(getNormalizedValueOf(to)).append('\t');
        if (op > 0)
            sb.append("op").append(getNormalizedValueOf(op)).append('\t');
        if (om > 0)
            sb.append("om").append(getNormalizedValueOf(om)).append('\t');
        if (fp > 0)
            sb.append("fp").append(getNormalizedValueOf(fp)).append('\t');
        if (re > 0)
            sb.append("re").append(getNormalizedValueOf(re)).append('\t');

        // fe0 is always sent, whatever the arguments.
        sb.append("fe").append(0).append('\t');

        if (sendCommand(sb.toString()))
            return checkPrinterResponse("trend");
        else
            return false;
    }

    public boolean printAdditionalInfo(String id, String na) throws UnsupportedEncodingException, InterruptedException {
        StringBuilder sb = new StringBuilder();

        sb.append("trftrln").append('\t');
        // The id and na fields are sent only when both are non-empty. Otherwise a bare trftrln
        // command goes out.
        if (id.length() > 0 && na.length() > 0) {
            sb.append("id" + id).append('\t').append("na").append(na).append('\t');
        }

        if (sendCommand(sb.toString()))
            return checkPrinterResponse("trftrln");
        else
            return false;
    }

    public boolean endAddInfo() throws UnsupportedEncodingException, InterruptedException {
        if (sendCommand("trftrend\t"))
            return checkPrinterResponse("trftrend");
        else
            return false;
    }

    public boolean printTransactionEnd(double to, double fp) throws UnsupportedEncodingException, InterruptedException {
        return printTransactionEnd(to, 0, 0, fp, 0, 0);
    }

    /**
     * Anulowanie wystawianego dokumentu
     *
     * @return Boolowska odpowiedź z drukarki
     * @throws UnsupportedEncodingException Niewłaściwy format ciągu znaków
     * @throws InterruptedException         Wyjątek przerwania połączenia
     */
    public boolean printTransactionCancel() throws UnsupportedEncodingException, InterruptedException {
        if (sendCommand("prncancel\t"))
            return checkPrinterResponse("prncancel");
        else
            return false;
    }

    //endregion Logika drukarki

    public String testCommand(String message) throws Exception {
        // The two form lines are sent only if formstart was acknowledged. Their replies are read
        // but do not change the result.
        if (sendCommand("formstart\t" + "fn200\t" + "fh0\t")) {
            if (checkPrinterResponse("formstart")) {
                if (sendCommand("formline\t" + "s1" + "wiersz1 = ąęłóśżźćń" + "\t" + "fn200\t" + "fl0\t")) {
                    checkPrinterResponse("formline");
                }
                if (sendCommand("formline\t" + "s1" + "wiersz2 = ĄĘŁÓŚŻŹĆŃ" + "\t" + "fn200\t" + "fl1\t")) {
                    checkPrinterResponse("formline");
                }
            }
        }

        // formend is sent even when formstart failed, so an opened form is always closed.
        if (sendCommand("formend\t" + "fn200\t")) {
            if (checkPrinterResponse("formend")) {
                return "OK";
            }
        }

        // Holds the last mismatch message. It is null if no reply has failed since construction.
        return _errorMsg;
    }

    private boolean writeToSocket(byte[] bytes, int length) {
        return _connection.sendBytes(bytes, length);
    }

    private int readByteFromSocket(byte[] buffer, int length) {
        return _connection.readBytes(buffer, length);
    }

    private void initializeErrorsTable() {
        errorsTable.append(0x01, "Nie zainicjalizowany zegar RTC.");
        errorsTable.append(0x02, "Błąd bajtu kontrolnego.");
        errorsTable.append(0x03, "Zła ilość parametrów.");
        errorsTable.append(0x04, "Błąd danych.");
        errorsTable.append(0x05, "Błąd wykonania (zapisu) do zegara RTC lub błąd odczytu zegara RTC.");
        errorsTable.append(0x06, "Błąd odczytu totalizerów.\n" +
                "Błąd operacji z pamięcią fiskalną.\n" +
                "Przekroczona liczba zmian stawek (30).\n" +
                "Przekroczona liczba zmian waluty ewidencyjnej (400).");
        errorsTable.append(0x07, "Data wcześniejsza od daty ostatniego zapisu w pamięci fiskalnej (wykonanie raportu dobowego lub programowanie stawek PTU niemożliwe !).");
        errorsTable.append(0x08, "Błąd operacji niezerowe totalizery !");
        errorsTable.append(0x09, "Błąd operacji I/O (np. nie usunięta zwora serwisowa).\n" +
                "Błąd operacji I/O (nie przesłana baza towarowa z aplikacji).");
        errorsTable.append(0x0B, "Błąd programowania stawek PTU (zła liczba stawek, lub niepoprawne wartości stawek).");
        errorsTable.append(0x0C, "Błędny nagłówek, zbyt długi lub pusty (zawiera np. same spacje). Brak nagłówka przy programowaniu stawek PTU.");
        errorsTable.append(0x0D, "Próba fiskalizacji urządzenia w trybie fiskalnym.");
        errorsTable.append(0x10, "Błędna nazwa (pusta lub za długa).");
        errorsTable.append(0x11, "Błędne oznaczenie ilości (puste lub za długie).");
        errorsTable.append(0x12, "Błędne oznaczenie stawki PTU (lub brak), próba sprzedaży w stawce nieaktywnej lub próba sprzedaży towaru zablokowanego.");
        errorsTable.append(0x13, "Błąd wartości CENA (syntaktyka, zakres, brak lub zakończenie transakcji z rabatem/ narzutem przekraczającym sprzedaż minimalną/ maksymalną).");
        errorsTable.append(0x14, "Błąd wartości BRUTTO lub RABAT (syntaktyka, zakres lub brak). Błąd niespełnienia warunku ilość x cena = brutto. Przy rabacie kwotowym uwzględnienie rabatu nie może prowadzić do ujemnego wyniku, niespełnienie powyższego daje błąd #20.");
        errorsTable.append(0x15, "Sekwencja odebrana przez drukarkę przy wyłączonym trybie transakcji lub przy obrocie opakowaniami.");
        errorsTable.append(0x16, "Błąd operacji STORNO (w wyniku wykonania tej operacji suma w danej grupie podatkowej wychodzi ujemna) lub błąd operacji z rabatem np. wartość towaru po uwzględnieniu rabatu wychodzi ujemna. Występuje również przy storno opakowania.");
        errorsTable.append(0x17, "zakończenie transakcji bez sprzedaży");
        errorsTable.append(0x19, "Błędny kod terminala/ kasjera (zła długość lub format) lub błędna treść dodatkowych linii.");
        errorsTable.append(0x1a, "Błąd kwoty 'WPŁATA' (syntaktyka; jeżeli różnica WPŁATA-TOTAL <0 to napisy 'gotówka', 'reszta' nie będą drukowane !), 'PRZYJĘCIE' przesłana w LBTRXEND nie jest zgodna z sumą wartości otrzymanych w sekwencjach LBDSPDEP. Błąd pola kwota_PLN w obsłudze form płatności.");
        errorsTable.append(0x1b, "Błędna suma całkowita TOTAL lub błędna kwota RABAT.");
        errorsTable.append(0x1c, "Przepełnienie totalizera (max. 99 999 999,99 dla jednej grupy podatkowej).");
        errorsTable.append(0x1d, "Żądanie zakończenia (pozytywnego !) trybu transakcji, w momencie kiedy nie został on jeszcze włączony.");
        errorsTable.append(0x1e, "Błąd kwoty WPŁATA lub WYPŁATA (syntaktyka).");
        errorsTable.append(0x21, "Błąd napisu <zmiana> lub <kasjer> lub <numer> lub <kaucja> (np. za długi lub zawierający błędne znaki).");
        errorsTable.append(0x22, "Błąd jednej z kwot lub pozostałych napisów.");
        errorsTable.append(0x23, "Zerowy stan totalizerów.");
        errorsTable.append(0x24, "Już istnieje zapis o tej dacie.");
        errorsTable.append(0x25, "Operacja przerwana z klawiatury (przed rozpoczęciem drukowania).");
        errorsTable.append(0x26, "Błąd nazwy.");
        errorsTable.append(0x27, "Błąd oznaczenia PTU.");
        errorsTable.append(0x28, "Brak nagłówka w pamięci RAM. Ten błąd pojawia się także w przypadku wystąpienia błędu blokującego tryb fiskalny.");
        errorsTable.append(0x29, "Błąd napisu <numer_kasy> (za długi lub zawierający błędne znaki).");
        errorsTable.append(0x2a, "Błąd napisu <numer_kasjera>.");
        errorsTable.append(0x2b, "Błąd napisu <numer_par>.");
        errorsTable.append(0x2c, "Błąd napisu <kontrahent>.");
        errorsTable.append(0x2d, "Błąd napisu <terminal>.");
        errorsTable.append(0x2e, "Błąd napisu <nazwa_karty>.");
        errorsTable.append(0x2f, "Błąd napisu <numer_karty>.");
        errorsTable.append(0x30, "Błąd napisu <data_m>.");
        errorsTable.append(0x31, "Błąd napisu <data_r>.");
        errorsTable.append(0x32, "Błąd napisu <kod_autoryz>.");
        errorsTable.append(0x33, "Błąd wartości <kwota>.");
        errorsTable.append(0x52, "Przekroczona liczba programowania kodów autoryzacyjnych przez RS. Niedozwolony rozkaz w bieżącym stanie urządzenia. Minął czas pracy kasy, sprzedaż zablokowana.");
        errorsTable.append(0x53, "Zła wartość kaucji przesłanej w $z.");
        errorsTable.append(0x54, "Przekroczona liczba wysłanych napisów na wyświetlacz. Przekroczony limit wystawionych faktur VAT.");
        errorsTable.append(0x55, "Nie zaprogramowano stawek VAT.");
        errorsTable.append(0x5a, "Operacja tylko z kaucjami, nie można wysłać towarów.");
        errorsTable.append(0x5b, "Była wysłana forma płatności, nie można wysłać towarów. Błąd w zakończeniu transakcji związany z formami płatności.");
        errorsTable.append(0x5c, "Przepełnienie bazy towarowej.");
        errorsTable.append(0x5d, "Błąd anulowania formy płatności.");
        errorsTable.append(0x5e, "Przekroczenie maksymalnej kwoty sprzedaży");
        errorsTable.append(0x5f, "Próba ponownego rozpoczęcia transakcji (drukarka w trybie transakcji).");
        errorsTable.append(0x60, "Przekroczony limit czasu na wydruk paragonu (20 minut).");
        errorsTable.append(0x61, "Blokada sprzedaży z powodu słabego akumulatora.");
        errorsTable.append(0x62, "Blokada sprzedaży z powodu założonej zwory serwisowej.");
        errorsTable.append(0x63, "Niedozwolony rozkaz w trakcie wystawiania faktury lub rozkaz związany z fakturą w trybie paragonu.");
        errorsTable.append(0x6e, "Brak miejsca w pamięci podręcznej kopii elektronicznej.");
        errorsTable.append(0x6f, "Dane z pamięci podręcznej kopii nieprzeniesione na nośnik.");
        errorsTable.append(0x70, "Drukarka nie jest gotowa, spróbuj ponownie.");
        errorsTable.append(0x71, "Waluta ewidencyjna była już zmieniona po ostatnim raporcie dobowym. Blokada sprzedaży z powodu nieudanej próby automatycznej zmiany waluty.");
        errorsTable.append(0x96, "Usługa o podanym identyfikatorze nie jest uruchomiona.");
        errorsTable.append(0xff, "Nierozpoznana komenda.");
    }
}
