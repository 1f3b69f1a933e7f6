/*
 * Numbers every list and card section from 1 to 61 without gaps and maps an id back to its
 * constant by a linear scan. Constants 46 to 61 are the ones DataSourceProvider serves from
 * in-memory list repositories. Constants 42 to 44 are its report queries, and the rest come from
 * QueryFactory.
 */
package pl.zallatia.android.wapromobile.repository;

/**
 * The lists and card sections the application reads; the value is the id of the RepositoryIdentity
 * that names the list.
 */
public enum RepositoryType
{
	/**
	 * The number is the repository id, so renumbering a constant changes which list an existing id
	 * refers to.
	 */
	CustomerList(1),
	BarcodeList(2),
	Product(3),
	DocumentDetailsProductList(4),
	ProductWarehouseList(5),
	ProductStockList(6),
	ProductPriceList(7),
	ProductUnitList(8),
	ProductUnitSale(9),
	ProductUnitPurchase(10),
	ProductUnitForWerify(11),
	ProductTypeList(12),
	ProductCategoryList(13),
	UnitList(14),
	PriceList(15),
	IndividualPriceSource(16),
	TaxList(17),
	CurrencyList(18),
	CustomerContactList(19),
	DeliveryAddressList(20),
	CustomerBankAccountList(21),
	CustomerClassificationList(22),
	CustomerGroupList(23),
	CountryRegion(24),
	RouteKindList(25),
	TradeDocumentList(26),
	OrderDocumentList(27),
	WarehouseDocumentList(28),
	FinancialDocumentList(29),
	OrderProducerList(30),
	BillsList(31),
	DocumentDetailList(32),
	DocumentErrorList(33),
	WarehouseList(34),
	TillList(35),
	PaymentFormList(36),
	PaymentFormListAudited(37),
	PaymentFormListActive(38),
	UserMessageList(39),
	SignatureAssignmentList(40),
	DataCalendarRoutesList(41),
	ReportList(42),
	ReportDetailList(43),
	TargetList(44),
	SurveyList(45),
	DataCustomerCardDetail(46),
	DataCustomerCardAddress(47),
	DataCustomerCardContact(48),
	DataCustomerCardBankAccount(49),
	DataCustomerCardDeliveryAddress(50),
	DataCustomerCardSale(51),
	DataCustomerCardBlockade(52),
	DataCustomerVerificationList(53),
	DataProductCardInfo(54),
	DataProductCardPrice(55),
	DataDocumentHeader(56),
	DataFinancialDocumentHeader(57),
	DataDocumentDetailList(58),
	DataDocumentDetailListWithNoPrices(59),
	DataDocumentDetailListREM(60),
	DataFinancialDocDetailList(61);

	private final int _value;

	RepositoryType(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}

	/**
	 * The type with the given value, or null when none has it.
	 */
	public static RepositoryType getType(int value)
	{
		// Scans the values in declaration order; the numbers are unique, so the first match is the
		// only one. For example, 44 gives TargetList, while 0 or 62 give null, which callers must
		// check before a switch.
		for (RepositoryType type : values())
		{
			if (type._value == value)
			{
				return type;
			}
		}
		return null;
	}
}
