/*
 * Feeds a ListView with barcodes: refreshDisplayed filters the full list through the specification
 * into mDisplayed and reapplies the last comparator, the sortBy methods replace that comparator
 * and resort mDisplayed in place, and getView draws rows from mDisplayed. The adapter keeps the
 * caller's list by reference, so changes to it appear only after setSpecification runs
 * refreshDisplayed again. The sort field id and direction chosen last also drive the index search,
 * which walks mDisplayed in its current order.
 */
package pl.zallatia.android.opt.presentation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import ZallaTia.Controls.DisplayMeasure;
import pl.zallatia.android.opt.domain.model.Barcode;
import pl.zallatia.android.opt.tools.specification.Specification;

/**
 * The rows of the barcode list: the barcodes that pass the specification, in the order of the
 * last sort. The temporary specification keeps the drawer's filter, to which a quick search is
 * added.
 */
public class BarcodeListAdapter extends BaseAdapter implements IIndexSearch
{
	/**
	 * Scaled once when the class loads, so every row uses the same padding in device pixels.
	 */
	private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(8);

	private final Context mContext;
	private final List<Barcode> mBarcodes;
	private final List<Barcode> mDisplayed = new ArrayList<>();
	private Specification<Barcode> mSpecification;
	private Specification<Barcode> mSpecTemporary;
	private Comparator<Barcode> mComparator;
	private int mSortFieldId = 0;
	private boolean mSortAsc = true;
	/**
	 * A Polish collator orders texts by Polish alphabet rules instead of by char code, both when
	 * sorting and in the index search.
	 */
	private final Collator mCollator = Collator.getInstance(new Locale("pl", "PL"));

	public BarcodeListAdapter(Context context, List<Barcode> barcodes)
	{
		mContext = context;
		// A null list becomes an empty one, so the adapter shows zero rows instead of failing.
		mBarcodes = barcodes != null ? barcodes : new ArrayList<Barcode>();
		refreshDisplayed();
	}

	//<editor-fold desc="Specification">
	public Specification<Barcode> getSpecTemporary()
	{
		return mSpecTemporary;
	}

	public void setSpecTemporary(Specification<Barcode> specTemporary)
	{
		mSpecTemporary = specTemporary;
	}

	/**
	 * Shows only the barcodes satisfying the specification (all for null).
	 */
	public void setSpecification(Specification<Barcode> specification)
	{
		mSpecification = specification;
		refreshDisplayed();
		// refreshDisplayed only rebuilds mDisplayed; this call makes the list redraw from it.
		notifyDataSetChanged();
	}

	private void refreshDisplayed()
	{
		mDisplayed.clear();
		for (Barcode barcode : mBarcodes)
		{
			if (mSpecification == null || mSpecification.isSatisfiedBy(barcode))
				mDisplayed.add(barcode);
		}
		// The comparator stays null until a sortBy call, so before that the rows keep the order of
		// the source list.
		if (mComparator != null)
			Collections.sort(mDisplayed, mComparator);
	}
	//</editor-fold>

	//<editor-fold desc="Sort">
	public void sortByProduct(boolean asc)
	{
		sort(1, asc, (first, second) -> Integer.compare(first.getProductId(), second.getProductId()));
	}

	public void sortByUnit(boolean asc)
	{
		sort(2, asc, (first, second) -> Integer.compare(first.getUnitId(), second.getUnitId()));
	}

	public void sortByBarcode(boolean asc)
	{
		sort(3, asc, (first, second) -> compareText(first.getBarcode(), second.getBarcode()));
	}

	public void sortByWarehouse(boolean asc)
	{
		sort(4, asc, (first, second) -> compareText(first.getWarId(), second.getWarId()));
	}

	public void sortByDescription(boolean asc)
	{
		sort(5, asc, (first, second) -> compareText(first.getDescription(), second.getDescription()));
	}

