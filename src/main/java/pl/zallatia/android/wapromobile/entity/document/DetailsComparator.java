/*
 * Delegates to DocumentDetail.compareTo, so lists sorted with it follow the order the lines define
 * themselves.
 */
package pl.zallatia.android.wapromobile.entity.document;

import java.util.Comparator;

/**
 * Orders the lines of a document by their own order (DocumentDetail.compareTo, which follows the
 * DocumentDetailSortMode parameter).
 */
public class DetailsComparator implements Comparator<DocumentDetail>
{
	@Override
	public int compare(DocumentDetail first, DocumentDetail second)
	{
		return first.compareTo(second);
	}
}
