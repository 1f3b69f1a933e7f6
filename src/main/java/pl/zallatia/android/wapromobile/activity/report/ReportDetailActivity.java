/*
 * Shows the values of one report, picked by an id handed over through the application's container
 * data, and lets the user order or cancel that report or draw its rows as a chart. onCreate reads
 * the ReportId, loads the Report and its ReportRequest (building an unsaved not-requested request
 * when none is stored), and fills the list only when the request is ready. It then builds three
 * menu items whose enabled state follows the request status. Ordering opens the parameter window
 * and sets a flag so the next onResume re-evaluates the menu. Cancelling asks for confirmation,
 * deletes the request and closes the window.
 */
package pl.zallatia.android.wapromobile.activity.report;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FieldType;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.DataSource.DataSource;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.charts.controls.ChartDetailsItem;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.report.Report;
import pl.zallatia.android.wapromobile.entity.report.ReportRequest;
import pl.zallatia.android.wapromobile.repository.ColumnsDataCreator;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.report.RepRequestStatus;

public class ReportDetailActivity extends BaseListActivity
{
	private final String ReportListTitle = "Raporty i analizy";
	private static final String ColumnReportDetailListName = "Nazwa";
	private static final String ColumnReportDetailListPercent = "Procent";
	private static final String ZamowMenuItem = "Zam\u00f3w";
	private static final String AnulujMenuItem = "Anuluj zam.";
	private static final String WYKRES = "Wykres";

	/**
	 * Request for the shown report, either loaded from storage or built in onCreate. Its status
	 * decides which menu items are enabled, and the same object is handed to the parameter window
	 * when ordering.
	 */
	private ReportRequest _repReq;
	private Report	_report;
	private MenuItem _zamowMenuItem;
	private MenuItem _anulujMenuItem;
	private MenuItem _chartMenuItem;
	
	private static final String DeleteRaportTitle 	 = "Anulowanie zam\u00f3wienia raportu";
	private static final String DeleteRaportMessage  = "Czy na pewno chcesz anulowa\u0107 zam\u00f3wienie na ten raport?";
	/**
	 * Set when the order window is opened so that the next onResume runs reloadMenu once, then
	 * cleared there.
	 */
	private boolean _isDataChanged = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setWindowTitle(ReportListTitle);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		setContentView(inflater.inflate(R.layout.document_list, null)); 
		_listView = (MultiRowList) findViewById(R.id.documentListView);
		
		WaproMobileApplication application = (WaproMobileApplication) getApplication();
	    EntityData data = (EntityData) application.getContainerData(WindowType.ReportDetail.getValue());
	    
	    if (data != null)
		{
	    	Entity entity = new Entity(EntityType.ReportValues.getValue());
			try
			{
				// ReportsActivity stores this id under the ReportValues entity for
				// WindowType.ReportDetail when a report row is clicked.
				final Integer reportId = (Integer) data.getValue(entity, "ReportId");
		    	_report = Report.find(reportId);
		    	
				_repReq = ReportRequest.find(reportId);
				// Without a stored request, a new one is built with the current user id, both
				// dates set to now and status KNotRequested. This enables ordering and disables
				// cancelling.
				if (_repReq == null)
				{
					ApplicationInfo	applicationInfo = ApplicationContext.getInstance().getApplicationInfo();
					Date date = new Date();
					_repReq = new ReportRequest(Integer.valueOf(applicationInfo.getUserId()), reportId, date, date, Integer.valueOf(RepRequestStatus.KNotRequested.getValue()));
				}
				
				// Only a ready request gets a list data source. In every other state nothing is
				// attached and the check after the try hides the list.
				if (_repReq != null && _repReq.getStatus().intValue() == RepRequestStatus.KReady.getValue())
				{
					ColumnsData columnsData = getReportDetailListColumnsData();
					EntityData entityData = new EntityData();
					entity = new Entity(EntityType.ReportValues.getValue());
					
					// The list is filtered by the same ReportId that was read from the container
					// data.
					entityData.setValue(entity, "ReportId", reportId);
					initializeList(new RepositoryIdentity(RepositoryType.ReportDetailList.getValue()),1,columnsData,entityData);

					try
					{
						// Rows start ordered by the first value, largest first. Sort failures are
						// swallowed so the menu is still built.
						sort("Value1", SortDirection.Descending);
					}
					catch (Exception ex)
					{	
					}				
				}
				
				initializeMenu();
				setWindowTitle(_report.getName());
			}
			catch (LibraryException e)
			{
				ExceptionHandler.handleException(e);
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
	    }
		// Runs even when the container data was null or an exception was handled. It hides the
		// list and its sort/filter menu whenever no data source was attached.
		if (_listView.getDataSource() == null)
		{
			_listView.hideSortFilterMenu(true);
			_listView.setVisibility(View.GONE);
		}
	}
	private QuestionDialog _closeQuestionDialog = null;
	/**
	 * The confirmation dialog is created on first use and reused afterwards. Only a yes action is
	 * given, so answering no leaves the request untouched.
	 */
	protected void askForDelete() throws Exception
	{
		if (_closeQuestionDialog == null)
		{
			_closeQuestionDialog = new QuestionDialog();
		}

		_closeQuestionDialog.showDialog(this, DeleteRaportTitle, DeleteRaportMessage, _deleteYesClick, null);
	}

