/*
 * Shows one route visit as a read-only column of caption and value labels on a single page with
 * hidden tabs. onCreate first takes the visit ids from the intent extras and falls back to the
 * container data only when the extras are absent. It then loads the RouteDetail and builds the
 * page. prepareTabPages runs even when loading failed, so the page always appears and shows the
 * not-found text when _routeDetail is null.
 */
package pl.zallatia.android.wapromobile.activity.route;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.RouteKind;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailStatus;

/**
 * Card of one visit: its kind, customer, address, hours, status and remarks. The visit is given
 * by "RouteId" and "CustomerId", either in the container data of WindowType.RouteDetailCard or
 * as extras of the intent (the route reminder notification opens the card that way).
 */
public class RouteDetailCardActivity extends BaseActivity
{
	private final String CardTitle = "Wizyta";
	private final String PageDetailsName = "DETAIL";
	private final String PageDetailsTitle = "Szczegóły";
	private final static String NoVisitText = "Nie znaleziono wizyty.";
	/**
	 * Indexed by RouteDetailStatus ordinal, so the order must follow that enum's constants, and an
	 * ordinal above 3 would fall outside the array.
	 */
	private final static String[] StatusNames = { "Zaplanowana", "Rozpoczęta", "Wykonana", "Niewykonana" };

	/**
	 * A 24-hour clock with minute precision, in the device's default time zone.
	 */
	private final SimpleDateFormat _dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private RouteDetail _routeDetail = null;
	private Tab _tab = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setDisplayHomeAsUpEnabled(true);
		setWindowTitle(CardTitle);

		Integer routeId = null;
		Integer customerId = null;
		Intent intent = getIntent();
		// Both extras must be present; if only one is there, the container data is used instead.
		if (intent != null && intent.hasExtra("RouteId") && intent.hasExtra("CustomerId"))
		{
			routeId = intent.getIntExtra("RouteId", -1);
			customerId = intent.getIntExtra("CustomerId", -1);
		}
		try
		{
			// A null routeId means the extras were absent.
			if (routeId == null)
			{
				EntityData data = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.RouteDetailCard.getValue());
				if (data != null)
				{
					Entity entity = new Entity(EntityType.RouteDetail.getValue());
					// Either value may be null here, and then no lookup is made.
					routeId = (Integer) data.getValue(entity, "RouteId");
					customerId = (Integer) data.getValue(entity, "CustomerId");
				}
			}
			// With a missing id, _routeDetail stays null and the page shows the not-found text.
			if (routeId != null && customerId != null)
				_routeDetail = RouteDetail.find(routeId, customerId);
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}

		prepareTabPages();
	}

	private void prepareTabPages()
	{
		// The tab is set as the content view before its page is built, so an exception while
		// building the page still leaves the tab on screen.
		_tab = new Tab(this);
		// There is only one page, so the tab strip is not shown.
		_tab.setTabsStyle(TabsStyle.Hidden);
		setContentView(_tab);

		try
		{
			TabPage tabPage = new TabPage(this);
			tabPage.setTitle(CardTitle);
			tabPage.setIndicator(PageDetailsTitle);

			ScrollView scrollView = new ScrollView(this);
			scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			scrollView.addView(layout);
			tabPage.addView(scrollView);
			_tab.addPage(PageDetailsName, tabPage);

			fillPage(layout);
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	private void fillPage(LinearLayout layout) throws Exception
	{
		if (_routeDetail == null)
		{
			// A null caption adds only the value label.
			addRow(layout, null, NoVisitText);
			return;
		}

		// The route kind, customer and status may each be null, and their rows then show an empty
		// value.
		RouteKind routeKind = RouteKind.find(_routeDetail.getRouteKindId());
		Customer customer = _routeDetail.getCustomer();
		RouteDetailStatus status = RouteDetailStatus.getType(_routeDetail.getStatus());

		addRow(layout, "Rodzaj wizyty", routeKind != null ? routeKind.getRouteName() : null);
		addRow(layout, "Kontrahent", customer != null ? customer.getName() : null);
		addRow(layout, "Adres", customer != null ? formatAddress(customer) : null);
		addRow(layout, "Planowana", formatDate(_routeDetail.getHourPlan()));
		addRow(layout, "Rozpoczęcie", formatDate(_routeDetail.getHourBeg()));
		addRow(layout, "Zakończenie", formatDate(_routeDetail.getHourEnd()));
		addRow(layout, "Status", status != null ? StatusNames[status.ordinal()] : null);
		addRow(layout, "Uwagi", _routeDetail.getRemarks());
	}

	private void addRow(LinearLayout layout, String caption, String value)
	{
		if (caption != null)
		{
			Label captionLabel = new Label(this);
			captionLabel.setText(caption);
			captionLabel.setTypeface(Typeface.BOLD);
			captionLabel.setTextColor(Color.DKGRAY);
			captionLabel.setPadding(9, 9, 9, 0);
			layout.addView(captionLabel);
		}
		Label valueLabel = new Label(this);
		// A null value shows as an empty label, so every caption keeps its row.
		valueLabel.setText(value != null ? value : "");
		valueLabel.setTextColor(Color.BLACK);
		valueLabel.setPadding(9, 0, 9, 9);
		layout.addView(valueLabel);
	}

	private String formatDate(Date date)
	{
		return date != null ? _dateTimeFormat.format(date) : null;
	}

	/**
	 * Each part is added only when it is not null, and trim removes only surrounding whitespace:
	 * postal code "12-345" and city "Town" alone give "12-345 Town,".
	 */
	private static String formatAddress(Customer customer)
	{
		StringBuilder address = new StringBuilder();
		if (customer.getPostalCode() != null)
			address.append(customer.getPostalCode()).append(" ");
		if (customer.getCity() != null)
			address.append(customer.getCity()).append(", ");
		if (customer.getStreet() != null)
			address.append(customer.getStreet()).append(" ");
		if (customer.getLocumNumber() != null)
			address.append(customer.getLocumNumber());
		return address.toString().trim();
	}
}
