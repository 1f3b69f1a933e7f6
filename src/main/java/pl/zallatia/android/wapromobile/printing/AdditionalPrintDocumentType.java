/*
 * None keeps the document's own layout; ProformaInvoice overrides it.
 */
package pl.zallatia.android.wapromobile.printing;

/**
 * A document printed as another kind than its own: an order printed as a pro forma invoice.
 */
public enum AdditionalPrintDocumentType {
	None,
	ProformaInvoice
}
