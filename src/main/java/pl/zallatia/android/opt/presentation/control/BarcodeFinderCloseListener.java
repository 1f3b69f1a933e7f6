/*
 * A single-method callback without arguments, usable as a lambda.
 */
package pl.zallatia.android.opt.presentation.control;

/**
 * Called when the barcode finder panel closes.
 */
public interface BarcodeFinderCloseListener
{
	void onClose();
}