	private void sort(int sortFieldId, boolean asc, Comparator<Barcode> comparator)
	{
		mSortFieldId = sortFieldId;
		mSortAsc = asc;
		// Descending reverses the comparator rather than the list, so the same comparator stays
		// correct when refreshDisplayed resorts newly filtered rows.
		mComparator = asc ? comparator : Collections.reverseOrder(comparator);
		Collections.sort(mDisplayed, mComparator);
		notifyDataSetChanged();
	}

	private int compareText(String first, String second)
	{
		// Nulls are passed as empty text, so a barcode without that value sorts first ascending
		// and last descending.
		return mCollator.compare(first != null ? first : "", second != null ? second : "");
	}
	//</editor-fold>

	//<editor-fold desc="Adapter">
	@Override
	public int getCount()
	{
		return mDisplayed.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mDisplayed.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The barcode id serves as the row id, so a row keeps its id when sorting moves it.
		return mDisplayed.get(position).getBarcodeId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout row;
		TextView code;
		TextView details;
		// A recycled row is one built below, so its first child is the code line and its second
		// the details line; only their texts change.
		if (convertView instanceof LinearLayout)
		{
			row = (LinearLayout) convertView;
			code = (TextView) row.getChildAt(0);
			details = (TextView) row.getChildAt(1);
		}
		else
		{
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(Padding, Padding, Padding, Padding);
			code = new TextView(mContext);
			code.setTypeface(null, Typeface.BOLD);
			code.setTextColor(Color.BLACK);
			code.setTextSize(16f);
			details = new TextView(mContext);
			details.setTextColor(Color.DKGRAY);
			row.addView(code);
			row.addView(details);
		}

		Barcode barcode = mDisplayed.get(position);
		code.setText(barcode.getBarcode());
		StringBuilder text = new StringBuilder();
		if (barcode.getDescription() != null && !barcode.getDescription().isEmpty())
			text.append(barcode.getDescription()).append('\n');
		// Product and unit are shown as their numeric ids; the default quantity goes through
		// ValueFormatter with the "N" format.
		text.append(String.format(Locale.getDefault(), "Produkt: %d   J.m.: %d   Ilość: %s", barcode.getProductId(), barcode.getUnitId(),
				ZallaTia.Common.ValueFormatter.getStringValue(barcode.getDefQuantity(), "N")));
		details.setText(text.toString());
		return row;
	}
	//</editor-fold>

	/**
	 * The first row whose sorted text starts at the letter or after it in the sort order.
	 */
	@Override
	public Integer findDisplayItemPositionByName(String firstLettersOfList, String firstLettersOfSearchableString)
	{
		for (int i = 0; i < mDisplayed.size(); i++)
		{
			Barcode barcode = mDisplayed.get(i);
			String text;
			// Numbers 1 to 5 come from the sortBy methods; 3 and the initial 0 both fall to the
			// barcode text.
			switch (mSortFieldId)
			{
				case 1:
					text = Integer.toString(barcode.getProductId());
					break;
				case 2:
					text = Integer.toString(barcode.getUnitId());
					break;
				case 4:
					text = barcode.getWarId();
					break;
				case 5:
					text = barcode.getDescription();
					break;
				default:
					text = barcode.getBarcode();
					break;
			}
			if (text == null || text.isEmpty())
				continue;
			// Only the first character, upper-cased, is compared with the touched letter; rows
			// with empty or missing text are skipped.
			String letter = text.substring(0, 1).toUpperCase(Locale.getDefault());
			int compare = mCollator.compare(letter, firstLettersOfSearchableString);
			// Ascending, the first row at or past the letter wins; descending, the first at or
			// before it. Example: ascending descriptions Ala, Bob, Dom with C touched give compare
			// below 0, below 0, then at least 0 at Dom, so position 2.
			if ((mSortAsc && compare >= 0) || (!mSortAsc && compare <= 0))
				return i;
		}
		return null;
	}
}
