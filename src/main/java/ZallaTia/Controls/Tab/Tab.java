/*
 * Builds a tab control from a horizontally scrolling strip of TextView labels above a FrameLayout
 * that holds every page, with only the selected page visible. _names, _pages and _tabViews are
 * parallel lists filled together by addPage, so one tab index addresses all three. Clicking a
 * label, or calling setCurrentTab, shows that page, hides the rest, recolours the labels and
 * notifies the OnSelectedChanged listeners. Label widths follow one of three modes, chosen by
 * setTabWidthForText or setTabPageWidth, and are applied again to existing labels whenever the
 * mode changes.
 */
package ZallaTia.Controls.Tab;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Events.OnSelectedChanged;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Kontrolka zakładek: pasek z nazwami stron i obszar, w którym widać tylko wybraną stronę.
 */
public class Tab extends LinearLayout
{
	private static final int SelectedColor = Color.rgb(0, 114, 198);
	private static final int NormalColor = Color.rgb(102, 102, 102);
	private static final int TabPadding = 16;
	private static final float TabTextSize = 14f;

	private final HorizontalScrollView _tabsScroll;
	private final LinearLayout _tabsStrip;
	private final FrameLayout _pagesLayout;
	private final List<String> _names = new ArrayList<>();
	private final List<TabPage> _pages = new ArrayList<>();
	private final List<TextView> _tabViews = new ArrayList<>();
	private final List<OnSelectedChanged> _selectedChanged = new ArrayList<>();
	/**
	 * -1 while no page is selected; after the first addPage it always holds a valid page index.
	 */
	private int _currentTab = -1;
	/**
	 * The page to select while pages are being added; if no page ever reaches this index, the
	 * first page stays selected.
	 */
	private int _startTab = 0;
	/**
	 * A width in pixels, WRAP_CONTENT (the default) or MATCH_PARENT; used only while
	 * _tabWidthForText is false.
	 */
	private int _tabPageWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private boolean _tabWidthForText = false;

	public Tab(Context context)
	{
		super(context);
		setOrientation(VERTICAL);

		_tabsStrip = new LinearLayout(context);
		_tabsStrip.setOrientation(HORIZONTAL);
		_tabsScroll = new HorizontalScrollView(context);
		_tabsScroll.setHorizontalScrollBarEnabled(false);
		// Fill-viewport makes the strip at least as wide as the scroll view, so weighted labels
		// can share the whole width when they fit.
		_tabsScroll.setFillViewport(true);
		_tabsScroll.addView(_tabsStrip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(_tabsScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		_pagesLayout = new FrameLayout(context);
		// A height of 0 with weight 1 gives the page area all the height left under the strip.
		addView(_pagesLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/**
	 * @param showTabs false ukrywa pasek zakładek do czasu ustawienia stylu.
	 */
	public Tab(Context context, boolean showTabs)
	{
		this(context);
		_tabsScroll.setVisibility(showTabs ? View.VISIBLE : View.GONE);
	}

	/**
	 * @param startTab indeks strony wybranej po dodaniu stron.
	 */
	public Tab(Context context, int startTab)
	{
		this(context);
		_startTab = startTab;
	}

	public void setTabsStyle(TabsStyle style)
	{
		_tabsScroll.setVisibility(style == TabsStyle.Hidden ? View.GONE : View.VISIBLE);
	}

	/**
	 * Dodaje stronę pod nazwą, po której można sprawdzać, czy jest wybrana.
	 */
	public void addPage(String name, TabPage page)
	{
		// The index is taken before adding, so it equals the new page's position in all three
		// lists; the click listener below captures it.
		final int index = _pages.size();
		_names.add(name);
		_pages.add(page);

		TextView tabView = new TextView(getContext());
		tabView.setText(page.getIndicator());
		tabView.setGravity(Gravity.CENTER);
		tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TabTextSize);
		tabView.setPadding(TabPadding, TabPadding, TabPadding, TabPadding);
		tabView.setOnClickListener(view -> setCurrentTab(index));
		_tabViews.add(tabView);
		_tabsStrip.addView(tabView, createTabLayoutParams(tabView));

		// Pages start hidden; setCurrentTab makes only the selected one visible.
		page.setVisibility(View.GONE);
		_pagesLayout.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The first page is selected as soon as it is added, and the page at _startTab takes over
		// when it arrives. For example, with startTab 2, page 0 is shown after the first addPage
		// and page 2 after the third. Each selection notifies the listeners registered so far.
		if (_currentTab < 0 || index == _startTab)
		{
			setCurrentTab(index);
		}
	}

	private LinearLayout.LayoutParams createTabLayoutParams(TextView tabView)
	{
		if (_tabWidthForText)
		{
			Paint paint = tabView.getPaint();
			// The label's text width, measured with the label's own Paint, plus the padding on
			// both sides; it is measured when the params are made.
			int width = (int) paint.measureText(tabView.getText().toString()) + 2 * TabPadding;
			return new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (_tabPageWidth == ViewGroup.LayoutParams.MATCH_PARENT)
		{
			// Width 0 with weight 1 splits the strip equally among all labels.
			return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		}
		return new LinearLayout.LayoutParams(_tabPageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Szerokość zakładek dopasowana do ich tekstów.
	 */
	public void setTabWidthForText()
	{
		_tabWidthForText = true;
		relayoutTabs();
	}

	/**
	 * Szerokość zakładki w pikselach; -1 (MATCH_PARENT) dzieli pasek równo między zakładki.
	 */
	public void setTabPageWidth(int width)
	{
		_tabPageWidth = width;
		// A page width turns text-fit mode off, so whichever of the two setters was called last
		// decides.
		_tabWidthForText = false;
		relayoutTabs();
	}

	private void relayoutTabs()
	{
		for (TextView tabView : _tabViews)
		{
			// Labels added later get the current mode in addPage, so old and new labels follow the
			// same mode.
			tabView.setLayoutParams(createTabLayoutParams(tabView));
		}
	}

	public void setCurrentTab(int index)
	{
		// Out-of-range indexes are ignored, and re-selecting the current page returns early, so
		// listeners hear only real changes.
		if (index < 0 || index >= _pages.size() || index == _currentTab)
		{
			return;
		}
		_currentTab = index;
		for (int i = 0; i < _pages.size(); i++)
		{
			boolean selected = i == index;
			_pages.get(i).setVisibility(selected ? View.VISIBLE : View.GONE);
			_tabViews.get(i).setTextColor(selected ? SelectedColor : NormalColor);
		}
		for (OnSelectedChanged listener : _selectedChanged)
		{
			// Each listener's exception is handed to ExceptionHandler, so one failing listener
			// does not stop the others.
			try
			{
				listener.selectedChanged();
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}

	public boolean isTabSelected(String name)
	{
		// Compares the name stored for the selected page; with no page selected, the result is
		// false.
		return _currentTab >= 0 && _names.get(_currentTab).equals(name);
	}

	public void addOnSelectedChanged(OnSelectedChanged onSelectedChanged)
	{
		_selectedChanged.add(onSelectedChanged);
	}
}
