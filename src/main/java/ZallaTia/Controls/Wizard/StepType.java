/*
 * Wizard checks only End, and treats such a step as last wherever it sits.
 */
package ZallaTia.Controls.Wizard;

/**
 * Rodzaj kroku kreatora: pierwszy krok nie ma przycisku "Wstecz", na ostatnim "Dalej" zmienia się
 * w "Zapisz".
 */
public enum StepType
{
	Begin,
	Normal,
	End
}
