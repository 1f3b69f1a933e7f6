/*
 * Four list kinds: trade, order, warehouse and finance documents.
 */
package pl.zallatia.android.wapromobile.activity.document;

/**
 * The kind of document list, which decides the document types it offers
 * (BaseListDocumentActivity.getDocumentTypeList).
 */
public enum DocumentListType
{
	TradeList,
	OrderList,
	WarehouseList,
	FinanceList
}
