/*
 * Owns the ordered rows of one part of a print and is the only place rows are created. Each
 * createRow call appends, so rows print in creation order. Density flows downward: the section
 * copies the print's density when it is constructed, and each row copies the section's density
 * when the row is created.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of rows of a print. Kinds: 1 page header, 2 page footer, 3 table header, 4 body,
 * 5 footer.
 */
public class PrintSection {
	private final PrintBase mPrint;
	private final int mKind;
	private final List<PrintRow> mRows = new ArrayList<PrintRow>();
	private boolean mKeepTogether = false;
	private boolean mPrintHeaderOnNewPage = false;
	private int mFontDensity;

	public PrintSection(PrintBase print, int kind) {
		mPrint = print;
		mKind = kind;
		mFontDensity = print.getFontDensity();
	}

	public PrintRow createRow() {
		return createRow(null);
	}

	/**
	 * Package-private overload used by PrintTable.createRow. A non-null table makes a table row,
	 * and null makes a plain row.
	 */
	PrintRow createRow(PrintTable table) {
		PrintRow row = new PrintRow(this, table);
		mRows.add(row);
		return row;
	}

	/**
	 * Same as createRow(): an empty row is simply a row with no elements added to it.
	 */
	public PrintRow createEmptyRow() {
		return createRow();
	}

	public PrintRow createEmptyRow(boolean printOnlyOnFirstPage) {
		PrintRow row = createRow();
		row.setPrintOnlyOnFirstPage(printOnlyOnFirstPage);
		return row;
	}

	public List<PrintRow> getRows() {
		return mRows;
	}

	public boolean isKeepTogether() {
		return mKeepTogether;
	}

	public void setKeepTogether(boolean keepTogether) {
		mKeepTogether = keepTogether;
	}

	public void setPrintHeaderOnNewPage(boolean printHeaderOnNewPage) {
		mPrintHeaderOnNewPage = printHeaderOnNewPage;
	}

	public int getFontDensity() {
		return mFontDensity;
	}

	/**
	 * Density of the rows created afterwards.
	 */
	public void setFontDensity(int fontDensity) {
		mFontDensity = fontDensity;
	}
}
