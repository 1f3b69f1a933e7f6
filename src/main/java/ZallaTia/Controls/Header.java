/*
 * Draws a title bar whose text can be followed by a filter panel with an icon and a count. The
 * constructor's fake-toolbar flag chooses a vertical layout with larger, indented text instead of
 * a horizontal row. setHeaderValue shows or hides the count, and showFilterLayout rebuilds the
 * children so the panel is added after the title only when a count is present. setStyle swaps the
 * background and recolors the title and the count to match the chosen style.
 */
package ZallaTia.Controls;

import ZallaTia.Common.FontManager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;

public class Header extends LinearLayout
{
    private LinearLayout _filterLayout;
    private ImageView _filterImage;
    private Label _filterInfo;
    /**
     * Null until the first setStyle call, so the style applied in initialize is never skipped as
     * unchanged.
     */
    private BackgroundStyle _currentBackgroundStyle = null;

    private Label _textView;
    private Drawable _filterIconDrawable;

    /**
     * Fixed at construction because initialize reads it to choose the orientation, fonts, padding
     * and count format.
     */
    private final boolean _isFakeToolbar;

    private static final float FontSize             = 16f;

    private static final int FilterInfoPadding       = DisplayMeasure.getInstance().scalePixelLength(5);
    private static final int TitlePadding           = DisplayMeasure.getInstance().scalePixelLength(5);
    private static final int LeftPadding            = DisplayMeasure.getInstance().scalePixelLength(10);

    public Header(Context context, boolean isFakeToolbar)
    {
        super(context);

        _filterIconDrawable = AppCompatResources.getDrawable(context, R.drawable.lejek_black);

        _isFakeToolbar = isFakeToolbar;

        initialize();
    }

    public BackgroundStyle getCurrentBackgroundstyle()
    {
        return _currentBackgroundStyle;
    }

    public String getTextValue()
    {
        return _textView.getText().toString();
    }

    public boolean isFakeToolbar()
    {
        return _isFakeToolbar;
    }

    private void initialize()
    {
        Context context = getContext();

        int titleHeight = DisplayMeasure.getInstance().getTitleHeight();

        if(_isFakeToolbar)
            setOrientation(LinearLayout.VERTICAL);
        else
            setOrientation(LinearLayout.HORIZONTAL);

        setGravity(Gravity.CENTER_VERTICAL);

        // setHeight replaces these params right away, so the header ends up with MATCH_PARENT
        // width and the title height.
        setLayoutParams(new LinearLayout.LayoutParams(titleHeight, titleHeight));
        setHeight(titleHeight);

        setPadding(TitlePadding, 0, DisplayMeasure.getInstance().scalePixelLength(19), 0);

        LinearLayout.LayoutParams param;

        _textView = new Label(context);
        // Weight 1 lets the title take the space left over, which pushes the filter panel to the
        // end of a horizontal header.
        param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        _textView.setLayoutParams(param);
        _textView.setId(1);
        _textView.setGravity(Gravity.CENTER_VERTICAL);
        _textView.setTextColor(Color.WHITE);

        _textView.setTypeface(FontManager.getInstance().getBoldFont());

        float fontSize = _isFakeToolbar ? 19f : 14f;

        _textView.setTextSize(fontSize);
        _textView.setEllipsize(TextUtils.TruncateAt.END);
        _textView.setSingleLine();

        if(_isFakeToolbar)
            _textView.setPadding(LeftPadding, TitlePadding, 0, 0);

        // The filter panel is built here but not added; only showFilterLayout attaches it.
        _filterLayout = new LinearLayout(context);
        _filterLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        _filterLayout.setGravity(Gravity.CENTER);

        _filterInfo = new Label(context);
        _filterInfo.setTextColor(Color.rgb(43, 43, 43));
        _filterInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The count uses the regular font in fake-toolbar mode and the bold font otherwise.
        _filterInfo.setTypeface(_isFakeToolbar ? FontManager.getInstance().getFont() : FontManager.getInstance().getBoldFont());

        int filterInfoLeftPadding = _isFakeToolbar ? LeftPadding : FilterInfoPadding;
        int filterInfoBottomPadding = _isFakeToolbar ? FilterInfoPadding : 0;
        _filterInfo.setPadding(filterInfoLeftPadding, 0, 0, filterInfoBottomPadding);
        _filterInfo.setTextSize(FontSize);

        _filterImage = new ImageView(context);
        _filterImage.setImageDrawable(_filterIconDrawable);
        _filterImage.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
        _filterImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        _filterLayout.addView(_filterImage);
        _filterLayout.addView(_filterInfo);

        _filterLayout.setVisibility(GONE);

        addView(_textView);

        // Applies a starting style so the colors set above are replaced by the style's colors.
        setHeaderBackground(BackgroundStyle.WaproGray);
    }

