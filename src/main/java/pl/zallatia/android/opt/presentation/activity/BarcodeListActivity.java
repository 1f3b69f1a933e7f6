/*
 * Shows the barcodes that BarcodeRepository returns for one barcode, and lets the user search,
 * filter and sort them; in choose mode, tapping a row sends its barcode back to the caller.
 * onCreate reads flags and the barcode from the window's container data, builds the empty view and
 * the sliding drawer, then calls loadData, whose background task fetches the list; its doAfter
 * calls initialize, which creates the adapter, the filter panel and the index panel. Search and
 * filtering both set a specification on the adapter. Filtering also stores its specification as
 * the adapter's temporary one, which each search ANDs its own terms onto. Both paths end in
 * sortData, which re-sorts using sortFieldId and sortAsc and refreshes the list. adapter stays
 * null until initialize has run.
 */
package pl.zallatia.android.opt.presentation.activity;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.Logger;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.EmptyView;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.MultiRowList.Sort.SortDialog;
import ZallaTia.Controls.MultiRowList.Sort.SortParameters;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.zallatia.android.opt.domain.model.Barcode;
import pl.zallatia.android.opt.domain.specifications.BarcodeBarcodeSpecification;
import pl.zallatia.android.opt.domain.specifications.BarcodeDescriptionSpecification;
import pl.zallatia.android.opt.domain.specifications.BarcodeProductIdSpecification;
import pl.zallatia.android.opt.domain.specifications.BarcodeUnitIdSpecification;
import pl.zallatia.android.opt.domain.specifications.BarcodeWarehouseIdSpecification;
import pl.zallatia.android.opt.presentation.adapter.BarcodeListAdapter;
import pl.zallatia.android.opt.presentation.control.OnSearchListener;
import pl.zallatia.android.opt.presentation.control.QuickSearchView;
import pl.zallatia.android.opt.presentation.control.SimpleBarcodeFilterView;
import pl.zallatia.android.opt.presentation.control.SimpleFilterView;
import pl.zallatia.android.opt.presentation.control.SlidingDrawer;
import pl.zallatia.android.opt.presentation.shared.DataTask;
import pl.zallatia.android.opt.repository.BarcodeRepository;
import pl.zallatia.android.opt.tools.BoolOperations;
import pl.zallatia.android.opt.tools.specification.Specification;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.IndexPanel;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.utils.BinaryService;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

public class BarcodeListActivity extends pl.zallatia.android.wapromobile.activity.BaseActivity
{
    /**
     * Both messages are translated through the Dictionary once, when the class loads, and are
     * shown as toasts after a sort choice while the index panel option is on.
     */
    private static final String FirstSideBarInfo = Dictionary.getInstance().translate("3bcb3ea6-c124-4a06-a2f2-93cdcae8090c","Boczny pasek nawigacji uwzględnia kryterium sortowania.",ContextType.UserMessage);
    private static final String SecondSideBarInfo = Dictionary.getInstance().translate("a1a36a7a-d685-4a64-b976-27ec0c6a5de1","Zalecamy sortowanie po nazwie",ContextType.UserMessage);

    private AppConfigurationPref _appConfig;
	/**
	 * loadData replaces this list; initialize and createFilterPanel hand the same list to the
	 * adapter and to the filter view.
	 */
	private List<Barcode> barcodeList = new ArrayList<>();
	private BarcodeListAdapter adapter = null;
	private ListView listView;
	private EmptyView emptyView = null;
	private SlidingDrawer slidingDrawer = null;
	private SimpleFilterView filterView = null;
	private OnApplyFilter onApplyFilter = null;
	private QuickSearchView searchView = null;
	private LinearLayout hideLayout = null;
	/**
	 * sortData maps 1 to product, 2 to unit, 3 to barcode, 4 to warehouse and 5 to description;
	 * any other value matches no case there, so the order is left as it is.
	 */
	private int sortFieldId = 0;
	private boolean sortAsc = true;
    /**
     * Set from container data in onCreate; when true, the menu hides its editing items and a row
     * tap returns a result.
     */
    private boolean chooseBarcodeMode = false;
    private boolean showAlikeBarcodes = false;
    /**
     * Passed to BarcodeRepository in loadData; stays null when the context data has no "Barcode"
     * entry.
     */
    private String barcode = null;
	
