/*
 * Builds a vertical layout in code with an optional search panel at index 0, then a handle row,
 * then a scroll view wrapping the content. The scroll view's visibility is the only open or closed
 * state. setOpen is the one place that changes that state, swaps the handle image and calls the
 * listener, and both the handle tap and setSearchPanelVisibility go through it. setStyle picks the
 * handle color and the pair of up and down images that setOpen later shows.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.MultiRowList.SlidingDrawerStyle;
import ZallaTia.Controls.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * The filter drawer over a list, without a header: an optional search panel, the handle (a tap
 * opens or closes the drawer) and the content (the filter panel), shown only while open. The
 * listener hears before opening, after opening and after closing (where the filters are applied).
 */
public class SlidingDrawer extends LinearLayout
{
	/**
	 * Fixed sizes are scaled once by DisplayMeasure when the class loads; getHandlerHeight adds
	 * these same constants.
	 */
	private static final int HandlerHeight = DisplayMeasure.getInstance().scalePixelLength(20);
	private static final int SearchViewHeight = DisplayMeasure.getInstance().scalePixelLength(55);
	private static final int BlueHandlerColor = Color.rgb(11, 42, 85);
	private static final int YellowHandlerColor = Color.rgb(253, 214, 101);
	private static final int RedHandlerColor = Color.rgb(220, 57, 41);

	private final LinearLayout _handlerLayout;
	private final ImageView _handle;
	private final ScrollView _scroll;
	private final LinearLayout _content;
	private LinearLayout _searchPanel;
	private OnSlidingDrawerListener _listener;
	private SlidingDrawerStyle _currentStyle;
	private Drawable _openedHandle;
	private Drawable _closedHandle;

	public interface OnSlidingDrawerListener
	{
		void onSlidingDrawerOpened(SlidingDrawer drawer);

		void onSlidingDrawerClosed(SlidingDrawer drawer) throws Exception;

		void onSlidingDrawerBeforeOpen(SlidingDrawer drawer);
	}

