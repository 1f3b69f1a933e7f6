/*
 * Maps a name to a folder on external storage, creating the folder on demand: root/name for files
 * and root/temp/name for temporary ones. One lazily made instance serves all callers.
 */
package ZallaTia.Common.Files;

import android.os.Environment;

import java.io.File;

/**
 * Folders of the files the application keeps outside the database, one per table, under
 * WAPROMobile on the external storage; temporary files go to a temp folder beside them.
 */
public class ExternalFileManager
{
	private static final String RootDirectoryName = "WAPROMobile";
	private static final String TempDirectoryName = "temp";

	private static ExternalFileManager _instance;

	private ExternalFileManager()
	{
	}

	public static synchronized ExternalFileManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new ExternalFileManager();
		}
		return _instance;
	}

	/**
	 * The folder of the table's files, created when missing.
	 */
	public File getDirectory(String name)
	{
		return createDirectory(new File(getRootDirectory(), name));
	}

	/**
	 * The folder of the table's temporary files, created when missing.
	 */
	public File getTempDirectory(String name)
	{
		return createDirectory(new File(new File(getRootDirectory(), TempDirectoryName), name));
	}

	private File getRootDirectory()
	{
		// The root is built on each call from the current external storage directory rather than
		// cached.
		return new File(Environment.getExternalStorageDirectory(), RootDirectoryName);
	}

	private static File createDirectory(File directory)
	{
		// mkdirs also creates any missing parents, so the temp and root folders appear with the
		// first subfolder requested.
		if (!directory.exists())
			directory.mkdirs();
		return directory;
	}
}
