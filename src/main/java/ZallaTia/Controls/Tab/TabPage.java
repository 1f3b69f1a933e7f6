/*
 * Vertical LinearLayout for one tab's content. It carries a title and an optional indicator, which
 * Tab reads once, in addPage, as the label text.
 */
package ZallaTia.Controls.Tab;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Strona zakładki: pionowy panel z tytułem i tekstem zakładki (indicator).
 */
public class TabPage extends LinearLayout
{
	private String _title = "";
	private String _indicator = null;

	public TabPage(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
	}

	public String getTitle()
	{
		return _title;
	}

	public void setTitle(String title)
	{
		_title = title;
	}

	/**
	 * Tekst zakładki; bez niego zakładka pokazuje tytuł strony.
	 */
	public String getIndicator()
	{
		// Falls back to the title, which starts empty, so a page with neither set gets an empty
		// label.
		return _indicator != null ? _indicator : _title;
	}

	/**
	 * Tab reads the indicator only when the page is added, so a later change does not update an
	 * existing label.
	 */
	public void setIndicator(String indicator)
	{
		_indicator = indicator;
	}
}
