/*
 * Each method takes the row id from the matched list and returns a boolean to the panel; all three
 * may throw any checked exception, which the calling panel must catch or declare.
 */
package pl.zallatia.android.opt.presentation.control;

/**
 * The barcode finder panel's link to the list: userSelectOption when a scanned code matches an
 * item, handleSelectedItemChanged when the user moves to the next (select true) or previous item,
 * onMark to mark the item and add (add true) the barcode's quantity.
 */
public interface BarcodeFinderMarkItemListener
{
	boolean userSelectOption(int itemID, boolean add, String barcodeValue) throws Exception;

	boolean handleSelectedItemChanged(int itemID, boolean select) throws Exception;

	boolean onMark(int itemID, boolean add, String barcodeValue) throws Exception;
}
