/*
 * Holds one binary attribute value as raw bytes and decodes a thumbnail on request through
 * Android's BitmapFactory. It implements IBinaryFile so that a BinaryFileCollection can hold it
 * for the product gallery.
 */
package pl.zallatia.android.wapromobile.entity.attributes;

import ZallaTia.Common.Files.IBinaryFile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A binary attribute value (dbo_AttributeValueBinary row), e.g. a product photo: the small
 * thumbnail for lists and the full picture for the image preview.
 */
public class AttributeBinaryValue implements IBinaryFile
{
	private final Integer _attributeValueBinaryId;
	private final byte[] _thumbnail;
	private final byte[] _value;

	public AttributeBinaryValue(Integer attributeValueBinaryId, byte[] thumbnail, byte[] value)
	{
		_attributeValueBinaryId = attributeValueBinaryId;
		_thumbnail = thumbnail;
		_value = value;
	}

	/**
	 * The thumbnail as a bitmap; without a stored thumbnail the full picture is used, and null
	 * when there is neither.
	 */
	public Bitmap getThumbnail()
	{
		// An empty thumbnail array counts as absent, the same as null.
		byte[] bytes = _thumbnail != null && _thumbnail.length > 0 ? _thumbnail : _value;
		if (bytes == null || bytes.length == 0)
			return null;
		// The bitmap is decoded on every call and nothing is cached; BitmapFactory returns null
		// for bytes that are not an image.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * The full picture's bytes.
	 */
	public byte[] getValue()
	{
		return _value;
	}
}
