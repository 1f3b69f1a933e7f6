/*
 * Picture contract: a small Bitmap for showing in lists, and the full bytes.
 */
package ZallaTia.Common.Files;

import android.graphics.Bitmap;

/**
 * A stored picture: a thumbnail for lists and the full content.
 */
public interface IBinaryFile
{
	Bitmap getThumbnail();

	byte[] getValue();
}
