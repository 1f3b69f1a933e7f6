/*
 * A single-method callback taking the row position, usable as a lambda.
 */
package pl.zallatia.android.opt.presentation.control;

/**
 * Called when the action button of a row of the position list is pressed, with the row position.
 */
public interface ActionButtonListener
{
	void onClick(int position);
}
