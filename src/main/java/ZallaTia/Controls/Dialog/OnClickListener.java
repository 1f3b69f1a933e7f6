/*
 * A single-method interface, so a lambda can implement it; it may throw any exception.
 */
package ZallaTia.Controls.Dialog;

import android.view.View;

/**
 * Obsługa kliknięcia przycisku dialogu. Zwraca true, jeśli dialog ma zostać zamknięty.
 */
public interface OnClickListener
{
	boolean onClick(View view) throws Exception;
}
