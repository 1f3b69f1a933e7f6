/*
 * Immutable offsets for four sides, given in the same left, top, right, bottom order as Android's
 * View.setPadding, so the getters can be passed straight through.
 */
package ZallaTia.Common.Layout;

/**
 * Offsets (margins or paddings) of the four sides, in pixels.
 */
public class OffsetValue
{
	private final int _left;
	private final int _top;
	private final int _right;
	private final int _bottom;

	public OffsetValue(int left, int top, int right, int bottom)
	{
		_left = left;
		_top = top;
		_right = right;
		_bottom = bottom;
	}

	public int getLeft()
	{
		return _left;
	}

	public int getTop()
	{
		return _top;
	}

	public int getRight()
	{
		return _right;
	}

	public int getBottom()
	{
		return _bottom;
	}
}
