/*
 * The callback pair FolderLayout calls from row clicks; neither method is called when a folder
 * opens in place.
 */
package pl.zallatia.android.wapromobile.control.chooseFile;

import java.io.File;

/**
 * Receives the choices made in a FolderLayout: a file that was clicked, or an entry that cannot
 * be read.
 */
public interface IFolderItemListener
{
	void OnCannotFileRead(File file);

	void OnFileClicked(File file);
}
