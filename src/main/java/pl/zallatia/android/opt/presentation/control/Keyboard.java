/*
 * Lays out a 4×4 grid of Key views and forwards each click to whatever view setCurrentView
 * registered last. keyClicked turns one click into a synthetic down and up event pair and
 * dispatches both directly to that view, so the view handles them like typed keys without the
 * system input method.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Controls.Keyboard.Key;
import ZallaTia.Controls.Keyboard.OnKeyClickListener;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The on-screen keyboard for quantities: digits, the decimal separator, delete, clear, -1, +1 and
 * hide. A key sends its key code (down, then up) to the current view, as a soft keyboard would.
 */
public class Keyboard extends LinearLayout implements OnKeyClickListener
{
	private View _currentView;

	public Keyboard(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.rgb(210, 214, 220));

		addRow(context, new int[]{KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_DEL},
				new String[]{"7", "8", "9", "\u232B"});
		addRow(context, new int[]{KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_NUMPAD_SUBTRACT},
				new String[]{"4", "5", "6", "-1"});
		addRow(context, new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_NUMPAD_ADD},
				new String[]{"1", "2", "3", "+1"});
		// The "C" key sends KEYCODE_E and "OK" sends KEYCODE_MEDIA_CLOSE; the receiving view
		// decides what those codes do.
		addRow(context, new int[]{KeyEvent.KEYCODE_COMMA, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_MEDIA_CLOSE},
				new String[]{",", "0", "C", "OK"});
	}

	private void addRow(Context context, int[] keycodes, String[] texts)
	{
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		for (int i = 0; i < keycodes.length; i++)
		{
			// The first three columns use the numeric style except the comma; the fourth column
			// and the comma are function keys.
			boolean numeric = i < 3 && !(keycodes[i] == KeyEvent.KEYCODE_COMMA);
			Key key = new Key(context, keycodes[i], Key.KeyView.Text, numeric ? Key.KeyType.Numeric : Key.KeyType.Function,
					numeric ? Key.KeyBackgroundStyle.Primary : Key.KeyBackgroundStyle.Seconary);
			key.setText(texts[i]);
			key.setOnKeyClickListener(this);
			row.addView(key);
		}
		addView(row);
	}

	/**
	 * The view that receives the keys.
	 */
	public void setCurrentView(View view)
	{
		_currentView = view;
	}

	@Override
	public void keyClicked(int keycode)
	{
		// Clicks before any setCurrentView call are dropped.
		if (_currentView == null)
			return;
		_currentView.dispatchKeyEvent(createKeyEvent(KeyEvent.ACTION_DOWN, keycode));
		_currentView.dispatchKeyEvent(createKeyEvent(KeyEvent.ACTION_UP, keycode));
	}

	/**
	 * Marked as coming from a soft keyboard, so the list's hardware barcode reader paths (which
	 * take keyboard events with flags 0, 8 or 40) leave it to the quantity handling.
	 */
	private static KeyEvent createKeyEvent(int action, int keycode)
	{
		long time = SystemClock.uptimeMillis();
		// Both times are now; repeat, meta state and scan code are 0, the device is the virtual
		// keyboard, and the flags come to 2 | 4 = 6. FLAG_KEEP_TOUCH_MODE keeps the receiving view
		// from leaving touch mode because of these events.
		return new KeyEvent(time, time, action, keycode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
	}
}
