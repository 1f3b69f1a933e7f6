package pl.zallatia.android.wapromobile.entity;

/**
 * EntityType
 * 
 * Typ zawiera listę encji, które będą wykorzystywane do komunikacji
 */
public enum EntityType {
	/**
	 * Codes must stay unique, because getType returns the first constant whose code matches.
	 * Negative codes sit apart from the positive list entities.
	 */
	DatabaseInfo(-400),
	/*
	 * Serwis przechowuje obiekty parametrów indywidualnych zapytań do
	 * repozytorium, które mają postać obiektu Neutrum.
	 */
	RepositoryQueryParameter(-122),

	/*
	 * Pojedyncze zapytanie do repozytorium encji z serwera.
	 */
	RepositoryQuery(-121),

	/*
	 * Encja TabRefresh (element refresh)
	 */
	RefreshDocument(-120),

	/**
	 * Fallback result of getType for unmatched codes.
	 */
	Unknown(0),

	/*
	 * Lista klientów/
	 */
	Customer(1),

	/*
	 * Lista produktów
	 */
	Product(2),

	/*
	 * Lista klasyfikacji klientów
	 */
	CustomerClassification(3),

	/*
	 * Lista grup klientów
	 */
	CustomerGroup(4),

	/*
	 * Lista kontaktów do klientów
	 */
	CustomerContact(5),

	/*
	 * Lista sprzedaży do klientów
	 */
	CustomerSale(6),

	/*
	 * Lista form płatności
	 */
	PaymentForm(7),

	/*
	 * Lista województw i krajów
	 */
	CountryRegion(8),

	/*
	 * Lista kategorii produktów
	 */
	ProductCategory(9),

	/*
	 * Lista rodzajów produktów
	 */
	ProductType(10),

	/*
	 * Lista kont bankowych do klientów
	 */
	CustomerBankAccount(11),

	/*
	 * Lista magazynów
	 */
	Warehouse(12),

	/*
	 * Lista wiadomości
	 */
	UserMessage(13),

	/*
	 * Lista wszystkich pracowników
	 */
	User(14),

	/*
	 * Pula pracowników
	 */
	UserPool(15),

	/*
	 * Lista dokumentów
	 */
	DocumentList(16),

	/*
	 * Lista jednostek miar
	 */
	MeasureUnit(17),

	/*
	 * Lista produktów dla magazynów
	 */
	ProductWarehouse(18),

	/*
	 * Lista jednostek produktów
	 */
	ProductUnit(19),

	/*
	 * Cenniki
	 */
	Price(20),

	/*
	 * Ceny produktów
	 */
	ProductPrice(21),

	/*
	 * Typy dokumentów i ich dane konfiguracyjne
	 */
	DocumentType(22),

	/*
	 * Dokumenty do utworzenia
	 */
	DocumentCreate(23),

	/*
	 * Dokumenty utworzone
	 */
	Document(24),

	/*
	 * Lista parametrów
	 */
	Parameter(25),

	/*
	 * Numeratory
	 */
	DocNumeration(26),

	/*
	 * Definicja numeratora
	 */
	DocNumerationDef(27),

	/*
	 * Ceny indywidualne
	 */
	IndividualPrice(28),

	/*
	 * Ceny dla grup klienckich
	 */
	CustomerGroupPrice(29),

	/*
	 * Encja Company
	 */
	Company(30),

	/*
	 * Szczegoły dokumnetów
	 */
	DocumentDetail(31),

	/*
	 * Dokumenty edytowane
	 */
	DocumentEdit(32),

	/*
	 * Lista trybow dostępu
	 */
	AccessDefinition(33),

	/*
	 * Narzuty/potrącenia dokumentów
	 */
	DocumentTax(34),

	/*
	 * Plan urzadzen/zasobów
	 */
	ResourceAssignment(35),

	/*
	 * Faktura
	 */
	Bill(36),

	/*
	 * Kasa
	 */
	Till(37),

