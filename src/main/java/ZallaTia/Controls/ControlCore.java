/*
 * Each control builds one ControlCore, passing itself as both View and IControl, plus a
 * ViewEnabler that reaches its super.setEnabled. Enabled and visible changes go to the view first,
 * then to the control extension, then to the change listener, whose exceptions go to
 * ExceptionHandler. A hard value, once set, blocks later plain setEnabled or setVisible calls
 * until it is cleared with null. setCanBeEnabled(false) overrides everything and forces the view
 * disabled.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.PropertyChangeHandler;

import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * What the IControl views of the controls have in common: the identity, the minimum size in
 * units, the enabled and visible states that can be locked ("hard") and observed, and the
 * bindings with their property change handler. The controls extend different Android views, so
 * each keeps one ControlCore; ICoreControl and ICoreBindingControl forward these members to it.
 */
public class ControlCore
{
	/**
	 * Applies the enabled state to the view itself (the view's super.setEnabled).
	 */
	public interface ViewEnabler
	{
		void setViewEnabled(boolean enabled);
	}

	private final View _view;
	private final IControl _control;
	private final ViewEnabler _viewEnabler;
	private final ControlExtension _controlExtension;

	/**
	 * A fresh random id per core, fixed for the control's lifetime.
	 */
	private final UUID _objectId = UUID.randomUUID();
	private final List<Binding> _bindings = new ArrayList<>();
	private final PropertyChangeHandler _propertyChangeHandler;

	private boolean _canBeEnabled = true;
	private Boolean _hardEnabled, _hardVisible;
	private Unit _minHeight, _minWidth;

	private IControl.OnEnabledChanged _enabledChanged;
	private IControl.OnVisibleChanged _visibleChanged;

	public <T extends View & IControl> ControlCore(T control, ViewEnabler viewEnabler)
	{
		this(control, viewEnabler, null);
	}

	/**
	 * The control extension (null for a control without one) follows the enabled and visible
	 * states of the control.
	 */
	public <T extends View & IControl> ControlCore(T control, ViewEnabler viewEnabler, ControlExtension controlExtension)
	{
		_view = control;
		_control = control;
		_viewEnabler = viewEnabler;
		_controlExtension = controlExtension;
		_propertyChangeHandler = new PropertyChangeHandler(control);
	}

	//<editor-fold desc="IControl">
	public UUID getObjectId()
	{
		return _objectId;
	}

	public IControl getControlParent()
	{
		ViewParent parent = _view.getParent();
		return parent instanceof IControl ? (IControl) parent : null;
	}

	public Unit getControlHeight()
	{
		// Measured pixels are turned back into design units; this is 0 before the first measure,
		// and 90 px at a scale of 1.5 gives 60.
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(_view.getMeasuredHeight()));
	}

	public Unit getControlWidth()
	{
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(_view.getMeasuredWidth()));
	}

	public Unit getMinHeightAsUnit()
	{
		return _minHeight;
	}

	public Unit getMinWidthAsUnit()
	{
		return _minWidth;
	}

	public void setMinHeight(Unit height)
	{
		_minHeight = height;
		// A null minimum is stored but leaves the view's current minimum as it was.
		if (height != null)
			_view.setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(height.getLength()));
	}

	public void setMinWidth(Unit width)
	{
		_minWidth = width;
		if (width != null)
			_view.setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(width.getLength()));
	}

	public boolean isVisible()
	{
		return _view.getVisibility() == View.VISIBLE;
	}

	public void setVisible(boolean visible)
	{
		// While a hard visibility is set, plain calls change nothing and notify no one.
		if (_hardVisible == null)
		{
			_view.setVisibility(visible ? View.VISIBLE : View.GONE);
			if (_controlExtension != null)
				_controlExtension.setVisible(visible);

			if (_visibleChanged != null)
			{
				try
				{
					_visibleChanged.visibleChanged(visible);
				}
				catch (Exception e)
				{
					ExceptionHandler.handleException(e);
				}
			}
		}
	}

	public void setHardVisible(Boolean visible)
	{
		// The lock is lifted first so that the control's own setVisible gets through, and then the
		// new value locks it. Passing null only unlocks and leaves the view as it is.
		_hardVisible = null;
		if (visible != null)
			_control.setVisible(visible);
		_hardVisible = visible;
	}

	public void setEnabled(boolean enabled)
	{
		// Both conditions must hold: there is no hard value, and canBeEnabled is true.
		if (_hardEnabled == null && _canBeEnabled)
			enable(enabled);
	}

	private void enable(boolean enabled)
	{
		_viewEnabler.setViewEnabled(enabled);
		if (_controlExtension != null)
			_controlExtension.setEnabled(enabled);

		if (_enabledChanged != null)
		{
			try
			{
				_enabledChanged.enabledChanged(enabled);
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}

	public void setCanBeEnabled(boolean canBeEnabled)
	{
		_canBeEnabled = canBeEnabled;
		// Turning canBeEnabled off always disables the view, even past a hard value. Turning it
		// back on restores the hard value if one is set; otherwise the view stays disabled until
		// the next setEnabled.
		if (!canBeEnabled)
			enable(false);
		else if (_hardEnabled != null)
			enable(_hardEnabled);
	}

	public void setHardEnabled(Boolean enabled)
	{
		// Same unlock, apply, lock order as setHardVisible, so the value is applied once and then
		// held.
		_hardEnabled = null;
		if (enabled != null)
			_control.setEnabled(enabled);
		_hardEnabled = enabled;
	}

	public void setOnEnabledChanged(IControl.OnEnabledChanged onEnabledChanged)
	{
		_enabledChanged = onEnabledChanged;
	}

	public void setOnVisibleChanged(IControl.OnVisibleChanged onVisibleChanged)
	{
		_visibleChanged = onVisibleChanged;
	}
	//</editor-fold>

	//<editor-fold desc="IBindingSupport">
	public void addBinding(Binding binding)
	{
		_bindings.add(binding);
	}

	public void clearBindings()
	{
		// Bindings are released in the order they were added.
		for (Binding binding : _bindings)
		{
			binding.clearBinding();
		}
		_bindings.clear();
	}

	public List<Binding> getBindings()
	{
		return _bindings;
	}

	public PropertyChangeHandler getPropertyHandler()
	{
		return _propertyChangeHandler;
	}

	public void onPropertyChange(String propertyName, Object newValue)
	{
		// Forwards to the handler built for this control in the constructor.
		_propertyChangeHandler.firePropertyChange(propertyName, newValue);
	}
	//</editor-fold>
}
