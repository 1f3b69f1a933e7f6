/*
 * Builds a list of a financial document's detail rows and opens the detail editor either for a new
 * detail or for the row the user taps. The constructor stores the document and context, creates
 * the list, attaches an add menu item and then calls initialize. Initialize loads the icons, sets
 * up columns and the data source, and fills the list from the document's detail entities. Both
 * editor paths put an EntityData into the application container and then start the
 * FinDetailDocumentEdit window. refreshDetailsList reloads the rows from the document.
 */
package pl.zallatia.android.wapromobile.component;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.List.ListType;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;
import ZallaTia.DataSource.DataSource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.utils.BinaryService;

public class FinDocDetailListControl
{
	/**
	 * Label text of the add menu item, used as is without the dictionary lookup used elsewhere.
	 */
	private static final String NewPosition = "Dodaj";
	
	/**
	 * Loaded once in initializeListMenuItems and then handed to the list, so they must be loaded
	 * before the setFilterIcon, setSortIcon and setSearchIcon calls.
	 */
	private Drawable FilterIcon = null, SortIcon = null, SearchIcon = null;
	private Context _context = null;
	protected MultiRowList _detailsList;
	private FinancialDocument _document = null;
	private MenuItem _addPosItem = null;

	public FinDocDetailListControl(FinancialDocument document, Context context) throws Exception
	{
		_document = document;
		_context = context;
		_detailsList = new MultiRowList(_context, BinaryService.getInstance(), ListType.Normal, false);
		
		_addPosItem = new MenuItem();
		_addPosItem.setName(FinDocDetailListControl.NewPosition);
		_addPosItem.setImage(ResourcesCompat.getDrawable(_context.getResources(), R.drawable.ico_add_circle, null));
		_addPosItem.setOnClickListener(_menuNewPosItemClick);
		
		_detailsList.addControl(_addPosItem, new ControlLayoutInfo(0, 1), true);
		
		// Runs last because initialize reads _document, _context and _detailsList, which must
		// already be set.
		initialize();
	}
	
	private View.OnClickListener _menuNewPosItemClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			addNewDetails();
		}
	};
	
	/**
	 * Passes the parent document under the FinDocumentEdit key, not under the key of the window
	 * being started, and wraps it with the FinancialDocument entity type.
	 */
	private void addNewDetails()
	{
		WaproMobileApplication application = Application.getInstance().getApplication();
		EntityData entities = new EntityData();
		entities.addEntityElement(new Entity(EntityType.FinancialDocument.getValue()), _document);
		application.addContainerData(WindowType.FinDocumentEdit.getValue(), entities);
		application.startActivity(WindowType.FinDetailDocumentEdit);
	}
	
	private OnItemClicked _itemClicked  = new OnItemClicked()
	{
		@Override
		public void itemClicked(int position) throws Exception
		{
			ShowPositionCard();
		}
	};
	
	/**
	 * Only the first selected row is used, and its "Id" column selects the detail in the document.
	 * When nothing is selected, or the document has no detail with that id, no window opens.
	 * Exceptions go to ExceptionHandler, so they never reach the list's click callback.
	 */
	protected void ShowPositionCard()
	{
		List<DataRow> rows = _detailsList.getSelectedItems();
		try
		{
			if (rows.size() > 0)
			{
				DataRow dr = rows.get(0);
				Integer findocdetId = dr.getValueAsInt("Id");
				FinancialDocumentDetail findocdetail = _document.getDocumentDetail(findocdetId);

				if (findocdetail != null)
				{
					WaproMobileApplication application = Application.getInstance().getApplication();
					EntityData entities = new EntityData();
					entities.addEntityElement(new Entity(EntityType.FinancialDocDetail.getValue()), findocdetail);
					application.addContainerData(WindowType.FinDetailDocumentEdit.getValue(), entities);
					application.startActivity(WindowType.FinDetailDocumentEdit);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Order matters: the icons are loaded before they are passed to the list, and the columns and
	 * data source are set before refresh fills the rows.
	 */
	private void initialize() throws Exception
	{
		initializeListMenuItems(_context);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		_detailsList.setLayoutParams(params);
		_detailsList.disableSelector(false);
		_detailsList.setOnItemClicked(_itemClicked);
		
		ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
		columnsDataFactory.createColumnsData(RepositoryType.DataFinancialDocDetailList);
		ColumnsData columnsData = columnsDataFactory.getColumnsData();

		RepositoryIdentity repositoryIdentity = new RepositoryIdentity(RepositoryType.DataFinancialDocDetailList.getValue());
		DataSourceProvider dataSourceProvider = new DataSourceProvider();
		DataSource dataSource = new DataSource(repositoryIdentity, 1, dataSourceProvider, null, null);

		_detailsList.setFilterIcon(FilterIcon);
		_detailsList.setSortIcon(SortIcon);
		_detailsList.setSearchIcon(SearchIcon);

		EntityData entityData = new EntityData();
		// The rows come from the document's own detail entity list, not from a query, so unsaved
		// details show as well.
		entityData.addEntityElementList(new Entity(EntityType.FinancialDocDetail.getValue()), _document.getDocumentDetailsEntityList());

		_detailsList.showHeader(false);
		_detailsList.addColumnCollection(columnsData);
		_detailsList.setDataSource(dataSource);
		_detailsList.refresh(entityData);
	}
	
	/**
	 * Builds a new EntityData from the document on each call, so the list shows whatever details
	 * the document holds at that moment.
	 */
	public void refreshDetailsList() throws LibraryException, Exception
	{
		EntityData data = new EntityData();
		data.addEntityElementList(new Entity(EntityType.FinancialDocDetail.getValue()), _document.getDocumentDetailsEntityList());
		_detailsList.refresh(data);
	}
	
	/**
	 * Each icon is loaded only while its field is null, so repeated calls keep the drawables
	 * already loaded.
	 */
	private void initializeListMenuItems(Context context)
	{
		if (FilterIcon == null)
		{
			FilterIcon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ico_filter, null);
		}

		if (SortIcon == null)
		{
			SortIcon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ico_sort, null);
		}
		
		if (SearchIcon == null)
		{
			SearchIcon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ico_search, null);
		}
	}

	/**
	 * Returns the same detail list built in the constructor, so callers can place it in their
	 * layout.
	 */
	public MultiRowList getProductsList()
	{
			return _detailsList;
	}	
}
