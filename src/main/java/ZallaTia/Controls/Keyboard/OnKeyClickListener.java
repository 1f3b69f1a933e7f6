/*
 * A callback for a key press that receives its keycode and cannot throw checked exceptions.
 */
package ZallaTia.Controls.Keyboard;

/**
 * Called with the keycode of a clicked key.
 */
public interface OnKeyClickListener
{
	void keyClicked(int keycode);
}
