/*
 * Describes a table as an element placed in a row. Its settings are gathered in the nested Builder
 * and copied into final fields by the constructor, so a built table does not change. The table
 * does not store its rows. createRow asks a section to append a row that points back to this
 * table, so table rows sit among the section's other rows in creation order.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

/**
 * A table placed in a row: its rows are rows of the section created through createRow, laid out
 * in characters like any row. The column widths in percent, the header rows (headerRowsTxt of them
 * in text form) and the summary rows describe the table's parts.
 */
public class PrintTable extends PrintElement {

	private final int mColumnsCount;
	private final float[] mColumnsWidths;
	private final boolean mKeepTogether;
	private final int mHeaderRows;
	private final int mHeaderRowsTxt;
	private final int mSummaryRows;
	private final boolean mSkipFirstHeader;

	protected PrintTable(Builder init) {
		// Handing the builder to the superclass first lets the inherited element settings come
		// from the same builder as the table settings.
		super(init);
		mColumnsCount = init.mColumnsCount;
		mColumnsWidths = init.mColumnsWidths;
		mKeepTogether = init.mKeepTogether;
		mHeaderRows = init.mHeaderRows;
		mHeaderRowsTxt = init.mHeaderRowsTxt;
		mSummaryRows = init.mSummaryRows;
		mSkipFirstHeader = init.mSkipFirstHeader;
	}

	/**
	 * Adds a row of this table at the end of the section.
	 */
	public PrintRow createRow(PrintSection section) {
		return section.createRow(this);
	}

	public boolean isKeepTogether() {
		return mKeepTogether;
	}

	public int getHeaderRowsTxt() {
		return mHeaderRowsTxt;
	}

	public boolean isSkipFirstHeader() {
		return mSkipFirstHeader;
	}

	public static class Builder extends PrintElement.Init<Builder> {
		/**
		 * The defaults describe a one-column table with null widths, no header, text-header or
		 * summary rows, and no keep-together or skip-first-header behaviour.
		 */
		private int mColumnsCount = 1;
		private float[] mColumnsWidths = null;
		private boolean mKeepTogether = false;
		private int mHeaderRows = 0;
		private int mHeaderRowsTxt = 0;
		private int mSummaryRows = 0;
		private boolean mSkipFirstHeader = false;

		public Builder(PrintRow row) {
			super(row);
		}

		/**
		 * Returning this typed as Builder lets the inherited chained setters return Builder, so
		 * table-specific setters can follow them in one chain.
		 */
		@Override
		protected Builder self() {
			return this;
		}

		public Builder columnsCount(int columnsCount) {
			mColumnsCount = columnsCount;
			return this;
		}

		public Builder columsWidths(float[] widths) {
			// The array reference is stored as given, and the constructor keeps that same
			// reference, so later changes to the caller's array show through in the table.
			mColumnsWidths = widths;
			return this;
		}

		public Builder keepTogether(boolean keepTogether) {
			mKeepTogether = keepTogether;
			return this;
		}

		public Builder headerRows(int headerRows) {
			mHeaderRows = headerRows;
			return this;
		}

		public Builder headerRowsTxt(int headerRowsTxt) {
			mHeaderRowsTxt = headerRowsTxt;
			return this;
		}

		public Builder summaryRows(int summaryRows) {
			mSummaryRows = summaryRows;
			return this;
		}

		public Builder skipFirstHeader(boolean skipFirstHeader) {
			mSkipFirstHeader = skipFirstHeader;
			return this;
		}

		@Override
		public PrintTable build() {
			return new PrintTable(this);
		}
	}
}
