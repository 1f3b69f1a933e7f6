/*
 * Immutable length holder; it does no conversion of the dip value to pixels itself.
 */
package ZallaTia.Common.Layout;

/**
 * A length in density-independent pixels (dip).
 */
public class Unit
{
	private final int _length;

	public Unit(int length)
	{
		_length = length;
	}

	public int getLength()
	{
		return _length;
	}
}
