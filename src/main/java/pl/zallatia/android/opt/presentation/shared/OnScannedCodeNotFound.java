/*
 * A single-method callback receiving the unmatched code text; usable as a lambda.
 */
package pl.zallatia.android.opt.presentation.shared;

/**
 * Called with a scanned code that matches no item.
 */
public interface OnScannedCodeNotFound
{
	void scannedCodeNotFound(String code);
}
