/*
 * Shows a caption and the end time of the last replication as a right-aligned vertical block, and
 * acts as an IControl so library layouts can size it, show it and enable it. The constructor's
 * initialize step sets the layout, builds both labels, calls refresh to load and show the date,
 * and picks a background for the application variant. refresh creates SynchInfoRepository on first
 * use, reads LastSynchDateEnd, parses it and prints it in the device's date and time formats. Hard
 * enabled and hard visible values lock those states, and a set weight is merged into whatever
 * layout params are applied.
 */
package pl.zallatia.android.wapromobile.control;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.ViewStateFactory;
import ZallaTia.Data.DataRow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import java.util.Date;
import java.util.UUID;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.repository.SynchInfoRepository;

public class LastReplicationInfo extends LinearLayout implements IControl
{
	/**
	 * Translated once, when the class loads, through the Dictionary singleton, with the given text
	 * as the fallback.
	 */
	private static final String LastRepliacationDate = Dictionary.getInstance().translate("5e30082d-13ad-4772-af52-c57a24bb0158", "Ostatnia replikacja", ContextType.UserMessage);
	/**
	 * Fixed right padding of 31, scaled by DisplayMeasure for the screen.
	 */
	private static final int RightPadding = DisplayMeasure.getInstance().scalePixelLength(31);

	private SynchInfoRepository _synchInfoRepository;

	private final UUID _guid = UUID.randomUUID();
	private IControl.OnVisibleChanged _visibleChanged = null;
	private IControl.OnEnabledChanged _enabledChanged = null;
	private Unit _minHeight = null;
	private Unit _minWidth = null;
	private Object _value = null;

	/**
	 * Never reset: when a later load finds no row or no end date, the date already loaded is shown
	 * again.
	 */
	private Date _replicationDate = null;
	private Label _dateLabel = null;
	/**
	 * Not final because the MobileStocktakingSoftlab variant replaces it with
	 * ColorManager.ColorPrimaryDark in initializeLabels.
	 */
	private int DateTextColor = Color.rgb(168, 26, 30);
	private final int LabelTextColor = Color.rgb(126, 126, 126);
	private final float LabelSize = 9.75f;
	private final float DateLabelSize = 10.65f;
	/**
	 * Null means the layout params are used as given; once set, every layout param change is
	 * rebuilt with this weight.
	 */
	private Float _weight = null;

	/**
	 * Null means not locked. Once set, later setEnabled or setVisible calls are ignored.
	 */
	private Boolean _hardEnabled = null;
	private Boolean _hardVisible = null;

	public LastReplicationInfo(Context context) throws Exception
	{
		super(context);
		initialize(context);
	}

	private void initialize(Context context) throws Exception
	{
		// Goes through the overridden setLayoutParams. _weight is still null here, so no weight is
		// applied.
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setPadding(0, 0, RightPadding, 0);
		this.setOrientation(LinearLayout.VERTICAL);

		initializeLabels(context);
		// Labels must exist before refresh writes the date text. The background is set after the
		// data load.
		refresh();
		initializeBackground(context);
	}

