/*
 * Lists the application's screen kinds, each with a fixed integer code from 1 to 77, and maps a
 * code back to its constant.
 */
package pl.zallatia.android.wapromobile.activity;

public enum WindowType {
    Login(1),
    Dashboard(2),
    CustomersList(3),
    Visit(4),
    Replication(5),
    About(6),
    CustomerCard(7),
    ProductsList(8),
    FinanceDocument(9),
    WarehouseDocument(10),
    TradeDocument(11),
    OrderDocument(12),
    ProductCard(13),
    UserMessages(14),
    CustomerEdit(15),
    DocumentsList(16),
    DocumentEdit(17),
    ContainerDialog(18),
    CustomerContactCard(19),
    CustomerContactEdit(20),
    BankAccountEdit(21),
    CustomerBankAccountCard(22),
    CustomerBankAccountEdit(23),
    UserMessageCard(24),
    Configuration(25),
    DocumentCard(26),
    DocumentDetailEdit(27),
    FinDocumentEdit(28),
    DocumentHeaderOptions(29),
    FinDetailDocumentEdit(30),
    Bills(31),
    DocumentError(32),
    DocumentErrorDetail(33),
    OrderProducerDocument(34),
    Calendar(35),
    Reports(36),
    ReportDetail(37),
    ReportParameter(38),
    RouteDetailCard(39),
    RouteDetailEdit(40),
    RouteDetailCopyMove(41),
    ChooseFile(42),
    DayReportEdit(43),
    PrinterOptions(44),
    DeviceList(45),
    Chart(46),
    Error(47),
    FatalError(48),
    RegisterApplication(49),
    GoogleCloudPrint(50),
    EmailChooser(51),
    Licence(52),
    WifiDevicesDiscovery(53),
    SurveyList(54),
    Survey(55),
    Product(56),
    ProductEdit(57),
    ProductCategoryList(58),
    ProductCategoryCardActivity(59),
    ProductCategoryEditActivity(60),
    UnitList(61),
    UnitCardActivity(62),
    UnitEditActivity(63),
    ProductUnitEditActivity(64),
    PriceList(65),
    PriceCardActivity(66),
    PriceEditActivity(67),
    ProductPriceEditActivity(68),
    CompanyEditActivity(69),
    IndividualPriceEditActivity(70),
    NotificationActivity(71),
    Target(72),
    TargetDetail(73),
    ReplicationLogs(74),
    DeliveryAddressEdit(75),
    DeliveryAddressCard(76),
    BarcodesList(77);


    /**
     * Integer code set by the constructor and read back through getValue and getType.
     */
    private Integer _value;

    /**
     * Scans the constants in declaration order and stops at the first one whose code equals the
     * argument. For example, getType(5) returns Replication, while a code with no constant, or
     * null, returns null.
     */
    public static WindowType getType(Integer value) {
        int count = WindowType.values().length;
        WindowType result = null;

        for (int i = 0; i < count && result == null; i++) {
            WindowType currentType = WindowType.values()[i];

            // equals compares the boxed Integer values, not object identity, so a match does not
            // depend on how the argument was boxed.
            if (currentType.getValue().equals(value)) {
                result = currentType;
            }
        }

        return result;
    }

    /**
     * The int argument is boxed when stored in the Integer field.
     */
    WindowType(int value) {
        _value = value;
    }

    public Integer getValue() {
        return _value;
    }
}