	private View.OnClickListener _anulujClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			try
			{
				askForDelete();
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
			
		}
	};
	/**
	 * On confirmation the request is marked Deleted, persisted and the window closed. Any failure
	 * is reported and the window stays open.
	 */
	private OnClickListener _deleteYesClick = new OnClickListener()
	{
		@Override
		public boolean onClick(View view)
		{
			try
			{
				_repReq.setState(EntityState.Deleted);
				_repReq.persist();
				ReportDetailActivity.this.finish();
			} catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
			return true;
		}
	};	
	/**
	 * Builds order, cancel and chart items, placed with layout infos 5, 6 and 7. Order is enabled
	 * when the request is not requested or ready, so a ready report can be ordered again. Cancel
	 * is enabled only while the request is requested. Chart is enabled only when the list has
	 * rows.
	 */
	private void initializeMenu() throws LibraryException
	{
		_zamowMenuItem = new MenuItem();
		_zamowMenuItem.setImage(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_shopping_cart_play, null));
		_zamowMenuItem.setName(ZamowMenuItem);
		boolean zamowEnabled = (_repReq != null) && ((_repReq.getStatus().intValue() == RepRequestStatus.KNotRequested.getValue())||(_repReq.getStatus().intValue() == RepRequestStatus.KReady.getValue()));
		_zamowMenuItem.setEnabled(zamowEnabled);
		_zamowMenuItem.setVisible(true);
		_zamowMenuItem.setOnClickListener(_zamowClicked);
		_listView.addControl(_zamowMenuItem, new ControlLayoutInfo(Integer.valueOf(5),Integer.valueOf(1)));

		_anulujMenuItem = new MenuItem();
		_anulujMenuItem.setImage(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_shopping_cart_remove, null));
		_anulujMenuItem.setName(AnulujMenuItem);
		boolean anulujEnabled = (_repReq != null) && (_repReq.getStatus().intValue() == RepRequestStatus.KRequested.getValue());
		_anulujMenuItem.setEnabled(anulujEnabled);
		_anulujMenuItem.setVisible(true);
		_anulujMenuItem.setOnClickListener(_anulujClicked);
		_listView.addControl(_anulujMenuItem, new ControlLayoutInfo(Integer.valueOf(6),Integer.valueOf(1)));

		_chartMenuItem = new MenuItem();
		_chartMenuItem.setImage(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_chart_line, null));
		_chartMenuItem.setEnabled(!listIsEmpty());
		_chartMenuItem.setName(WYKRES);
		_chartMenuItem.setOnClickListener(_drawClicked);
		_listView.addControl(_chartMenuItem, new ControlLayoutInfo(Integer.valueOf(7),Integer.valueOf(1)));

		// Reports whose first value name contains this text get no chart. The same text test drops
		// the percent column in getReportDetailListColumnsData.
		if (_report.getNameValue1() != null)
		{
		    if (_report.getNameValue1().contains("Suma rozrachunk\u00f3w rozliczonych"))		
		    	_chartMenuItem.setEnabled(false);
		}
	}

	/**
	 * Passes the request object itself, not an id, to the ReportParameter window, then flags the
	 * menu for re-evaluation on return.
	 */
	private View.OnClickListener _zamowClicked = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View view)
		{
			try
			{
				WaproMobileApplication application = (WaproMobileApplication) getApplication();
				EntityData data = new EntityData();
				Entity entity = new Entity(EntityType.ReportValues.getValue());
				data.setValue(entity, "ReportRequest", _repReq);
				application.addContainerData(WindowType.ReportParameter.getValue(), data);
				application.startActivity(WindowType.ReportParameter);
	
				_isDataChanged = true;
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	};
	
	/**
	 * When row parsing fails the error is reported, but the chart window still opens with only the
	 * Title set.
	 */
	private View.OnClickListener _drawClicked = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View view)
		{
			WaproMobileApplication application = (WaproMobileApplication) getApplication();
			EntityData data = new EntityData();
			Entity entity = new Entity(EntityType.Chart.getValue());
			data.setValue(entity, "Title", _report.getName());
            
            try
			{
				data.setValue(entity, "ChartDetails", prepareDateToChart());
			} catch (NumberFormatException e)
			{
				ExceptionHandler.handleException(e);
			} catch (LibraryException e)
			{
				ExceptionHandler.handleException(e);
			}

            application.addContainerData(WindowType.Chart.getValue(), data);			
			application.startActivity(WindowType.Chart);			
		}
	};
	
	/**
	 * Turns each row of the list's data source, in its current order, into one chart item; with no
	 * data source or no rows the list is empty. Percent is parsed from its string form, so a
	 * non-numeric value throws NumberFormatException and stops the whole build. Count is the
	 * absolute percent times 100, truncated: "12.345" gives 1234 and "-0.5" gives 50. Percent
	 * keeps the signed value and Color is always 0.
	 */
	private List<ChartDetailsItem> prepareDateToChart() throws NumberFormatException, LibraryException {
		List<ChartDetailsItem> chartDetailsList = new ArrayList<ChartDetailsItem>();
		DataSource datasourceList = (DataSource) _listView.getDataSource();
		if (datasourceList != null)
        {
            DataRowCollection dataRowCollection = datasourceList.getDataRowCollection();

            if (dataRowCollection != null)
            {
                for (DataRow dataRow : dataRowCollection)
                {
					ChartDetailsItem chartDetailsItem = new ChartDetailsItem();				    
					Double percent = Double.valueOf(dataRow.getValueAsString("Percent"));
					if (percent==null)
			            percent=Double.valueOf(1.0);

					chartDetailsItem.Count=(int)(Math.abs(percent)*100.0);
					chartDetailsItem.Label=dataRow.getValueAsString("Name");
					chartDetailsItem.Color=0;
				    chartDetailsItem.Percent = percent;

					chartDetailsList.add(chartDetailsItem);
                    
                }
            }
        }
		return chartDetailsList;
		
	}

	/**
	 * Name is always the first column. Value1 and Value2 are added only when the report names
	 * them, and use those names as headings. cIx keeps positions consecutive, so a missing column
	 * leaves no gap: with Value1 unnamed and Value2 named, Name is 1 and Value2 is 2. Only Value1
	 * is user-sortable, matching the initial sort in onCreate.
	 */
	private ColumnsData getReportDetailListColumnsData() 
	{
		ColumnsDataCreator columnsDataCreator =  new ColumnsDataCreator();
		int cIx=1;
		columnsDataCreator.addTextColumn("Name", ColumnReportDetailListName, cIx++, FieldType.String, -1,null, false, false,null,9.8f, 1, false,true,null, ColumnType.Text);
		if (_report.getNameValue1() != null)
			columnsDataCreator.addTextColumn("Value1", _report.getNameValue1(), cIx++, FieldType.Decimal, -1,"Name", true, false,null,9.0f, 0, false,false,null, ColumnType.Number).setCanUserSort(true);
		if (_report.getNameValue2() != null)
			columnsDataCreator.addTextColumn("Value2", _report.getNameValue2(), cIx++, FieldType.Decimal, -1,"Name", true, false,null,9.0f, 0, false,false,null, ColumnType.Number);
		if (_report.getNameValue1() != null)
		    if (!_report.getNameValue1().contains("Suma rozrachunk\u00f3w rozliczonych"))		
				columnsDataCreator.addTextColumn("Percent2", ColumnReportDetailListPercent, cIx++, FieldType.String, -1,"Name", true, false,null,9.0f, 0, false,false,"P", ColumnType.Number);

		return columnsDataCreator.getColumnsData();
	}
	/**
	 * The flag is cleared before reloading, so a failing reload is not retried on later resumes.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (_isDataChanged)
		{
			_isDataChanged = false;
			try
			{
				reloadMenu();
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}

	/**
	 * Re-applies the status rules from initializeMenu to the existing items; items not yet built
	 * are skipped. Chart enabling here depends only on whether the list has rows.
	 */
	private void reloadMenu()
	{
		boolean zamowEnabled = false;
		if (_zamowMenuItem != null)
		{
			zamowEnabled = (_repReq != null) && ((_repReq.getStatus().intValue() == RepRequestStatus.KNotRequested.getValue())||(_repReq.getStatus().intValue() == RepRequestStatus.KReady.getValue()));
			_zamowMenuItem.setEnabled(zamowEnabled);
		}
		if (_anulujMenuItem != null)	
		{
			boolean anulujEnabled = zamowEnabled;
			if(_repReq != null)	
				anulujEnabled = (_repReq.getStatus().intValue() == RepRequestStatus.KRequested.getValue());
			_anulujMenuItem.setEnabled(anulujEnabled);	
		}
		if(_chartMenuItem != null)
			_chartMenuItem.setEnabled(!listIsEmpty());
	}

	/**
	 * Counts as empty when there is no data source or no row collection, as well as when the
	 * collection has no rows.
	 */
	private boolean listIsEmpty()
	{
		boolean isEmpty = true;
		DataSource datasourceList = (DataSource) _listView.getDataSource();
		if (datasourceList != null)
		{
			DataRowCollection dataRowCollection = datasourceList.getDataRowCollection();

			if (dataRowCollection != null)
			{
				isEmpty = dataRowCollection.isEmpty();
			}
		}
		return isEmpty;
	}
}
