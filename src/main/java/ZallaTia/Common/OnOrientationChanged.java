/*
 * One callback that takes the orientation as an int, with no result and no checked exception.
 */
package ZallaTia.Common;

/**
 * Called with the new orientation (Configuration.ORIENTATION_*) of the screen.
 */
public interface OnOrientationChanged
{
	void orientationChanged(int orientation);
}
