/*
 * A single-method callback taking the row position, usable as a lambda.
 */
package pl.zallatia.android.opt.presentation.control;

/**
 * Called when a row of the position list becomes the selected one.
 */
public interface SelectItemListener
{
	void onSelect(int position);
}
