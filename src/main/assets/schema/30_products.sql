-- Products, prices and barcodes: the tables that the pricing of document lines and the product
-- repositories use beyond those of 00_core.sql.

-- Price of a product (ProductUniqueId, in its base unit) in one price list (dbo_Price.PriceId).
-- Discount is in percent, negative for a discount and positive for a markup.
CREATE TABLE IF NOT EXISTS dbo_ProductPrice (
    ProductUniqueId INTEGER NOT NULL,
    PriceId INTEGER NOT NULL,
    NetPrice REAL,
    GrossPrice REAL,
    Discount REAL NOT NULL DEFAULT 0,
    PRIMARY KEY (ProductUniqueId, PriceId)
);

-- Individual price of a product for a customer (SourceType 1, SourceId = CustomerId) or a customer
-- group (SourceType 4, SourceId = GroupId). PriceMode 0: price of price list PriceId with Discount,
-- 1: default price with Discount, 2: NetPrice and GrossPrice as given.
CREATE TABLE IF NOT EXISTS dbo_IndividualPrice (
    SourceType INTEGER NOT NULL,
    SourceId INTEGER NOT NULL,
    ProductUniqueId INTEGER NOT NULL,
    IndividualIndex TEXT,
    IndividualName TEXT,
    PriceMode INTEGER NOT NULL DEFAULT 2,
    PriceId INTEGER,
    Discount REAL NOT NULL DEFAULT 0,
    NetPrice REAL,
    GrossPrice REAL,
    PRIMARY KEY (SourceType, SourceId, ProductUniqueId)
);

-- The price lists; the product code reads PriceId, Name and Description.
CREATE TABLE IF NOT EXISTS dbo_Price (
    PriceId INTEGER PRIMARY KEY,
    Name TEXT NOT NULL,
    Description TEXT
);

-- The last net price of each product on a trade document (Start version); Date as
-- yyyy-MM-dd HH:mm:ss.SSS.
CREATE TABLE IF NOT EXISTS dbo_PriceHistory (
    PriceHistoryId INTEGER PRIMARY KEY,
    DocumentId INTEGER,
    ProductUniqueId INTEGER NOT NULL,
    Price REAL,
    Date TEXT
);
