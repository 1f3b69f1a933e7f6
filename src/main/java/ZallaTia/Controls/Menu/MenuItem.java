/*
 * A plain holder for a menu entry's name, image, flags and click listener. A control keeps it, and
 * its window turns it into an Android menu item. getName runs the OnGetName hook first, and the
 * hook may call setName, so the name can be refreshed just before it is read.
 */
package ZallaTia.Controls.Menu;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Events.OnValueChanged;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Pozycja menu opcji, którą kontrolka udostępnia oknu (IMenuSupport). Okno buduje z niej pozycję
 * menu Androida przy każdym przygotowaniu menu.
 */
public class MenuItem
{
	/**
	 * Empty rather than null, so a name that was never set is still a usable string.
	 */
	private String _name = "";
	private Drawable _image;
	private boolean _enabled = true;
	private boolean _visible = true;
	private View.OnClickListener _onClickListener;
	private OnValueChanged _onGetName;

	/**
	 * Zwraca nazwę pozycji; zdarzenie OnGetName może ją wcześniej uaktualnić.
	 */
	public String getName() throws Exception
	{
		if (_onGetName != null)
		{
			// Runs on every getName call; an exception from the hook goes to the caller and no
			// name is returned.
			_onGetName.valueChanged();
		}
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public Drawable getImage()
	{
		return _image;
	}

	public void setImage(Drawable image)
	{
		_image = image;
	}

	public boolean isEnabled()
	{
		return _enabled;
	}

	public void setEnabled(boolean enabled)
	{
		_enabled = enabled;
	}

	public boolean isVisible()
	{
		return _visible;
	}

	public void setVisible(boolean visible)
	{
		_visible = visible;
	}

	public void setOnClickListener(View.OnClickListener onClickListener)
	{
		_onClickListener = onClickListener;
	}

	public View.OnClickListener getOnClickListener()
	{
		return _onClickListener;
	}

	public void setOnGetName(OnValueChanged onGetName)
	{
		_onGetName = onGetName;
	}

	/**
	 * Wywołuje listener kliknięcia pozycji.
	 */
	public void performClick()
	{
		// A disabled item, or one with no listener, ignores the click. The listener receives null
		// instead of a view.
		if (_enabled && _onClickListener != null)
		{
			_onClickListener.onClick(null);
		}
	}

	public android.view.MenuItem.OnMenuItemClickListener getOnMenuItemClickListener()
	{
		// Adapts performClick to Android's menu callback. Since performClick declares no checked
		// exceptions, only unchecked ones can reach the handler. True is always returned, marking
		// the click as handled.
		return item -> {
			try
			{
				performClick();
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
			return true;
		};
	}
}
