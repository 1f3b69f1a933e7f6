package pl.zallatia.android.wapromobile.printing.fiskalPrinter;

/**
 * State of a THERMAL protocol fiscal printer after a command.
 */
public enum ReceiptPrintError {
	KNoError,
	ErrPaperOut,
	ErrPrintingMechanism,
	ErrCommunication
}
