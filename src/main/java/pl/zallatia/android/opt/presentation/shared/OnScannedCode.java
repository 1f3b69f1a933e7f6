/*
 * A single-method callback, so it can be supplied as a lambda.
 */
package pl.zallatia.android.opt.presentation.shared;

/**
 * Called with each code scanned into the barcode finder panel.
 */
public interface OnScannedCode
{
	void scannedCode(String code);
}
