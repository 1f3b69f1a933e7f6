/*
 * Holds a document print as sections of rows and lays it out into fixed-width lines. A subclass's
 * create fills the sections through addSection, the cell helpers and the company header and
 * footer. getLines walks sections and rows in order, skipping repeated table headers and
 * table-only rows, and layoutRow places each row's elements column by column, clipping with cut.
 * Widths are counted in characters of the row's density, converted by getLineWidth from the page
 * size at the base density. Every call to getLines, getTextLines or getText lays the print out
 * again.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.Company;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;

/**
 * A document print: sections of rows of elements, laid out in characters. The page size is the
 * line length in characters at the print's own density (136 for A4 text at CPI17, 80 or 59 on
 * thermal paper); a row of another density gets a line length in proportion. getLines() gives the
 * laid-out lines that the printers turn into bytes, text or PDF.
 */
public abstract class PrintBase {

	/**
	 * Characters per inch for density indexes 0 to 3; getLineWidth uses THERMAL_CPI instead when
	 * the printer type is KThermal.
	 */
	private static final int[] CPI = {10, 12, 17, 20};
	/**
	 * Characters per inch on a thermal printer: CPI17 prints in its font A (12 dots a character)
	 * and CPI20 in font B (9 dots), so a CPI20 line holds 4/3 of a CPI17 line.
	 */
	private static final int[] THERMAL_CPI = {10, 12, 15, 20};

	protected Integer mDocumentId;
	protected Company mCompany;
	/**
	 * May be null, and getLineWidth then uses the non-thermal table.
	 */
	protected final PrintOptionsBase mPrintOptionsBase;

	/**
	 * Sections are kept in the order added, which is the print order.
	 */
	private final List<PrintSection> mSections = new ArrayList<PrintSection>();
	private int mFontDensity = PrintElement.CPI17;
	/**
	 * Line length in characters at mFontDensity; the default pair fits A4 text at CPI17.
	 */
	private int mPageSize = 136;
	private String mTitle = "";
	private String mSubject = "";

	public PrintBase(PrintOptionsBase options) {
		mPrintOptionsBase = options;
		try {
			// Any failure of the dictionary lookup leaves mCompany null, and the company header
			// and footer are then left out.
			mCompany = (Company) CachedDictionaryManager.getInstance().getFirstDictionaryElement(EntityType.Company);
		} catch (Exception e) {
			mCompany = null;
		}
	}

	/**
	 * Builds the sections of the print of the given document.
	 */
	public abstract void create(Integer documentId) throws Exception;

	//<editor-fold desc="Properties">
	public Integer getDocumentId() {
		return mDocumentId;
	}

	public void addSection(PrintSection section) {
		mSections.add(section);
	}

	public int getFontDensity() {
		return mFontDensity;
	}

	public void setFontDensity(int fontDensity) {
		mFontDensity = fontDensity;
	}

