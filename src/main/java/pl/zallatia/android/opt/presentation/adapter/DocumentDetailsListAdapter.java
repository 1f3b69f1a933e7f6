/*
 * Backs a list of a document's detail rows. mIndexes maps display positions to model indexes, and
 * only its first mIndexesLength entries are the visible rows, in display order. setSpecification
 * rebuilds that slice from the rows that pass mExistsDetailSpec and an optional filter, the sortBy
 * methods reorder it in place, and getItem, getView and the lookup methods read the model through
 * it. getView fills each recycled row from DocumentDetailService, which must get prepareData for
 * that row before its price, unit, stock and price-type getters are read. Selection state is
 * shared by selectRow, getView and the action button listener, and the display options are read
 * once from ParameterManager in the constructor.
 */
package pl.zallatia.android.opt.presentation.adapter;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Files.IBinaryFile;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.MultiRowList.ImageCollection.BinaryFileCollection;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import pl.asscecobs.android.wapromobile.entity.barcode.Barcode;
import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.domain.model.DocumentModel;
import pl.zallatia.android.opt.domain.model.Price;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.service.DocumentDetailService;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelExistsDetailSpecification;
import pl.zallatia.android.opt.infrastructure.util.ArraysEx;
import pl.zallatia.android.opt.infrastructure.util.IntComparator;
import pl.zallatia.android.opt.presentation.control.ActionButtonListener;
import pl.zallatia.android.opt.presentation.control.ClearSelectedItemListener;
import pl.zallatia.android.opt.presentation.control.SelectItemListener;
import pl.zallatia.android.opt.tools.Validate;
import pl.zallatia.android.opt.tools.specification.Specification;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBL;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailSortMode;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.utils.Conversion;

/**
 * Implements IIndexSearch through findDisplayItemPositionByName, which searches by the field and
 * direction that the last sortBy call recorded.
 */
