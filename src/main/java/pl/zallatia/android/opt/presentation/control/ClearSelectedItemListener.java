/*
 * A single-method callback without arguments, usable as a lambda.
 */
package pl.zallatia.android.opt.presentation.control;

/**
 * Called when the selection of the position list is cleared.
 */
public interface ClearSelectedItemListener
{
	void onClear();
}
