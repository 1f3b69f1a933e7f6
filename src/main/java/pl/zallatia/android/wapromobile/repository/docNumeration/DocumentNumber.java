/*
 * Holds a formatted document number with the counter value behind it, both fixed at construction;
 * toString gives the text alone, so the object can be shown wherever a string is expected.
 */
package pl.zallatia.android.wapromobile.repository.docNumeration;

/**
 * A number given by the numbering: its text and the counter value it holds (NumberValue).
 */
public class DocumentNumber
{
	private final String _number;
	private final Integer _nextNumber;

	public DocumentNumber(String number, Integer nextNumber)
	{
		_number = number;
		_nextNumber = nextNumber;
	}

	public String getNumber()
	{
		return _number;
	}

	public Integer getNextNumber()
	{
		return _nextNumber;
	}

	@Override
	public String toString()
	{
		return _number;
	}
}
