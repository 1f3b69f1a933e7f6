/*
 * Drives a fiscal printer over an IConnection. Each public print call builds a parameter string
 * ending in the command letters, plus a data string of CR-terminated fields. command() frames the
 * two into one sequence, sends it and then polls the printer's state. Every call, init included,
 * overwrites the shared _lastError and returns true only when it ends as KNoError, so GetLastError
 * explains the most recent false.
 */
package pl.zallatia.android.wapromobile.printing.fiskalPrinter;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

/**
 * Fiscal printer spoken to in the older THERMAL protocol: each command is the sequence
 * ESC P params command data CHK ESC \, where CHK is the XOR of the bytes between "ESC P" and CHK
 * started from 0xFF, as two upper-case hex digits. After each command the printer's state is asked
 * with DLE; its answer 0111 0 ONL PE ERR gives GetLastError (no answer: a communication error).
 */
public class FiscalPrinter {

	private static final int ESC = 0x1B;
	private static final int DLE = 0x10;
	private static final int CR = 0x0D;
	/**
	 * State bits: 0x01 is ERR and 0x02 is PE; the upper four bits must read 0111 (0x70), or the
	 * answer counts as no answer.
	 */
	private static final int STATUS_ERR = 0x01;
	private static final int STATUS_PE = 0x02;
	private static final int STATUS_MASK = 0xF0;
	private static final int STATUS_BASE = 0x70;
	/**
	 * Reads are tried 50 ms apart, so the printer gets about one second to answer DLE.
	 */
	private static final int READ_ATTEMPTS = 20;

	private final IConnection _connection;
	private final int _codePage;
	/**
	 * Starts as KNoError and is overwritten by every command and by init.
	 */
	private ReceiptPrintError _lastError = ReceiptPrintError.KNoError;

	/**
	 * @param codePage code page of the texts (Conversion.CodePage*, 1 = Mazovia)
	 */
	public FiscalPrinter(IConnection connection, int codePage) {
		_connection = connection;
		_codePage = codePage;
	}

	/**
	 * Checks that the printer answers and is ready.
	 */
	public boolean init() {
		return readStatus();
	}

	public ReceiptPrintError GetLastError() {
		return _lastError;
	}

	/**
	 * LBTRSHDR: opens a receipt. pl is the number of extra header lines given, pn the kind of
	 * transaction; the lines may be null.
	 */
	public boolean printReceiptHeader(char pl, char pn, String line1, String line2, String line3) {
		StringBuilder data = new StringBuilder();
		appendLine(data, line1);
		appendLine(data, line2);
		appendLine(data, line3);
		// pl and pn are joined with ';' before "$h": '0' and '1' give "0;1$h"; null lines add
		// nothing.
		return command(pl + ";" + pn + "$h", data.toString());
	}

	/**
	 * LBTRSLN: a receipt line: its number, discount kind, name, quantity text, tax rate letter,
	 * unit price, gross worth and discount.
	 */
	public boolean printReceiptPosition(int position, char discountKind, String name, String quantity, char taxChar,
			double price, double worth, double discount) {
		StringBuilder data = new StringBuilder();
		// A null name is sent as an empty field and a null quantity as "1".
		data.append(name == null ? "" : name).append((char) CR);
		data.append(quantity == null ? "1" : quantity).append((char) CR);
		data.append(taxChar).append('/');
		// Amounts always carry two decimals and a dot whatever the device locale: 12.5 gives
		// "12.50".
		data.append(amount(price)).append('/');
		data.append(amount(worth)).append('/');
		// The discount field is sent only when discountKind is not '0'.
		if (discountKind != '0')
			data.append(amount(discount)).append('/');
		return command(position + ";" + discountKind + "$l", data.toString());
	}

	/**
	 * LBTRSHDR for a VAT invoice: copies, options, number, buyer's name and address lines, NIP,
	 * payment date and form and the extra lines.
	 */
	public boolean printInvoicetHeader(int copies, int p2, int p3, int p4, int p5, int printHeader, String number,
			String[] buyer, String nip, String paymentDate, String paymentForm, String line1, String line2, String line3) {
		String params = copies + ";" + p2 + ";" + p3 + ";" + p4 + ";" + p5 + ";" + printHeader + "$h";
		StringBuilder data = new StringBuilder();
		appendLine(data, number);
		// Buyer lines are sent in array order; a null array sends none.
		if (buyer != null) {
			for (String line : buyer)
				appendLine(data, line);
		}
		appendLine(data, nip);
		appendLine(data, paymentDate);
		appendLine(data, paymentForm);
		appendLine(data, line1);
		appendLine(data, line2);
		appendLine(data, line3);
		return command(params, data.toString());
	}

