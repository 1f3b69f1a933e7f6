package ZallaTia.Controls.Wizard;

/**
 * Zdarzenie zakończenia pracy kreatora (anulowania).
 */
public interface OnEndClicked
{
	/**
	 * @param isUserConfirmed true, jeśli użytkownik potwierdził zakończenie w oknie pytania.
	 */
	void endClicked(boolean isUserConfirmed) throws Exception;
}
