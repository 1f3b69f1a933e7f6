/*
 * Builds a window with two tabs, targets and reports, each holding a list loaded from its
 * repository with the Reports window's container data and sorted by name. Clicking a target looks
 * it up and opens its detail window with the entity. Clicking a report passes its id to the report
 * detail window and flags a reload, so onResume refreshes and re-sorts the report list.
 */
package pl.zallatia.android.wapromobile.activity.report;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;
import ZallaTia.Data.DataRow;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.target.Target;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class ReportsActivity extends BaseListActivity
{
	/**
	 * Each list is kept in its own field because the inherited _listView is replaced while each
	 * page is built. After setup, _listView ends as the report list.
	 */
	private MultiRowList _targetList = null;
	private MultiRowList _reportList = null;
	protected boolean _isDataChanged = false;
	private Tab _tab = null;
	
	/**
	 * Filled with the current display size before the tab page width is chosen.
	 */
	private final DisplayMetrics displayMetrics = new DisplayMetrics();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setWindowTitle("Raporty");
		
		prepareTabPages();
		
	}
	
	private void prepareTabPages()
	{
		_tab = new Tab(this);
		_tab.setBackgroundColor(getColor(R.color.tabHeadersBackground));
		_tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		_tab.setTabsStyle(TabsStyle.Normal);
		
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		int orientation = this.getResources().getConfiguration().orientation;
		
		// Both orientations give each page half the screen width, e.g. 540 px on a 1080 px wide
		// display. Any other orientation value keeps the Tab's default width.
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			_tab.setTabPageWidth(displayMetrics.widthPixels / 2);
		}
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			_tab.setTabPageWidth(displayMetrics.widthPixels / 2);
		}
		
		// The targets page is built first, then the reports page. Text-based tab widths are set
		// only after both pages exist. If either page throws, the error is reported and no content
		// view is set.
		try
		{
			prepareTargetsPage();
			prepareReportsPage();
			
			_tab.setTabWidthForText();
			
			setContentView(_tab);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
	}
	
	private void prepareTargetsPage() throws Exception
	{
		// create tabpage
		TabPage tabPage = new TabPage(this);
		tabPage.setTitle("Targety");
		tabPage.setIndicator("Targety");
		
		// create multirowlist
		_listView = new MultiRowList(this, null);
		_listView.setTitle("Targety");

		ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
		columnsDataFactory.createColumnsData(RepositoryType.TargetList);
		ColumnsData columnsData = columnsDataFactory.getColumnsData();
		
		_listView.setOnItemClicked(this._onTargetClicked);
		
		// set list data
		WaproMobileApplication application = (WaproMobileApplication) getApplication();
		EntityData data = (EntityData) application.getContainerData(WindowType.Reports.getValue());

		initializeList(new RepositoryIdentity(RepositoryType.TargetList.getValue()), 1, columnsData, data);

		// Called right after this list was assigned to _listView and initialized, before the
		// reports page replaces _listView.
		sort("Name", SortDirection.Ascending);
		
		// set tabpage content
		tabPage.addView(_targetList = _listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		_tab.addPage("Targety", tabPage);
	}

	private void prepareReportsPage() throws Exception
	{
		// create tabpage
		TabPage tabPage = new TabPage(this);
		tabPage.setTitle("Zestawienia");
		tabPage.setIndicator("Zestawienia");

		// create multirowlist
		_listView = new MultiRowList(this, null);
		_listView.setTitle("Zestawienia");
		
		ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
		columnsDataFactory.createColumnsData(RepositoryType.ReportList);
		ColumnsData columnsData = columnsDataFactory.getColumnsData();

		_listView.setOnItemClicked(this._onReportClicked);

		// set list data
		WaproMobileApplication application = (WaproMobileApplication) getApplication();
		// The same Reports container entry as the targets page is used as input for this list.
		EntityData data = (EntityData) application.getContainerData(WindowType.Reports.getValue());

		initializeList(new RepositoryIdentity(RepositoryType.ReportList.getValue()), 1, columnsData, data);

		sort("Name", SortDirection.Ascending);

		// set tabpage content
		tabPage.addView(_reportList = _listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		_tab.addPage("Zestawienia", tabPage);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (_isDataChanged)
		{
			_isDataChanged = false;
			try
			{
				reloadList();
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}
	/**
	 * Only the report list is refreshed, with the current Reports container data. It is then
	 * re-sorted with its current sort.
	 */
	private void reloadList() throws Exception {

		WaproMobileApplication application = (WaproMobileApplication) getApplication();
		EntityData data = (EntityData) application.getContainerData(WindowType.Reports.getValue());

		_reportList.refresh(data);
		_reportList.sort();
	}
	/**
	 * Acts on the first selected row only; an empty selection does nothing. The target is looked
	 * up by TargetId and passed as a whole entity to the TargetDetail window.
	 */
	private final OnItemClicked _onTargetClicked = parent ->
		{
			 List<DataRow> items = _targetList.getSelectedItems();
			try
			{
				if (items.size() > 0)
				{
					Integer targetId = items.get(0).getValueAsInt("TargetId");
					Target target = Target.find(targetId);
					 
					WaproMobileApplication application = (WaproMobileApplication) getApplication();
					 
					EntityData entData = new EntityData();
					Entity entity = new Entity(EntityType.Target.getValue());
					entData.addEntityElement(entity, target);
					
					application.addContainerData(WindowType.TargetDetail.getValue(), entData);
					application.startActivity(WindowType.TargetDetail);
				}
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
			
		};
	/**
	 * The id is stored under the ReportValues entity as "ReportId", the key ReportDetailActivity
	 * reads. The flag makes onResume refresh the report list on return.
	 */
	private final OnItemClicked _onReportClicked = parent ->
		{
			 List<DataRow> items = _reportList.getSelectedItems();
			try
			{
				if (items.size() > 0)
				{
				    Integer reportId = items.get(0).getValueAsInt("ReportId");
					WaproMobileApplication application = (WaproMobileApplication) getApplication();
					EntityData data = new EntityData();
					Entity entity = new Entity(EntityType.ReportValues.getValue());
					data.setValue(entity, "ReportId", reportId);
					application.addContainerData(WindowType.ReportDetail.getValue(), data);
					application.startActivity(WindowType.ReportDetail);		
					
					_isDataChanged = true;
				}
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
			
		};
}
