/*
 * Keeps an ordered list of menu items and shows them as a scrolling column inside a Dialog built
 * on the first show. The built dialog is cached and reused until addControl or clear drop it, so
 * the next show rebuilds it from the current items. The title is reapplied at every show. Each
 * item's click closes the menu, then calls that item's own handler with the item's position at
 * build time.
 */
package ZallaTia.Controls.ContextMenu;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Dialog.Dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu kontekstowe: dialog z listą pozycji. Kliknięcie pozycji zamyka menu i wywołuje zdarzenie
 * pozycji z jej indeksem.
 */
public class ContextMenu
{
	private final Context _context;
	private final List<ContextMenuItem> _items = new ArrayList<>();
	private String _title = "";
	private boolean _hideButtons = false;
	private boolean _enabled = true;
	private Dialog _dialog;

	public ContextMenu(Context context)
	{
		_context = context;
	}

	public void setTitle(String title) throws Exception
	{
		_title = title;
		if (_dialog != null)
		{
			_dialog.setWindowTitle(title);
		}
	}

	public String getTitle()
	{
		return _title;
	}

	public void setHideButtons(boolean hideButtons)
	{
		_hideButtons = hideButtons;
	}

	public void setEnabled(boolean enabled)
	{
		_enabled = enabled;
	}

	public boolean isEnabled()
	{
		return _enabled;
	}

	public void addControl(ContextMenuItem item, ControlLayoutInfo layoutInfo)
	{
		// The index from the layout info is used only when it lies in 0 to the list size; with
		// three items, index 3 appends, and index 5 or -1 also appends.
		Integer index = layoutInfo != null ? layoutInfo.getIndex() : null;
		if (index != null && index >= 0 && index <= _items.size())
		{
			_items.add(index, item);
		}
		else
		{
			_items.add(item);
		}
		_dialog = null;
	}

	public List<ContextMenuItem> getContextMenuItems()
	{
		// Returns the live list; changes made through it do not drop the cached dialog, so a menu
		// that is already built keeps its old rows.
		return _items;
	}

	public void clear()
	{
		_items.clear();
		_dialog = null;
	}

	/**
	 * Pokazuje menu, o ile jest włączone.
	 */
	public void show() throws Exception
	{
		if (!_enabled)
		{
			return;
		}
		if (_dialog == null)
		{
			_dialog = createDialog();
		}
		_dialog.setWindowTitle(_title);
		_dialog.show();
	}

	public void dismiss()
	{
		if (_dialog != null && _dialog.isShowing())
		{
			_dialog.dismiss();
		}
	}

	private Dialog createDialog() throws Exception
	{
		LinearLayout itemsLayout = new LinearLayout(_context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < _items.size(); i++)
		{
			final int index = i;
			final ContextMenuItem item = _items.get(i);
			// An item view built into an earlier dialog is removed from it first, as a view can
			// have only one parent.
			if (item.getParent() instanceof ViewGroup)
			{
				((ViewGroup) item.getParent()).removeView(item);
			}
			item.setOnClickListener(view -> {
				// An item without a handler only closes the menu, and a handler's exceptions go to
				// ExceptionHandler.
				dismiss();
				try
				{
					if (item.getOnItemClicked() != null)
					{
						item.getOnItemClicked().itemClicked(index);
					}
				}
				catch (Exception e)
				{
					ExceptionHandler.handleException(e);
				}
			});
			itemsLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		ScrollView scroll = new ScrollView(_context);
		scroll.addView(itemsLayout);

		Dialog.Builder builder = new Dialog.Builder(_context);
		builder.setTitle(_title);
		builder.setContentView(scroll);
		builder.setHideButtons(_hideButtons);
		return builder.create();
	}
}
