/*
 * Wizard uses it as a step-change veto and as the filters-window close hook.
 */
package ZallaTia.Controls.Wizard;

/**
 * Zdarzenie przed zmianą kroku kreatora. Zwrócenie false zatrzymuje kreator na bieżącym kroku.
 */
public interface OnSwitchClicked
{
	boolean clicked() throws Exception;
}