	/**
	 * Forwards the base activity's pause and resume callbacks to onPauseTasks and onResumeTasks;
	 * start and stop do nothing here.
	 */
	private final OnActivityStateChanged activityStateChanged = new OnActivityStateChanged()
	{
		@Override
		public void onPause()
		{
			onPauseTasks();			
		}
		@Override
		public void onResume()
		{
			onResumeTasks();			
		}
		@Override
		public void onStart()
		{
			
		}
		@Override
		public void onStop()
		{
			
		}
	};

	private ComboBox _customerClassificationFilter = null;
	private ComboBox _customerTypeFilter = null;
	private ComboBox _customerGroupFilter = null;

	@Override
	public void onCreate(Bundle bundle)
	{		
		super.onCreate(bundle);
		super.setOnActivityStateChanged(activityStateChanged);
		setWindowTitle("Kody kreskowe");
		setContentView(R.layout.product_list_opt);
		_appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();

		try {
			// The container data is looked up by the BarcodesList window value; if it is null,
			// every field keeps its default.
			EntityData entityData = (EntityData) ((WaproMobileApplication) this.getApplication()).getContainerData(WindowType.BarcodesList.getValue());

			if (entityData != null) {
                Entity entity = new Entity(EntityType.Barcode.getValue());
				// A missing flag counts as false. A value that is not a Boolean throws
				// ClassCastException, which the catch below logs and handles.
				this.chooseBarcodeMode = entityData.getValue(entity, "ChooseBarcodeMode") == null ? false : (Boolean)entityData.getValue(entity, "ChooseBarcodeMode");

				EntityData contextData = (EntityData)entityData.getValue(entity, "ContextData");
				if (contextData != null) {
					// Each value is read only if it is in the data collection, so an absent key
					// leaves the field at null or false.
					if (contextData.isEntityValueFromDataCollection("Barcode", entity)) {
						this.barcode = (String) contextData.getValue(entity, "Barcode");
					}
					if (contextData.isEntityValueFromDataCollection("ShowAlikeBarcodes", entity)) {
						this.showAlikeBarcodes = (Boolean) contextData.getValue(entity, "ShowAlikeBarcodes");
					}
				}
			}
		} catch (LibraryException le) {
			Logger.logMessage(Logger.LogType.Error, "BarcodeListActivity/OnCreate/EntityData... " + le.getMessage());
			ExceptionHandler.handleException(le);
		} catch (Exception e) {
			Logger.logMessage(Logger.LogType.Error, "BarcodeListActivity/OnCreate/EntityData... " + e.getMessage());
			ExceptionHandler.handleException(e);
		}

		// The empty view has to exist before initialize calls showEmptyViewIfNoItem.
		createEmptyView();
		setDisplayHomeAsUpEnabled(true);
        slidingDrawer = new SlidingDrawer(this, null);
        TableLayout.LayoutParams sdLayoutParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addContentView(slidingDrawer, sdLayoutParams);
        // When this option is on, right padding the width of the index panel keeps the drawer from
        // covering that panel.
        if(_appConfig.getValue("UseIndexPanelOnDocumentPositions", false))
            slidingDrawer.setPadding(0,0, IndexPanel.IndexPanelWidth,0);
		// The load runs as a task, so this method returns before adapter exists; initialize runs
		// later, in the task's doAfter.
		loadData();
		
		// Before the drawer opens, the filter view gets a chance to prepare itself; when the
		// drawer closes, the filter changes are applied.
		slidingDrawer.setOnSlidingDrawerListener( new SlidingDrawer.OnSlidingDrawerListener() {
            public void onSlidingDrawerBeforeOpen(SlidingDrawer slidingDrawer) {
                if (filterView != null) {
                    filterView.onOpenView();
                }
            }

            public void onSlidingDrawerOpened(SlidingDrawer slidingDrawer) { }

            public void onSlidingDrawerClosed(SlidingDrawer slidingDrawer) throws Exception {
                // applyFilters replaces the adapter's specification with the filter-only one, so a
                // visible search with text is run again to AND its terms back on.
                applyFilters();
                if (searchView != null) {
                    if (searchView.isShown() && !(searchView.getText().isEmpty())) {
                        searchView.searchAgain();
                    }
                }
            }
		});

	}	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.activity_barcode_list, menu);

        if (chooseBarcodeMode) {
            menu.findItem(R.id.menu_add).setVisible(false);
            menu.findItem(R.id.menu_selection_mode_on).setVisible(false);
            menu.findItem(R.id.menu_selection_mode_off).setVisible(false);
            menu.findItem(R.id.menu_schedule_visits).setVisible(false);
            menu.findItem(R.id.menu_filter).setVisible(false);
            menu.findItem(R.id.menu_sort).setVisible(false);
        } else {
			menu.findItem(R.id.menu_schedule_visits).setVisible(true);
			menu.findItem(R.id.menu_selection_mode_off).setVisible(false);
			menu.findItem(R.id.menu_selection_mode_on).setVisible(true);
            MenuItem itemAdd = menu.findItem(R.id.menu_add);
			itemAdd.setVisible(true);
            itemAdd.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			// mutate() gives this drawable its own state, so the tint does not change other uses
			// of the same resource.
			itemAdd.setIcon(BinaryService.getInstance().setTint(
					ResourcesCompat.getDrawable(getResources(), R.drawable.ico_add_circle, null).mutate(),
					Color.WHITE));
        }
        return true;		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any exception from a handler is passed to ExceptionHandler, and true is returned for
		// every item, including those passed to super.
		try {
			switch (item.getItemId()) {
				case R.id.menu_add: {
					break;
				}
				case R.id.menu_search: {
					onSearchRequested();
					break;
				}
				case R.id.menu_filter: {
					onFilterRequested();
					break;
				}
				case R.id.menu_sort: {
					onSortRequested();
					break;
				}
				default: {
					super.onOptionsItemSelected(item);
					break;
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
		return true;
	}

	private void loadData() {
		// If the base activity refuses new work, nothing loads and initialize never runs.
		if(!isTaskCanDoWork())
			return;
		DataTask task = new DataTask(this, new DataTask.Work() {
			@Override
			public void doWork() throws Exception {
				// Runs in the task's background step; barcode may be null when the caller passed
				// none.
				barcodeList = new BarcodeRepository(barcode).getAlikeBarcodesList();
			}

			@Override
			public void doAfter() {
				try {
					initialize();
				} catch (Exception ex) {
					ExceptionHandler.handleException(ex);
				}
			}

			@Override
			public void doBefore() {
			}
		}, "", "Wczytywanie listy kodów kreskowych...");
		task.setWorkKind(DataTask.WorkKind.LoadData);
		task.execute();
		addTask(task);

	}

	/**
	 * The switch reads sortFieldId and sortAsc when the task runs, not when it is queued. For
	 * example, choosing "UnitId" descending sets 2 and false, so the task calls sortByUnit(false)
	 * and doAfter refreshes the list. id is only passed on to DataTask.
	 */
	protected void sortData(int id) {
		if(!isTaskCanDoWork())
			return;
		DataTask task = new DataTask(this, new DataTask.Work() {
			@Override
			public void doWork() {
				switch (sortFieldId) {
                    case 1: 	adapter.sortByProduct(sortAsc); 		break;
                    case 2: 	adapter.sortByUnit(sortAsc); 			break;
					case 3: 	adapter.sortByBarcode(sortAsc); 		break;
					case 4: 	adapter.sortByWarehouse(sortAsc); 		break;
					case 5: 	adapter.sortByDescription(sortAsc); 	break;
				}
			}

			@Override
			public void doAfter() {
				adapter.notifyDataSetChanged();
			}

			@Override
			public void doBefore() {
			}
		}, "", "Trwa sortowanie...", id, null);
		task.setWorkKind(DataTask.WorkKind.SortData);
		task.execute();
		addTask(task);
	}

	private void createEmptyView() {
		// Fifteen units are scaled for the display and used as top and bottom padding.
		int padding_lr = DisplayMeasure.getInstance().scalePixelLength(15);
		emptyView = new EmptyView(this);
		emptyView.setPadding(0, padding_lr, 0, padding_lr);
		// The view stays hidden until showEmptyViewIfNoItem finds zero items.
		emptyView.setVisibility(View.GONE);
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1f);
		addContentView(emptyView, params);
	}

	private void showEmptyViewIfNoItem() {
		int count = 0;
		// A null adapter counts as zero items, so the empty view can show before any data has
		// loaded.
		if (adapter == null)
			count = 0;
		else
			count = adapter.getCount();
		emptyView.setVisibility(count != 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Called from loadData's doAfter, once barcodeList holds the fetched rows.
	 */
	protected void initialize() throws Exception {
		listView = (ListView) findViewById(R.id.listViewProducts);
		listView.setClickable(true);
        // The right padding leaves room for the IndexPanel created further down.
        listView.setPadding(0, 0, IndexPanel.IndexPanelWidth, 0);
		adapter = new BarcodeListAdapter(this, barcodeList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((adapterView, view, i, l) -> {
			try {
				// While the drawer is open, a tap only closes it. In choose mode, the tapped row's
				// barcode string goes back under the extra "Barcode" with RESULT_OK and the
				// activity finishes. Otherwise a tap does nothing.
				if (slidingDrawer.isOpen()) {
					slidingDrawer.setOpen(false, false);
				} else if (chooseBarcodeMode) {
					Barcode barcode = (Barcode) adapter.getItem(i);

					Intent iData = new Intent();
					iData.putExtra("Barcode", barcode.getBarcode());

					setResult(RESULT_OK, iData);
					finish();
				}
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		});
		showEmptyViewIfNoItem();
		// The filter panel is built only once; if initialize runs again, the existing panel is
		// kept.
		if (filterView == null)
			createFilterPanel();
		setItemsCountText();
		new IndexPanel(this, listView);
        // The default order is barcode ascending, which matches the initial _sortFieldMapping and
        // _sortDirection, so the sort dialog first opens showing this same state.
        sortFieldId = 3;
		sortAsc = true;
		// With an empty list there is nothing to sort.
		if(adapter.getCount() > 0)
			sortData(1);
	}

	/**
	 * Styles the index panel's container: fixed width at the end edge, a light grey background,
	 * children centred vertically, and no click listener; it also turns off child clipping on the
	 * products frame.
	 */
	protected void displayIndex(LinearLayout llIndexPanel) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(IndexPanel.IndexPanelWidth, FrameLayout.LayoutParams.FILL_PARENT);
        params.gravity = Gravity.END;
		llIndexPanel.setLayoutParams(params);
		llIndexPanel.setBackgroundColor(Color.rgb(242, 243, 244));
		llIndexPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		llIndexPanel.setOrientation(LinearLayout.VERTICAL);
		llIndexPanel.setOnClickListener(null);
        FrameLayout flProducts = (FrameLayout)findViewById(R.id.productsFrameLayout);
        flProducts.setClipChildren(false);
	}

	protected void setItemsCountText() {
		// The subtitle shows the adapter's current count as plain text.
		setSubtitle(adapter.getCount() + "");
	}

	@Override
	public void onResume() {
        super.onResume();
        // The list is re-sorted on every resume, using the current sort settings.
        sortData(1);

        Handler handler = new Handler();
        // If the config flag is set, the options menu is opened from a post delayed by 100 ms
        // rather than called directly.
        handler.postDelayed(new Runnable() {
			public void run()
			{
				if (_appConfig.getValue("Open_ConsumerAndProduct_List_Options_Menu", false)) {
					openOptionsMenu();
				}
			}
		}, 100);

    }

	public void onSortRequested() {
		try {
			// The dialog is built once, lazily, from the BarcodeList column data and reused; each
			// show starts from the current field and direction.
			if (sortDialog == null) {
				ColumnsDataFactory factory = new ColumnsDataFactory();
				factory.createColumnsData(RepositoryType.BarcodeList);
				ColumnsData columnsData = factory.getColumnsData();
			
				sortDialog = new SortDialog(this, new ArrayList<>(columnsData.getColumnColumnInfoList()));
				sortDialog.setOnClickListener(_sortDialogClose);
			}
			
			SortParameters sp = new SortParameters(_sortFieldMapping, _sortDirection);
			sortDialog.show(sp);
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}	
	}
	
	
	/**
	 * These fields hold the last choice made in the dialog and seed the next SortParameters.
	 */
	SortDialog sortDialog = null;
	String _sortFieldMapping = "Barcode";
	SortDirection _sortDirection = SortDirection.Ascending;
	
	private OnClickListener _sortDialogClose = new OnClickListener() {

		@Override
		public boolean onClick(View view) {
			try {
				// Direction and field are read before the dialog is cancelled, then turned into
				// sortAsc and sortFieldId for sortData.
				_sortDirection = sortDialog.getDirection();
				sortAsc = sortDialog.getDirection() == SortDirection.Ascending;
				_sortFieldMapping = sortDialog.getSortMapping();

				// The two toasts appear only when the index panel option is on and the chosen
				// field is not "Name".
				if (_appConfig.getValue("UseIndexPanelOnDocumentPositions", false) && (!_sortFieldMapping.equals("Name"))){
					Toast.makeText(getApplicationContext(), FirstSideBarInfo, Toast.LENGTH_LONG).show();
					Toast.makeText(getApplicationContext(), SecondSideBarInfo, Toast.LENGTH_SHORT).show();
				}
				
				switch (_sortFieldMapping) {
					case "ProductId": 		sortFieldId = 1; break;
					case "UnitId": 			sortFieldId = 2; break;
					case "Barcode": 		sortFieldId = 3; break;
					case "WarehouseId": 	sortFieldId = 4; break;
					case "Description": 	sortFieldId = 5; break;
					// DefQuantity maps to 6 which, like the default 0, matches no case in
					// sortData, so the rows stay in their current order.
					case "DefQuantity":		sortFieldId = 6; break;
					default: 				sortFieldId = 0; break;
				}
				
				sortDialog.cancel();
				// search() reapplies any search text before sorting, or just sorts when there is
				// none.
				search();
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
			return true;
		}
	};

	protected void search() {
		String searchText = "";
		if (searchView != null) {
			searchText = searchView.getText();
		}
		// An empty or missing search panel only re-sorts and leaves the current specification in
		// place.
		if (searchText.length() > 0) {
			search(searchText);
		} else {
			sortData(1);
		}
	}
	
	protected void search(String searchText) {
		BarcodeBarcodeSpecification codeSpec = new BarcodeBarcodeSpecification(searchText);
		BarcodeDescriptionSpecification descriptionSpec = new BarcodeDescriptionSpecification(searchText);
		// A row matches if it satisfies the barcode specification or the description specification
		// built from the same text.
		Specification<Barcode> spec = codeSpec.or(descriptionSpec);
		
		// The temporary specification is the last filter result; ANDing it on means a search only
		// narrows the filtered rows.
		Specification<Barcode> specTmp = adapter.getSpecTemporary();
		if (specTmp != null) {
			spec =(Specification<Barcode>) BoolOperations.addSpecification(specTmp, spec, BoolOperations.BoolOperation.AND);
		}
		adapter.setSpecification(spec);
		setItemsCountText();
		sortData(0);
	}
	
	@Override
	public boolean onSearchRequested() {
		if (searchView == null) {
			createQuickSearchView();
		}
		if (!searchView.isShown()) {
			showSearchView(true);
		} else {
			showSearchView(false);
		}
		
		return true;
	}
	
	private void createQuickSearchView() {
		searchView = new QuickSearchView(this);
		searchView.setOnSearchListener(new OnSearchListener() {

			@Override
			public void onSearch(String query) {
				search(query);
			}
		});
		
		// Cancel only hides the panel; the specification set by the last search stays on the
		// adapter.
		searchView.setCancelButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSearchView(false);
			}
			
		});
		
		slidingDrawer.setSearchPanelView(searchView);
	}
	
	protected void showSearchView(boolean visible) {
		try {
			slidingDrawer.setSearchPanelVisibility((visible ? View.VISIBLE : View.GONE));
	
			if (hideLayout == null) {
				hideLayout = (LinearLayout) findViewById(R.id.emptyLayout);
			}
			// After the visibility change, the emptyLayout view is resized to full width and to
			// the drawer's handler height.
			hideLayout.setLayoutParams(new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT, slidingDrawer.getHandlerHeight()));
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}

	private void onFilterRequested() {		
		try {
			if (slidingDrawer != null) {
				slidingDrawer.setOpen(true, true);				
			
				if (searchView != null) {
					// A search panel that is visible but empty is cleared and hidden when the
					// filter opens.
					if (searchView.isShown() && searchView.getText().isEmpty()) {						
						clearSearch();
					}				
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}

	private void clearSearch() {
		if(searchView!=null){
			// Visibility is read before clear(), and the panel is hidden only if it was showing.
			boolean isShow = searchView.isShown();
			searchView.clear();
			if (isShow) {
				showSearchView(false);
			}
		}
	}

	private void createFilterPanel() {
		List<IColumnInfo> columnInfoList =  new ArrayList<>();

		ColumnsDataFactory factory = new ColumnsDataFactory();
		factory.createColumnsData(RepositoryType.BarcodeList);
		 ColumnsData columnsData = factory.getColumnsData();
		 
		// The columns are copied into a new list before they are handed to the filter view.
		for (IColumnInfo columnInfoTmp : columnsData.getColumnColumnInfoList()) {
			columnInfoList.add(columnInfoTmp);
		}
		 
		try {
			// If the constructor throws, the exception is handled and filterView keeps its
			// previous value.
			filterView = new SimpleBarcodeFilterView(this, columnInfoList,barcodeList,slidingDrawer);

		 } catch (Exception ex) {
			 ExceptionHandler.handleException(ex);
		 }		
		slidingDrawer.addContentView(filterView);
	}

	public void  applyFilters() throws Exception {
		// The listener is called and the specification rebuilt only when the filter view reports a
		// change; the filter view's child views are removed every time the drawer closes.
		if ((filterView != null) && filterView.isFilterChanged()) {
			if (this.onApplyFilter != null) {
				this.onApplyFilter.applyFilter();
			}		
			filterDataSource( filterView.getFilterMap());
			setItemsCountText();
		}
		if (filterView != null) {
			filterView.removeAllViews();
		}
	}
	
	public void filterDataSource(Map<String, Map<FilterOperation, FilterValue>> filterMap) throws Exception {
		Specification<Barcode> barcodeSpecification = null;
		
		// A null map is rejected. An empty map leaves the specification null, which clears any
		// filter on the adapter.
		if (filterMap == null) {
			throw new LibraryException("Mapa warunków filtrowania nie może być nullowa.");
		}

		int filterMapSize = filterMap.size();
		if (filterMapSize > 0) {
			for (Map.Entry<String, Map<FilterOperation, FilterValue>> columnData : filterMap.entrySet()) {
				// Every condition is added whatever its FilterOperation is; only its value is
				// used. Within a Barcode or Description condition the listed values are ORed, and
				// the results are ANDed across conditions. For example, Barcode ["590","400"] with
				// UnitId 3 gives (590 OR 400) AND unit 3.
				for (Map.Entry<FilterOperation, FilterValue> filterCondition : columnData.getValue().entrySet()) {
					switch (columnData.getKey()) {
						case "ProductId":
							barcodeSpecification = BoolOperations.addSpecification(barcodeSpecification,
									new BarcodeProductIdSpecification((Integer) filterCondition.getValue().getValue()),
									BoolOperations.BoolOperation.AND);
							break;
						case "UnitId":
							barcodeSpecification = BoolOperations.addSpecification(barcodeSpecification,
									new BarcodeUnitIdSpecification((Integer) filterCondition.getValue().getValue()),
									BoolOperations.BoolOperation.AND);
							break;
						case "Barcode":
							Specification<Barcode> barcode = null;
							for (String filterValue : (ArrayList<String>) filterCondition.getValue().getValue()) {
								BarcodeBarcodeSpecification spec = new BarcodeBarcodeSpecification(filterValue);
								barcode = BoolOperations.addSpecification(barcode, spec,
										BoolOperations.BoolOperation.OR);
							}
							barcodeSpecification = BoolOperations.addSpecification(barcodeSpecification, barcode,
									BoolOperations.BoolOperation.AND);
							break;
						case "WarehouseId":
							// The value is cast to String here and to Integer for ProductId and
							// UnitId; a value of another type throws ClassCastException to the
							// caller.
							barcodeSpecification = BoolOperations.addSpecification(barcodeSpecification,
									new BarcodeWarehouseIdSpecification((String) filterCondition.getValue().getValue()),
									BoolOperations.BoolOperation.AND);
							break;
						case "Description":
							Specification<Barcode> description = null;
							for (String filterValue : (ArrayList<String>) filterCondition.getValue().getValue()) {
								BarcodeDescriptionSpecification spec = new BarcodeDescriptionSpecification(filterValue);
								description = BoolOperations.addSpecification(description, spec,
										BoolOperations.BoolOperation.OR);
							}
							barcodeSpecification = BoolOperations.addSpecification(barcodeSpecification, description,
									BoolOperations.BoolOperation.AND);
							break;
						default:
							break;

					}
				}
			}
		}
		// The result is stored as the temporary specification for later searches to AND onto, and
		// it also replaces any search specification now on the adapter.
		adapter.setSpecTemporary(barcodeSpecification);
		adapter.setSpecification(barcodeSpecification);	
		setItemsCountText();
		sortData(1);
	}
	

}
