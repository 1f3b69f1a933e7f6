/*
 * Four callbacks, one each for the start, resume, pause and stop of the hosting screen.
 */
package ZallaTia.Common;

/**
 * Follows the life cycle of the hosting screen.
 */
public interface OnActivityStateChanged
{
	void onStart();

	void onResume();

	void onPause();

	void onStop();
}
