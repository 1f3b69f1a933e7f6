/*
 * Immutable holder of a control's index and weight, both boxed so either may be null;
 * IControlContainer.addControl receives it with each control.
 */
package ZallaTia.Common;

/**
 * Place of a control in its container: the index orders the controls (null or negative puts the
 * control at the end); the weight shares the free space.
 */
public class ControlLayoutInfo
{
	private final Integer _index;
	private final Integer _weight;

	public ControlLayoutInfo(Integer index, Integer weight)
	{
		_index = index;
		_weight = weight;
	}

	public Integer getIndex()
	{
		return _index;
	}
}
