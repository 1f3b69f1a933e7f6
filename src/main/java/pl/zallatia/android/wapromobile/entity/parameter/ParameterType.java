/*
 * Lists every parameter with the ParameterId of its row; getType turns an id read from the table
 * back into a constant, and getValue gives the id for a lookup.
 */
package pl.zallatia.android.wapromobile.entity.parameter;

/**
 * Parameters of the application set in the management console and delivered by replication
 * (dbo_Parameter). The value of each type is its ParameterId.
 */
public enum ParameterType
{
	/**
	 * Values run from 1 to 62 without gaps; a new constant needs the ParameterId its row carries,
	 * because getType and getValue use the numbers, never the declaration order.
	 */
	AddProductBelowStock(1),
	ApplyCustomerRemarksToDocument(2),
	AuditOfPayments(3),
	AutomaticGeolocationInterval(4),
	AutoreplicationMode(5),
	AutoreplicationcIntervalMinutes(6),
	BlockOrderFromBlockedCustomer(7),
	CanAcceptOrderDocumentWithoutDetails(8),
	CanChangeUnitWhileWerify(9),
	CanCreateWZbeforVerification(10),
	CanRealizeReplicatedOrderDocumentToTrade(11),
	CanRealizeReplicatedOrderDocumentToWarehouse(12),
	CanRealizeReplicatedWarehouseDocumentToTrade(13),
	CanRevertDataBase(14),
	CashLimitDocs(15),
	CashPaymentId(16),
	ChangeDiscountByHand(17),
	ChangeDiscountInPositionDetails_ON_OFF(18),
	ChangePriceByHand(19),
	ChangePriceFromPriceList(20),
	ChangePriceListInPositionDetails_ON_OFF(21),
	CreateNewDocumentFromBrowser(22),
	CropQrTo20(23),
	CustomerColor(24),
	DefaultInvoicePlaceFromCustomer(25),
	DetailSaveMode(26),
	DiscountHeader(27),
	DocCreationDateChange(28),
	DocumentDetailSortMode(29),
	FiscalPrinterTaxRates(30),
	MaximumCounterPartyDiscountOffset(31),
	MaximumDocumentPositionDiscountOffset(32),
	MinimalMarkupOnRequest(33),
	MinimalMarkupOnSale(34),
	ModeWorkAPK(35),
	MoveOrderDate(36),
	MultiLevelProductCategories(37),
	OrderAndWarehouseDocumentDetailView(38),
	OrdersInCurrency(39),
	PrintDBONumber(40),
	ProductNameLength(41),
	QuantityDecPlaces(42),
	RegonCustomerIntegration(43),
	RequestCustomerGeolocation(44),
	RequestVisitGeolocation(45),
	RoutePlanHourIncrement(46),
	SaleBelowPurchasePrice(47),
	SaleBelowStock(48),
	SetMWDocAsPostponed(49),
	SetPWDocAsPostponed(50),
	SetPZDocAsPostponed(51),
	ShowAttributeValueInOrderSumaryDocument(52),
	ShowDiscountViewOnDocumentDetail(53),
	ShowOnStockByDefault(54),
	ShowPayerBills_ON_OFF(55),
	ShowPriceViewOnDocumentDetail(56),
	ShowStockOnPositions_ON_OFF(57),
	SkipToPostionStep(58),
	TradeDocumentDetailView(59),
	TradeDocumentVerifiedOffer(60),
	UserLogin(61),
	ViewPurchasePrices(62);

	private final int _value;

	ParameterType(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}

	/**
	 * The type with this ParameterId, or null.
	 */
	public static ParameterType getType(int value)
	{
		// Linear scan over all constants: getType(44) gives RequestCustomerGeolocation, while an
		// id no constant has, such as 0 or 63, gives null, so callers must handle null. If two
		// constants ever shared a value, the one declared first would win.
		for (ParameterType type : values())
		{
			if (type._value == value)
				return type;
		}
		return null;
	}
}
