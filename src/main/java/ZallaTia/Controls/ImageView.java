package ZallaTia.Controls;

import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.UUID;

/**
 * An image control; images are centred inside by default.
 */
public class ImageView extends AppCompatImageView implements IControl
{
	private final ControlCore _core = new ControlCore(this, super::setEnabled);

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
		return _core.getMinHeightAsUnit();
	}

	@Override
	public Unit getMinWidthAsUnit()
	{
		return _core.getMinWidthAsUnit();
	}

	@Override
	public void setMinHeight(Unit height)
	{
		_core.setMinHeight(height);
	}

	@Override
	public void setMinWidth(Unit width)
	{
		_core.setMinWidth(width);
	}

	@Override
	public boolean isVisible()
	{
		return _core.isVisible();
	}

	@Override
	public void setVisible(boolean visible)
	{
		_core.setVisible(visible);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Called by the super constructor before the core exists; nothing is applied then.
		if (_core != null)
			_core.setEnabled(enabled);
	}

	@Override
	public void setCanBeEnabled(boolean canBeEnabled)
	{
		_core.setCanBeEnabled(canBeEnabled);
	}

	@Override
	public void setHardEnabled(Boolean enabled)
	{
		_core.setHardEnabled(enabled);
	}

	@Override
	public void setHardVisible(Boolean visible)
	{
		_core.setHardVisible(visible);
	}

	@Override
	public void setOnEnabledChanged(IControl.OnEnabledChanged onEnabledChanged)
	{
		_core.setOnEnabledChanged(onEnabledChanged);
	}

	@Override
	public void setOnVisibleChanged(IControl.OnVisibleChanged onVisibleChanged)
	{
		_core.setOnVisibleChanged(onVisibleChanged);
	}

	@Override
	public UUID getObjectId()
	{
		return _core.getObjectId();
	}

	@Override
	public IControl getControlParent()
	{
		return _core.getControlParent();
	}

	@Override
	public Unit getControlHeight()
	{
		return _core.getControlHeight();
	}

	@Override
	public Unit getControlWidth()
	{
		return _core.getControlWidth();
	}
	//</editor-fold>
}