	private void initializeBackground(Context context)
	{
		Resources res = getResources();
		// Only MobileStocktakingSoftlab gets the _soft drawables. Every other variant uses the
		// default pair, each pair holding a normal and a pressed state.
		if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab)
		{
			setBackgroundDrawable(ViewStateFactory.createStates(ResourcesCompat.getDrawable(res, R.drawable.dashboard_portlet_r_soft, null),
					ResourcesCompat.getDrawable(res, R.drawable.dashboard_portlet_r_pressed_soft, null)));
		}
		else
		{
			setBackgroundDrawable(ViewStateFactory.createStates(ResourcesCompat.getDrawable(res, R.drawable.dashboard_portlet_r, null),
					ResourcesCompat.getDrawable(res, R.drawable.dashboard_portlet_r_pressed, null)));
		}
	}

	private void initializeLabels(Context context)
	{
		Log.i("AutoReplicationService", "initializeLabels: "); 
		// The caption label goes first and the date label below it, because the layout is
		// vertical.
		Label lastRepLabel = new Label(context);
		lastRepLabel.setText(LastRepliacationDate);
		lastRepLabel.setTextSize(DateLabelSize);
		lastRepLabel.setTextColor(LabelTextColor);
		lastRepLabel.setGravity(Gravity.END);
		_dateLabel = new Label(context);
		_dateLabel.setTextSize(LabelSize);

		if(Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab){
			DateTextColor = ColorManager.ColorPrimaryDark;
		}
		_dateLabel.setTextColor(DateTextColor);
		_dateLabel.setTypeface(Typeface.BOLD);
		_dateLabel.setGravity(Gravity.END);

		this.addView(lastRepLabel);
		this.addView(_dateLabel);
	}



	/**
	 * The repository is created lazily with a null argument on the first call. _replicationDate
	 * changes only when a row exists and its LastSynchDateEnd is not null, and that value is
	 * parsed with SqlDateFormatter, so a parse exception goes to the caller.
	 */
	private void loadReplicationInfo() throws Exception {
		String dateStr;

		if(_synchInfoRepository == null)
		{
			_synchInfoRepository = new SynchInfoRepository(null);
		}

		if(_synchInfoRepository != null){

			DataRow dr = _synchInfoRepository.getLastReplicationInfo();

			if(dr != null && dr.getValueAsString("LastSynchDateEnd") != null) {
				dateStr = dr.getValueAsString("LastSynchDateEnd");
				if (dateStr != null) {
					_replicationDate = SqlDateFormatter.parse(dateStr);
				}
			}
		}
	}

	/**
	 * Reloads on each call, so callers can run it again after a replication. When there is no date
	 * it shows the fixed "Brak danych" text.
	 */
	public void refresh() throws Exception
	{
		loadReplicationInfo();
		if (_dateLabel != null)
		{
			if (_replicationDate != null)
			{
				String formattedDate = formatDateTime(_replicationDate);
				_dateLabel.setText(formattedDate);
				
			}
			else
			{
				_dateLabel.setText("Brak danych");
			}
		}
	}

	/**
	 * Joins the system date format and time format with one space, so both follow the device's
	 * locale and 12/24-hour setting. A null date gives a single space.
	 */
	public String formatDateTime(Date date)
	{
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
		java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getContext());
		String strDate = date != null ? dateFormat.format(date) + " " + timeFormat.format(date) : " ";
		return strDate;
	}

	@Override
	public Unit getControlHeight()
	{
		// getMeasuredHeight is in pixels and is 0 before the first measure pass. It is converted
		// through scaleDipLength into the Unit.
		Unit controlHeight = new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
		return controlHeight;		
	}

	@Override
	public IControl getControlParent()
	{
		// Returns the parent only when it implements IControl; otherwise it returns null.
		ViewParent parent = getParent();
		IControl iControlParent = null;

		if (parent instanceof IControl)
		{
			iControlParent = (IControl) parent;
		}

		return iControlParent;
	}

	@Override
	public Unit getControlWidth()
	{
		Unit controlWidth = new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
		return controlWidth;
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
	public UUID getObjectId()
	{
		return _guid;
	}

	@Override
	public Object getValue()
	{
		return _value;
	}

	@Override
	public boolean isVisible()
	{
		return getVisibility() == VISIBLE;
	}

	@Override
	public void setCanBeEnabled(boolean canBeEnabled)
	{
	}

	/**
	 * Ignored while a hard value is set. The listener runs only after super.setEnabled, and any
	 * exception it throws goes to ExceptionHandler.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		if (_hardEnabled == null)
		{
			super.setEnabled(enabled);

			try
			{
				if (_enabledChanged != null)
				{
					_enabledChanged.enabledChanged(enabled);
				}
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}

	@Override
	public void setMinHeight(Unit unit)
	{
		_minHeight = unit;
		// The Unit is kept as given for getMinHeightAsUnit, and its length is converted through
		// DisplayMeasure for the view minimum.
		setMinimumHeight(DisplayMeasure.getInstance().scaleDipLength(_minHeight.getLength()));

	}

	@Override
	public void setMinWidth(Unit unit)
	{
		_minWidth = unit;
		setMinimumWidth(DisplayMeasure.getInstance().scaleDipLength(_minWidth.getLength()));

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
	public void setValue(Object object)
	{
		_value = object;
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (_hardVisible == null)
		{
			try
			{
				// Hidden means GONE, so the control also gives up its space in the layout, not
				// just its drawing.
				if (visible)
					setVisibility(VISIBLE);
				else
					setVisibility(GONE);

				if (_visibleChanged != null)
				{
					_visibleChanged.visibleChanged(visible);
				}
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}

	public void setWeight(float weight)
	{
		_weight = weight;
		setupLayoutParams();
	}

	/**
	 * Re-applies the stored weight each time, so params set from outside keep the weight.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params)
	{
		super.setLayoutParams(params);
		setupLayoutParams();
	}

	/**
	 * Copies width, height and any margins into new LinearLayout params that carry the weight. For
	 * example, WRAP_CONTENT by WRAP_CONTENT with a weight of 1 becomes LinearLayout params of
	 * WRAP_CONTENT, WRAP_CONTENT, 1. It calls super.setLayoutParams so the override does not run
	 * again.
	 */
	private void setupLayoutParams()
	{
		ViewGroup.LayoutParams params = getLayoutParams();

		if (_weight != null && params != null)
		{
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(params.width, params.height, _weight.floatValue());

			if (params instanceof MarginLayoutParams)
			{
				MarginLayoutParams marginLayoutParams = (MarginLayoutParams) params;
				linearLayoutParams.setMargins(marginLayoutParams.leftMargin, marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
			}

			super.setLayoutParams(linearLayoutParams);
		}
	}

	@Override
	public void setHardEnabled(Boolean hardEnabled)
	{
		// setEnabled runs while _hardEnabled still holds its previous value. With no earlier hard
		// value the state is applied first and then locked.
		setEnabled(hardEnabled);
		_hardEnabled = hardEnabled;
	}

	@Override
	public void setHardVisible(Boolean hardVisible)
	{
		// As with setHardEnabled, the visibility is applied while the lock field is still unset,
		// and then it is stored.
		setVisible(hardVisible);
		_hardVisible = hardVisible;
	}
}