	/**
	 * Children are added handle first, then scroll; setSearchPanelView later inserts the search
	 * panel above both.
	 */
	public SlidingDrawer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);

		_handlerLayout = new LinearLayout(context);
		_handlerLayout.setGravity(Gravity.CENTER);
		_handlerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HandlerHeight));
		_handle = new ImageView(context);
		_handle.setLayoutParams(new LinearLayout.LayoutParams(DisplayMeasure.getInstance().scalePixelLength(55), HandlerHeight));
		_handle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		_handlerLayout.addView(_handle);
		_handlerLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// setOpen may throw from the closed listener, and the exception goes to
					// ExceptionHandler instead of escaping the click.
					setOpen(!isOpen(), true);
				}
				catch (Exception ex)
				{
					ZallaTia.Common.Exception.ExceptionHandler.handleException(ex);
				}
			}
		});

		_content = new LinearLayout(context);
		_content.setOrientation(VERTICAL);
		_content.setBackgroundColor(Color.WHITE);
		_scroll = new ScrollView(context);
		_scroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		_scroll.addView(_content, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Starts GONE, so a new drawer is closed; isOpen reads only this visibility.
		_scroll.setVisibility(GONE);

		addView(_handlerLayout);
		addView(_scroll);
		// _currentStyle is still null here, so this first call always loads the blue images.
		setStyle(SlidingDrawerStyle.Blue);
	}

	public void setOnSlidingDrawerListener(OnSlidingDrawerListener listener)
	{
		_listener = listener;
	}

	public void addContentView(LinearLayout view)
	{
		// A null view is ignored; views are appended to the vertical content in call order.
		if (view != null)
			_content.addView(view);
	}

	public boolean isOpen()
	{
		return _scroll.getVisibility() == VISIBLE;
	}

	/**
	 * Opens or closes the drawer when the state differs; returns true when it changed.
	 */
	public boolean setOpen(boolean isOpen, boolean animatedChange) throws Exception
	{
		// Asking for the current state does nothing and fires no listener.
		if (isOpen == isOpen())
			return false;

		if (isOpen)
		{
			// The before-open callback runs while the content is still GONE; the opened callback
			// runs once it is visible.
			if (_listener != null)
				_listener.onSlidingDrawerBeforeOpen(this);
			_scroll.setVisibility(VISIBLE);
			_handle.setImageDrawable(_openedHandle);
			if (_listener != null)
				_listener.onSlidingDrawerOpened(this);
		}
		else
		{
			// The closed callback fires last, after the state has changed, so an exception from it
			// leaves the drawer closed.
			hideSystemSoftwareKeyboard();
			_scroll.setVisibility(GONE);
			_handle.setImageDrawable(_closedHandle);
			if (_listener != null)
				_listener.onSlidingDrawerClosed(this);
		}
		return true;
	}

	public void setStyle(SlidingDrawerStyle style)
	{
		// The same style again returns at once without reloading drawables.
		if (style == _currentStyle)
			return;

		int color = BlueHandlerColor;
		Context context = getContext();
		switch (style)
		{
			case Yellow:
				color = YellowHandlerColor;
				_openedHandle = AppCompatResources.getDrawable(context, R.drawable.rollup_yellow);
				_closedHandle = AppCompatResources.getDrawable(context, R.drawable.rolldown_yellow);
				break;
			case Red:
				color = RedHandlerColor;
				_openedHandle = AppCompatResources.getDrawable(context, R.drawable.rollup_red);
				_closedHandle = AppCompatResources.getDrawable(context, R.drawable.rolldown_red);
				break;
			default:
				_openedHandle = AppCompatResources.getDrawable(context, R.drawable.rollup_blue);
				_closedHandle = AppCompatResources.getDrawable(context, R.drawable.rolldown_blue);
				break;
		}
		_handlerLayout.setBackgroundColor(color);
		// Shows the image for the current state, so a style change while open keeps the up image.
		_handle.setImageDrawable(isOpen() ? _openedHandle : _closedHandle);
		_currentStyle = style;
	}

	/**
	 * The search panel goes above the handle and starts hidden.
	 */
	public void setSearchPanelView(LinearLayout view)
	{
		// Replacing removes the previous panel first, so at most one search panel sits at index 0.
		if (_searchPanel != null)
			removeView(_searchPanel);
		_searchPanel = view;
		_searchPanel.setVisibility(GONE);
		addView(_searchPanel, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SearchViewHeight));
	}

	/**
	 * Closes the drawer first; the handle is hidden while the search panel shows.
	 */
	public void setSearchPanelVisibility(int visibility) throws Exception
	{
		// The drawer closes before the panel changes, so the closed listener fires here too.
		if (isOpen())
			setOpen(false, false);

		// The handle and search panel swap: VISIBLE hides the handle, and INVISIBLE or GONE shows
		// it.
		_handlerLayout.setVisibility(visibility == VISIBLE ? GONE : VISIBLE);
		if (_searchPanel != null)
			_searchPanel.setVisibility(visibility);
		if (visibility == GONE)
			hideSystemSoftwareKeyboard();
	}

	/**
	 * Height of the visible fixed parts: the handle and the search panel.
	 */
	public int getHandlerHeight()
	{
		// Example: after setSearchPanelVisibility(VISIBLE) the handle is GONE, so the sum is 55
		// scaled pixels; after GONE it is 20.
		int sum = 0;
		if (_handlerLayout.getVisibility() == VISIBLE)
			sum += HandlerHeight;
		if (_searchPanel != null && _searchPanel.getVisibility() == VISIBLE)
			sum += SearchViewHeight;
		return sum;
	}

	private void hideSystemSoftwareKeyboard()
	{
		InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses this view's window token; when the service is unavailable nothing happens.
		if (manager != null)
			manager.hideSoftInputFromWindow(getWindowToken(), 0);
	}
}
