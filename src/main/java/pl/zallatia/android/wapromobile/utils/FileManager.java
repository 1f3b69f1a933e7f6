/*
 * Static helpers around local files and document URIs: byte copying through one buffer loop,
 * existence checks, a readable name for a picked document, and replacement of the characters a
 * file name cannot hold.
 */
package pl.zallatia.android.wapromobile.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: copying, checking, paths of chosen documents and safe file names.
 */
public class FileManager
{
	/**
	 * A regex character class matching any one of the nine characters, used by validateFileName.
	 */
	private static final String ForbiddenCharacters = "[\\\\/:*?\"<>|]";

	/**
	 * Copies src over dst, creating the folder of dst when needed.
	 */
	public static void copyFile(File src, File dst) throws IOException
	{
		File folder = dst.getParentFile();
		// If the folder cannot be made, the FileOutputStream below throws instead.
		if (folder != null && !folder.exists())
			folder.mkdirs();
		// Both streams close even when copying fails; an existing dst is truncated before the copy
		// starts.
		try (InputStream input = new FileInputStream(src); OutputStream output = new FileOutputStream(dst))
		{
			copyStream(input, output);
		}
	}

	public static void copyStream(InputStream input, OutputStream output) throws IOException
	{
		byte[] buffer = new byte[8192];
		int read;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((read = input.read(buffer)) > 0)
		{
			output.write(buffer, 0, read);
		}
		// The streams stay open; the caller owns them.
		output.flush();
	}

	public static boolean isFileExists(String path)
	{
		return path != null && new File(path).exists();
	}

	/**
	 * The file path of a file: URI, or the display name of a content: URI (the document itself is
	 * read through the content resolver); null when it cannot be told.
	 */
	public static String getPath(Context context, Uri uri)
	{
		if (uri == null)
			return null;
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
			return uri.getPath();
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
		{
			try (Cursor cursor = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null))
			{
				// Only DISPLAY_NAME was asked for, so column 0 is the name; a missing row or a
				// null name falls through to the last path segment.
				if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0))
					return cursor.getString(0);
			}
			catch (Exception e)
			{
				return uri.getLastPathSegment();
			}
			return uri.getLastPathSegment();
		}
		// Any other scheme, or none, gives the URI's path part.
		return uri.getPath();
	}

	/**
	 * Replaces the characters a file name cannot hold (\ / : * ? " < > |) with '_', e.g.
	 * "FV 1/2024" gives "FV 1_2024".
	 */
	public static String validateFileName(String fileName)
	{
		if (fileName == null)
			return null;
		// Trimmed after replacing, so " a:b " gives "a_b".
		return fileName.replaceAll(ForbiddenCharacters, "_").trim();
	}
}
