package ZallaTia.Controls;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FontManager;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Common.Validation.PropertyChangeHandler;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A read-only text control in the application font. Its value is its text; it can be bound as
 * "TextValue" or, showing a number with two decimal places, as "BigDecimalValue".
 */
public class Label extends AppCompatTextView implements IControl, IBindingSupport
{
	private static final int NumberScale = 2;

	protected final List<Binding> _bindings = new ArrayList<>();
	private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);
	private BigDecimal _bigDecimalValue;

	private static final float DefaultTextSize = 14f;
	private static final int DefaultTextColor = Color.rgb(18, 29, 48);

	private final UUID _objectId = UUID.randomUUID();
	private boolean _canBeEnabled = true;
	private Boolean _hardEnabled, _hardVisible;
	private Unit _minHeight, _minWidth;

	private IControl.OnEnabledChanged _enabledChanged;
	private IControl.OnVisibleChanged _visibleChanged;

	public Label(Context context)
	{
		this(context, null);
	}

	/**
	 * The constructor a layout inflates the label with.
	 */
	public Label(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setTypeface(FontManager.getInstance().getFont());
		setTextSize(DefaultTextSize);
		setTextColor(DefaultTextColor);
	}

	public String getTextValue()
	{
		CharSequence text = getText();
		return text != null ? text.toString() : null;
	}

	public void setTextValue(CharSequence value)
	{
		setText(value);
	}

	public BigDecimal getBigDecimalValue()
	{
		return _bigDecimalValue;
	}

	/**
	 * Shows the number with two decimal places and a comma (12,50); null empties the label.
	 */
	public void setBigDecimalValue(BigDecimal value)
	{
		_bigDecimalValue = value;
		setText(value != null ? value.setScale(NumberScale, RoundingMode.HALF_UP).toPlainString().replace('.', ',') : null);
	}

	/**
	 * Keeps the current font and applies the style (Typeface.NORMAL, BOLD, ITALIC, BOLD_ITALIC).
	 */
	public void setTypeface(int style)
	{
		setTypeface(getTypeface(), style);
	}

	//<editor-fold desc="IBindingSupport">
	/**
	 * A label only shows a value; it is not validated.
	 */
	@Override
	public void setHardRequired(Boolean value)
	{
	}

	@Override
	public void setEnableValidation(boolean value)
	{
	}

	@Override
	public void addBinding(Binding binding)
	{
		_bindings.add(binding);
	}

	@Override
	public void clearBindings()
	{
		for (Binding binding : _bindings)
		{
			binding.clearBinding();
		}
		_bindings.clear();
	}

	@Override
	public List<Binding> getBindings()
	{
		return _bindings;
	}

	@Override
	public PropertyChangeHandler getPropertyHandler()
	{
		return _propertyChangeHandler;
	}

	@Override
	public void onPropertyChange(String propertyName, Object newValue)
	{
		if (_propertyChangeHandler != null)
		{
			_propertyChangeHandler.firePropertyChange(propertyName, newValue);
		}
	}
	//</editor-fold>

	//<editor-fold desc="IControl">
	@Override
	public Object getValue()
	{
		return getTextValue();
	}

	@Override
	public void setValue(Object value)
	{
		setText(value != null ? value.toString() : null);
	}

	@Override
	public Unit getMinHeightAsUnit()
	{
		return _minHeight;
	}

	@Override
	public Unit getMinWidthAsUnit()
	{
		return _minWidth;
	}

	@Override
	public void setMinHeight(Unit height)
	{
		_minHeight = height;
		if (height != null)
			setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(height.getLength()));
	}

	@Override
	public void setMinWidth(Unit width)
	{
		_minWidth = width;
		if (width != null)
			setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(width.getLength()));
	}

	@Override
	public boolean isVisible()
	{
		return getVisibility() == VISIBLE;
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (_hardVisible == null)
		{
			setVisibility(visible ? VISIBLE : GONE);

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

	@Override
	public void setEnabled(boolean enabled)
	{
		if (_hardEnabled == null && _canBeEnabled)
			enable(enabled);
	}

	private void enable(boolean enabled)
	{
		super.setEnabled(enabled);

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

	@Override
	public void setCanBeEnabled(boolean canBeEnabled)
	{
		_canBeEnabled = canBeEnabled;
		if (canBeEnabled && _hardEnabled != null)
			enable(_hardEnabled);
	}

	@Override
	public void setHardEnabled(Boolean enabled)
	{
		_hardEnabled = null;
		if (enabled != null)
			setEnabled(enabled);
		_hardEnabled = enabled;
	}

	@Override
	public void setHardVisible(Boolean visible)
	{
		_hardVisible = null;
		if (visible != null)
			setVisible(visible);
		_hardVisible = visible;
	}

	@Override
	public void setOnEnabledChanged(IControl.OnEnabledChanged onEnabledChanged)
	{
		_enabledChanged = onEnabledChanged;
	}

	@Override
	public void setOnVisibleChanged(IControl.OnVisibleChanged onVisibleChanged)
	{
		_visibleChanged = onVisibleChanged;
	}

	@Override
	public UUID getObjectId()
	{
		return _objectId;
	}

	@Override
	public IControl getControlParent()
	{
		ViewParent parent = getParent();
		return parent instanceof IControl ? (IControl) parent : null;
	}

	@Override
	public Unit getControlHeight()
	{
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
	}

	@Override
	public Unit getControlWidth()
	{
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
	}
	//</editor-fold>
}
