/*
 * Holds one line's elements in the order they are added, plus the font options, density and
 * alignment that elements built for the row start from. Rows are created only through
 * PrintSection.createRow, which also appends them to their section. A non-null table marks the row
 * as one of that table's rows.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * One printed line of a section: elements laid out left to right. The row's font settings are the
 * defaults of the elements built for it afterwards.
 */
public class PrintRow {

	private final PrintSection mSection;
	private final PrintTable mTable;
	private final List<PrintElement> mElements = new ArrayList<PrintElement>();
	/**
	 * Rows start with NORMAL options and left alignment, and take their density from the section.
	 */
	private int mFontOptions = PrintElement.NORMAL;
	private int mFontDensity;
	private int mAlignText = PrintElement.ALIGN_LEFT;
	private boolean mPrintOnlyOnFirstPage = false;
	private boolean mExtraRow = false;

	PrintRow(PrintSection section, PrintTable table) {
		mSection = section;
		mTable = table;
		// Density is copied once here, so changing the section's density later affects only rows
		// created after the change.
		mFontDensity = section.getFontDensity();
	}

	public void add(PrintElement element) {
		mElements.add(element);
	}

	public List<PrintElement> getElements() {
		// Returns the live list, so anything added to it through this reference changes the row.
		return mElements;
	}

	/**
	 * The table the row belongs to; null for a plain row.
	 */
	public PrintTable getTable() {
		return mTable;
	}

	public int getFontOptions() {
		return mFontOptions;
	}

	public void setFontOptions(int fontOptions) {
		mFontOptions = fontOptions;
	}

	/**
	 * Bitwise OR keeps options already set. For example, adding BOLD and then UNDERLINE to NORMAL
	 * leaves both flags on, and adding the same option twice changes nothing.
	 */
	public void addFontOption(int option) {
		mFontOptions = mFontOptions | option;
	}

	public int getFontDensity() {
		return mFontDensity;
	}

	public void setFontDensity(int fontDensity) {
		mFontDensity = fontDensity;
	}

	public int getAlignText() {
		return mAlignText;
	}

	public void setAlignText(int alignText) {
		mAlignText = alignText;
	}

	public boolean isPrintOnlyOnFirstPage() {
		return mPrintOnlyOnFirstPage;
	}

	public void setPrintOnlyOnFirstPage(boolean printOnlyOnFirstPage) {
		mPrintOnlyOnFirstPage = printOnlyOnFirstPage;
	}

	public void setExtraRow(boolean extraRow) {
		mExtraRow = extraRow;
	}
}