    /**
     * Forces a single line, because truncation only shows on a single-line title.
     */
    public void setEllipsize(TextUtils.TruncateAt where)
    {
        _textView.setSingleLine(true);
        _textView.setEllipsize(where);
    }

    /**
     * A null value hides the panel; any other value shows it as "(5)" in a normal header or as "5"
     * in fake-toolbar mode.
     */
    public void setHeaderValue(Integer filteredValue) throws Exception
    {
        boolean partial = filteredValue != null;

        if (partial)
        {
            _filterLayout.setVisibility(VISIBLE);

            String filterValue = _isFakeToolbar ? "" + filteredValue : "(" + filteredValue + ")";

            _filterInfo.setTextValue(filterValue);
        }
        else
        {
            _filterLayout.setVisibility(GONE);
        }

        // Rebuilds the children so the panel is attached only when there is a count to show.
        showFilterLayout(partial);
    }

    /***
     * Metoda ustawia tło Headera
     * @param value
     */
    public void setHeaderBackground(BackgroundStyle value)
    {
        setStyle(value);
    }

    public void setHeight(int value)
    {
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, value));
    }

    /***
     * Metoda ustawia tło Headera
     * @param value
     */
    public void setStyle(BackgroundStyle value)
    {
        // Skips rebuilding the background when the same style is set again; the background height
        // comes from the title height.
        if (_currentBackgroundStyle == null || !_currentBackgroundStyle.equals(value))
        {
            Context context = getContext();

            setBackground(BackgroundFactory.createBackgroundDrawable(context, value, DisplayMeasure.getInstance().getTitleHeight()));

            _currentBackgroundStyle = value;

            // A filtered style uses dark gray text with no shadow, error and toolbar styles use
            // white, and any other style uses the primary dark color.
            if (value.equals(BackgroundStyle.HeaderFiltered))
            {
                int textColor = Color.rgb(43, 43, 43);

                _textView.setTextColor(textColor);
                _textView.setShadowLayer(0, 0, 0, 0);

                _filterInfo.setTextColor(textColor);
            }
            else if (value == BackgroundStyle.HeaderError || value == BackgroundStyle.HeaderToolbar)
            {
                _textView.setTextColor(Color.WHITE);

                _filterInfo.setTextColor(Color.WHITE);
            }
            else
            {
                int textColor = getResources().getColor(R.color.colorPrimaryDark);

                _textView.setTextColor(textColor);
                _filterInfo.setTextColor(textColor);
            }
        }
    }

    public void setTextColor(int value)
    {
        _textView.setTextColor(value);
    }

    public void setInfoColor(int value)
    {
        _filterInfo.setTextColor(value);
    }

    /**
     * Keeps the drawable and shows it at once in the filter image.
     */
    public void setInfoIcon(Drawable value)
    {
        _filterIconDrawable = value;
        _filterImage.setImageDrawable(value);
    }

    public void showInfoIcon(boolean value)
    {
        int visibility = value ? VISIBLE : GONE;

        _filterImage.setVisibility(visibility);
    }

    public void setTextValue(String value)
    {
        _textView.setText(value);
    }

    public void setTextValue(CharSequence value)
    {
        _textView.setText(value);
    }
    /***
     * Metoda ustawia widoczność panelu filtra
     * @param value
     */
    public void showFilterLayout(boolean value)
    {
        // Removing every child first means repeated calls never leave the filter panel added
        // twice, and the title always stays the first child.
        removeAllViews();

        addView(_textView);

        if(value)
            addView(_filterLayout);
    }
}
