/*
 * Default methods send identity, size limits, enabled and visible state, and their listeners to
 * the ControlCore of the implementing view. The views here build that core in a field initializer,
 * passing it this and a reference to the superclass setEnabled. The core can then change the real
 * view state without re-entering the overridden setEnabled. Every default reads getControlCore
 * anew, so calling one before that field is set throws a NullPointerException.
 */
package ZallaTia.Controls;

import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;

import java.util.UUID;

/**
 * A control view that keeps its IControl state in a ControlCore and answers the IControl members
 * from it. getValue, setValue and setEnabled stay in each control: the value is its own, and
 * View.setEnabled, a class method, would win over a default method here.
 */
public interface ICoreControl extends IControl
{
	/**
	 * This must return the same core on every call, since all the state forwarded below lives
	 * there.
	 */
	ControlCore getControlCore();

	@Override
	default UUID getObjectId()
	{
		return getControlCore().getObjectId();
	}

	@Override
	default IControl getControlParent()
	{
		return getControlCore().getControlParent();
	}

	@Override
	default Unit getControlHeight()
	{
		return getControlCore().getControlHeight();
	}

	@Override
	default Unit getControlWidth()
	{
		return getControlCore().getControlWidth();
	}

	@Override
	default Unit getMinHeightAsUnit()
	{
		return getControlCore().getMinHeightAsUnit();
	}

	@Override
	default Unit getMinWidthAsUnit()
	{
		return getControlCore().getMinWidthAsUnit();
	}

	@Override
	default void setMinHeight(Unit height)
	{
		getControlCore().setMinHeight(height);
	}

	@Override
	default void setMinWidth(Unit width)
	{
		getControlCore().setMinWidth(width);
	}

	@Override
	default void setCanBeEnabled(boolean canBeEnabled)
	{
		getControlCore().setCanBeEnabled(canBeEnabled);
	}

	@Override
	default void setHardEnabled(Boolean enabled)
	{
		getControlCore().setHardEnabled(enabled);
	}

	@Override
	default boolean isVisible()
	{
		return getControlCore().isVisible();
	}

	@Override
	default void setVisible(boolean visible)
	{
		getControlCore().setVisible(visible);
	}

	@Override
	default void setHardVisible(Boolean visible)
	{
		getControlCore().setHardVisible(visible);
	}

	@Override
	default void setOnEnabledChanged(IControl.OnEnabledChanged onEnabledChanged)
	{
		getControlCore().setOnEnabledChanged(onEnabledChanged);
	}

	@Override
	default void setOnVisibleChanged(IControl.OnVisibleChanged onVisibleChanged)
	{
		getControlCore().setOnVisibleChanged(onVisibleChanged);
	}
}