	/*
	 * Klasyfikacja tras
	 */
	RouteKind(38),

	/*
	 * Encja finansowa
	 */
	FinancialDocument(39),

	/*
	 * Encja finansowa - pozycje płatności
	 */
	FinancialDocDetail(40),

	/*
	 * Dokumenty zakupu
	 */
	DocOrderProducer(41),

	/*
	 * Pozycje dokumentów zakupu
	 */
	DocOrderProducerDetail(42),

	/*
	 * Trasa
	 */
	Route(43),

	/*
	 * Szczegóły trasy
	 */
	RouteDetail(44),

	/*
	 * Raport
	 */
	Report(45),

	/*
	 * Dane do wykresow i raportów
	 */
	ReportValues(46),

	/*
	 * Requesty do raportów
	 */
	ReportRequest(47),

	/*
	 * Modification of RouteDetail entities
	 */
	RouteDetailModification(48),

	/*
	 * Attributes for entities
	 */
	Attribute(49),

	/*
	 * Attributes details
	 */
	AttributeDetail(50),
	
	/*
	 * Attributes values
	 */
	AttributeValue(51),

	DayReport(52),

	/*
	 * Lista wykresów przypisanych do aplikacji
	 */
	Chart(53),

	/*
	 * Ankiety
	 */
	Survey(54),

	/*
	 * Wyniki z ankiet
	 */
	SurveyResult(55),

	/*
	 * Szczegóły wyników z ankiet
	 */
	SurveyResultDetail(56),
	
	/*
	 * Kategorie produktów odpowiednie dla danego produktu
	 */
	ProductCategoryTree(57),
	/*
	 * GPS Log
	 */
	GeolocationLog(58),
	/*
	 * GPS Report
	 */
	GPSSupport(59),
	
	Unit(60),
	
	Tax(61),
	
	DocRemarks(62),
        
    /*
     * PriceHistory
     */
    PriceHistory(63),

    /*
     * AttributeValueBinary
     */
    BinaryAttributeValue(64),
	
	/*
	 *Attribute Value Binary Collection
	 */
    AttributeValueBinaryCollection(65),
	/*
     * Currency
     */
    Currency(66),
	
	/*
	 * Target
	 */
	Target(67),
	
	/*
	 * CustomerAttributes
	 */
	CustomerAttributes(68),
	
	/*
	 * Barcode
	 */
	 Barcode(69),
	 
	 /*
	  * UserCustomer - powiazania miedzy klientem a userem
	  */
	 UserCustomer(70),
	 
	 /*
	  * DeliveryAddress - adresy dostawy
	  */
	 DeliveryAddress(71),
	 
	 /*
	  * ShippingCompany - firmy spedycyjne
	  */
	 ShippingCompany(72),
	 
	 /*
	  * Signature - podpis
	  */
	 Signature(73),
	 
	 /*
	  * Signature Assignment - przypisania podpisów
	  */
	 SignatureAssignment(74),
	 
	 /**
	  * Last constant, closed by the semicolon. A new entry goes before it with the next unused
	  * code.
	  */
	 AttributeValueBinarySignature(75);
	

	private final int _value;

	public int getValue() {
		return _value;
	}

	EntityType(int value) {
		_value = value;
	}

	/**
	 * Pobiera typ enumeratywny z przekazanej wartości
	 * 
	 * @param value
	 *            wartość całkowita
	 * @return enumeratywny typ
	 */
	public static EntityType getType(int value) {
		// Linear search over all constants. Example: getType(24) gives Document and getType(999)
		// gives Unknown. The loop stops at the first match. A value of 0 scans everything and
		// still ends as Unknown.
		EntityType result = EntityType.Unknown;
		int iMax = EntityType.values().length;
		for (int i = 0; i < iMax && result == EntityType.Unknown; ++i) {
			if (EntityType.values()[i].getValue() == value) {
				result = EntityType.values()[i];
			}
		}
		return result;
	}
}
