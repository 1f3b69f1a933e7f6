-- Core schema: every table and column that the SQL of the first commit uses (the tables the
-- replication fills and the device writes), plus the tables of the start (users, parameters,
-- user messages, database info). Dates are text yyyy-MM-dd HH:mm:ss.SSS. dbo_Price and
-- dbo_PriceHistory come with 30_products.sql. Every statement ends with ";" at the end of a line.

-- Users of the device; Password holds ValueEncoder.encryptPassword(password, systemId).
-- GlobalAutoincrement picks the id block the user draws new ids from (UserPoolRepository).
CREATE TABLE IF NOT EXISTS dbo_User (
    UserId INTEGER NOT NULL PRIMARY KEY,
    Login TEXT NOT NULL,
    Password TEXT,
    Name TEXT,
    GlobalAutoincrement INTEGER
);

-- Parameters of the application set in the console; ParameterId is a ParameterType value.
CREATE TABLE IF NOT EXISTS dbo_Parameter (
    ParameterId INTEGER NOT NULL PRIMARY KEY,
    Name TEXT,
    Value TEXT
);

-- Messages of the user's message list; the device writes status 10 (database dump) and 20
-- (database restored).
CREATE TABLE IF NOT EXISTS dbo_UserMessage (
    MessageId INTEGER PRIMARY KEY,
    MessageDate TEXT,
    Status INTEGER,
    MessageBody TEXT,
    Readed INTEGER NOT NULL DEFAULT 0
);

-- One row, written by the first replication: a database without it holds no data yet.
-- ScriptVersion is the structure version of the data (Configuration.getScriptVersionName()).
CREATE TABLE IF NOT EXISTS dbo_DatabaseInfo (
    DatabaseInfoId INTEGER NOT NULL PRIMARY KEY,
    ScriptVersion TEXT,
    SystemId TEXT,
    CreateDate TEXT
);

CREATE TABLE IF NOT EXISTS dbo_Document (
    DocumentId INTEGER NOT NULL PRIMARY KEY,
    AttributeValueBinarySignatureCustomerId INTEGER,
    AttributeValueBinarySignatureUserId INTEGER,
    AutoReservation INTEGER,
    ChildDocId INTEGER,
    ChildDocNumber TEXT,
    CompletionDate TEXT,
    ContactId INTEGER,
    CreateDate TEXT,
    CurrencyConverter REAL,
    CurrencySymbol TEXT,
    CurrencyWorthGross REAL,
    CurrencyWorthNet REAL,
    CurrencyWorthPayments REAL,
    CustomerId INTEGER,
    DeliveryAddressId INTEGER,
    DeliveryNumber TEXT,
    Discount REAL,
    DiscountMode INTEGER,
    DiscountWorthGross REAL,
    DiscountWorthNet REAL,
    DocStatusExtId INTEGER,
    DocStatusExtRemarks TEXT,
    IssueDate TEXT,
    IssuePlace TEXT,
    KsefId TEXT,
    KsefRequestDate TEXT,
    Number TEXT,
    NumberValue INTEGER,
    Paid INTEGER,
    PayerId INTEGER,
    PaymentDate TEXT,
    PaymentFormId INTEGER,
    PaymentTerm INTEGER,
    PrevDocumentId INTEGER,
    PriceForm INTEGER,
    PrintCount INTEGER,
    Priority INTEGER,
    Remarks TEXT,
    RemoteDelFlag INTEGER,
    SellDate TEXT,
    ShippingCompanyId INTEGER,
    SourceDocDate TEXT,
    SourceDocId INTEGER,
    SourceDocNumber TEXT,
    Status INTEGER,
    SubType INTEGER,
    TargetWarehouseId INTEGER,
    TechRemarks TEXT,
    Type INTEGER,
    UserId INTEGER,
    Version INTEGER,
    WarehouseId INTEGER,
    WorthGross REAL,
    WorthNet REAL,
    WorthPayments REAL
);

