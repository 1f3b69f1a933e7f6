/*
 * Containers take each control together with its ControlLayoutInfo, which carries the index and
 * weight.
 */
package ZallaTia.Common;

/**
 * A control that holds other controls, placed by their layout info.
 */
public interface IControlContainer
{
	void addControl(IControl control, ControlLayoutInfo layoutInfo);
}
