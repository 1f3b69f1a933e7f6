/*
 * A single-method callback without arguments, usable as a lambda.
 */
package pl.zallatia.android.opt.presentation.control;

/**
 * Called when the barcode finder panel opens (the scanned code matches rows).
 */
public interface BarcodeFinderOpenListener
{
	void onOpen();
}
