/*
 * Results come back by filling the caller's list, not through a return value.
 */
package pl.zallatia.android.opt.presentation.control;

/**
 * Fills destList with the ids of the rows matching the scanned barcode (destList is cleared by the caller).
 */
public interface BarcodeFinderGetItemsListener
{
	void getItems(String srcBarcode, java.util.List<Integer> destList);
}