public class DocumentDetailsListAdapter extends BaseAdapter implements
		IIndexSearch {

	private static final int DEFAULT_ROW_BACKGROUND_COLOR = Color.TRANSPARENT;

	/**
	 * Scaled once at class load through DisplayMeasure, so the row padding follows display
	 * density; getView applies it as the top padding of the action button and the separator.
	 */
	private static final int ROW_TOP_PADDING = DisplayMeasure.getInstance()
			.scalePixelLength(5);
	/**
	 * Left padding given to the product image view only when a thumbnail bitmap replaces the type
	 * icon.
	 */
	private static final int ROW_LEFT_PADDING = DisplayMeasure.getInstance()
			.scalePixelLength(5);
	/**
	 * Opaque ARGB colour of the span that highlights the selected row's quantity text.
	 */
	private static final int SELECTION_BACKGROUND_COLOR = 0xffa9d57d;
    /**
     * Used by the thumbnail click listener to open the image viewer.
     */
    private WaproMobileApplication _application;
    

	private Activity mContext;
	private final LayoutInflater mInflater;

	/**
	 * Holds display position to model index; capacity may exceed mIndexesLength, and only entries
	 * below mIndexesLength belong to visible rows.
	 */
	private int[] mIndexes;
	private final DocumentModel mDocumentModel;
	/**
	 * Base filter that setSpecification always ANDs with any caller filter.
	 */
	private final DocumentDetailModelExistsDetailSpecification mExistsDetailSpec;
	/**
	 * Filter last applied with updateCurrentSpecification true; refresh re-applies it, and search
	 * filters never replace it.
	 */
	private Specification<DocumentDetailModel> mCurrentSpecification;
	private int mIndexesLength = 0;

	private ActionButtonListener mActionButtonListener;
	private SelectItemListener mSelectItemListener;
	private ClearSelectedItemListener mClearSelectedItemListener;

	/**
	 * Display position of the selected row, or -1 for none; written by selectRow, the action
	 * button listener, updateDataSourcePosition, setSelectedPosition and getView's recycling
	 * check.
	 */
	private int mSelectedPosition = -1;
	/**
	 * Quantity view of the selected row; because views are recycled, getView compares it with each
	 * bound row to notice that it now shows another position.
	 */
	private TextView mLastQunatityViewSelected = null;

	/**
	 * Single buffer reused for every text that getView builds; each use starts with setLength(0)
	 * so text from the previous use is dropped.
	 */
	private StringBuilder mBuilder = new StringBuilder();
	private DocumentDetailService mDocumentDetailService;

	/**
	 * Row given the marked background colour by setupRowBackground, or -1 for none.
	 */
	private int markedPosition = -1;

	/**
	 * One span object serves all rows, so removeSpan with this instance clears the highlight from
	 * whichever quantity text carries it.
	 */
	private final BackgroundColorSpan mBackgroundColorSpan = new BackgroundColorSpan(
			SELECTION_BACKGROUND_COLOR);



	/**
	 * NET_GROSS fills both price views, NET or GROSS fills one and hides the other, and EMPTY
	 * hides both; only the constructor changes it.
	 */
	private PriceView _priceViewInfo = PriceView.NET_GROSS;
	private boolean _showDiscountInfo;
	private boolean _showStockOnPositions;
	private boolean _showVerificationStatusImage;
	/**
	 * Product field shown in the dynamicValue view; it stays null when the document type or
	 * parameter value matches no case, and prepareDynamicValueText then returns an empty string.
	 */
	private DynamicValueText _dynamicTextInfo;
	
	private enum PriceView
    {
        NET_GROSS,
        NET,
        GROSS,
        EMPTY
    }
	
	private enum ColoredColumn
    {
        PRICE,
        STOCK
    }
	
	private enum DynamicValueText
    {
        CatalogIndex,
        TradeIndex,
        Location,
        WarehouseName
    }

	/**
	 * Pairs a product id with the user quantity cached for it in getView.
	 */
	class ProductItem {
		int productid;
		double userquantity;
	}

	/**
	 * User quantity passed to prepareData for the row being bound; 0 for new rows or rows without
	 * a user quantity.
	 */
	double userQuantity = 0;
	/**
	 * Grows by one entry per distinct product id of a saved detail; entries are never removed, so
	 * the first quantity recorded for a product is reused on every later bind.
	 */
	ArrayList<ProductItem> ListProduct = new ArrayList<ProductItem>();
	/**
	 * Index into ListProduct found by the last lookup in getView, or -1.
	 */
	int FindProductIndexInList = -1;

	/**
	 * Reads every display option once, so later parameter changes affect only a new adapter. A
	 * failure creating DocumentDetailService is only reported and leaves the service null; getView
	 * then hits its own exception handler on each row.
	 */
	public DocumentDetailsListAdapter(Activity context,
			DocumentModel documentModel) {

        // Stays null for document types outside the switch and when the parameter is missing; it
        // is also the fallback value for the price view below.
        Integer detailView = null;
        
		mDocumentModel = documentModel;
		
		try
		{
			mDocumentDetailService = new DocumentDetailService(
					mDocumentModel.getDocument());
		}
		catch(Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
		
		mContext = context;
		mInflater = context.getLayoutInflater();
        
		_application = Application.getInstance().getApplication();

		// The array gets one slot more than the row count; setSpecification(null) below overwrites
		// mIndexesLength with the number of rows that pass mExistsDetailSpec.
		mIndexes = new int[mDocumentModel.getCount() + 1];
		mIndexesLength = mDocumentModel.getCount();

		// PRIMARY strength ignores case differences, so sorting and letter search treat 'a' and
		// 'A' alike.
		mCollator = Collator.getInstance(Locale.getDefault());
		mCollator.setStrength(Collator.PRIMARY);

		mExistsDetailSpec = new DocumentDetailModelExistsDetailSpecification(
				mDocumentModel);
		setSpecification(null);

    
		try
		{
        	// Falls back to 2 decimal places both when the parameter is missing and when reading
        	// it throws.
        	Integer decimals = ParameterManager.<Integer>getInteger(ParameterType.QuantityDecPlaces);
        
        	mDecimalPlaces = ((decimals != null) ? decimals.intValue() : 2);
        }
		catch(Exception ex)
		{
        	mDecimalPlaces = 2;
        }

		_showVerificationStatusImage = mDocumentModel.getDocument().isDocumentForVerify();
		
		
		// Only the listed document types read a detail-view parameter; for any other type both
		// detailView and _dynamicTextInfo stay null.
		switch (DocumentType.getType((mDocumentModel.getDocument().getType())))
        {
            case PZ:
            case PW:
            case RW:
            case Wz:
            case REM:
            case Su:
            case Mw:
            case ZamowienieDost:
            case ZamowienieOdb:
            case Offer:
            {
            	try
            	{
                    detailView = ParameterManager.<Integer>getInteger(ParameterType.OrderAndWarehouseDocumentDetailView);

                    // When the parameter is missing or unreadable, order and warehouse documents
                    // show the catalog index.
                    if (detailView == null)  _dynamicTextInfo = DynamicValueText.CatalogIndex;
                }
            	catch(Exception ex)
            	{
                    _dynamicTextInfo = DynamicValueText.CatalogIndex;
                }

                break;
            }
            case Faktura:
            case Paragon:
            {
            	try
            	{
                    detailView = ParameterManager.<Integer>getInteger(ParameterType.TradeDocumentDetailView);
                    // When the parameter is missing or unreadable, invoices and receipts show the
                    // warehouse name.
                    if (detailView == null) _dynamicTextInfo = DynamicValueText.WarehouseName;
                }
            	
            	catch(Exception ex)
            	{
                    _dynamicTextInfo = DynamicValueText.WarehouseName;
                }
                
                break;
            }
        }
		
		// Maps values 1 to 4 to catalog index, trade index, location and warehouse name; any other
		// value leaves _dynamicTextInfo null, because the defaults above are set only when
		// detailView is null.
		if (detailView != null)
		{
            if (detailView.intValue() == 1) _dynamicTextInfo = DynamicValueText.CatalogIndex;
            if (detailView.intValue() == 2) _dynamicTextInfo = DynamicValueText.TradeIndex;					
            if (detailView.intValue() == 3) _dynamicTextInfo = DynamicValueText.Location;
            if (detailView.intValue() == 4) _dynamicTextInfo = DynamicValueText.WarehouseName;
        }
		
		
		_showDiscountInfo = ParameterManager.getBoolean(ParameterType.ShowDiscountViewOnDocumentDetail, false);		
		_showStockOnPositions = ParameterManager.getBoolean(ParameterType.ShowStockOnPositions_ON_OFF, true);
		
		
		// if reading the price view fails, the previously read detail view value is mapped instead
		Integer priceView = detailView;
		try
		{					
			priceView = (Integer) ParameterManager.<Integer>getInteger(ParameterType.ShowPriceViewOnDocumentDetail, 4);
		}
		catch (Exception ex)
		{				
			// The failure is only printed; the finally block still maps whatever priceView holds,
			// which is detailView in that case.
			ex.printStackTrace();
		}
		finally
		{
			// Values 1 to 4 select NET_GROSS, NET, GROSS and EMPTY; null or any other value keeps
			// the NET_GROSS initializer.
			if (priceView != null)
			{	
				if (priceView.equals(Integer.valueOf(1)))
				{
					_priceViewInfo = PriceView.NET_GROSS;
				}
				else
				{
					if (priceView.equals(Integer.valueOf(2)))
					{
						_priceViewInfo = PriceView.NET;
					}
					else
					{
						if (priceView.equals(Integer.valueOf(3)))
						{
							_priceViewInfo = PriceView.GROSS;
						}
						else
						{
							if (priceView.equals(Integer.valueOf(4)))
							{
								_priceViewInfo = PriceView.EMPTY;
							}
						}
					}		
				}
							
			}	
		}
		
		// This variant overrides both settings read above and hides prices and stock.
		if (Variant.getVariant() == ApplicationVariant.MobileStocktakingBest)
		{
			_priceViewInfo = PriceView.EMPTY;
			_showStockOnPositions = false;
		}
	}

	/**
	 * Selects and toggles the highlight as a user request; see the three-argument overload.
	 */
	public void selectRow(View view, int position) {
		selectRow(view, position, true);
	}

	/**
	 * Reads back the display position that getView stored on the row's action button; returns -1
	 * for a null view, a view without a holder or a button without a tag.
	 */
	public int getPosition(View view) {
		Integer mPosition = null;

		if (view != null) {
			ViewHolder mViewHolder = (ViewHolder) view.getTag();

			if (mViewHolder != null)
				mPosition = (Integer) mViewHolder.actionButton.getTag();
		}

		return mPosition != null ? mPosition.intValue() : -1;
	}

	/**
	 * First clears the selected flag and span on the previously selected quantity view if it is a
	 * different view, then decides the highlight. Reselecting the same position with
	 * requestSelection toggles it: a first tap on row 3 highlights non-empty text, and a second
	 * tap on row 3 removes the highlight. The text is cast to Spannable, so a quantity view
	 * without spannable text throws ClassCastException.
	 */
	public void selectRow(View view, int position, boolean requestSelection) {
		ViewHolder mViewHolder = (ViewHolder) view.getTag();
		TextView quantityEditor = mViewHolder.quantity;
		Spannable quantityText = (Spannable) quantityEditor.getText();

		boolean mNeedToClearCurrentSelection = (mLastQunatityViewSelected != null && mLastQunatityViewSelected != quantityEditor);
		if (mNeedToClearCurrentSelection) {
			mLastQunatityViewSelected.setSelected(false);
			((Spannable) mLastQunatityViewSelected.getText())
					.removeSpan(mBackgroundColorSpan);
		}

		if (mSelectedPosition == position) {
			if (requestSelection) {
				// getSpanFlags returns 0 when the span is not attached, so the flag becomes the
				// opposite of the current highlight state.
				mCurrentQuantityTextSelected = quantityText
						.getSpanFlags(mBackgroundColorSpan) == 0;
			}
		} else {
			// A newly selected row is highlighted only on request and only when it has text;
			// getView's rebind passes false, which clears it.
			mCurrentQuantityTextSelected = (requestSelection && (quantityText
					.length() > 0));
		}

		if (mCurrentQuantityTextSelected) {
			if (quantityText.length() > 0) {
				// SPAN_EXCLUSIVE_INCLUSIVE lets text typed at the end extend the highlighted
				// range.
				quantityText.setSpan(mBackgroundColorSpan, 0,
						quantityText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		} else
			quantityText.removeSpan(mBackgroundColorSpan);

		// Assigns the edited Spannable back so the view shows the span change.
		quantityEditor.setText(quantityText);
		quantityEditor.setSelected(true);

		mSelectedPosition = position;
		mLastQunatityViewSelected = quantityEditor;
	}

	@Override
	public int getCount() {
		return mIndexesLength;
	}

	/**
	 * position is a display position; mIndexes maps it to the model index before the model is
	 * read.
	 */
	@Override
	public Object getItem(int position) {
		return mDocumentModel.getDocumentDetailModel(mIndexes[position]);
	}

	/**
	 * Same mapping as getItem, but returns only the product of the row.
	 */
	public Product getItemAsProduct(int position) {
		return mDocumentModel.getDocumentDetailModelProduct(mIndexes[position]);
	}

	/**
	 * Uses the model index of the display position as the row id, or -1 when the position lies
	 * beyond the array.
	 */
	@Override
	public long getItemId(int position) {
		long value = -1;

		if (position < mIndexes.length)
			value = mIndexes[position];

		return value;
	}

	/**
	 * A negative id is a negated detail id and a non-negative id is a product unique id: -15 seeks
	 * the row whose detail id is 15, and 15 seeks the first row whose product unique id is 15.
	 * Returns the first matching display position, or -1.
	 */
	public int getPosition(int id) {
		int mPosition = -1;
		int mDocumentDetailId = (id < 0 ? (-id) : -1);
		int mProductId = (id >= 0 ? id : -1);

		for (int i = 0; (mPosition == -1) && ( i < mIndexesLength );i++) {
			DocumentDetailModel mDocumentDetailModel = mDocumentModel
					.getDocumentDetailModel(mIndexes[i]);

			// When a detail id is sought, rows with a saved detail id are compared only by that
			// id; other rows fall to the product branch, which is skipped unless a product id is
			// sought.
			if (mDocumentDetailModel.hasDocumentDetail() && mDocumentDetailId > -1 && mDocumentDetailModel.getDocumentDetail().getDocumentDetailId() != null)
				mPosition = mDocumentDetailModel.getDocumentDetail().getDocumentDetailId().intValue() == mDocumentDetailId ? i : -1;
			else if (mProductId > -1) {			
				if (mDocumentDetailModel.getProduct().getUniqueId() == mProductId)
					mPosition = i;
			}
		}

		return mPosition;
	}

	/**
	 * Collects every visible display position whose product id (not unique id) equals productId,
	 * in display order; the list is empty when none match.
	 */
	public List<Integer> getProductPositions(int productId) {
		List<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < mIndexesLength; i++) {
			DocumentDetailModel mDocumentDetailModel = mDocumentModel
					.getDocumentDetailModel(mIndexes[i]);
			if (mDocumentDetailModel.getProduct().getProductId() == productId)
				positions.add(i);
		}
		return positions;
	}

	/**
	 * Uses the same id encoding as getPosition(int), and adds a unit check for product matches.
	 * With or without a barcode, a product match compares the detail's unit id when it is set;
	 * without one, only a non-barcode lookup falls back to the product's own unit. For a document
	 * received for edit, rows left unmatched are also tried by detail unit or product sale unit
	 * together with the barcode's product id.
	 */
	public int getPosition(int id, int unitId, boolean isBarcode, Barcode barcode) {
		int mPosition = -1;
		int mDocumentDetailId = (id < 0 ? (-id) : -1);
		int mProductId = (id >= 0 ? id : -1);

		try {
			for (int i = 0; (mPosition == -1) && (i < mIndexesLength); i++) {
				DocumentDetailModel mDocumentDetailModel = mDocumentModel.getDocumentDetailModel(mIndexes[i]);

				if (mDocumentDetailModel.hasDocumentDetail() && mDocumentDetailId > -1 && mDocumentDetailModel.getDocumentDetail().getDocumentDetailId() != null) {
					if (mDocumentDetailModel.getDocumentDetail().getDocumentDetailId().intValue() == mDocumentDetailId)
						mPosition = i;
				} else if (mProductId > -1 && mDocumentDetailModel.getProduct().getUniqueId() == mProductId) {
					if (isBarcode) {
                        if (mDocumentDetailModel.getDocumentDetail().getUnitId() != null && mDocumentDetailModel.getDocumentDetail().getUnitId().intValue() == unitId)
                            mPosition = i;
                    } else if (mDocumentDetailModel.getDocumentDetail().getUnitId() != null) {
                        if (mDocumentDetailModel.getDocumentDetail().getUnitId().intValue() == unitId)
                            mPosition = i;
                    } else if (mDocumentDetailModel.getProduct().getUnit().getUnitId() == unitId)
                        mPosition = i;
                } else if (mDocumentModel.getDocument().getStatus().intValue() == DocumentStatus.KReceivedForEdit.getValue()) {
					if (mDocumentDetailModel.getDocumentDetail().getUnitId().intValue() == unitId && Objects.equals(mDocumentDetailModel.getDocumentDetail().getProductUniqueId(), barcode.getProductId()))
						mPosition = i;

					else if (mDocumentDetailModel.getProduct().getSaleUnit().getUnitId() == unitId && Objects.equals(mDocumentDetailModel.getDocumentDetail().getProductUniqueId(), barcode.getProductId())){
						mPosition = i;
					}
                }
			}
		} catch (Exception e) {
			mPosition = -1;
		}
		return mPosition;
	}



	/**
	 * Whether the selected row's quantity text is highlighted, as selectRow last decided.
	 */
	public boolean isCurrentQuantityTextSelected() {
		return mCurrentQuantityTextSelected;
	}

	/**
	 * Inflates and caches a ViewHolder on first use. On every call it resets the background and
	 * padding, then fills the name, icon or thumbnail, prices, dynamic text, discount, stock and
	 * unit through DocumentDetailService, then the quantity and verification status, and finally
	 * reconciles selection with the recycled view. A failure inside the service block leaves that
	 * block's remaining fields as the recycled view had them; the quantity, status and selection
	 * steps still run.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView;
		ViewHolder viewHolder;
		

		// Price view visibility is set only when a row is inflated; this is enough because
		// _priceViewInfo never changes after construction.
		if (convertView == null) {
			resultView = mInflater.inflate(R.layout.document_detail_list_row,
					null);

			viewHolder = new ViewHolder();

			viewHolder.topSpacer = (TextView) resultView
					.findViewById(R.id.textViewTopSpacer);
			viewHolder.productName = (TextView) resultView
					.findViewById(R.id.textViewProductName);
			viewHolder.netPrice = (TextView) resultView
					.findViewById(R.id.textViewProductNetPrice);
			viewHolder.grossPrice = (TextView) resultView
					.findViewById(R.id.textViewProductGrossPrice);
			viewHolder.dynamicValue = (TextView) resultView
					.findViewById(R.id.textViewProductWarehouseName);
			viewHolder.quantity = (TextView) resultView
					.findViewById(R.id.editTextQuantity);
			viewHolder.unit = (TextView) resultView
					.findViewById(R.id.textViewUnit);
			viewHolder.stock = (TextView) resultView
					.findViewById(R.id.textViewWarehouseStock);
			viewHolder.discount = (TextView) resultView
					.findViewById(R.id.textViewDiscount);
			viewHolder.statusImage = (ImageView) resultView
					.findViewById(R.id.imageViewStatus);
			viewHolder.baseQuantity = (TextView) resultView
					.findViewById(R.id.textViewBaseQuantity);

			viewHolder.productTypeImage = (ImageView) resultView
					.findViewById(R.id.imageViewProduct);
			viewHolder.separatorImage = (ImageView) resultView
					.findViewById(R.id.imageViewLineSeparator);
			viewHolder.actionButton = (ImageView) resultView
					.findViewById(R.id.imageViewActionButton);

			viewHolder.actionButton
					.setOnClickListener(mInnerActionButtonClickListener);
			
			if(_priceViewInfo == PriceView.EMPTY)
			{
				viewHolder.netPrice.setVisibility(View.INVISIBLE);
				viewHolder.grossPrice.setVisibility(View.INVISIBLE);
			}
			else if(_priceViewInfo == PriceView.GROSS)
			{
				viewHolder.netPrice.setVisibility(View.INVISIBLE);
			}
			else if(_priceViewInfo == PriceView.NET)
			{
				viewHolder.grossPrice.setVisibility(View.INVISIBLE);
			}
			
			resultView.setTag(viewHolder);
		} else {
			resultView = convertView;
			viewHolder = (ViewHolder) resultView.getTag();
		}
		// Rebuilds the background on each bind so that a recycled view gains or loses the
		// marked-row colour.
		setupRowBackground(DEFAULT_ROW_BACKGROUND_COLOR, position, resultView);

		viewHolder.topSpacer.setHeight(0);
		viewHolder.actionButton.setPadding(viewHolder.actionButton.getPaddingLeft(),
				ROW_TOP_PADDING,
				viewHolder.actionButton.getPaddingRight(),
				viewHolder.actionButton.getPaddingBottom());

		viewHolder.separatorImage.setPadding(
				viewHolder.separatorImage.getPaddingLeft(), ROW_TOP_PADDING,
				viewHolder.separatorImage.getPaddingRight(),
				viewHolder.separatorImage.getPaddingBottom());



		DocumentDetailModel mDocumentDetailModel = (DocumentDetailModel) getItem(position);

		Product mProduct = mDocumentDetailModel.getProduct();
		DocumentDetail mDocumentDetail = mDocumentDetailModel
				.getDocumentDetail();
		// Stores the display position on the action button; getPosition(View) and the click
		// listener read it back.
		viewHolder.actionButton.setTag(Integer.valueOf(position));

		mBuilder.setLength(0);
		mBuilder.append(mProduct.getFullNameWithParameterCheck());
		viewHolder.productName.setText(mBuilder.toString());

		// Product types other than 0, 1 and 2 keep whatever icon the recycled view showed.
		if (mProduct.hasProductType()) {
			switch (mProduct.getProductType()) {
				case 0:
					viewHolder.productTypeImage.setImageResource(R.drawable.ico_header_product);
					break;

				case 1:
					viewHolder.productTypeImage.setImageResource(R.drawable.ico_header_services);
					break;

				case 2:
					viewHolder.productTypeImage.setImageResource(R.drawable.ico_header_packages);
					break;
			}
		}

		String currencySign;



		try
		{
			// A thumbnail replaces the type icon, enlarges the view to 50 scaled pixels and makes
			// it open the gallery on click; without a thumbnail, nothing set by an earlier bind is
			// undone.
			Bitmap bitmap = mDocumentDetailService.getThumbnailBitmap(mProduct);
			if (bitmap != null) {
				viewHolder.productTypeImage.setPadding(ROW_LEFT_PADDING, 0, 0, 0);
				viewHolder.productTypeImage.setImageBitmap(bitmap);		
                viewHolder.productTypeImage.getLayoutParams().width = viewHolder.productTypeImage.getLayoutParams().height = DisplayMeasure.getInstance().scalePixelLength(50);
                viewHolder.productTypeImage.setOnClickListener(_onClickImage);
                viewHolder.productTypeImage.setTag(mProduct);
			}

			// Saved details (state not New) that have a user quantity take it from ListProduct by
			// product id, so every saved row of one product reuses the first quantity cached for
			// it; other rows pass 0.
			userQuantity = 0;
			
			if (mDocumentDetail.getUserQuantity() != null && mDocumentDetail.getState() != EntityState.New)
			{
				FindProductIndexInList = -1;
				for (int pos = 0; pos < ListProduct.size(); pos++) {
					if (ListProduct.get(pos).productid == mProduct.getProductId()) {
						FindProductIndexInList = pos;
						break;
					}
				}

				if (FindProductIndexInList == -1) {
					ProductItem item = new ProductItem();
					item.productid = mProduct.getProductId();
					item.userquantity = mDocumentDetail.getUserQuantity()
							.doubleValue();
					ListProduct.add(item);
					FindProductIndexInList = ListProduct.size() - 1;
				}
				userQuantity = ListProduct.get(FindProductIndexInList).userquantity;
			}			
			
			
			
			// Loads the row into the service; the price, unit, stock and price type read below all
			// come from this call, so it must precede them.
			mDocumentDetailService.prepareData(mDocumentDetailModel, userQuantity);
			
			currencySign = mDocumentModel.getCurrencySign();	
			Price price = mDocumentDetailService.getPrice();
			
			
			// For a foreign currency, the detail's currency prices are set from the calculated
			// ones rounded half-up to 2 places, so 10.125 becomes 10.13; PLN documents clear them.
			// This writes to the detail during binding.
			if (!FinancialDocument.isPLN(mDocumentModel.getDocument().getCurrencySymbol())) {
	            mDocumentDetail.setCurrencyPrices(new BigDecimal(price.getCurrencyNetPrice(), MathContext.DECIMAL128).setScale(2, RoundingMode.HALF_UP), 
	            		new BigDecimal(price.getCurrencyGrossPrice(), MathContext.DECIMAL128).setScale(2, RoundingMode.HALF_UP), null,null);
		    } else {
		    	mDocumentDetail.setCurrencyPrices(null, null, null, null);
		    }

			// In NET or GROSS mode one label is written; when the currency sign is not PLN, the
			// foreign amount follows as ' / ', the sign and the currency price, e.g. the PLN text
			// then ' / EUR ' and the EUR price.
			if (_priceViewInfo == PriceView.NET
					|| _priceViewInfo == PriceView.GROSS) {
				Price currentPriceInPLN = mDocumentDetailService.getPrice();
				mBuilder.setLength(0);
				
				if (_priceViewInfo == PriceView.NET) {
					
					mBuilder.append("C. netto: ").append(
						      ValueFormatter.getStringValue(currentPriceInPLN.getNetPrice(), "C"))
						        .append(" zł");
				
					if (!currencySign.equals("PLN")) { 
						mBuilder.append(" / ")
						        .append(currencySign)
						        .append(" ")
						        .append(ValueFormatter.getStringValue(currentPriceInPLN.getCurrencyNetPrice(), "C"));
					}
	                viewHolder.netPrice.setText(mBuilder.toString());
				} else {
					mBuilder.append("C. brutto: ").append(
						      ValueFormatter.getStringValue(currentPriceInPLN.getGrossPrice(), "C"))
						      .append(" zł");

					if (!currencySign.equals("PLN")) { 
						mBuilder.append(" / ")
						        .append(currencySign)
						        .append(" ")
						        .append(ValueFormatter.getStringValue(currentPriceInPLN.getCurrencyGrossPrice(), "C"));
					}
					
					viewHolder.grossPrice
							.setText(mBuilder.toString());
				}
				viewHolder.grossPrice.setTextColor(getItemColor(mProduct, ColoredColumn.PRICE));
				viewHolder.netPrice.setTextColor(getItemColor(mProduct, ColoredColumn.PRICE));
			}
				
			
			
			// NET_GROSS builds both labels from one Price and then passes it to the service's free
			// call; the other modes never make that call.
			if(_priceViewInfo == PriceView.NET_GROSS)
			{						
				price = mDocumentDetailService.getPrice();
				mBuilder.setLength(0);
				mBuilder.append("C. netto: ");
				mBuilder.append(ValueFormatter.getStringValue(price.getNetPrice(), "C"));
				mBuilder.append(" zł");

				if (!currencySign.equals("PLN")) {
					mBuilder.append(" / ").append(currencySign).append(" ")
							.append(ValueFormatter.getStringValue(price.getCurrencyNetPrice(), "C"));
				}
				
				viewHolder.netPrice.setText(mBuilder.toString());
				viewHolder.netPrice.setTextColor(getItemColor(mProduct,ColoredColumn.PRICE));

				mBuilder.setLength(0);
				mBuilder.append("C. brutto: ");
				mBuilder.append(ValueFormatter.getStringValue(price.getGrossPrice(), "C"));
				mBuilder.append(" zł");

				
				if (!currencySign.equals("PLN"))
				{
					mBuilder.append(" / ").append(currencySign).append(" ")
							.append(ValueFormatter.getStringValue(price.getCurrencyGrossPrice(), "C"));
				}
				
				viewHolder.grossPrice.setText(mBuilder.toString());

				viewHolder.grossPrice.setTextColor(getItemColor(mProduct, ColoredColumn.PRICE));
									
				mDocumentDetailService.free(price);				
			}
						
			viewHolder.dynamicValue.setText(prepareDynamicValueText(mProduct));

			mBuilder.setLength(0);
			// The discount is a percentage number divided by 100 before the 'P' format, so 15
			// becomes 0.15; a null discount gives empty text, and a hidden discount clears the
			// view.
			if (_showDiscountInfo) {
				
				if (mDocumentDetail.getDiscount() != null) {
					mBuilder.append(ValueFormatter.getStringValue(mDocumentDetail.getDiscount().divide(new BigDecimal(100), MathContext.DECIMAL128), "P"));
				}
				viewHolder.discount.setText(mBuilder.toString());
			}  else {
			    viewHolder.discount.setText("");
			}

			// The unit is read before the stock block reuses the builder.
			MeasureUnit mMeasureUnit = mDocumentDetailService.getUnit();
			mBuilder.setLength(0);

			// Products of type 1, shown with the services icon, get no stock text, so the builder
			// stays empty for them.
			if(!(mProduct.getProductType() == 1))
			{
				double localStock = 0;
				double systemStock = 0;			
				
				// Both figures are rounded to mDecimalPlaces by SysUtils.zaokr, printed with %f
				// using the default locale's decimal separator, and passed through
				// Conversion.trimTrailingZeros.
				systemStock = mDocumentDetailService.getAvailableStock();
				if(mDocumentDetail.getUserQuantity() != null && mDocumentDetail.getState() != EntityState.New)
				{
					systemStock = systemStock + 0;
				}
				
				localStock = mDocumentDetailService.getLocalStock();

				mBuilder.append("d. ");				
				mBuilder.append(Conversion.trimTrailingZeros(String.format
				(Locale.getDefault(), "%f", SysUtils.zaokr(systemStock, this.mDecimalPlaces))));
				mBuilder.append(" / s. ");			
				mBuilder.append(Conversion.trimTrailingZeros(String.format
				(Locale.getDefault(), "%f", SysUtils.zaokr(localStock, this.mDecimalPlaces))));					
			}					
			
		   // A hidden stock view is made INVISIBLE, which keeps its space in the layout; the flag
		   // is fixed for the adapter, so recycled rows never need to show it again.
		   if(_showStockOnPositions)
		    {
		        viewHolder.stock.setTextColor(getItemColor(mProduct, ColoredColumn.STOCK));
	            viewHolder.stock.setText(mBuilder.toString());
		    }
		    else
		    {
		    	viewHolder.stock.setVisibility(View.INVISIBLE);
		    }
			
			    

			mBuilder.setLength(0);
			// The service's unit comes first; otherwise the current product unit's name is shown
			// with every dot removed, e.g. 'kg.' shows as 'kg'.
			if (mMeasureUnit != null) {
				mBuilder.append(mMeasureUnit.getName());
			}
			else if(mDocumentDetailService.getCurrentProductUnit() != null && mDocumentDetailService.getCurrentProductUnit().getName() != null )
			{
				String currentProduct = mDocumentDetailService.getCurrentProductUnit().getName().replace(".", "");
				mBuilder.append(currentProduct);
			}
			
			viewHolder.unit.setText(mBuilder.toString());



		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}


		mBuilder.setLength(0);

		// Rows without a document detail show an empty quantity; dots become commas for display,
		// so '2.5' shows as '2,5'.
		if (mDocumentDetailModel.hasDocumentDetail()) {
			mBuilder.append(mDocumentDetail.getUserQuantityText());
		}

		viewHolder.quantity.setText(mBuilder.toString().replace(".", ","));
		// A missing base quantity is set to zero on the detail itself, so binding changes the
		// model.
		if (_showVerificationStatusImage && mDocumentDetailModel.hasDocumentDetail()) {
			viewHolder.statusImage.setVisibility(View.VISIBLE);
			if (mDocumentDetail.getBaseQuantity() == null) { 
				mDocumentDetail.setBaseQuantity(new BigDecimal(BigInteger.ZERO));
			}
			// The row shows the base quantity divided by the conversion rate, so base 24 with rate
			// 12 shows 2; the status test below compares the quantity with the undivided base
			// quantity. A zero rate makes divide throw, and this step lies outside the try block.
			BigDecimal toCompare = mDocumentDetail.getBaseQuantity().divide(mDocumentDetail.getConversionRate(), MathContext.DECIMAL128);
			
			viewHolder.baseQuantity.setText(Conversion.trimTrailingZeros(toCompare.toPlainString()));

			// compareTo ignores scale, so equal quantities written with different scales still
			// match and the row gets the check icon.
			if (mDocumentDetail.getQuantity().compareTo(mDocumentDetail.getBaseQuantity()) == 0)
			{
				// Quantity equal to base quantity shows the check icon.
				viewHolder.statusImage.setImageResource(R.drawable.ico_action_check);
			} 
			else if (mDocumentDetail.getQuantity().compareTo(BigDecimal.ZERO) == 0) 
			{
				// A zero quantity with a non-zero base quantity shows the question icon.
				viewHolder.statusImage.setImageResource(R.drawable.ico_action_question);
			} 
			else 
			{
				// Any other mismatch shows the delete icon; when this row is selected, a short
				// toast reports whether the quantity is below or above the base quantity.
				viewHolder.statusImage.setImageResource(R.drawable.ico_action_delete);
				if (mSelectedPosition == position) {
					String msg = "";
					if(mDocumentDetail.getQuantity().compareTo(mDocumentDetail.getBaseQuantity()) < 0) {
						msg = "Wartość weryfikowana jest niepoprawna";
					} else if (mDocumentDetail.getQuantity().compareTo(mDocumentDetail.getBaseQuantity()) > 0) {
						msg = "Przekroczona ilość weryfikowana";
					}
					// The toast appears on every bind of the selected mismatching row, so each
					// redraw repeats it.
					Toast.makeText(Application.getInstance().getApplication().getApplicationContext(), 
							msg, Toast.LENGTH_SHORT).show();
				}
			}				
		} else {
			viewHolder.statusImage.setVisibility(View.GONE);
			viewHolder.baseQuantity.setText("");
		}
					
		// Hands the detail model obtained through getItem back to mDocumentModel.free once binding
		// is done, as setSpecification does after each test.
		mDocumentModel.free(mDocumentDetailModel);

		// If the recycled quantity view was the selected one but now shows another position, the
		// selection is dropped and the clear listener is notified; scrolling the view of row 2
		// into row 14 clears a selection of row 2.
		TextView mLastQunatityViewSelected = this.mLastQunatityViewSelected;
		if ((mLastQunatityViewSelected != null)
				&& (mLastQunatityViewSelected == viewHolder.quantity)
				&& (mSelectedPosition > -1) && (mSelectedPosition != position)) {
			mSelectedPosition = -1;
			this.mLastQunatityViewSelected = null;

			if (mClearSelectedItemListener != null)
				mClearSelectedItemListener.onClear();
		}

		// For the selected row, the highlight is re-applied without toggling and the select
		// listener is notified on every such bind; other rows lose any leftover selection and span
		// from the recycled view.
		if ((mSelectedPosition > -1) && (mSelectedPosition == position)
				&& (position < mIndexes.length)) {
			selectRow(resultView, mSelectedPosition, false);

			if (mSelectItemListener != null)
				mSelectItemListener.onSelect(position);
		} else {
			viewHolder.quantity.setSelected(false);
			((Spannable) viewHolder.quantity.getText())
					.removeSpan(mBackgroundColorSpan);
		}
		
		
		return resultView;
	}

	 /**
	  * Returns the product field chosen in the constructor, or an empty string when
	  * _dynamicTextInfo is null.
	  */
	 private String prepareDynamicValueText(Product mProduct) {		     		    
		        
		        if (_dynamicTextInfo == DynamicValueText.CatalogIndex) return mProduct.getCatalogIndex();
		        if (_dynamicTextInfo == DynamicValueText.TradeIndex) return mProduct.getTradeIndex();
		        if (_dynamicTextInfo == DynamicValueText.Location) return mProduct.getLocalisation();
		        if (_dynamicTextInfo == DynamicValueText.WarehouseName) return mProduct.getWarehouse().getName();
		      
	          return "";
     }

	/**
	 * Opens the image viewer for the tapped thumbnail, whose tag is the Product set in getView. It
	 * shows the product's first gallery attribute collection when that has elements, or else only
	 * the product's binary attribute value. Any failure shows a long toast with the exception
	 * message.
	 */
	private View.OnClickListener _onClickImage = new View.OnClickListener() {
		public void onClick(View view) {
			Product objProduct = (Product) view.getTag();
			
			AttributeBinaryValue objAttributeBinaryValue = objProduct.getAttributeBinaryValue();

			try {

				BinaryFileCollection objBinaryFileCollection = new AttributeBL(
						AppCardIdentifier.ProductPhoto)
						.getProductFirstGalleryAttributeValue(objProduct
								.getCatalogIndex());

				if (objBinaryFileCollection.hasElements()) {
                     
					 _application.showImage(mContext,objBinaryFileCollection.getCollection(),objAttributeBinaryValue,null,null);
                    
				} else {
					ArrayList<IBinaryFile> objIBinaryFile = new ArrayList<IBinaryFile>();

					objIBinaryFile.add(objAttributeBinaryValue);

					_application.showImage(mContext,objIBinaryFile,objAttributeBinaryValue,null,null);					
				}
			} catch (Exception ex) {
				Toast.makeText(mContext, "Błąd podglądu zdjęć: " + ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Clears the model and sets the visible row count to 0; if clearing throws, the count is left
	 * unchanged. The view is not notified here.
	 */
	public void clear() {
		try {
			mDocumentModel.clear();
			mIndexesLength = 0;
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}
	
	/**
	 * Changes the position without touching the highlighted quantity view; getView applies the
	 * selection when that row is next bound.
	 */
	public void setSelectedPosition(int selectedPosition) {
	  this.mSelectedPosition = selectedPosition;
	}

	public TextView getSelectedQuantityView() {
		return mLastQunatityViewSelected;
	}

	public void setActionButtonListener(ActionButtonListener actionButtonListener) {
		mActionButtonListener = actionButtonListener;
	}

	public void setSelectItemListener(SelectItemListener selectItemListener) {
		mSelectItemListener = selectItemListener;
	}

	public void setClearSelectedItemListener(ClearSelectedItemListener clearSelectedItemListener) {
		mClearSelectedItemListener = clearSelectedItemListener;
	}

	/**
	 * Only false has an effect; true is ignored because selectRow decides the highlight.
	 */
	public void setTextSelected(boolean selected) {
		if (!selected) {
			mCurrentQuantityTextSelected = selected;

		}
	}
	public Specification<DocumentDetailModel> getSpecification() {
		return mCurrentSpecification;
	}
	/**
	 * Writes the model index into the display slot when the slot lies inside the array, can make
	 * that slot the selected position, and can redraw; an out-of-range slot skips the write but
	 * still updates the selection and redraw.
	 */
	private void updateDataSourcePosition(long dataSourcePosition, int newDataSourcePosition, boolean reselectDocumentDetailModel, boolean refreshView)
	{
		if ((newDataSourcePosition > -1) && (newDataSourcePosition < mIndexes.length))
		{
			mIndexes[newDataSourcePosition] = (int) dataSourcePosition;
		}
		
		if (reselectDocumentDetailModel)
		{
			mSelectedPosition = newDataSourcePosition;
		}
		
		if (refreshView)
		{
			notifyDataSetChanged();
		}
	}
	public void updateDataSourcePosition(long dataSourcePosition, int newDataSourcePosition)
	{
		updateDataSourcePosition(dataSourcePosition, newDataSourcePosition, true, true);
	}
		
	/**
	 * A search filter narrows the rows without replacing mCurrentSpecification, so refresh drops
	 * the search and restores the stored filter.
	 */
	public void setSearchSpecification(Specification<DocumentDetailModel> search) {
		setSpecification(search, false);
	}
	public void	setSpecification(Specification<DocumentDetailModel> specification) 
	{
		setSpecification(specification, true);
	}
	
	/**
	 * Tests every model row against mExistsDetailSpec, ANDed with the given filter when it is not
	 * null, and writes the passing indexes in ascending model order, which discards any sort. With
	 * 5 model rows of which rows 1 and 3 pass, mIndexes starts 1, 3 and mIndexesLength is 2. This
	 * method does not call notifyDataSetChanged.
	 */
	public void setSpecification(Specification<DocumentDetailModel> specification, boolean updateCurrentSpecification) 
	{
		int count = mDocumentModel.getCount();

		mIndexesLength = 0;

		// The array only grows, so its capacity can exceed the current count.
		if (mIndexes.length < count) {
			mIndexes = new int[count];
		}

		Specification<DocumentDetailModel> joinedSpecification = mExistsDetailSpec;

		if (specification != null)
        {
             joinedSpecification = mExistsDetailSpec.and(specification);
        }		

		for (int i = 0; i < count; i++) {
			DocumentDetailModel mDocumentDetailModel = mDocumentModel.getDocumentDetailModel(i);

			if(joinedSpecification.isSatisfiedBy(mDocumentDetailModel))
            {
				mIndexes[mIndexesLength] = i;
				mIndexesLength++;
			}

			mDocumentModel.free(mDocumentDetailModel);
		}
		
		if(updateCurrentSpecification)
		{
			mCurrentSpecification = specification;
		}
	}

	/**
	 * Shared by the sort comparators and findDisplayItemPositionByName; the constructor sets its
	 * strength.
	 */
	private final Collator mCollator;

	/**
	 * Sorts only the visible slice of mIndexes by full product name, negates the comparison for
	 * descending order, and records field 1 and the direction for letter search. An empty list
	 * leaves the recorded sort unchanged, and the view is not notified.
	 */
	public void sortByName(final boolean asc) {
		if (mIndexesLength > 0) {
			sortFieldId = 1;
			sortDirection =  asc ? SortDirection.Ascending : SortDirection.Descending;
			// The comparator receives values from mIndexes, which are model indexes, so it reads
			// the model directly rather than through getItem.
			ArraysEx.sort(mIndexes, 0, mIndexesLength, new IntComparator() {
				@Override
				public int compare(int index1, int index2) {
					Product item1 = mDocumentModel.getDocumentDetailModelProduct(index1);
					Product item2 = mDocumentModel.getDocumentDetailModelProduct(index2);

					String productName1 = item1.getFullNameWithParameterCheck();
					String productName2 = item2.getFullNameWithParameterCheck();

					int comp = mCollator.compare(productName1, productName2);

					return asc ? comp : -comp;
				}
			});
		}
	}

	/**
	 * Same scheme as sortByName, comparing catalog indexes with the collator and recording field
	 * 2.
	 */
	public void sortByCatalogIndex(final boolean asc) {
		if (mIndexesLength > 0) {
			sortFieldId = 2;
			sortDirection =  asc ? SortDirection.Ascending : SortDirection.Descending;
			ArraysEx.sort(mIndexes, 0, mIndexesLength, new IntComparator() {
						@Override
						public int compare(int index1, int index2) {
							Product item1 = mDocumentModel.getDocumentDetailModelProduct(index1);
							Product item2 = mDocumentModel.getDocumentDetailModelProduct(index2);

							int comp = mCollator.compare(item1.getCatalogIndex(), item2.getCatalogIndex());

							return asc ? comp : -comp;
						}
					});
		}
	}

	/**
	 * Same scheme, comparing trade indexes and recording field 3.
	 */
	public void sortByTradeIndex(final boolean asc) {
		if (mIndexesLength > 0) {
			sortFieldId = 3;
			sortDirection =  asc ? SortDirection.Ascending : SortDirection.Descending;

			ArraysEx.sort(mIndexes, 0, mIndexesLength, new IntComparator() {
						@Override
						public int compare(int index1, int index2) {
							Product item1 = mDocumentModel.getDocumentDetailModelProduct(index1);
							Product item2 = mDocumentModel.getDocumentDetailModelProduct(index2);

							
							int comp = mCollator.compare(item1.getTradeIndex(), item2.getTradeIndex());

							return asc ? comp : -comp;
						}
					});
		}
	}

	/**
	 * Compares the dynamic text chosen in the constructor joined to the product name, so 'A1' and
	 * 'Bolt' compare as 'A1Bolt'; the recorded field 4 makes letter search use the warehouse name.
	 */
	public void sortByWarehouse(final boolean asc) {
		if (mIndexesLength > 0) {
			sortFieldId = 4;
			sortDirection =  asc ? SortDirection.Ascending : SortDirection.Descending;

			ArraysEx.sort(mIndexes, 0, mIndexesLength, new IntComparator() {
				@Override
				public int compare(int index1, int index2) {
					Product item1 = mDocumentModel.getDocumentDetailModelProduct(index1);
					Product item2 = mDocumentModel.getDocumentDetailModelProduct(index2);

					
					String p1 = prepareDynamicValueText(item1);
					String p2 = prepareDynamicValueText(item2);

					String warehouseAndNameText1 = p1 + item1.getName();
					String warehouseAndNameText2 = p2	+ item2.getName();

					int comp = mCollator.compare(warehouseAndNameText1,
							warehouseAndNameText2);

					return asc ? comp : -comp;
				}
			});
		}
	}

	/**
	 * Same scheme, comparing product locations and recording field 5.
	 */
	public void sortByLocation(final boolean asc) {
		if (mIndexesLength > 0) {
			sortFieldId = 5;
			sortDirection =  asc ? SortDirection.Ascending : SortDirection.Descending;

			ArraysEx.sort(mIndexes, 0, mIndexesLength, new IntComparator() {
				@Override
				public int compare(int index1, int index2) {
					Product item1 = mDocumentModel.getDocumentDetailModelProduct(index1);
					Product item2 = mDocumentModel.getDocumentDetailModelProduct(index2);

					int comp = mCollator.compare(item1.getLocalisation(),
							item2.getLocalisation());

					return asc ? comp : -comp;
				}
			});
		}
	}

	/**
	 * Rows with a detail id are ordered by that id in the requested direction, and they come
	 * before rows without one whatever the direction. Two rows without ids are ordered by the
	 * product field named by the DocumentDetailSortMode parameter; when that parameter is missing
	 * or unreadable, the pair compares equal.
	 */
	public void sortByDocumentPosition(final boolean asc) {
		if (mIndexesLength > 0) {
			sortFieldId = 6;
			sortDirection =  asc ? SortDirection.Ascending : SortDirection.Descending;

			ArraysEx.sort(mIndexes, 0, mIndexesLength, new IntComparator() {	
				@Override
				public int compare(int index1, int index2) {				
					DocumentDetailModel item1 = mDocumentModel.getDocumentDetailModel(index1);
					DocumentDetailModel item2 = mDocumentModel.getDocumentDetailModel(index2);

					if(item1.getDocumentDetail().getDocumentDetailId() != null && item2.getDocumentDetail().getDocumentDetailId() != null)
					{
						int comp = Long.compare(item1.getDocumentDetail().getDocumentDetailId().longValue(), item2.getDocumentDetail().getDocumentDetailId().longValue());

						return asc ? comp : -comp;
					}
					else if (item1.getDocumentDetail().getDocumentDetailId() != null && item2.getDocumentDetail().getDocumentDetailId() == null)
					{
						return -1;
					}
					else if (item1.getDocumentDetail().getDocumentDetailId() == null && item2.getDocumentDetail().getDocumentDetailId() != null)
					{
						return 1;
					}
					else if (item1.getDocumentDetail().getDocumentDetailId() == null && item2.getDocumentDetail().getDocumentDetailId() == null)
					{
					Product product1 = mDocumentModel.getDocumentDetailModelProduct(index1);
					Product product2 = mDocumentModel.getDocumentDetailModelProduct(index2);
					
					
					Integer mSortMode = null;
					try
					{
						// Read on every comparison, so a sort looks up the parameter once for each
						// compared pair of rows without ids.
						mSortMode = ParameterManager.getInteger(ParameterType.DocumentDetailSortMode);	
					}
					catch(Exception ex)
					{
						ExceptionHandler.handleException(ex);
					}

					int comp = 0;
					if (mSortMode != null)
					{
						switch (DocumentDetailSortMode.getSortMode(mSortMode))
						{
							case Alphabetically:
								String productName1 = product1.getFullNameWithParameterCheck();
								String productName2 = product2.getFullNameWithParameterCheck();

								comp = mCollator.compare(productName1, productName2);
								
								break;
	
							case TradeIndex:
								comp = mCollator.compare(product1.getTradeIndex(), product2.getTradeIndex());
								
								break;
	
							case CatalogIndex:
								comp = mCollator.compare(product1.getCatalogIndex(), product2.getCatalogIndex());
								
								break;
	
							case Location:
								comp = mCollator.compare(product1.getLocalisation(), product2.getLocalisation());
								
								break;
	
							default:
								// The default mode compares the warehouse name followed by the
								// product id as text, so 'Main' with 42 gives 'Main42', and id 42
								// sorts before id 7 because '4' precedes '7'.
								String warehouseAndNameText1 = product1.getWarehouse().getName() + product1.getProductId();
								String warehouseAndNameText2 = product2.getWarehouse().getName() + product2.getProductId();									
		
								comp = mCollator.compare(warehouseAndNameText1, warehouseAndNameText2);
								
								break;
						}
					}
	
					return asc ? comp : -comp;
					}
					else {
						return 0;
					}
				}
			});
		}
	}

	/**
	 * Size of the document's full detail list, which filtering does not change.
	 */
	public int lastDocumentPosition() {
		return mDocumentModel.getDocument().getDocumentDetailsList().size();
	}

	/**
	 * Re-applies the stored filter, dropping any search filter and any sort order.
	 */
	public void refresh() {
		setSpecification(mCurrentSpecification);
	}

	/**
	 * Forgets the selection without touching any view; the old quantity view keeps its highlight
	 * until its row is bound again.
	 */
	public void clearSelectedPosition() {
		mSelectedPosition = -1;
		mLastQunatityViewSelected = null;
		mCurrentQuantityTextSelected = false;
	}

	/**
	 * Reads the service's price type, so it matches the row only after prepareData for that row.
	 * Promotional prices turn magenta. Stock turns green when the maximum is exceeded, or else red
	 * when the minimum is exceeded; every other case uses the otherLevelColor resource.
	 */
	private int getItemColor(Product mProduct,ColoredColumn coloredColumn) {
		int color = mContext.getResources().getColor(R.color.otherLevelColor);


		switch (coloredColumn) {
			case PRICE :
				if(mDocumentDetailService.getPriceType() == CalculatedPriceType.PricePromotional)
				{
					color = Color.MAGENTA;
				}
				break;

			case STOCK :
				if (mProduct.MaximumStockExceeded())
					color = Color.rgb(0, 128, 0);
				else if (mProduct.MinimumStockExceeded())
					color = Color.RED;

				break;



		}

		return color;
	}

	/**
	 * Set by the sort methods: 1 name, 2 catalog index, 3 trade index, 4 dynamic text plus name, 5
	 * location, 6 document position; 0 until the first sort.
	 */
	private int sortFieldId = 0;
	private SortDirection sortDirection = SortDirection.Ascending;

	/**
	 * Returns the first visible position whose searchable field, by its uppercased first letter,
	 * compares at or after the given letter in ascending order, or at or before it in descending
	 * order; null when none does. Ascending by name with 'apple', 'Banana', 'cherry' and letter
	 * 'B', 'A' falls short and the result is 1.
	 */
	@Override
	public Integer findDisplayItemPositionByName(String firstLettersOfList,
			String firstLettersOfSearchableString) {
		for (int i = 0; i < mIndexesLength; i++) {
			DocumentDetailModel mDocumentDetailModel = mDocumentModel
					.getDocumentDetailModel(mIndexes[i]);
			Product mProduct = mDocumentDetailModel.getProduct();

			String mSearchableString = null;

			// Before any sort, the MobileStocktakingSoftlab variant searches warehouse names and
			// every other variant searches product names.
			if (sortFieldId == 0 && Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab) {
				mSearchableString = mProduct.getWarehouse().getName();
			} else {
				switch (sortFieldId) {
					case 0:
					case 1:
						mSearchableString = mProduct.getFullNameWithParameterCheck();
						break;

					case 2:
						mSearchableString = mProduct.getCatalogIndex();
						break;
	
					case 3:
						mSearchableString = mProduct.getTradeIndex();
						break;
	
					case 4:
						mSearchableString = mProduct.getWarehouse().getName();
						break;
	
					case 5:
						mSearchableString = mProduct.getLocalisation();
						break;
	
					case 6:
						// Field 6 searches the document position as text, so only its first digit
						// takes part in the comparison.
						mSearchableString = mDocumentDetailModel.getDocumentDetail().getDocumentPos().toString();
						break;
				}
			}
			// Rows with an empty or null searchable field are skipped.
			if (!Validate.isEmpty(mSearchableString)) {
				String itemName = mSearchableString.substring(0, 1).toUpperCase();
				if ((sortDirection == SortDirection.Ascending && mCollator.compare(itemName, firstLettersOfSearchableString) >= 0)
						|| (sortDirection == SortDirection.Descending && mCollator.compare(itemName, firstLettersOfSearchableString) <= 0))
					return i;
			}
		}

		return null;
	}

	/**
	 * Wraps the barcode and each visible product's semicolon-separated barcode list in semicolons,
	 * so only whole entries match: '123' matches 'A;123;B' but not '1234'. Each match appends an
	 * id in getPosition(int)'s encoding, a negated detail id or a product unique id, to positions,
	 * which is not cleared first. Returns whether anything matched.
	 */
	public boolean findProductsByBarcode(String barcode, List<Integer> positions) {
		int mPosition;
		Boolean isBarcodeFind = false;
		if (barcode != null && barcode.length() > 0) {
			StringBuilder mBarcodes = new StringBuilder();
			mBarcodes.append(";").append(barcode).append(";");
			final String splitter = ";";

			final String mTemporaryBarcodeString = mBarcodes.toString();
			for (int i = 0; i < mIndexesLength; i++) {
				DocumentDetailModel mDocumentDetailModel = mDocumentModel.getDocumentDetailModel(mIndexes[i]);
				Product mProduct = mDocumentDetailModel.getProduct();
				mBarcodes.setLength(0);
				mBarcodes.append(splitter).append(mProduct.getBarcode()).append(splitter);
				if (mBarcodes.toString().contains(mTemporaryBarcodeString)) {
					mPosition = mDocumentDetailModel.hasDocumentDetail() && mDocumentDetailModel.getDocumentDetail().getDocumentDetailId() != null ? -mDocumentDetailModel
							.getDocumentDetail().getDocumentDetailId().intValue() : mProduct.getUniqueId();
					positions.add(mPosition);
					isBarcodeFind = true;
				}
			}
		}
		return isBarcodeFind;
	}

	/**
	 * Uses the same whole-entry match as findProductsByBarcode, but stops at the first match and
	 * turns its encoded id into a display position through getPosition(int).
	 */
	public int getPositionByBarcode(String barcode) {
		if (barcode != null && barcode.length() > 0) {
			int mPosition = -1;
			StringBuilder mBarcodes = new StringBuilder();
			mBarcodes.append(";").append(barcode).append(";");
			final String splitter = ";";

			final String mTemporaryBarcodeString = mBarcodes.toString();
			for (int i = 0; i < mIndexesLength; i++) {
				DocumentDetailModel mDocumentDetailModel = mDocumentModel.getDocumentDetailModel(mIndexes[i]);
				Product mProduct = mDocumentDetailModel.getProduct();
				mBarcodes.setLength(0);
				mBarcodes.append(splitter).append(mProduct.getBarcode()).append(splitter);
				if (mBarcodes.toString().contains(mTemporaryBarcodeString)) {
					mPosition = mDocumentDetailModel.hasDocumentDetail() && mDocumentDetailModel.getDocumentDetail().getDocumentDetailId() != null ? -mDocumentDetailModel
							.getDocumentDetail().getDocumentDetailId().intValue() : mProduct.getUniqueId();
					break;
				}
			}

			return getPosition(mPosition);
		} else {
			return getPosition(-1);
		}
	}

	/**
	 * Redraws at once so the marked colour moves to the new row.
	 */
	public void setMarkedPosition(int markedPosition) {
		this.markedPosition = markedPosition;
		notifyDataSetChanged();
	}

	public int getMarkedPosition() {
		return markedPosition;
	}

	/**
	 * The marked position gets ColorManager.BackgroundMarkedRowColor and every other row gets the
	 * given colour.
	 */
	private void setupRowBackground(int backgroundColor, int position, View rowView) {
		int resultBackgroundColor = (markedPosition != -1 && markedPosition == position) ? ColorManager.BackgroundMarkedRowColor : backgroundColor;
		ColorDrawable defaultBackground = new ColorDrawable(resultBackgroundColor);
		Drawable rowBackground = createRowBackgroundDrawable(defaultBackground, null);

		rowView.setBackground(rowBackground);
	}

	/**
	 * The pressed-but-not-focused set is added first because StateListDrawable uses the first
	 * state set that matches, and the empty set matches every state.
	 */
	private Drawable createRowBackgroundDrawable(Drawable defaultBackground, Drawable selectedBackground) {
		StateListDrawable listDrawable = new StateListDrawable();

		int[] pressedStateSet = new int[]{
				android.R.attr.state_pressed,
				-android.R.attr.state_focused
		};

		int[] defaultStateSet = new int[0];

		listDrawable.addState(pressedStateSet, selectedBackground);
		listDrawable.addState(defaultStateSet, defaultBackground);

		return listDrawable;
	}

	/**
	 * Decimal places for the stock text, from the QuantityDecPlaces parameter or 2.
	 */
	private int mDecimalPlaces;
	/**
	 * Set by selectRow and cleared by the action button, setTextSelected(false) and
	 * clearSelectedPosition.
	 */
	private boolean mCurrentQuantityTextSelected = false;

	/**
	 * Keeps a row's views so getView looks them up once per inflated row, not on every bind.
	 */
	public static final class ViewHolder {
		public TextView topSpacer;
		public TextView productName;
		public TextView netPrice;
		public TextView grossPrice;
		public TextView dynamicValue;
		public TextView discount;
		public TextView quantity;
		public TextView unit;
		public TextView stock;
		public TextView baseQuantity;

		public ImageView productTypeImage;
		public ImageView separatorImage;
		public ImageView actionButton;

		public ImageView statusImage;
	}

	/**
	 * Nothing happens without a listener or a position tag. For a newly tapped position, it clears
	 * the old quantity highlight and selects that position; in every case it then clears the
	 * text-selected flag and forwards the position to the listener.
	 */
	private View.OnClickListener mInnerActionButtonClickListener = new View.OnClickListener() {
		public void onClick(final View view) {
			Integer position = (Integer) view.getTag();

			if ((mActionButtonListener != null) && (position != null)) {
				if (mSelectedPosition != position) {
					if (mLastQunatityViewSelected != null) {
						mLastQunatityViewSelected.setSelected(false);
						((Spannable) mLastQunatityViewSelected.getText()).removeSpan(mBackgroundColorSpan);

						mLastQunatityViewSelected = null;
					}

					mSelectedPosition = position.intValue();
				}

				mCurrentQuantityTextSelected = false;

				mActionButtonListener.onClick(position.intValue());
			}
		}
	};

	/**
	 * A single view type, so every row shares the same layout and recycled views.
	 */
	private static final int ITEM_VIEW_TYPE_COUNT = 1;
	private static final int DETAIL_ITEM_VIEW_TYPE = 1;

	@Override
	public int getItemViewType(int position) {
		return DETAIL_ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_VIEW_TYPE_COUNT;
	}

}