	public int getPageSize() {
		return mPageSize;
	}

	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}

	public void setMetaData(String title, String subject) {
		// Null is stored as "", so the PDF information never holds "null".
		mTitle = title == null ? "" : title;
		mSubject = subject == null ? "" : subject;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSubject() {
		return mSubject;
	}

	/**
	 * Characters in a line printed at the given density.
	 */
	public int getLineWidth(int density) {
		// Scales the page size by the CPI ratio and rounds: a 136-character print at 17 CPI gives
		// round(136 * 20 / 17) = 160 at 20 CPI and 80 at 10 CPI; on a thermal printer with a base
		// of 15 CPI, 59 characters become round(59 * 20 / 15) = 79 at 20.
		int[] cpi = mPrintOptionsBase != null && mPrintOptionsBase.getPrinterType() == PrinterType.KThermal ? THERMAL_CPI : CPI;
		int base = cpi[clampDensity(mFontDensity)];
		return Math.round(mPageSize * (float) cpi[clampDensity(density)] / base);
	}

	private static int clampDensity(int density) {
		// An out-of-range density takes the nearest entry: 7 reads as 3 and -1 reads as 0.
		return Math.max(0, Math.min(CPI.length - 1, density));
	}
	//</editor-fold>

	//<editor-fold desc="Layout helpers">
	/**
	 * Word-wraps text into rows of at most width characters, appended to rows; line breaks in the
	 * text start a new row and a word longer than width is cut. maxRows above 0 limits the rows
	 * added. Null or empty text adds one empty row; a width of 0 or less leaves the text whole.
	 */
	public void textToRows(List<String> rows, String text, int width, int maxRows) {
		List<String> result = new ArrayList<String>();
		if (text == null || text.length() == 0 || width <= 0) {
			// Nothing to wrap: one row with the text as it is.
			result.add(text == null ? "" : text);
		} else {
			// CRLF and lone CR become LF, and the -1 limit keeps trailing empty paragraphs.
			for (String paragraph : text.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1)) {
				StringBuilder line = new StringBuilder();
				// Runs of spaces give empty words, which are skipped, so spacing collapses to
				// single spaces.
				for (String word : paragraph.split(" ")) {
					if (word.length() == 0)
						continue;
					// Example at width 4, "ab cdefgh ij": "ab" is flushed, "cdef" is cut off, then
					// "gh" and "ij" do not fit together, giving ab, cdef, gh, ij.
					while (word.length() > width) {
						if (line.length() > 0) {
							result.add(line.toString());
							line.setLength(0);
						}
						result.add(word.substring(0, width));
						word = word.substring(width);
					}
					if (word.length() == 0)
						continue;
					if (line.length() == 0)
						line.append(word);
					else if (line.length() + 1 + word.length() <= width)
						line.append(' ').append(word);
					else {
						result.add(line.toString());
						line.setLength(0);
						line.append(word);
					}
				}
				// An empty paragraph adds a row only when nothing came before it, so "a\n\nb"
				// gives the rows a and b with no blank between them.
				if (line.length() > 0 || result.isEmpty())
					result.add(line.toString());
			}
		}
		for (String row : result) {
			// maxRows is compared with the list's whole size, including rows it held before the
			// call.
			if (maxRows > 0 && rows.size() >= maxRows)
				break;
			rows.add(row);
		}
	}

	/**
	 * The text cut at the separator into exactly count parts; missing parts are empty strings and
	 * the rest after count parts is dropped.
	 */
	public String[] splitRows(String text, String separator, int count) {
		String[] result = new String[count];
		// Pattern.quote makes the separator literal, so "|" or "." split as written; "a;b" with
		// count 3 gives a, b and "".
		String[] parts = text == null ? new String[0] : text.split(Pattern.quote(separator), -1);
		for (int i = 0; i < count; i++)
			result[i] = i < parts.length ? parts[i] : "";
		return result;
	}

	/**
	 * Null-safe substring that stops at the end of the text.
	 */
	public String substring(String text, int start, int end) {
		if (text == null || start >= text.length())
			return "";
		// A negative start counts as 0, and an end past the text counts as its length.
		return text.substring(Math.max(0, start), Math.min(end, text.length()));
	}

	public void addTableColum(PrintRow row, String text, int width, int align) {
		addTableColum(row, text, width, align, null, PrintElement.TYPE_NORMAL, 0);
	}

	public void addTableColum(PrintRow row, String text, int width, int align, String separator) {
		addTableColum(row, text, width, align, separator, PrintElement.TYPE_NORMAL, 0);
	}

	public void addTableColum(PrintRow row, String text, int width, int align, String separator, int elementType) {
		addTableColum(row, text, width, align, separator, elementType, 0);
	}

	/**
	 * Adds a column cell: text in width characters with the alignment, preceded by the separator
	 * (one column of its own) and, when xPos is above 0, starting at that character position.
	 */
	public void addTableColum(PrintRow row, String text, int width, int align, String separator, int elementType, int xPos) {
		// An xPos of 0 leaves the cell where the previous one ended, because layoutRow honours
		// only positions above 0.
		TextField.Builder builder = new TextField.Builder(row);
		builder.value(text).widthChar(width).alignText(align).separator(separator).elementType(elementType).xPosChar(xPos);
		row.add(builder.build());
	}

	public void addTableColum(PrintRow row, int value, int width, int align) {
		addTableColum(row, String.valueOf(value), width, align);
	}

	public void addTableColum(PrintRow row, int value, int width, int align, String separator) {
		addTableColum(row, String.valueOf(value), width, align, separator);
	}

	public void addTableColum(PrintRow row, int value, int width, int align, String separator, int elementType) {
		addTableColum(row, String.valueOf(value), width, align, separator, elementType);
	}

	/**
	 * A cell with the amount at the given decimals; an empty cell for null.
	 */
	public void addTableColum(PrintRow row, BigDecimal value, int decimals, int width, int align, String separator) {
		addTableColum(row, NumericField.format(value, decimals), width, align, separator);
	}

	/**
	 * The company's print header (one row per line of it), centred over the line.
	 */
	public void createCompanyPageHeader(PrintSection section, int density, boolean bold) {
		createCompanyText(section, mCompany != null ? mCompany.getPrintHeader() : null, density, bold);
	}

	/**
	 * The company's print footer (one row per line of it), centred over the line.
	 */
	public void createCompanyPrintFooter(PrintSection section, int density, boolean bold) {
		createCompanyText(section, mCompany != null ? mCompany.getPrintFooter() : null, density, bold);
	}

	private void createCompanyText(PrintSection section, String text, int density, boolean bold) {
		if (text == null || text.trim().length() == 0)
			return;
		// Removing CR lets CRLF text split on LF; split drops trailing empty lines.
		for (String line : text.replace("\r", "").split("\n")) {
			PrintRow row = section.createRow();
			row.setFontDensity(density);
			TextField.Builder builder = new TextField.Builder(row);
			// Width -1 takes the rest of the line, so the text is centred over the whole line.
			builder.value(line).widthChar(-1).alignText(PrintElement.ALIGN_CENTER);
			if (bold)
				builder.addFontOption(PrintElement.BOLD);
			row.add(builder.build());
		}
		// One blank row follows the block, and only when there was text.
		section.createEmptyRow();
	}

	/**
	 * A blank line at the end of the print (paper feed).
	 */
	public void addEmptyLineToEnd(PrintSection section) {
		section.createEmptyRow();
	}

	public void addTwoEmptyLineToEnd(PrintSection section) {
		section.createEmptyRow();
		section.createEmptyRow();
	}
	//</editor-fold>

	//<editor-fold desc="Laid-out lines">
	/**
	 * A run of text in a line: value fitted in width columns with the alignment and font.
	 */
	public static class Segment {
		public final String value;
		public final int width;
		public final int align;
		public final int fontOptions;
		public final int density;

		Segment(String value, int width, int align, int fontOptions, int density) {
			// Widths are in columns; a double-wide segment shows width / 2 characters.
			this.value = value == null ? "" : value;
			this.width = width;
			this.align = align;
			this.fontOptions = fontOptions;
			this.density = density;
		}

		/**
		 * The value cut or padded to columns characters with the alignment.
		 */
		public String fit(int columns) {
			return PrintBase.fit(value, columns, align);
		}

		public String text() {
			return fit(width);
		}
	}

	/**
	 * One printed line: its density and its segments.
	 */
	public static class Line {
		public final int density;
		public final List<Segment> segments = new ArrayList<Segment>();

		Line(int density) {
			this.density = density;
		}

		public String text() {
			StringBuilder sb = new StringBuilder();
			for (Segment segment : segments)
				sb.append(segment.text());
			// Drops the padding that fit adds, so a plain text line ends at its last printed
			// character.
			return rtrim(sb.toString());
		}
	}

	public static String fit(String value, int columns, int align) {
		if (value == null)
			value = "";
		if (columns <= 0)
			return "";
		// A longer value keeps its start whatever the alignment: "abcdef" in 4 columns gives
		// "abcd".
		if (value.length() >= columns)
			return value.substring(0, columns);
		int free = columns - value.length();
		// Right alignment puts all free columns on the left and centring puts half, rounded down:
		// "12" in 5 gives "   12" right, " 12  " centred, "12   " left.
		int left = align == PrintElement.ALIGN_RIGHT ? free : (align == PrintElement.ALIGN_CENTER ? free / 2 : 0);
		StringBuilder sb = new StringBuilder(columns);
		for (int i = 0; i < left; i++)
			sb.append(' ');
		sb.append(value);
		while (sb.length() < columns)
			sb.append(' ');
		return sb.toString();
	}

	private static String rtrim(String text) {
		int end = text.length();
		// Only spaces are removed.
		while (end > 0 && text.charAt(end - 1) == ' ')
			end--;
		return text.substring(0, end);
	}

	/**
	 * The print laid out line by line. A row holding only tables gives no line; a row without
	 * elements gives an empty line. The first header rows (headerRowsTxt of them) of a table that
	 * skips its first header are left out, as the header section printed them already.
	 */
	public List<Line> getLines() {
		List<Line> lines = new ArrayList<Line>();
		Map<PrintTable, Integer> tableRows = new HashMap<PrintTable, Integer>();
		for (PrintSection section : mSections) {
			for (PrintRow row : section.getRows()) {
				PrintTable table = row.getTable();
				if (table != null && table.isSkipFirstHeader()) {
					// Counts each table's rows across all sections, skipped ones included: with
					// getHeaderRowsTxt 2, its rows 0 and 1 are dropped and rows from 2 on are
					// printed.
					int index = tableRows.containsKey(table) ? tableRows.get(table) : 0;
					tableRows.put(table, index + 1);
					if (index < table.getHeaderRowsTxt())
						continue;
				}
				List<PrintElement> elements = row.getElements();
				// An empty row is not table-only, so it gives one line with no segments, an empty
				// line.
				boolean onlyTables = !elements.isEmpty();
				for (PrintElement element : elements)
					onlyTables &= element instanceof PrintTable;
				if (onlyTables)
					continue;
				lines.addAll(layoutRow(row));
			}
		}
		return lines;
	}

	/**
	 * The row's elements one after another in the line's columns. A double-wide element takes two
	 * columns a character. An element placed (xPosChar) where the line has already passed starts
	 * there, cutting back what was before; nothing goes past the line's width. The text of an
	 * element taking the rest of the line (width -1) that does not fit is wrapped onto further
	 * lines starting in the same column.
	 */
	private List<Line> layoutRow(PrintRow row) {
		List<Line> lines = new ArrayList<Line>();
		Line line = new Line(row.getFontDensity());
		lines.add(line);
		int lineWidth = getLineWidth(row.getFontDensity());
		int cursor = 0;
		for (PrintElement element : row.getElements()) {
			if (element instanceof PrintTable)
				continue;
			// Moving back cuts whatever was already placed from that column on, and the cursor
			// continues from there.
			if (element.getXPosChar() > 0 && element.getXPosChar() < cursor) {
				cut(line, element.getXPosChar());
				cursor = element.getXPosChar();
			}
			if (element.hasSeparator()) {
				String separator = element.getSeparator();
				// The separator comes before the position gap, so xPosChar counts the separator
				// in.
				line.segments.add(new Segment(separator, separator.length(), PrintElement.ALIGN_LEFT, PrintElement.NORMAL, row.getFontDensity()));
				cursor += separator.length();
			}
			// The gap up to xPosChar is filled with a blank segment.
			if (element.getXPosChar() > cursor) {
				line.segments.add(new Segment("", element.getXPosChar() - cursor, PrintElement.ALIGN_LEFT, PrintElement.NORMAL, row.getFontDensity()));
				cursor = element.getXPosChar();
			}
			String value = element.getValue() == null ? "" : element.getValue();
			int scale = (element.getFontOptions() & PrintElement.DOUBLE_WIDE) != 0 ? 2 : 1;
			int width = element.getWidthChar();
			// Example at line width 40: element A of width 10 ends at 10; element B at xPosChar 15
			// gets a 5-column gap, and width -1 gives it 40 - 15 = 25 columns. Width 0 takes a
			// percentage of the line (25 of 136 gives 34) or, without one, the text's own length,
			// doubled for double-wide.
			if (width < 0)
				width = Math.max(0, lineWidth - cursor);
			else if (width == 0)
				width = element.getWidthPercent() > 0 ? lineWidth * element.getWidthPercent() / 100 : value.length() * scale;
			if (element instanceof HorizontalLine)
				value = ((HorizontalLine) element).getLine(width);
			else if (element.getWidthChar() < 0 && width / scale > 0 && value.length() > width / scale) {
				// Only width -1 wraps, at width / scale characters; the first row stays in this
				// line, and each further row becomes a new line opening with a blank segment of
				// cursor columns, so it sits under the first.
				List<String> rows = new ArrayList<String>();
				textToRows(rows, value, width / scale, 0);
				value = rows.isEmpty() ? "" : rows.get(0);
				for (int i = 1; i < rows.size(); i++) {
					Line next = new Line(row.getFontDensity());
					next.segments.add(new Segment("", cursor, PrintElement.ALIGN_LEFT, PrintElement.NORMAL, row.getFontDensity()));
					next.segments.add(new Segment(rows.get(i), width, element.getAlignText(), element.getFontOptions(), element.getFontDensity()));
					lines.add(next);
				}
			}
			line.segments.add(new Segment(value, width, element.getAlignText(), element.getFontOptions(), element.getFontDensity()));
			cursor += width;
		}
		// Everything past the line width is clipped; the continuation lines already fit, because
		// their width was measured from the cursor to the line's end.
		cut(line, lineWidth);
		return lines;
	}

	/**
	 * Cuts the line after the given number of columns, keeping what is printed before them.
	 */
	private static void cut(Line line, int columns) {
		int used = 0;
		for (int i = 0; i < line.segments.size(); i++) {
			Segment segment = line.segments.get(i);
			// Example: segments of 10 and 20 columns cut at 25 leave the second one as 15 columns
			// of its fitted text and drop everything after it; a line within the limit is left
			// unchanged.
			if (used + segment.width > columns) {
				int rest = columns - used;
				boolean doubleWide = (segment.fontOptions & PrintElement.DOUBLE_WIDE) != 0;
				// The text is fitted with its alignment first, so switching to left alignment
				// keeps every character in place; a double-wide cut keeps rest / 2 characters.
				String visible = doubleWide ? segment.fit(segment.width / 2).substring(0, rest / 2) : segment.text().substring(0, rest);
				line.segments.set(i, new Segment(visible, rest, PrintElement.ALIGN_LEFT, segment.fontOptions, segment.density));
				while (line.segments.size() > i + 1)
					line.segments.remove(i + 1);
				return;
			}
			used += segment.width;
		}
	}

	/**
	 * The laid-out lines as plain text.
	 */
	public List<String> getTextLines() {
		List<String> result = new ArrayList<String>();
		// Lays the print out again on each call.
		for (Line line : getLines())
			result.add(line.text());
		return result;
	}

	public String getText() {
		StringBuilder sb = new StringBuilder();
		// Every line ends with a newline, the last one included.
		for (String line : getTextLines())
			sb.append(line).append('\n');
		return sb.toString();
	}
	//</editor-fold>
}