CREATE TABLE IF NOT EXISTS dbo_Customer (
    CustomerId INTEGER NOT NULL PRIMARY KEY,
    City TEXT,
    ClassificationId INTEGER,
    CountryCode TEXT,
    CustomerStatus INTEGER,
    DaysDelay INTEGER,
    DefDiscount REAL,
    DefPaymentForm INTEGER,
    DeleteProposal INTEGER,
    DistinguishFeature TEXT,
    Email TEXT,
    FullName TEXT,
    GroupId INTEGER,
    GusAction INTEGER,
    GusCheckDate TEXT,
    GusDateBegin TEXT,
    GusDateEnd TEXT,
    GusStatus INTEGER,
    Homepage TEXT,
    InPromotion INTEGER,
    Latitude REAL,
    LocumNumber TEXT,
    Longitude REAL,
    Name TEXT,
    NIP TEXT,
    NIPL TEXT,
    PayerId INTEGER,
    PersDataAgreement INTEGER,
    PESEL TEXT,
    PostalCode TEXT,
    Recipient TEXT,
    RegionId INTEGER,
    REGON TEXT,
    Remarks TEXT,
    RouteKindId INTEGER,
    SaleLock INTEGER,
    ShowWarning INTEGER,
    Street TEXT,
    Supplier INTEGER,
    SynchState INTEGER,
    SystemId INTEGER,
    TaxPayer INTEGER,
    TermLiabilities INTEGER,
    TermReceivables INTEGER,
    TradeCredit REAL,
    UserId INTEGER,
    ViesCheckDate TEXT,
    ViesStatus INTEGER,
    WarehouseLock INTEGER,
    Warning TEXT
);

CREATE TABLE IF NOT EXISTS dbo_Product (
    ProductId INTEGER NOT NULL PRIMARY KEY,
    BarCode TEXT,
    CatalogIndex TEXT,
    CategoryId INTEGER,
    CategoryTreeId INTEGER,
    CN_Code TEXT,
    Country TEXT,
    Description TEXT,
    Discountable INTEGER,
    FullName TEXT,
    IndexProducer TEXT,
    Localisation TEXT,
    Name TEXT,
    Name2 TEXT,
    OriginalName TEXT,
    PKWIU TEXT,
    Producer TEXT,
    ProductType INTEGER,
    PromoDateBeg TEXT,
    PromoDateEnd TEXT,
    PromoDiscountPercent REAL,
    PromoGrossPrice REAL,
    PromoNetPrice REAL,
    PromoPriceDiscountable INTEGER,
    Remarks TEXT,
    ShowWarning INTEGER,
    StockChange INTEGER,
    SWWKU TEXT,
    TaxPurchase TEXT,
    TaxPurchaseValue REAL,
    TaxSale TEXT,
    TaxSaleValue REAL,
    TradeIndex TEXT,
    WarehouseLock INTEGER,
    Warning TEXT
);

CREATE TABLE IF NOT EXISTS dbo_FinancialDocument (
    FinDocId INTEGER NOT NULL PRIMARY KEY,
    Amount REAL,
    AttributeValueBinarySignatureCustomerId INTEGER,
    AttributeValueBinarySignatureUserId INTEGER,
    CreateDate TEXT,
    CurrencyAmount REAL,
    CurrencyConverter REAL,
    CurrencySymbol TEXT,
    CustomerId INTEGER,
    IssueDate TEXT,
    Number TEXT,
    NumberValue INTEGER,
    PayerId INTEGER,
    PrintCount INTEGER,
    Remarks TEXT,
    RemoteDelFlag INTEGER,
    Status INTEGER,
    TillId INTEGER,
    Type INTEGER,
    UserId INTEGER
);

CREATE TABLE IF NOT EXISTS dbo_Company (
    CompanyId INTEGER NOT NULL PRIMARY KEY,
    AccountNumber TEXT,
    BankName TEXT,
    BdoNumber TEXT,
    City TEXT,
    DefaultTillId INTEGER,
    FullName TEXT,
    LocumNumber TEXT,
    Name TEXT,
    Nip TEXT,
    PostalCode TEXT,
    PrintFooter TEXT,
    PrintHeader TEXT,
    Regon TEXT,
    Remarks TEXT,
    Street TEXT
);

CREATE TABLE IF NOT EXISTS dbo_AttributeValueBinarySignature (
    AttributeValueBinarySignatureId INTEGER NOT NULL PRIMARY KEY,
    CreateDate TEXT,
    Description TEXT,
    DocumentId INTEGER,
    FileType TEXT,
    IsCustomerSignature INTEGER,
    IsFinancialDocument INTEGER,
    LackReason TEXT,
    Name TEXT,
    Sequence INTEGER,
    SignatureAssignmentId INTEGER,
    Size INTEGER,
    Thumbnail BLOB,
    Value BLOB
);

CREATE TABLE IF NOT EXISTS dbo_ProductWarehouse (
    ProductUniqueId INTEGER NOT NULL PRIMARY KEY,
    DefaultPriceId INTEGER,
    LocalReserved REAL,
    LocalStock REAL,
    ProductId INTEGER,
    PurchaseGrossPrice REAL,
    PurchaseNetPrice REAL,
    PurchaseUnitId INTEGER,
    SaleUnitId INTEGER,
    StockMaximum REAL,
    StockMinimum REAL,
    UnitId INTEGER,
    WarehouseId INTEGER,
    MinMarkUp REAL
);

