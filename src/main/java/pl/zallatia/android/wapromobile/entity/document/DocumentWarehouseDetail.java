/*
 * Warehouse-line subclass of DocumentDetail that adds no state of its own; each constructor passes
 * its arguments unchanged to the matching DocumentDetail constructor.
 */
package pl.zallatia.android.wapromobile.entity.document;

/**
 * A line of a warehouse document; the rules are DocumentDetail's, the class tells the kind
 * of line apart (clone, DocumentDetailFactory).
 */
public class DocumentWarehouseDetail extends DocumentDetail
{
	public DocumentWarehouseDetail()
	{
		super();
	}

	public DocumentWarehouseDetail(DocumentDetailParameter parameter)
	{
		super(parameter);
	}

	/**
	 * Any exception thrown by the parent constructor reaches the caller unchanged.
	 */
	public DocumentWarehouseDetail(Integer productUniqueId, Integer documentDetailId) throws Exception
	{
		super(productUniqueId, documentDetailId);
	}
}
