/*
 * Formats a value as a check mark or a cross; a blank mark is given only in three-state mode.
 */
package ZallaTia.Controls.Columns;

/**
 * Kolumna znacznika: pokazuje ✓ dla wartości prawdziwej, ✗ dla fałszywej; w trybie trzech stanów
 * wartość pusta (lub równa tekstowi pustej wartości) nie pokazuje znacznika.
 */
public class CheckColumn extends TextColumn
{
	private static final String CheckedText = "\u2713";
	private static final String UncheckedText = "\u2717";

	private String _emptyValueText = null;
	private boolean _isThreeState = false;

	public CheckColumn(String name, String caption, int rowIndex)
	{
		super(name, caption, rowIndex);
	}

	public void setEmptyValueText(String emptyValueText)
	{
		_emptyValueText = emptyValueText;
	}

	public void setIsThreeState(boolean isThreeState)
	{
		_isThreeState = isThreeState;
	}

	@Override
	public String formatValue(Object value)
	{
		String text = value != null ? value.toString() : null;
		// With no empty value text set, equals(null) is false, so only null and "" count as empty.
		boolean isEmpty = text == null || text.isEmpty() || text.equals(_emptyValueText);
		if (isEmpty && _isThreeState)
		{
			return "";
		}
		// Only "1" and "true" in any case count as checked: Boolean.TRUE gives ✓, while 0 or
		// "false" gives ✗, and so does an empty value outside three-state mode.
		boolean checked = !isEmpty && (text.equals("1") || text.equalsIgnoreCase("true"));
		return checked ? CheckedText : UncheckedText;
	}
}