CREATE TABLE IF NOT EXISTS dbo_Bill (
    BillId INTEGER NOT NULL PRIMARY KEY,
    CreateDate TEXT,
    DocumentId INTEGER,
    IssueDate TEXT,
    Number TEXT,
    Paid INTEGER,
    PayerId INTEGER,
    PaymentDate TEXT,
    Type INTEGER,
    UserId INTEGER,
    WorthGross REAL,
    WorthPayments REAL
);

CREATE TABLE IF NOT EXISTS dbo_CustomerContact (
    ContactId INTEGER NOT NULL PRIMARY KEY,
    CellPhoneNo TEXT,
    CustomerId INTEGER,
    Email TEXT,
    Fax TEXT,
    FirstName TEXT,
    IsDefault INTEGER,
    LastName TEXT,
    PhoneNo TEXT,
    Position TEXT,
    Remarks TEXT
);

CREATE TABLE IF NOT EXISTS dbo_RouteDetail (
    RouteDetailId INTEGER NOT NULL PRIMARY KEY,
    ContactId INTEGER,
    CustomerId INTEGER,
    HourBeg TEXT,
    HourEnd TEXT,
    HourPlan INTEGER,
    Remarks TEXT,
    RouteId INTEGER,
    RouteKindId INTEGER,
    Status INTEGER
);

CREATE TABLE IF NOT EXISTS SynchInfo (
    SynchInfoId INTEGER NOT NULL PRIMARY KEY,
    IsAuto INTEGER,
    LastDownloadBytes INTEGER,
    LastSynchDateBegin TEXT,
    LastSynchDateEnd TEXT,
    LastUploadBytes INTEGER,
    SynchResult INTEGER
);

-- Rows inserted or updated on the device in the tables the replication tracks; its triggers
-- enter them, and ReplicationClient removes them once sent.
CREATE TABLE IF NOT EXISTS ReplicationChange (
    TableName TEXT NOT NULL,
    RowId INTEGER NOT NULL,
    PRIMARY KEY (TableName, RowId)
);

CREATE TABLE IF NOT EXISTS dbo_Barcode (
    BarcodeId INTEGER NOT NULL PRIMARY KEY,
    BarCode TEXT,
    DefQuantity REAL,
    Description TEXT,
    ProductId INTEGER,
    UnitId INTEGER,
    WarId INTEGER
);

CREATE TABLE IF NOT EXISTS dbo_DocumentDetail (
    DocumentDetailId INTEGER NOT NULL PRIMARY KEY,
    OrderDocumentId INTEGER,
    ProductUniqueId INTEGER,
    Quantity REAL,
    TradeDocumentId INTEGER,
    WarehouseDocumentId INTEGER,
    WarehouseId INTEGER,
    DocumentPos INTEGER,
    ProductType INTEGER,
    StockChange INTEGER,
    TaxCode TEXT,
    TaxValue REAL,
    NetPrice REAL,
    GrossPrice REAL,
    Discount REAL,
    DiscountTotal REAL,
    NetPriceDiscount REAL,
    GrossPriceDiscount REAL,
    Reserved REAL,
    Realised REAL,
    UnitId INTEGER,
    ConversionRate REAL,
    WorthNet REAL,
    WorthGross REAL,
    Remarks TEXT,
    PriceType INTEGER,
    SynchState INTEGER,
    CurrencyPriceNet REAL,
    CurrencyPriceGross REAL,
    CurrencyWorthNet REAL,
    CurrencyWorthGross REAL
);

CREATE TABLE IF NOT EXISTS dbo_Signature (
    SignatureId INTEGER NOT NULL PRIMARY KEY,
    DocumentTypeId INTEGER,
    EntityTypeId INTEGER,
    IsActive INTEGER,
    IsRequired INTEGER,
    Name TEXT,
    PartyRoleId INTEGER
);

CREATE TABLE IF NOT EXISTS dbo_SignatureAssignment (
    SignatureAssignmentId INTEGER NOT NULL PRIMARY KEY,
    DocumentTypeId INTEGER,
    IsVisible INTEGER,
    SignatureEntityElementId INTEGER,
    SignatureEntityTypeId INTEGER,
    SignatureId INTEGER
);

CREATE TABLE IF NOT EXISTS dbo_AccessDefinition (
    Allow INTEGER,
    AppRightId INTEGER,
    Range INTEGER,
    RightLevel INTEGER
);

