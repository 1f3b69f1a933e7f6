/*
 * Turns a PrintBase's laid-out lines into a PDF written by hand, and joins existing PDF files into
 * one. exportToFile first writes each page's content stream into its own buffer, starting a new
 * page when the running baseline would pass the bottom margin. It then wraps the catalog, page
 * tree, information, four fonts and the page objects around those streams. Last it writes the
 * header, the objects, the cross-reference table and the trailer, taking the byte offsets the
 * table needs while writing. mergePDFFiles instead rasterises every source page with Android's
 * PdfRenderer and draws it onto a new PdfDocument page.
 */
package pl.zallatia.android.wapromobile.printing.export;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;

/**
 * Renders a laid-out print to an A4 PDF and merges PDF files. The print is written as PDF text
 * itself: the Courier fonts (regular, bold, italic), the print's line length across the page, the
 * text in Windows-1250 with the Polish letters named in the fonts' encoding, and the print's title
 * and subject in the document information.
 */
public class PDFFileExporter {

	/**
	 * Page size in points (1/72 inch), A4 portrait; MARGIN is kept on all four sides.
	 */
	private static final int PAGE_WIDTH = 595;
	private static final int PAGE_HEIGHT = 842;
	private static final int MARGIN = 28;
	/**
	 * Characters per inch for density indexes 0 to 3, the same as PrintBase's non-thermal table;
	 * every density is clamped into this range before indexing.
	 */
	private static final int[] CPI = {10, 12, 17, 20};
	private static final Charset TEXT_CHARSET = Charset.forName("windows-1250");
	private static final String[] FONTS = {"Courier", "Courier-Bold", "Courier-Oblique", "Courier-BoldOblique"};
	/**
	 * The Windows-1250 codes of the Polish letters that WinAnsiEncoding gives other glyphs.
	 */
	private static final String POLISH_GLYPHS = "140 /Sacute 143 /Zacute 156 /sacute 159 /zacute 163 /Lslash 165 /Aogonek 175 /Zdotaccent 179 /lslash "
			+ "185 /aogonek 191 /zdotaccent 198 /Cacute 202 /Eogonek 209 /Nacute 230 /cacute 234 /eogonek 241 /nacute";

