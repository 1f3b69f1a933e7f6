package pl.zallatia.android.wapromobile.printing.export;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;

/**
 * Renders a laid-out print to an A4 PDF (monospace text, the print's line length across the page)
 * and merges PDF files.
 */
public class PDFFileExporter {

	private static final int PAGE_WIDTH = 595;
	private static final int PAGE_HEIGHT = 842;
	private static final int MARGIN = 28;
	private static final int[] CPI = {10, 12, 17, 20};

	public static void exportToFile(PrintBase document, String fileName) throws IOException {
		PdfDocument pdf = new PdfDocument();
		try {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			float usable = PAGE_WIDTH - 2 * MARGIN;
			// A monospace character is 0.6 em wide.
			float baseSize = usable / (Math.max(document.getPageSize(), 1) * 0.6f);
			int baseCpi = CPI[Math.max(0, Math.min(3, document.getFontDensity()))];

			List<PrintBase.Line> lines = document.getLines();
			int pageNumber = 0;
			PdfDocument.Page page = null;
			float y = 0;
			for (PrintBase.Line line : lines) {
				float size = baseSize * baseCpi / CPI[Math.max(0, Math.min(3, line.density))];
				float height = size * 1.2f;
				boolean doubleHeight = false;
				for (PrintBase.Segment segment : line.segments)
					doubleHeight |= (segment.fontOptions & PrintElement.DOUBLE_HEIGHT) != 0;
				if (doubleHeight)
					height *= 2;
				if (page == null || y + height > PAGE_HEIGHT - MARGIN) {
					if (page != null)
						pdf.finishPage(page);
					page = pdf.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, ++pageNumber).create());
					y = MARGIN;
				}
				y += height;
				float x = MARGIN;
				Canvas canvas = page.getCanvas();
				for (PrintBase.Segment segment : line.segments) {
					boolean doubleWide = (segment.fontOptions & PrintElement.DOUBLE_WIDE) != 0;
					int style = ((segment.fontOptions & PrintElement.BOLD) != 0 ? Typeface.BOLD : 0)
							| ((segment.fontOptions & PrintElement.ITALIC) != 0 ? Typeface.ITALIC : 0);
					paint.setTypeface(Typeface.create(Typeface.MONOSPACE, style));
					paint.setUnderlineText((segment.fontOptions & PrintElement.UNDERLINE) != 0);
					boolean tall = (segment.fontOptions & PrintElement.DOUBLE_HEIGHT) != 0;
					// Double height doubles the text size; the width scale keeps a character one
					// column wide (two when double wide).
					paint.setTextSize(tall ? size * 2 : size);
					paint.setTextScaleX((doubleWide ? 2f : 1f) / (tall ? 2f : 1f));
					String text = doubleWide ? segment.fit(segment.width / 2) : segment.text();
					canvas.drawText(text, x, y, paint);
					x += segment.width * size * 0.6f;
				}
			}
			if (page == null)
				page = pdf.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, 1).create());
			pdf.finishPage(page);

			FileOutputStream out = new FileOutputStream(fileName);
			try {
				pdf.writeTo(out);
			} finally {
				out.close();
			}
		} finally {
			pdf.close();
		}
	}

	/**
	 * Writes the pages of the files, in order, into one PDF (pages are copied as images).
	 */
	public static void mergePDFFiles(String[] files, String fileName) throws IOException {
		PdfDocument merged = new PdfDocument();
		try {
			int pageNumber = 0;
			for (String file : files) {
				if (file == null)
					continue;
				ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(file), ParcelFileDescriptor.MODE_READ_ONLY);
				PdfRenderer renderer = new PdfRenderer(descriptor);
				try {
					for (int i = 0; i < renderer.getPageCount(); i++) {
						PdfRenderer.Page source = renderer.openPage(i);
						// Rendered at twice the page size to keep the text legible.
						Bitmap bitmap = Bitmap.createBitmap(source.getWidth() * 2, source.getHeight() * 2, Bitmap.Config.ARGB_8888);
						bitmap.eraseColor(Color.WHITE);
						source.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
						PdfDocument.Page page = merged.startPage(new PdfDocument.PageInfo.Builder(source.getWidth(), source.getHeight(), ++pageNumber).create());
						Canvas canvas = page.getCanvas();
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
