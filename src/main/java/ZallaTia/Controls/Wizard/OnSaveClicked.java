/*
 * Wizard calls this when Next is pressed on a valid last step.
 */
package ZallaTia.Controls.Wizard;

/**
 * Zdarzenie naciśnięcia przycisku zapisu na ostatnim kroku kreatora.
 */
public interface OnSaveClicked
{
	void saveClicked() throws Exception;
}