	public static void exportToFile(PrintBase document, String fileName) throws IOException {
		// The base font size makes the print's page size in characters span the usable width: 595
		// - 2 * 28 = 539 points, so a 136-character print gets 539 / (136 * 0.6) ≈ 6.6 points; a
		// page size of 0 or less counts as 1.
		float usable = PAGE_WIDTH - 2 * MARGIN;
		// A Courier character is 0.6 em wide.
		float baseSize = usable / (Math.max(document.getPageSize(), 1) * 0.6f);
		int baseCpi = CPI[Math.max(0, Math.min(3, document.getFontDensity()))];

		List<ByteArrayOutputStream> pages = new ArrayList<ByteArrayOutputStream>();
		ByteArrayOutputStream page = null;
		float y = 0;
		for (PrintBase.Line line : document.getLines()) {
			// A line of another density scales the font by the CPI ratio so its longer or shorter
			// line spans the same width: at base index 2 (17 CPI), an index 3 line gets 6.6 * 17 /
			// 20 ≈ 5.6 points, and PrintBase gives it 160 characters, 160 * 5.6 * 0.6 ≈ 539.
			float size = baseSize * baseCpi / CPI[Math.max(0, Math.min(3, line.density))];
			// The line advance is 1.2 times the font size, or 2.4 times if any segment in the line
			// is double height.
			float height = size * 1.2f;
			for (PrintBase.Segment segment : line.segments) {
				if ((segment.fontOptions & PrintElement.DOUBLE_HEIGHT) != 0) {
					height = size * 2.4f;
					break;
				}
			}
			// A new page starts when none exists yet or when the baseline would fall below 842 -
			// 28 = 814 from the top; at 6.6 points a page holds (814 - 28) / 7.9 ≈ 99 lines.
			if (page == null || y + height > PAGE_HEIGHT - MARGIN) {
				page = new ByteArrayOutputStream();
				pages.add(page);
				y = MARGIN;
			}
			// y counts down from the top and is advanced before drawing, so it is the baseline;
			// PDF measures from the bottom, hence PAGE_HEIGHT - y below.
			y += height;
			float x = MARGIN;
			for (PrintBase.Segment segment : line.segments) {
				boolean doubleWide = (segment.fontOptions & PrintElement.DOUBLE_WIDE) != 0;
				boolean tall = (segment.fontOptions & PrintElement.DOUBLE_HEIGHT) != 0;
				// A double-wide segment shows only half its columns in characters, each drawn two
				// columns wide.
				String text = doubleWide ? segment.fit(segment.width / 2) : segment.text();
				// The advance comes from the segment's width in columns, so x moves on even when
				// blank text draws nothing.
				float width = segment.width * size * 0.6f;
				if (text.trim().length() > 0) {
					// Bold adds 1 and italic adds 2, giving indexes 0 to 3 in FONTS order, written
					// as /F1 to /F4.
					int font = ((segment.fontOptions & PrintElement.BOLD) != 0 ? 1 : 0) + ((segment.fontOptions & PrintElement.ITALIC) != 0 ? 2 : 0);
					// Double height doubles the text size; the horizontal scale keeps a character
					// one column wide (two when double wide).
					write(page, String.format(Locale.US, "BT /F%d %.2f Tf %.0f Tz %.2f %.2f Td (", font + 1, tall ? size * 2 : size,
							100f * (doubleWide ? 2 : 1) / (tall ? 2 : 1), x, PAGE_HEIGHT - y));
					// Encoded in Windows-1250 so the bytes match the fonts' encoding differences,
					// then escaped.
					page.write(escape(text.getBytes(TEXT_CHARSET)));
					write(page, ") Tj ET\n");
				}
				// The underline spans the segment's full width, 0.15 em below the baseline, with a
				// stroke width of size / 15.
				if ((segment.fontOptions & PrintElement.UNDERLINE) != 0)
					write(page, String.format(Locale.US, "%.2f w %.2f %.2f m %.2f %.2f l S\n", size / 15, x, PAGE_HEIGHT - y - size * 0.15f, x + width,
							PAGE_HEIGHT - y - size * 0.15f));
				x += width;
			}
		}
		// At least one page is kept, so an empty print still gives a valid PDF.
		if (pages.isEmpty())
			pages.add(new ByteArrayOutputStream());

		// Objects: 1 catalog, 2 page tree, 3 information, 4-7 fonts, then each page and its content.
		List<byte[]> objects = new ArrayList<byte[]>();
		StringBuilder kids = new StringBuilder();
		// Page i is object 8 + 2i and its content stream is 9 + 2i, matching the order in which
		// objects are added below; object n sits at index n - 1.
		for (int i = 0; i < pages.size(); i++)
			kids.append(8 + 2 * i).append(" 0 R ");
		objects.add(bytes("<< /Type /Catalog /Pages 2 0 R >>"));
		objects.add(bytes("<< /Type /Pages /Kids [ " + kids + "] /Count " + pages.size() + " >>"));
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		write(info, "<< /Title (");
		// Text strings of the document information are UTF-16 with the byte order mark.
		info.write(escape(("\uFEFF" + document.getTitle()).getBytes(StandardCharsets.UTF_16BE)));
		write(info, ") /Subject (");
		info.write(escape(("\uFEFF" + document.getSubject()).getBytes(StandardCharsets.UTF_16BE)));
		write(info, ") /Producer (WAPRO Mobile) >>");
		objects.add(info.toByteArray());
		// Each font is a standard Type 1 Courier with the Polish differences laid over
		// WinAnsiEncoding, so Windows-1250 bytes show the right letters.
		for (String font : FONTS)
			objects.add(bytes("<< /Type /Font /Subtype /Type1 /BaseFont /" + font
					+ " /Encoding << /Type /Encoding /BaseEncoding /WinAnsiEncoding /Differences [ " + POLISH_GLYPHS + " ] >> >>"));
		for (int i = 0; i < pages.size(); i++) {
			objects.add(bytes("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT + "] /Resources << /Font << /F1 4 0 R /F2 5 0 R "
					+ "/F3 6 0 R /F4 7 0 R >> >> /Contents " + (9 + 2 * i) + " 0 R >>"));
			byte[] content = pages.get(i).toByteArray();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// /Length must equal the exact byte count between stream and endstream.
			write(stream, "<< /Length " + content.length + " >>\nstream\n");
			stream.write(content);
			write(stream, "\nendstream");
			objects.add(stream.toByteArray());
		}

		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		write(pdf, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
		int[] offsets = new int[objects.size()];
		for (int i = 0; i < objects.size(); i++) {
			// The offset is taken before "n 0 obj" because the cross-reference table points at the
			// start of each object.
			offsets[i] = pdf.size();
			write(pdf, (i + 1) + " 0 obj\n");
			pdf.write(objects.get(i));
			write(pdf, "\nendobj\n");
		}
		int xref = pdf.size();
		// Entry 0 is the free-list head; every entry must be exactly 20 bytes long, which "%010d
		// 00000 n \n" gives.
		write(pdf, "xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets)
			write(pdf, String.format(Locale.US, "%010d 00000 n \n", offset));
		// startxref holds the offset of the xref keyword, taken just before it was written.
		write(pdf, "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R /Info 3 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");

		FileOutputStream out = new FileOutputStream(fileName);
		try {
			pdf.writeTo(out);
		} finally {
			out.close();
		}
	}

	private static byte[] bytes(String text) {
		// ISO-8859-1 turns each char up to 255 into exactly one byte, so PDF syntax and the
		// header's high characters go out byte for byte.
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	private static void write(ByteArrayOutputStream out, String text) {
		byte[] data = bytes(text);
		out.write(data, 0, data.length);
	}

	/**
	 * The bytes of a PDF string: backslash and parentheses escaped.
	 */
	private static byte[] escape(byte[] text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Escaping works on encoded bytes, so in UTF-16 text a byte equal to a parenthesis or
		// backslash inside a two-byte character is escaped as well, which keeps the string's
		// bounds readable.
		for (byte b : text) {
			if (b == '\\' || b == '(' || b == ')')
				out.write('\\');
			out.write(b);
		}
		return out.toByteArray();
	}

	/**
	 * Writes the pages of the files, in order, into one PDF (pages are copied as images).
	 */
	public static void mergePDFFiles(String[] files, String fileName) throws IOException {
		PdfDocument merged = new PdfDocument();
		try {
			int pageNumber = 0;
			for (String file : files) {
				// Null entries in files are skipped.
				if (file == null)
					continue;
				ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(file), ParcelFileDescriptor.MODE_READ_ONLY);
				PdfRenderer renderer = new PdfRenderer(descriptor);
				try {
					for (int i = 0; i < renderer.getPageCount(); i++) {
						// Only one page of a PdfRenderer may be open at a time, so each page is
						// closed before the next one opens.
						PdfRenderer.Page source = renderer.openPage(i);
						// Rendered at twice the page size to keep the text legible.
						Bitmap bitmap = Bitmap.createBitmap(source.getWidth() * 2, source.getHeight() * 2, Bitmap.Config.ARGB_8888);
						// White fill under the rendering, because a new ARGB bitmap is
						// transparent.
						bitmap.eraseColor(Color.WHITE);
						source.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
						// The output page keeps the source page's size, and page numbers run on
						// across files starting at 1.
						PdfDocument.Page page = merged.startPage(new PdfDocument.PageInfo.Builder(source.getWidth(), source.getHeight(), ++pageNumber).create());
						Canvas canvas = page.getCanvas();
						// Halving the scale fits the double-size bitmap back onto the page size.
						canvas.scale(0.5f, 0.5f);
						canvas.drawBitmap(bitmap, 0, 0, null);
						merged.finishPage(page);
						source.close();
						bitmap.recycle();
					}
				} finally {
					renderer.close();
					descriptor.close();
				}
			}
			FileOutputStream out = new FileOutputStream(fileName);
			try {
				merged.writeTo(out);
			} finally {
				out.close();
			}
		} finally {
			merged.close();
		}
	}
}
