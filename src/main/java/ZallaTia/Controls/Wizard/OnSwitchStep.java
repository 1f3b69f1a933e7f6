/*
 * Wizard calls the matching method after the new step is shown.
 */
package ZallaTia.Controls.Wizard;

/**
 * Zdarzenie po zmianie kroku kreatora.
 */
public interface OnSwitchStep
{
	void previousStep();

	void nextStep();
}