	/**
	 * LBTREXIT with the extra lines: closes the transaction with its total and the paid amount.
	 */
	public boolean TrsExit(char pc, char pn, char py, char pdsp, char px, String code, String line1, String line2,
			String line3, String line4, double total, double paid, double discount) {
		String params = "1;" + pc + ";" + pn + ";" + py + ";" + pdsp + ";" + px + "$e";
		StringBuilder data = new StringBuilder();
		// The code field is always sent, empty when null, so the fields after it keep their
		// places.
		data.append(code == null ? "" : code).append((char) CR);
		appendLine(data, line1);
		appendLine(data, line2);
		appendLine(data, line3);
		appendLine(data, line4);
		// Total, paid and discount each end with '/'.
		data.append(amount(total)).append('/');
		data.append(amount(paid)).append('/');
		data.append(amount(discount)).append('/');
		return command(params, data.toString());
	}

	/**
	 * LBTREXIT: closes the receipt with its total and the paid amount.
	 */
	public boolean TrsExit(char pc, String code, double total, double paid) {
		StringBuilder data = new StringBuilder();
		data.append(code == null ? "" : code).append((char) CR);
		data.append(amount(total)).append('/');
		data.append(amount(paid)).append('/');
		return command("1;" + pc + "$e", data.toString());
	}

	/**
	 * LBTREXITCAN: cancels the open transaction.
	 */
	public boolean TrsExitCancel() {
		// No data, only the parameters and the command letters.
		return command("0$e", "");
	}

	private static void appendLine(StringBuilder data, String line) {
		if (line != null)
			data.append(line).append((char) CR);
	}

	private static String amount(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/**
	 * XOR of the bytes started from 0xFF, as two upper-case hex digits.
	 */
	public static String checksum(byte[] data) {
		// Example: the bytes '0', '$', 'e' (0x30, 0x24, 0x65) give 0xFF ^ 0x30 = 0xCF, then ^ 0x24
		// = 0xEB, then ^ 0x65 = 0x8E, so "8E".
		int check = 0xFF;
		for (byte b : data)
			check ^= (b & 0xFF);
		return String.format(Locale.US, "%02X", check);
	}

	/**
	 * The bytes of one command sequence.
	 */
	public byte[] buildSequence(String params, String data) throws UnsupportedEncodingException {
		// params and data are converted together, and the checksum is taken over these converted
		// bytes, the same bytes that are sent.
		byte[] body = Conversion.convertToCodePage(params + data, _codePage);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(ESC);
		out.write('P');
		out.write(body, 0, body.length);
		// The two checksum digits are sent as plain ASCII, outside the code-page conversion.
		byte[] check = checksum(body).getBytes("US-ASCII");
		out.write(check, 0, check.length);
		out.write(ESC);
		out.write('\\');
		return out.toByteArray();
	}

	private boolean command(String params, String data) {
		byte[] sequence;
		try {
			sequence = buildSequence(params, data);
		} catch (UnsupportedEncodingException e) {
			// An encoding failure is reported as a communication error, the same as a failed send.
			_lastError = ReceiptPrintError.ErrCommunication;
			return false;
		}
		if (_connection == null || !_connection.sendBytes(sequence, sequence.length)) {
			_lastError = ReceiptPrintError.ErrCommunication;
			return false;
		}
		// A sent command counts as done only once the printer's state reads clean.
		return readStatus();
	}

	/**
	 * Sends DLE and reads the state byte.
	 */
	private boolean readStatus() {
		byte[] request = {DLE};
		// A null connection or a failed send of DLE is a communication error, with no wait for an
		// answer.
		if (_connection == null || !_connection.sendBytes(request, 1)) {
			_lastError = ReceiptPrintError.ErrCommunication;
			return false;
		}
		byte[] answer = new byte[1];
		int count = 0;
		try {
			// Polls until one byte arrives or the attempts run out.
			for (int i = 0; i < READ_ATTEMPTS && count == 0; i++) {
				Thread.sleep(50);
				count = _connection.readBytes(answer, 1);
			}
		} catch (InterruptedException e) {
			// An interrupt ends the wait and counts as no answer.
			count = 0;
		}
		// The checks run in this order, so paper out wins over the error bit: 0x73 gives
		// ErrPaperOut, 0x71 ErrPrintingMechanism, 0x70 KNoError, and 0x60 or no byte
		// ErrCommunication.
		if (count <= 0 || (answer[0] & STATUS_MASK) != STATUS_BASE)
			_lastError = ReceiptPrintError.ErrCommunication;
		else if ((answer[0] & STATUS_PE) != 0)
			_lastError = ReceiptPrintError.ErrPaperOut;
		else if ((answer[0] & STATUS_ERR) != 0)
			_lastError = ReceiptPrintError.ErrPrintingMechanism;
		else
			_lastError = ReceiptPrintError.KNoError;
		return _lastError == ReceiptPrintError.KNoError;
	}
}
