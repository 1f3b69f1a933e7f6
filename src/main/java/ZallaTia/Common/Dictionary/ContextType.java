/*
 * Tags a translation request with where the text appears; Dictionary.translate takes one.
 */
package ZallaTia.Common.Dictionary;

/**
 * Context in which a translated text is shown.
 */
public enum ContextType
{
	NoContext,
	UserMessage,
	Error,
	TradeDocument,
	OrderDocument,
	WarehouseDocument,
	FinancialDocument,
	BillDocument
}
