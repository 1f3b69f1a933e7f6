/*
 * A single keyboard key: a LinearLayout that holds one child button, either a text Button or an
 * ImageButton chosen by KeyView at construction, with a primary or secondary background drawable.
 * Clicks on that child reach onClick, which passes this key's keycode to the registered
 * OnKeyClickListener, if one is set. setText and setImage cast the child, so each works only on a
 * key built with the matching KeyView.
 */
package ZallaTia.Controls.Keyboard;

import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ImageButton;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

public class Key extends LinearLayout implements View.OnClickListener {
	private static final float	TextSize					= 16f;
	/**
	 * Pixel lengths are scaled once through DisplayMeasure when the class loads.
	 */
	public static final int		KeyPaddingLeft				= DisplayMeasure.getInstance().scalePixelLength(1);
	public static final int		KeyPaddingRight				= DisplayMeasure.getInstance().scalePixelLength(1);
	private static final int	NumericKeyHeight			= DisplayMeasure.getInstance().scalePixelLength(36);
	private static final int	FunctionKeyWidth			= DisplayMeasure.getInstance().scalePixelLength(47);
	private static final int	FunctionKeyHeight			= DisplayMeasure.getInstance().scalePixelLength(31);
	private static final int	TextColor					= Color.rgb(18, 29, 48);

	private final KeyBackgroundStyle	_keyBackgroundStyle;
	private final int					_keycode;
	private final KeyType				_keyType;
	private final KeyView				_keyView;
	private OnKeyClickListener			_keyListener;
	private View						_button;
	private Drawable[]					_drawables;
	
	/**
	 * The constructor stores all fields before initialize runs, because initialize reads _keyView
	 * and _keyBackgroundStyle.
	 */
	public Key(Context context, int keycode, KeyView keyView, KeyType keyType, KeyBackgroundStyle keyBackgroundStyle) {
		super(context);
		_keycode = keycode;
		_keyView = keyView;
		_keyType = keyType;
		_keyBackgroundStyle = keyBackgroundStyle;
		initialize();
	}

	/**
	 * Same as the constructor above, with the background style fixed to Primary.
	 */
	public Key(Context context, int keycode, KeyView keyView, KeyType keyType) {
		super(context);
		_keycode = keycode;
		_keyView = keyView;
		_keyType = keyType;
		_keyBackgroundStyle = KeyBackgroundStyle.Primary;
		initialize();
	}

	private void initialize() {
		// Weight 1f with MATCH_PARENT lets sibling keys in a horizontal row split the row's width
		// equally.
		LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
		this.setLayoutParams(layoutParams);
		// KeyView has only Text and Image, so a non-null _keyView always assigns _button before
		// the background is set.
		switch (_keyView) {
		case Image:
			_button = createImageButton();
			break;
		case Text:
			_button = createTextButton();
			break;
		}
		createButtonDrawables();
		this.addView(_button);
	}

	/**
	 * Any style other than Primary, which here can only be Seconary, gets the secondary drawable.
	 */
	private void createButtonDrawables() {
		if (_keyBackgroundStyle == KeyBackgroundStyle.Primary) {
			_button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.button_style_keyboard_primary, null));
		} else {
			_button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.button_style_keyboard_seconary, null));
		}
	}

	private View createImageButton() {
		ImageButton imageButton = new ImageButton(getContext());
		imageButton.setOnClickListener(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageButton.setLayoutParams(params);
		return imageButton;
	}

	/**
	 * Combines findWidth and findHeight; for example, a Function key gets a box of scaled 47 by 31
	 * pixels.
	 */
	private LayoutParams createLayoutParams() {
		int width = findWidth();
		int height = findHeight();
		LayoutParams params = new LayoutParams(width, height);
		return params;
	}

	private View createTextButton() {
		Button button = new Button(getContext());
		button.setOnClickListener(this);
		button.setTextSize(TextSize);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		button.setLayoutParams(params);
		return button;
	}

	/**
	 * Numeric keys get a scaled height of 36, Function keys 31, and Custom or any other type fills
	 * the parent.
	 */
	private int findHeight() {
		int height;
		switch (_keyType) {
		case Function:
			height = FunctionKeyHeight;
			break;
		case Numeric:
			height = NumericKeyHeight;
			break;
		case Custom:
		default:
			height = LinearLayout.LayoutParams.MATCH_PARENT;
			break;
		}
		return height;
	}

	/**
	 * Only Function keys get a fixed width; Numeric falls to the default branch and fills the
	 * parent like Custom.
	 */
	private int findWidth() {
		int width;
		switch (_keyType) {
		case Function:
			width = FunctionKeyWidth;
			break;
		case Custom:
		default:
			width = LinearLayout.LayoutParams.MATCH_PARENT;
			break;
		}
		return width;
	}

	/**
	 * This cast throws ClassCastException on a key built with KeyView.Image; getImageButton fails
	 * the same way on a Text key.
	 */
	private Button getButton() {
		return (Button) _button;
	}

	private ImageButton getImageButton() {
		return (ImageButton) _button;
	}

	public int getKeycode() {
		return _keycode;
	}

	@Override
	public void onClick(View v) {
		if (_keyListener != null) {
			_keyListener.keyClicked(_keycode);
		}
	}

	public void setImage(Drawable imageDrawable) {
		getImageButton().setImageDrawable(imageDrawable);
	}

	/**
	 * Replaces any earlier listener; passing null stops clicks from being reported.
	 */
	public void setOnKeyClickListener(OnKeyClickListener listener) {
		_keyListener = listener;
	}

	public void setText(String text) {
		getButton().setText(text);
	}

	public void setImage(int resourceId) {
		getImageButton().setImageResource(resourceId);
	}

	public enum KeyView {
		Text, Image
	}

	public enum KeyType {

		Numeric, Function, Custom

	}

	public enum KeyBackgroundStyle {

		Primary, Seconary

	}
}
