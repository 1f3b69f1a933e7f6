package ZallaTia.Controls;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;

import android.content.Context;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.UUID;

/**
 * An image control; images are centred inside by default.
 */
public class ImageView extends AppCompatImageView implements IControl
{
	private final UUID _objectId = UUID.randomUUID();
	private boolean _canBeEnabled = true;
	private Boolean _hardEnabled, _hardVisible;
	private Unit _minHeight, _minWidth;

	private IControl.OnEnabledChanged _enabledChanged;
	private IControl.OnVisibleChanged _visibleChanged;

	public ImageView(Context context)
	{
		super(context);

		setScaleType(ScaleType.CENTER_INSIDE);
	}

	//<editor-fold desc="IControl">
	@Override
	public Object getValue()
	{
		return getDrawable();
	}

	@Override
	public void setValue(Object value)
	{
		setImageDrawable((android.graphics.drawable.Drawable) value);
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
