/*
 * Draws one stroke on a free-paint pad with synthetic touch events, then checks several results:
 * the value-changed callback, the cropped bitmap, a PNG round trip through a temp file and a
 * SignatureFile, the full-size PNG export and clearing. The pad is measured and laid out at 400 by
 * 200 first, so drawing and export have a size to work with.
 */
package ZallaTia.Controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ZallaTia.Controls.Dialog.DialogTestActivity;
import ZallaTia.Controls.FreePaint.FreePaintView;
import ZallaTia.Controls.Signature.SignatureEdit;
import ZallaTia.Controls.Signature.SignatureFile;
import ZallaTia.Controls.TextBox.TextBox;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignaturePadTest
{
	/**
	 * Each event gets the same down time and event time, and it is recycled after dispatch as
	 * MotionEvent.obtain requires; the trailing 0 is the meta state.
	 */
	private static void touch(View view, int action, float x, float y)
	{
		long time = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void drawnSignatureIsSavedToFileAndReadBack() throws Exception
	{
		DialogTestActivity activity = Robolectric.buildActivity(DialogTestActivity.class).setup().get();
		SignatureEdit signatureEdit = new SignatureEdit(activity, null, new TextBox(activity), null, false, null, false);

		FreePaintView pad = new FreePaintView(activity, signatureEdit);
		pad.setCropToUserDraw(true);
		final Object[] reported = {null};
		pad.setOnValueChangedWithValue(value -> reported[0] = value);
		// Without measure and layout the pad would have zero size; these calls give it the 400 by
		// 200 area the touches land in.
		pad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		pad.layout(0, 0, 400, 200);

		// Before any touch the pad is empty and has no bitmap to return.
		assertTrue(pad.isEmpty());
		assertNull(pad.getBitmap());

		touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pad, MotionEvent.ACTION_MOVE, 150, 120);
		// Down, move and up form one stroke from (100,100) through (150,120) to (200,110); after
		// it, the callback has received true.
		touch(pad, MotionEvent.ACTION_UP, 200, 110);

		assertTrue(pad.hasPicture());
		assertEquals(Boolean.TRUE, reported[0]);

		// Cut to the drawn area (100..200 x 100..120) plus the margin, not the whole pad.
		Bitmap signature = pad.getBitmap();
		assertNotNull(signature);
		// The bounds are checked as a range rather than an exact size to leave room for the
		// margin. The crop must be wider than the 100-pixel stroke span but narrower than the pad.
		assertTrue(signature.getWidth() > 100 && signature.getWidth() < 400);
		assertTrue(signature.getHeight() > 20 && signature.getHeight() < 200);

		File file = File.createTempFile("sig_", ".png");
		try (FileOutputStream stream = new FileOutputStream(file))
		{
			signature.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		// The SignatureFile wraps the saved path and file length; decoding that path must give the
		// same dimensions as the bitmap that was written.
		SignatureFile signatureFile = new SignatureFile(file.getPath(), null, signature, "sig_", file.length(), ".png", new Date());

		Bitmap readBack = BitmapFactory.decodeFile(signatureFile.getPath());
		assertEquals(signature.getWidth(), readBack.getWidth());
		assertEquals(signature.getHeight(), readBack.getHeight());
		assertEquals(file.length(), signatureFile.getFileSize());

		byte[] png = pad.getPNGImage();
		// getPNGImage is not cropped, so its decoded width is the full 400 of the pad.
		assertEquals(400, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

		// clear removes the picture, reports false through the same callback, and makes getBitmap
		// return null again.
		pad.clear();
		assertFalse(pad.hasPicture());
		assertEquals(Boolean.FALSE, reported[0]);
		assertNull(pad.getBitmap());
		Files.deleteIfExists(file.toPath());
	}
}
