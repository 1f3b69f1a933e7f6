/*
 * Passes the request code, result code and returned Intent of a finished screen to one callback,
 * which may throw any exception.
 */
package ZallaTia.Common;

import android.content.Intent;

/**
 * Receives the result of a screen started for a result.
 */
public interface OnActivityResult
{
	void closed(int requestCode, int resultCode, Intent data) throws Exception;
}