CREATE TABLE IF NOT EXISTS dbo_FinancialDocDetail (
    FinDocDetailId INTEGER NOT NULL PRIMARY KEY,
    BillId INTEGER,
    DocumentId INTEGER,
    FinDocId INTEGER,
    Amount REAL,
    CurrencyAmount REAL,
    CurrencySymbol TEXT,
    CurrencyConverter REAL
);

CREATE TABLE IF NOT EXISTS dbo_ProductUnit (
    ConversionRate REAL,
    Divisible INTEGER,
    ProductUniqueId INTEGER,
    UnitId INTEGER
);

CREATE TABLE IF NOT EXISTS dbo_UserPool (
    FromDate TEXT,
    NextValue INTEGER,
    Type INTEGER,
    UserId INTEGER
);

CREATE TABLE IF NOT EXISTS dbo_ProductCategoryTree (
    CategoryId INTEGER NOT NULL PRIMARY KEY,
    Name TEXT,
    ParentCategoryId INTEGER
);

CREATE TABLE IF NOT EXISTS dbo_ResourceAssignment (
    AppCardId INTEGER,
    ReadOnly INTEGER,
    SourceId INTEGER
);

CREATE TABLE IF NOT EXISTS dbo_RouteKind (
    RouteKindId INTEGER NOT NULL PRIMARY KEY,
    RouteKindItr INTEGER,
    RouteName TEXT
);

CREATE TABLE IF NOT EXISTS dbo_Unit (
    UnitId INTEGER NOT NULL PRIMARY KEY,
    Divisible INTEGER,
    Name TEXT
);

CREATE TABLE IF NOT EXISTS dbo_UserCustomer (
    CustomerId INTEGER,
    IsHided INTEGER,
    UserId INTEGER
);

CREATE TABLE IF NOT EXISTS dbo_Warehouse (
    WarehouseId INTEGER NOT NULL PRIMARY KEY,
    Name TEXT,
    Symbol TEXT
);

CREATE TABLE IF NOT EXISTS dbo_DocOrderProducer_Order (
    DocOrderProducerId INTEGER,
    OrderId INTEGER
);

CREATE TABLE IF NOT EXISTS dbo_DocStatusExt (
    DocStatusExtId INTEGER NOT NULL PRIMARY KEY,
    Name TEXT
);

CREATE TABLE IF NOT EXISTS dbo_ProductCategory (
    CategoryId INTEGER NOT NULL PRIMARY KEY,
    name TEXT
);

CREATE TABLE IF NOT EXISTS dbo_Route (
    RouteId INTEGER NOT NULL PRIMARY KEY,
    RouteDate TEXT
);

CREATE TABLE IF NOT EXISTS dbo_AttributeValueBinary (
    AttributeValueBinaryId INTEGER NOT NULL PRIMARY KEY,
    AttributeId INTEGER,
    SourceId INTEGER,
    Thumbnail BLOB,
    Value BLOB
);

CREATE TABLE IF NOT EXISTS dbo_CustomerBankAccount (
    AccountId INTEGER NOT NULL PRIMARY KEY,
    CustomerId INTEGER,
    BankName TEXT,
    BankNumber TEXT,
    AccountNumber TEXT,
    IsDefault INTEGER,
    Description TEXT
);

CREATE TABLE IF NOT EXISTS dbo_CustomerClassification (
    ClassificationId INTEGER NOT NULL PRIMARY KEY,
    Name TEXT
);

CREATE TABLE IF NOT EXISTS dbo_CustomerGroup (
    GroupId INTEGER NOT NULL PRIMARY KEY,
    Name TEXT
);

CREATE TABLE IF NOT EXISTS dbo_DayReport (
    DayReportId INTEGER NOT NULL PRIMARY KEY,
    UserId INTEGER,
    StartDate TEXT,
    EndDate TEXT
);

CREATE TABLE IF NOT EXISTS dbo_GeolocationLog (
    GeolocationLogId INTEGER NOT NULL PRIMARY KEY,
    UserId INTEGER,
    EntityId INTEGER,
    EntityElementId INTEGER,
    ExecutionPointId INTEGER,
    Latitude REAL,
    Longitude REAL,
    Accuracy REAL,
    LogDate TEXT
);

CREATE TABLE IF NOT EXISTS dbo_SurveyResult (
    SurveyResultId INTEGER NOT NULL PRIMARY KEY,
    SurveyId INTEGER,
    RouteId INTEGER,
    AppCardId INTEGER,
    SourceId INTEGER,
    UserId INTEGER,
    SurveyDate TEXT,
    ReadyToSendStatus INTEGER
);

CREATE TABLE IF NOT EXISTS dbo_Till (
    TillId INTEGER NOT NULL PRIMARY KEY,
    Name TEXT
);
