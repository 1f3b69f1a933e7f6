-- Documents: the tables of the document rules that the other schema files lack (VAT rows,
-- numbering, shipping companies, orders to producers, errors of documents rejected by the central
-- system). The lines of documents and of cash documents are in 00_core.sql. Dates are text
-- yyyy-MM-dd HH:mm:ss.SSS. Every statement ends with ";" at the end of a line.

-- VAT rows of a document, one per tax code (Document.calculateValue).
CREATE TABLE IF NOT EXISTS dbo_DocumentTax (
    DocumentId INTEGER NOT NULL,
    TaxCode TEXT NOT NULL,
    TaxValue REAL,
    WorthNet REAL,
    WorthGross REAL,
    WorthTax REAL,
    PRIMARY KEY (DocumentId, TaxCode)
);

-- Numbering definitions: Category is a DocumentCategory value, SourceId the warehouse (warehouse
-- documents, orders), the till (cash documents) or 0 for all; in TemplateMask '&' marks the digits
-- of the counter, RRRR the year and MM the month. NumberEditable 1 lets the user edit the number.
CREATE TABLE IF NOT EXISTS dbo_DocNumerationDef (
    DocNumerationDefId INTEGER NOT NULL PRIMARY KEY,
    Category INTEGER NOT NULL,
    DocType INTEGER NOT NULL,
    SourceId INTEGER,
    TemplateMask TEXT NOT NULL,
    NumberEditable INTEGER NOT NULL DEFAULT 0
);

-- The last number given per document type, source and year.
CREATE TABLE IF NOT EXISTS dbo_DocNumeration (
    DocType INTEGER NOT NULL,
    SourceId INTEGER NOT NULL,
    Year INTEGER NOT NULL,
    LastNumber INTEGER NOT NULL,
    PRIMARY KEY (DocType, SourceId, Year)
);

-- UrlTracking: the parcel tracking page, "{NUMER}" standing for the parcel's number.
CREATE TABLE IF NOT EXISTS dbo_ShippingCompany (
    ShippingCompanyId INTEGER NOT NULL PRIMARY KEY,
    Name TEXT,
    UrlTracking TEXT
);

-- Orders to producers sent by the central system; an order to the supplier made from one sets
-- Status 1 and is linked in dbo_DocOrderProducer_Order.
CREATE TABLE IF NOT EXISTS dbo_DocOrderProducer (
    DocumentId INTEGER NOT NULL PRIMARY KEY,
    NumOrderProd TEXT,
    CustomerId INTEGER,
    OrderDate TEXT,
    PaymentFormId INTEGER,
    PaymentTerm INTEGER,
    Status INTEGER,
    Remarks TEXT,
    TechRemarks TEXT,
    AlertPointer INTEGER,
    WarehouseId INTEGER
);

CREATE TABLE IF NOT EXISTS dbo_DocOrderProducerDetail (
    DocumentDetailId INTEGER NOT NULL PRIMARY KEY,
    DocumentId INTEGER NOT NULL,
    ProductUniqueId INTEGER,
    Quantity REAL,
    UnitId INTEGER,
    Remarks TEXT
);

-- Errors of documents the central system rejected (status KIncorrect); DocumentType is the
-- document's type (a cash document's errors have its FinDocId as DocumentId).
CREATE TABLE IF NOT EXISTS dbo_DocumentError (
    DocumentErrorId INTEGER NOT NULL PRIMARY KEY,
    DocumentId INTEGER NOT NULL,
    DocumentType INTEGER NOT NULL,
    ErrorDate TEXT,
    Message TEXT
);

-- Predefined remarks offered on the header of documents of the type (DocRemarksService).
CREATE TABLE IF NOT EXISTS dbo_DocRemarks (
    DocRemarksId INTEGER NOT NULL PRIMARY KEY,
    DocType INTEGER NOT NULL,
    Remarks TEXT
);
