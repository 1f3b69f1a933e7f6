-- Customers: the tables that the customer entities, dictionaries and list queries use beyond those
-- the first commit's SQL names (those come with 00_core.sql). Columns the customer code reads from
-- the 00_core.sql tables: dbo_CustomerBankAccount (AccountId, CustomerId, BankName, BankNumber,
-- AccountNumber, IsDefault, Description), dbo_CustomerClassification (ClassificationId, Name),
-- dbo_CustomerGroup (GroupId, Name), dbo_Till (TillId, Name), dbo_AttributeValueBinary
-- (AttributeValueBinaryId, AttributeId, SourceId, Thumbnail, Value).

-- Delivery address of a customer. Addresses entered for a customer that is not saved yet carry
-- CustomerId -1 until the customer gets its id. IsDefault 1 marks the customer's default address.
CREATE TABLE IF NOT EXISTS dbo_DeliveryAddress (
    DeliveryAddressId INTEGER NOT NULL PRIMARY KEY,
    CustomerId INTEGER NOT NULL,
    IsDefault INTEGER NOT NULL DEFAULT 0,
    FirstName TEXT,
    LastName TEXT,
    FirmName TEXT,
    PhoneNo TEXT,
    Street TEXT,
    LocumNumber TEXT,
    PostalCode TEXT,
    City TEXT,
    CountryCode TEXT,
    Email TEXT,
    Remarks TEXT,
    RODOanonimized INTEGER NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS IX_DeliveryAddress_CustomerId ON dbo_DeliveryAddress (CustomerId);

-- Region (voivodeship) of an address; names in lower case ("mazowieckie"), compared without case.
CREATE TABLE IF NOT EXISTS dbo_CountryRegion (
    RegionId INTEGER NOT NULL PRIMARY KEY,
    Name TEXT COLLATE NOCASE
);

-- Payment form with its default receivables term in days; inactive forms are not offered.
CREATE TABLE IF NOT EXISTS dbo_PaymentForm (
    PaymentFormId INTEGER NOT NULL PRIMARY KEY,
    Name TEXT,
    TermReceivables INTEGER NOT NULL DEFAULT 0,
    IsActive INTEGER NOT NULL DEFAULT 1
);

-- Currency with the rate converting one unit into PLN.
CREATE TABLE IF NOT EXISTS dbo_Currency (
    CurrencyId INTEGER NOT NULL PRIMARY KEY,
    Symbol TEXT NOT NULL,
    Rate REAL NOT NULL DEFAULT 1
);

-- VAT rate.
CREATE TABLE IF NOT EXISTS dbo_Tax (
    TaxId INTEGER NOT NULL PRIMARY KEY,
    Symbol TEXT,
    Rate REAL
);

-- Extra attribute of a card (AppCardId). AttributeTypeId: 1 text, 2 integer, 3 real, 4 date,
-- 5 choice (dbo_AttributeDetail), 6 yes/no, 7 hyperlink. Customer attributes with Sequence 1 to 10
-- are guarded by the access codes 101 to 110. Required 1: a value is needed.
CREATE TABLE IF NOT EXISTS dbo_Attribute (
    AttributeId INTEGER NOT NULL PRIMARY KEY,
    AppCardId INTEGER NOT NULL,
    Name TEXT,
    AttributeTypeId INTEGER NOT NULL,
    Sequence INTEGER NOT NULL DEFAULT 0,
    Required INTEGER NOT NULL DEFAULT 0
);

-- Choice of a choice attribute; the attribute's value is the AttributeDetailId.
CREATE TABLE IF NOT EXISTS dbo_AttributeDetail (
    AttributeDetailId INTEGER NOT NULL PRIMARY KEY,
    AttributeId INTEGER NOT NULL,
    Name TEXT
);

-- Value of an attribute for one element of its card (SourceId: CustomerId for customers), as text.
CREATE TABLE IF NOT EXISTS dbo_AttributeValue (
    AttributeId INTEGER NOT NULL,
    SourceId INTEGER NOT NULL,
    Value TEXT,
    PRIMARY KEY (AttributeId, SourceId)
);
