/*
 * Holds a saved signature's file data and its EntityState. The data fields are set only by the
 * full constructor and are read through getters. The state is the one mutable field: it starts as
 * New in both constructors and is changed through setState.
 */
package ZallaTia.Controls.Signature;

import ZallaTia.Common.Entity.EntityState;

import android.graphics.Bitmap;

/**
 * A signature saved by SignatureEdit: the image file (path, name, size, type), its thumbnail and
 * full image, and the entity state telling the save layer to insert, update or delete it. An empty
 * SignatureFile (no file) carries only the state, e.g. for a typed lack reason.
 */
public class SignatureFile
{
	private String _path;
	private Bitmap _thumbnail;
	private Bitmap _value;
	private String _fileName;
	/**
	 * The size passed to the constructor; 0 for an empty SignatureFile.
	 */
	private long _fileSize;
	private String _fileType;
	private EntityState _state = EntityState.New;

	/**
	 * Leaves every file field null or 0, for a record that carries only its state.
	 */
	public SignatureFile()
	{
	}

	public SignatureFile(String path, Bitmap thumbnail, Bitmap value, String fileName, long fileSize, String fileType, java.util.Date signatureDate)
	{
		_path = path;
		_thumbnail = thumbnail;
		_value = value;
		_fileName = fileName;
		_fileSize = fileSize;
		_fileType = fileType;
	}

	public String getPath()
	{
		return _path;
	}

	public Bitmap getThumbnail()
	{
		return _thumbnail;
	}

	public Bitmap getValue()
	{
		return _value;
	}

	/**
	 * File name without the extension.
	 */
	public String getFileName()
	{
		return _fileName;
	}

	public long getFileSize()
	{
		return _fileSize;
	}

	/**
	 * Extension of the file, with the dot (".png").
	 */
	public String getFileType()
	{
		return _fileType;
	}

	public EntityState getState()
	{
		return _state;
	}

	public void setState(EntityState state)
	{
		_state = state;
	}
}
