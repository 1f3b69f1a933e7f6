/*
 * Builds a folder chooser from a path label and a ListView, keeping the same entries in two
 * parallel lists: _items holds the display text and _paths the file each row stands for. setDir
 * rebuilds both lists and sets a new adapter for a folder. onItemClick looks up the path by row
 * position and either calls setDir again or hands the file to the listener.
 */
package pl.zallatia.android.wapromobile.control.chooseFile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Folder browser: the current path above a list of its entries ("../" leads to the parent
 * folder, folders end with "/"). A readable folder is opened in place; a file, or a folder that
 * cannot be read, is passed to the IFolderItemListener.
 */
public class FolderLayout extends LinearLayout implements AdapterView.OnItemClickListener
{
	private static final String LocationLabel = "Lokalizacja: ";
	private static final String ParentItem = "../";

	private IFolderItemListener _folderListener = null;
	/**
	 * _items and _paths must keep the same length and order, because one row position indexes
	 * both.
	 */
	private final List<String> _items = new ArrayList<String>();
	private final List<String> _paths = new ArrayList<String>();
	private String _currentDir = null;

	private final TextView _pathView;
	private final ListView _listView;

	public FolderLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		_pathView = new TextView(context);
		addView(_pathView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		_listView = new ListView(context);
		_listView.setOnItemClickListener(this);
		addView(_listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setIFolderItemListener(IFolderItemListener folderItemListener)
	{
		_folderListener = folderItemListener;
	}

	/**
	 * Shows the entries of the given folder.
	 */
	public void setDir(String dirPath)
	{
		File dir = new File(dirPath);
		_currentDir = dir.getPath();
		_pathView.setText(LocationLabel + _currentDir);

		_items.clear();
		_paths.clear();

		// The root folder has no parent, so it gets no "../" row.
		if (dir.getParent() != null)
		{
			_items.add(ParentItem);
			_paths.add(dir.getParent());
		}

		// listFiles gives null for a missing or unreadable folder, which then shows only the
		// parent row.
		File[] files = dir.listFiles();

		if (files != null)
		{
			// Folders first, then files, each by name.
			Arrays.sort(files, (a, b) -> (a.isDirectory() != b.isDirectory())
					? (a.isDirectory() ? -1 : 1)
					: a.getName().compareToIgnoreCase(b.getName()));

			for (File file : files)
			{
				// Path and label are added in the same step, so the two lists stay aligned.
				_paths.add(file.getPath());
				_items.add(file.isDirectory() ? file.getName() + "/" : file.getName());
			}
		}

		// A new adapter is set on every call; the list is filled first, so the adapter sees it
		// complete.
		_listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, _items));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The row position maps straight into _paths, which holds because this ListView has no
		// header rows.
		File file = new File(_paths.get(position));

		if (file.isDirectory())
		{
			// Both the read flag and a non-null listing are required; a folder that fails either
			// is reported instead of being opened.
			if (file.canRead() && (file.listFiles() != null))
				setDir(file.getPath());
			else if (_folderListener != null)
				_folderListener.OnCannotFileRead(file);
		}
		else if (_folderListener != null)
		{
			// Files are reported only when a listener is set; with none set, a click on a file
			// does nothing.
			if (file.canRead())
				_folderListener.OnFileClicked(file);
			else
				_folderListener.OnCannotFileRead(file);
		}
	}
}
