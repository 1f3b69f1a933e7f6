/*
 * Contract shared by framework controls: a UUID identity, a parent, a value whose read may throw
 * LibraryException, sizes as Unit lengths in dip, and enabled and visible states, each with a
 * listener for its changes.
 */
package ZallaTia.Common;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Layout.Unit;

import java.util.UUID;

/**
 * A control of the framework: a view with a value, an identity, a size in units and enabled and
 * visible states that can be locked ("hard") and observed.
 */
public interface IControl
{
	/**
	 * Called after the control's enabled state changed.
	 */
	interface OnEnabledChanged
	{
		/**
		 * Both listeners are single-method interfaces, so each can be given as a small anonymous
		 * class.
		 */
		void enabledChanged(boolean enabled);
	}

	/**
	 * Called after the control's visibility changed.
	 */
	interface OnVisibleChanged
	{
		void visibleChanged(boolean visible);
	}

	UUID getObjectId();

	IControl getControlParent();

	Object getValue() throws LibraryException;

	void setValue(Object value);

	Unit getControlHeight();

	Unit getControlWidth();

	Unit getMinHeightAsUnit();

	Unit getMinWidthAsUnit();

	void setMinHeight(Unit height);

	void setMinWidth(Unit width);

	void setEnabled(boolean enabled);

	/**
	 * False keeps the control disabled whatever setEnabled is given.
	 */
	void setCanBeEnabled(boolean canBeEnabled);

	/**
	 * Applies the state and locks it: later setEnabled calls are ignored.
	 */
	void setHardEnabled(Boolean enabled);

	boolean isVisible();

	void setVisible(boolean visible);

	/**
	 * Applies the visibility and locks it: later setVisible calls are ignored.
	 */
	void setHardVisible(Boolean visible);

	void setOnEnabledChanged(OnEnabledChanged onEnabledChanged);

	void setOnVisibleChanged(OnVisibleChanged onVisibleChanged);
}
