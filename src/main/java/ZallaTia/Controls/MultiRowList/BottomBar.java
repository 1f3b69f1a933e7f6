/*
 * A vertical bar: a thin top divider above a horizontal content row of fixed scaled height, with a
 * background color chosen by BottomBarStyle. Callers add, count and clear views in the content
 * row. hasVisibleChildren searches that row's descendants so a caller can decide whether the bar
 * has anything to show. setVisible switches between VISIBLE and GONE.
 */
package ZallaTia.Controls.MultiRowList;

import ZallaTia.Common.CustomColor;
import ZallaTia.Common.IControl;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Drawable.DividerStyle;
import ZallaTia.Controls.VerticalSpacer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {

	protected static final int	FirstLineHeight			= 1;
	protected static final int	SecondLineHeight		= 2;
	protected static final int	BottomBarContentHeight	= DisplayMeasure.getInstance().scalePixelLength(45);

	protected static final int	ButtonsWidth			= DisplayMeasure.getInstance().scalePixelLength(43);	
	/**
	 * Total height is the scaled content height plus 1 and 2; those two line heights sum to 3, the
	 * divider's fixed height set in initialize.
	 */
	public static final int	BottomBarHeight			= BottomBarContentHeight + FirstLineHeight + SecondLineHeight;




	protected final LinearLayout	_content;
	protected final VerticalSpacer	_topDivider;
	private final BottomBarStyle _bottomBarStyle;

	public BottomBar(Context context, DividerStyle topDividerStyle, BottomBarStyle bottomBarStyle) {
		super(context);
		_content = new LinearLayout(context);
		_topDivider = new VerticalSpacer(context, topDividerStyle);
		_bottomBarStyle = bottomBarStyle;
		initialize();
	}
	
	public void addContentView(View view) {
		_content.addView(view);
	}

	public void cleanContentView() {
		_content.removeAllViews();
	}

	public int getContentViewChildCount() {
		return _content.getChildCount();
	}

	public int getStandardHeight() {
		return BottomBarHeight;
	}

	public boolean hasVisibleChildren() {
		return hasVisibleChildren(_content);
	}

	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden bar also gives up its layout space.
	 */
	public void setVisible(boolean isVisible) {
		if (isVisible) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
	}

	/**
	 * Depth-first search that stops at the first hit. Only IControl views reporting isVisible
	 * count. Other plain views never count. Any ViewGroup that is not GONE is searched, even an
	 * INVISIBLE one.
	 */
	private boolean hasVisibleChildren(ViewGroup parent) {
		int childCount = parent.getChildCount();
		boolean visibleChildFound = false;
		for (int i = 0; !visibleChildFound && i < childCount; i++) {
			View childView = parent.getChildAt(i);
			if (childView instanceof IControl && ((IControl) childView).isVisible()) {
				visibleChildFound = true;
			} else if (childView instanceof ViewGroup && childView.getVisibility() != View.GONE) {
				visibleChildFound = hasVisibleChildren((ViewGroup) childView);
			}
		}
		return visibleChildFound;
	}

	private void initialize() {
		super.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.VERTICAL);

		_content.setOrientation(LinearLayout.HORIZONTAL);
		_content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, BottomBarContentHeight));
		_topDivider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 3));

		// The divider is added first so it sits above the content row in the vertical layout.
		super.addView(_topDivider);
		super.addView(_content);
		setBackground();
	}

	private void setBackground() {
		// Each of the two styles sets its own color from CustomColor.
		switch(_bottomBarStyle){
		case ImageReview:
			setBackgroundColor(CustomColor.BottomBarImageReviewColor);
			break;
		case FreePaint:
			setBackgroundColor(CustomColor.WarningBottomBarBackground);
			break;
		}		
	}


}
