/*
 * Stores and loads customer rows of the local dbo_Customer table and answers several customer
 * lookups against that table and dbo_Bill. Writes enter through modify. It opens a transaction,
 * assigns an id from the user pool to an entity that has none, then dispatches on the entity state
 * to insertEntity, updateEntity or deleteEntity. Reads go through find and getEntityList, which
 * resolve column positions by name with createIndexTable and turn each row into a Customer with
 * createEntity. Writes bind every column by name through createParams, and every statement runs on
 * the single connector fetched in the constructor.
 */
package pl.zallatia.android.wapromobile.repository.customer;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.BillType;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Works on the generic EntityElement type, so callers pass in and get back base entities, and the
 * methods here cast to Customer themselves.
 */
public class CustomerRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Lists the columns read for every loaded customer, and createIndexTable looks each of them up
     * by name. A column dropped here leaves its getOrdinal lookup without a match, and a column
     * added here is ignored until createIndexTable and createEntity both read it. InPromotion is
     * wrapped in ifnull and aliased back to its own name, so a NULL in the table arrives as 0 and
     * the lookup by name still finds it.
     */
    private static final String SelectQuery = "select CustomerId," +
                                                     "PayerId," +
                                                     "CustomerStatus," +
                                                     "GroupId," +
                                                     "CountryCode," +
                                                     "ViesCheckDate," +
                                                     "ViesStatus," +
                                                     "GusStatus," +
                                                     "GusAction," +
                                                     "GusCheckDate," +
                                                     "GusDateBegin," +
                                                     "GusDateEnd," +
                                                     "ClassificationId," +
                                                     "Name," +
                                                     "FullName," +
                                                     "DistinguishFeature," +
                                                     "NIP," +
                                                     "NIPL," +
                                                     "REGON," +
                                                     "Recipient," +
                                                     "Supplier," +
                                                     "TaxPayer," +
                                                     "PersDataAgreement," +
                                                     "RegionId," +
                                                     "PostalCode," +
                                                     "City," +
                                                     "Street," +
                                                     "LocumNumber," +
                                                     "Homepage," +
                                                     "Email," +
                                                     "TradeCredit," +
                                                     "DaysDelay," +
                                                     "SaleLock," +
                                                     "DefDiscount," +
                                                     "DefPaymentForm," +
                                                     "TermReceivables," +
                                                     "TermLiabilities," +
                                                     "ShowWarning," +
                                                     "Warning," +
                                                     "Remarks," +
                                                     "UserId," +
                                                     "WarehouseLock," +
                                                     "RouteKindId," +
                                                     "PESEL," +
                                                     "DeleteProposal, " +
                                                     "Latitude, " +
                                                     "Longitude, " +
                                                     "SystemId, " +
                                                     "SynchState, " +
                                                     "ifnull(InPromotion,0) as InPromotion" +
                                                     " from dbo_Customer";

    /**
     * Every named @ placeholder here must have a matching entry in the list createParams builds.
     * SynchState is selected by SelectQuery but not listed here, so its value on a new row is left
     * to the table.
     */
    private static final String InsertQuery = "insert into dbo_Customer(" +
                                                   " CustomerId," +
                                                   " PayerId," +
                                                   " CustomerStatus," +
                                                   " GroupId," +
                                                   " CountryCode," +
                                                   " ViesCheckDate," +
                                                   " ViesStatus," +
                                                   " GusStatus," +
                                                   " GusAction," +
                                                   " GusCheckDate," +
                                                   " GusDateBegin," +
                                                   " GusDateEnd," +
                                                   " ClassificationId," +
                                                   " Name," +
                                                   " FullName," +
                                                   " DistinguishFeature," +
                                                   " NIP," +
                                                   " NIPL," +
                                                   " REGON," +
                                                   " Recipient," +
                                                   " Supplier," +
                                                   " TaxPayer," +
                                                   " PersDataAgreement," +
                                                   " RegionId," +
                                                   " PostalCode," +
                                                   " City," +
                                                   " Street," +
                                                   " LocumNumber," +
                                                   " Homepage," +
                                                   " Email," +
                                                   " TradeCredit," +
                                                   " DaysDelay," +
                                                   " SaleLock," +
                                                   " DefDiscount," +
                                                   " DefPaymentForm," +
                                                   " TermReceivables," +
                                                   " TermLiabilities," +
                                                   " ShowWarning," +
                                                   " Warning," +
                                                   " Remarks," +
                                                   " UserId," +
                                                   " WarehouseLock," +
                                                   " RouteKindId," +
                                                   " PESEL," +
                                                   " DeleteProposal," +
                                                   " Latitude," +
                                                   " Longitude," +
                                                   " SystemId," +
                                                   " InPromotion)" +
                                                   " values( @CustomerId," +
                                                   " @PayerId," +
                                                   " @CustomerStatus," +
                                                   " @GroupId," +
                                                   " @CountryCode," +
                                                   " @ViesCheckDate," +
                                                   " @ViesStatus," +
                                                   " @GusStatus," +
                                                   " @GusAction," +
                                                   " @GusCheckDate," +
                                                   " @GusDateBegin," +
                                                   " @GusDateEnd," +
                                                   " @ClassificationId," +
                                                   " @Name," +
                                                   " @FullName," +
                                                   " @DistinguishFeature," +
                                                   " @NIP," +
                                                   " @NIPL," +
                                                   " @REGON," +
                                                   " @Recipient," +
                                                   " @Supplier," +
                                                   " @TaxPayer," +
                                                   " @PersDataAgreement," +
                                                   " @RegionId," +
                                                   " @PostalCode," +
                                                   " @City," +
                                                   " @Street," +
                                                   " @LocumNumber," +
                                                   " @Homepage," +
                                                   " @Email," +
                                                   " @TradeCredit," +
                                                   " @DaysDelay," +
                                                   " @SaleLock," +
                                                   " @DefDiscount," +
                                                   " @DefPaymentForm," +
                                                   " @TermReceivables," +
                                                   " @TermLiabilities," +
                                                   " @ShowWarning," +
                                                   " @Warning," +
                                                   " @Remarks," +
                                                   " @UserId," +
                                                   " @WarehouseLock," +
                                                   " @RouteKindId," +
                                                   " @PESEL," +
                                                   " @DeleteProposal," +
                                                   " @Latitude," +
                                                   " @Longitude," +
                                                   " @SystemId," +
                                                   " @InPromotion )";

    /**
     * Hard delete of the row, chosen by deleteEntity only when the version and permission check
     * allows it.
     */
    private static final String DeleteQuery = "delete from dbo_Customer " +
                                                     "where CustomerId = @CustomerId";

    /**
     * Keeps the row and only stores the entity's DeleteProposal value. deleteEntity chooses this
     * whenever the hard delete is not allowed.
     */
    private static final String DeleteUpdateQuery = "update dbo_Customer " +
                                                           "set DeleteProposal = @DeleteProposal " +
                                                           "where CustomerId = @CustomerId";

    /**
     * Rewrites every stored column except CustomerId, which is the row key, and SynchState. It
     * takes the same parameter list that createParams builds for inserts.
     */
    private static final String UpdateQuery = "update dbo_Customer " +
                                                     "set PayerId = @PayerId, " +
                                                         "CustomerStatus = @CustomerStatus, " +
                                                         "GroupId = @GroupId, " +
                                                         "CountryCode = @CountryCode, " +
                                                         "ViesCheckDate = @ViesCheckDate, " +
                                                         "ViesStatus = @ViesStatus, " +
                                                         "GusStatus = @GusStatus, " +
                                                         "GusAction = @GusAction, " +
                                                         "GusCheckDate = @GusCheckDate, " +
                                                         "GusDateBegin = @GusDateBegin, " +
                                                         "GusDateEnd = @GusDateEnd, " +
                                                         "ClassificationId = @ClassificationId, " +
                                                         "Name = @Name, " +
                                                         "FullName = @FullName, " +
                                                         "DistinguishFeature = @DistinguishFeature, " +
                                                         "NIP = @NIP, " +
                                                         "NIPL = @NIPL, " +
                                                         "REGON = @REGON, " +
                                                         "Recipient = @Recipient, " +
                                                         "Supplier = @Supplier, " +
                                                         "TaxPayer = @TaxPayer, " +
                                                         "PersDataAgreement = @PersDataAgreement, " +
                                                         "RegionId = @RegionId, " +
                                                         "PostalCode = @PostalCode, " +
                                                         "City = @City, " +
                                                         "Street = @Street, " +
                                                         "LocumNumber = @LocumNumber, " +
                                                         "Homepage = @Homepage, " +
                                                         "Email = @Email, " +
                                                         "TradeCredit = @TradeCredit, " +
                                                         "DaysDelay = @DaysDelay, " +
                                                         "SaleLock = @SaleLock, " +
                                                         "DefDiscount = @DefDiscount, " +
                                                         "DefPaymentForm = @DefPaymentForm, " +
                                                         "TermReceivables = @TermReceivables, " +
                                                         "TermLiabilities = @TermLiabilities, " +
                                                         "ShowWarning = @ShowWarning, " +
                                                         "Warning = @Warning, " +
                                                         "Remarks = @Remarks, " +
                                                         "UserId = @UserId, " +
                                                         "WarehouseLock = @WarehouseLock, " +
                                                         "RouteKindId = @RouteKindId, " +
                                                         "PESEL = @PESEL, " +
                                                         "DeleteProposal = @DeleteProposal, " +
                                                         "Latitude = @Latitude, " +
                                                         "Longitude = @Longitude, " +
                                                         "SystemId = @SystemId, " +
                                                         "InPromotion = @InPromotion " +
                                                     "where CustomerId = @CustomerId";

    /**
     * Sums the unpaid remainder of unpaid bills of one type that belong to the customer or to its
     * payer, where the remainder is gross minus payments with a NULL in either counted as 0. Only
     * bills whose payment date lies more than DaysDelay whole days before the current date are
     * kept. Example: a bill due 10 days before CurrentDate, with gross 500 and payments 200, adds
     * 300 when DaysDelay is 7. It adds nothing when DaysDelay is 10, because the comparison is
     * strict. Date() drops the time part of both values before julianday subtracts them.
     */
    private static final String SelectOverdueWorthQuery = "select sum( coalesce( b.WorthGross, 0 ) - coalesce( b.WorthPayments, 0 ) ) " +
                                                                 "from dbo_Bill b " +
                                                                 "where b.Type = @Type and " +
                                                                         "b.Paid = 0 and " +
                                                                         "( b.PayerId = @CustomerId or " +
                                                                         "b.PayerId = @PayerId ) and " +
                                                                         "julianday( Date( @CurrentDate ) ) - " +
                                                                         "julianday( Date( b.PaymentDate ) ) > @DaysDelay ";

    private static final String SelectUniqueQuery = "select CustomerId from dbo_Customer where CustomerId != coalesce( @CustomerId, -1 ) and ";

    /**
     * Counts all customer rows, with no filter.
     */
    private static final String CountCustsQuery = "select count(*) from dbo_Customer";

    /**
     * Connector shared by every statement in this repository. It is set once in the constructor
     * and never replaced.
     */
    private IDbConnector _connector = null;

    /**
     * Counts the other customers that name the given id as their payer. The CustomerId <>
     * condition keeps a customer that is its own payer from counting itself.
     */
    private final String PayerQuery = "select count(1) from dbo_Customer where PayerId = @PayerId and CustomerId <> @CustomerId";

    public CustomerRepository(RepositoryIdentity identity) throws LibraryException, Exception {
        super(identity);
        // The connector comes from the database named by Configuration, looked up through the
        // DataBaseManager singleton built on the application context. The base constructor has
        // already run with the repository identity.
        String dbName = Configuration.getDatabaseName();
        DataBaseManager dbManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
        _connector = dbManager.getDbManager(dbName).getDbConnector();
    }

    /**
     * Builds a Customer from the current reader row. idxTable must come from createIndexTable,
     * because each position read here is tied to the position of a column name there; for example,
     * idxTable[41] holds the InPromotion ordinal and idxTable[42] the CountryCode one. That order
     * differs both from SelectQuery and from the Customer constructor's argument order, so all
     * three must be kept in step by hand.
     */
    private Customer createEntity(IDataReader reader, int[] idxTable) throws Exception
    {
        // Boxed zero used as the default for the nullable integer columns that should read as 0
        // rather than null.
        Integer intDefault = 0;
        // CustomerId and PayerId are read without a null check, as are WarehouseLock, RouteKindId
        // and SynchState further down. These columns are therefore expected to hold a value in
        // every row.
        Integer customerId = reader.getInt32(idxTable[0]);
        Integer payerId = reader.getInt32(idxTable[1]);
        Integer customerStatus = reader.isDBNull(idxTable[2]) ? null : reader.getInt32(idxTable[2]);
        Integer groupId = reader.isDBNull(idxTable[3]) ? null : reader.getInt32(idxTable[3]);
        Integer classificationId = reader.isDBNull(idxTable[4]) ? null : reader.getInt32(idxTable[4]);
        String name = reader.isDBNull(idxTable[5]) ? null : reader.getString(idxTable[5]);
        String fullname = reader.isDBNull(idxTable[6]) ? null : reader.getString(idxTable[6]);
        String distinguish_feature = reader.isDBNull(idxTable[7]) ? null : reader.getString(idxTable[7]);
        String nip = reader.isDBNull(idxTable[8]) ? null : reader.getString(idxTable[8]);
        String nipl = reader.isDBNull(idxTable[9]) ? null : reader.getString(idxTable[9]);
        String regon = reader.isDBNull(idxTable[10]) ? null : reader.getString(idxTable[10]);
        // Flag columns fall back to false when NULL, while the id and text columns fall back to
        // null and the counters to intDefault.
        Boolean recipient = (reader.isDBNull(idxTable[11])) ? false : reader.getBoolean(idxTable[11]);
        Boolean supplier = (reader.isDBNull(idxTable[12])) ? false : reader.getBoolean(idxTable[12]);
        Integer taxPayer = (reader.isDBNull(idxTable[13])) ? intDefault : reader.getInt32(idxTable[13]);
        Boolean persDataAgreement = (reader.isDBNull(idxTable[14])) ? false : reader.getBoolean(idxTable[14]);
        Integer regionId = reader.isDBNull(idxTable[15]) ? null : reader.getInt32(idxTable[15]);
        String postalCode = reader.isDBNull(idxTable[16]) ? null : reader.getString(idxTable[16]);
        String city = reader.isDBNull(idxTable[17]) ? null : reader.getString(idxTable[17]);
        String street = reader.isDBNull(idxTable[18]) ? null : reader.getString(idxTable[18]);
        String locumNumber = reader.isDBNull(idxTable[19]) ? null : reader.getString(idxTable[19]);
        String homepage = reader.isDBNull(idxTable[20]) ? null : reader.getString(idxTable[20]);
        String email = reader.isDBNull(idxTable[21]) ? null : reader.getString(idxTable[21]);
        // Missing trade credit and default discount become BigDecimal.ZERO rather than null, so
        // the entity always holds a number for them.
        BigDecimal tradeCredit = (reader.isDBNull(idxTable[22])) ? BigDecimal.ZERO : reader.getReal(idxTable[22]);
        Integer daysDelay = (reader.isDBNull(idxTable[23])) ? intDefault : reader.getInt32(idxTable[23]);
        Integer saleLock = (reader.isDBNull(idxTable[24])) ? intDefault : reader.getInt32(idxTable[24]);
        BigDecimal defDiscount = (reader.isDBNull(idxTable[25])) ? BigDecimal.ZERO : reader.getReal(idxTable[25]);
        Integer defPaymentFormId = reader.isDBNull(idxTable[26]) ? null : reader.getInt32(idxTable[26]);
        Integer termReceivables = (reader.isDBNull(idxTable[27])) ? intDefault : reader.getInt32(idxTable[27]);
        Integer termLiabilities = (reader.isDBNull(idxTable[28])) ? intDefault : reader.getInt32(idxTable[28]);
        Boolean showWarning = (reader.isDBNull(idxTable[29])) ? false : reader.getBoolean(idxTable[29]);
        String warning = reader.isDBNull(idxTable[30]) ? null : reader.getString(idxTable[30]);
        String remarks = reader.isDBNull(idxTable[31]) ? null : reader.getString(idxTable[31]);
        Integer userId = reader.isDBNull(idxTable[32]) ? null : reader.getInt32(idxTable[32]);
        Boolean warehouseLock = reader.getBoolean(idxTable[33]);
        Integer routeKindId = reader.getInt32(idxTable[34]);
        String pesel = reader.isDBNull(idxTable[35]) ? null : reader.getString(idxTable[35]);
        // A NULL DeleteProposal is read as 0.
        Integer delProposal = reader.isDBNull(idxTable[36]) ? 0 : reader.getInt32(idxTable[36]);
        // Coordinates stay null when absent, unlike the amounts above, so a missing location
        // remains distinguishable from a stored 0.
        BigDecimal latitude = reader.isDBNull(idxTable[37]) ? null : reader.getReal(idxTable[37]);
        BigDecimal longitude = reader.isDBNull(idxTable[38]) ? null : reader.getReal(idxTable[38]);
        String systemId = reader.isDBNull(idxTable[39]) ? null : reader.getString(idxTable[39]);
        Integer synchState = reader.getInt32(idxTable[40]);
        // In getEntityList, which runs SelectQuery unchanged, the null branch is not reached,
        // because the ifnull in the query has already turned NULL into 0.
        Boolean inPromotion = reader.isDBNull((idxTable[41])) ? null : reader.getBoolean(idxTable[41]);

        // Country, VIES and GUS values sit at the end of idxTable. The two status codes default to
        // 0, and the dates are kept as the text the reader returns.
        String countryCode = reader.isDBNull(idxTable[42]) ? null : reader.getString(idxTable[42]);
        String viesCheckDate = reader.isDBNull(idxTable[43]) ? null : reader.getString(idxTable[43]);
        Integer viesStatus =  reader.isDBNull(idxTable[44]) ? 0 : reader.getInt32(idxTable[44]);
        Integer gusStatus = reader.isDBNull(idxTable[45]) ? 0 : reader.getInt32(idxTable[45]);
        String gusAction = reader.isDBNull(idxTable[46]) ? null : reader.getString(idxTable[46]);
        String gusCheckDate = reader.isDBNull(idxTable[47]) ? null : reader.getString(idxTable[47]);
        String gusDateBegin = reader.isDBNull(idxTable[48]) ? null : reader.getString(idxTable[48]);
        String gusDateEnd = reader.isDBNull(idxTable[49]) ? null : reader.getString(idxTable[49]);

        // The constructor expects pesel right after regon, and delProposal before userId, which is
        // not the order the values were read in. Arguments must therefore be matched to the
        // constructor's parameter list, not to idxTable.
        Customer customer = new Customer( customerId, payerId, customerStatus, groupId, classificationId, name, fullname, distinguish_feature,
                                          nip, nipl, regon, pesel, recipient, supplier, taxPayer, persDataAgreement, regionId,
                                          postalCode, city, street, locumNumber, homepage, email, tradeCredit, daysDelay, saleLock,
                                          defDiscount, defPaymentFormId, termReceivables, termLiabilities, showWarning, warning,
                                          remarks, delProposal, userId, warehouseLock, routeKindId, latitude, longitude, systemId, inPromotion,
                                          countryCode, viesCheckDate, viesStatus, gusStatus, gusAction, gusCheckDate, gusDateBegin, gusDateEnd);

        // SynchState is not a constructor argument, so it is copied in afterwards; canDelete later
        // depends on this value.
        customer.setSynchState(synchState);
        // Marking the fresh entity Unchanged means a later modify call writes nothing for it until
        // its state is changed.
        customer.setState(EntityState.Unchanged);
        return customer;
    }

    /**
     * Resolves each column's ordinal by name, so createEntity does not depend on the column order
     * of SelectQuery. The position of each name in this array is the index createEntity reads.
     * getEntityList calls this again for every row.
     */
    private int[] createIndexTable(IDataReader reader)
    {
        return  new int[] { reader.getOrdinal( "CustomerId" ),
                            reader.getOrdinal( "PayerId" ),
                            reader.getOrdinal( "CustomerStatus" ),
                            reader.getOrdinal( "GroupId" ),
                            reader.getOrdinal( "ClassificationId" ),
                            reader.getOrdinal( "Name" ),
                            reader.getOrdinal( "FullName" ),
                            reader.getOrdinal( "DistinguishFeature" ),
                            reader.getOrdinal( "NIP" ),
                            reader.getOrdinal( "NIPL" ),
                            reader.getOrdinal( "REGON" ),
                            reader.getOrdinal( "Recipient" ),
                            reader.getOrdinal( "Supplier" ),
                            reader.getOrdinal( "TaxPayer" ),
                            reader.getOrdinal( "PersDataAgreement" ),
                            reader.getOrdinal( "RegionId" ),
                            reader.getOrdinal( "PostalCode" ),
                            reader.getOrdinal( "City" ),
                            reader.getOrdinal( "Street" ),
                            reader.getOrdinal( "LocumNumber" ),
                            reader.getOrdinal( "Homepage" ),
                            reader.getOrdinal( "Email" ),
                            reader.getOrdinal( "TradeCredit" ),
                            reader.getOrdinal( "DaysDelay" ),
                            reader.getOrdinal( "SaleLock" ),
                            reader.getOrdinal( "DefDiscount" ),
                            reader.getOrdinal( "DefPaymentForm" ),
                            reader.getOrdinal( "TermReceivables" ),
                            reader.getOrdinal( "TermLiabilities" ),
                            reader.getOrdinal( "ShowWarning" ),
                            reader.getOrdinal( "Warning" ),
                            reader.getOrdinal( "Remarks" ),
                            reader.getOrdinal( "UserId" ),
                            reader.getOrdinal( "WarehouseLock" ),
                            reader.getOrdinal( "RouteKindId" ),
                            reader.getOrdinal( "PESEL" ),
                            reader.getOrdinal( "DeleteProposal" ),
                            reader.getOrdinal( "Latitude" ),
                            reader.getOrdinal( "Longitude" ),
                            reader.getOrdinal( "SystemId" ),
                            reader.getOrdinal( "SynchState" ),
                            reader.getOrdinal( "InPromotion" ),
                            reader.getOrdinal( "CountryCode" ),
                            reader.getOrdinal( "ViesCheckDate" ),
                            reader.getOrdinal( "ViesStatus" ),
                            reader.getOrdinal( "GusStatus" ),
                            reader.getOrdinal( "GusAction" ),
                            reader.getOrdinal( "GusCheckDate" ),
                            reader.getOrdinal( "GusDateBegin" ),
                            reader.getOrdinal( "GusDateEnd" )
               };
    }

    /**
     * Builds one parameter for each named placeholder of InsertQuery and UpdateQuery, and both
     * statements use this list. The list order differs from the column order of both statements,
     * so binding relies on the @ names. The id comes from the argument rather than the entity:
     * insertEntity binds the id that modify allocated, and updateEntity passes the entity's own
     * id.
     */
    private List<DbParameter> createParams(Customer customer, int customerId)
    {
        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add(createParameter("@CustomerId", DbType.Integer, customerId));
        params.add(createParameter("@PayerId", DbType.Integer, customer.getPayerId()));
        params.add(createParameter("@CustomerStatus", DbType.Integer, customer.getStatus()));
        params.add(createParameter("@GroupId", DbType.Integer, customer.getGroupId()));
        params.add(createParameter("@ClassificationId", DbType.Integer, customer.getClassificationId()));
        params.add(createParameter("@Name", DbType.Text, customer.getName()));
        params.add(createParameter("@FullName", DbType.Text, customer.getFullName()));
        params.add(createParameter("@DistinguishFeature", DbType.Text, customer.getDistinguishFeat()));
        params.add(createParameter("@NIP", DbType.Text, customer.getNip()));
        params.add(createParameter("@NIPL", DbType.Text, customer.getNipl()));
        params.add(createParameter("@PESEL", DbType.Text, customer.getPesel()));
        params.add(createParameter("@REGON", DbType.Text, customer.getRegon()));
        params.add(createParameter("@Recipient", DbType.Boolean, customer.isRecipient()));
        params.add(createParameter("@Supplier", DbType.Boolean, customer.isSupplier()));
        params.add(createParameter("@TaxPayer", DbType.Integer, customer.getTaxPayer()));
        params.add(createParameter("@PersDataAgreement", DbType.Boolean, customer.isPersDataAgreement()));
        params.add(createParameter("@RegionId", DbType.Integer, customer.getRegionId()));
        params.add(createParameter("@PostalCode", DbType.Text, customer.getPostalCode()));
        params.add(createParameter("@City", DbType.Text, customer.getCity()));
        params.add(createParameter("@Street", DbType.Text, customer.getStreet()));
        params.add(createParameter("@LocumNumber", DbType.Text, customer.getLocumNumber()));
        params.add(createParameter("@Homepage", DbType.Text, customer.getHomepage()));
        params.add(createParameter("@Email", DbType.Text, customer.getEmail()));
        // Trade credit and default discount are bound as text produced by
        // DocumentMath.roundToText, not as numbers.
        params.add(createParameter("@TradeCredit", DbType.Text, DocumentMath.roundToText(customer.getTradeCredit())));
        params.add(createParameter("@DaysDelay", DbType.Integer, customer.getDaysDelay()));
        params.add(createParameter("@SaleLock", DbType.Integer, customer.getSaleLock()));
        params.add(createParameter("@DefDiscount", DbType.Text, DocumentMath.roundToText(customer.getDefDiscount())));
        params.add(createParameter("@DefPaymentForm", DbType.Integer, customer.getDefPaymentFormId()));
        params.add(createParameter("@TermReceivables", DbType.Integer, customer.getTermReceivables()));
        params.add(createParameter("@TermLiabilities", DbType.Integer, customer.getTermLiabilities()));
        params.add(createParameter("@ShowWarning", DbType.Boolean, customer.isShowWarning()));
        params.add(createParameter("@Warning", DbType.Text, customer.getWarning()));
        params.add(createParameter("@Remarks", DbType.Text, customer.getRemarks()));
        params.add(createParameter("@UserId", DbType.Integer, customer.getUserId()));
        params.add(createParameter("@WarehouseLock", DbType.Boolean, customer.isWarehouseLock()));
        params.add(createParameter("@RouteKindId", DbType.Integer, customer.getRouteKindId()));
        // DeleteProposal is typed Boolean here, while deleteEntity binds the same value as
        // Integer.
        params.add(createParameter("@DeleteProposal", DbType.Boolean, customer.getDelProposal()));
        // Latitude and Longitude hold BigDecimal values but are bound as Text, which leaves the
        // conversion to createParameter.
        params.add(createParameter("@Latitude", DbType.Text, customer.getLatitude()));
        params.add(createParameter("@Longitude", DbType.Text, customer.getLongitude()));
        params.add(createParameter("@SystemId", DbType.Text, customer.getSystemId()));
        params.add(createParameter("@InPromotion", DbType.Boolean, customer.isInPromotion()));
        params.add(createParameter("@CountryCode", DbType.Text, customer.getCountryCode()));
        params.add(createParameter("@ViesCheckDate", DbType.Text, customer.getViesCheckDate()));
        params.add(createParameter("@ViesStatus", DbType.Integer, customer.getViesStatus()));
        params.add(createParameter("@GusStatus", DbType.Integer, customer.getGusStatus()));
        params.add(createParameter("@GusAction", DbType.Text, customer.getGusAction()));
        params.add(createParameter("@GusCheckDate", DbType.Text, customer.getGusCheckDate()));
        params.add(createParameter("@GusDateBegin", DbType.Text, customer.getGusDateBegin()));
        params.add(createParameter("@GusDateEnd", DbType.Text, customer.getGusDateEnd()));
        return params;
    }

    /**
     * Inserts one row under the given id inside its own named transaction; modify calls it while
     * modify's own transaction is already open. Any failure prints the stack trace, rolls back and
     * rethrows the same exception, and the entity is then not marked Unchanged.
     */
    protected Customer insertEntity(Customer customer, int customerId) throws Exception
    {
        try
        {
            _connector.beginTransaction("CustomerRepository/insertEntity");

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate( InsertQuery );
            query.setParameterList( createParams(customer, customerId) );

            _connector.executeNonQuery( query );
            // The id is stored on the entity only after executeNonQuery returns, so a failed
            // insert leaves the entity's id as it was.
            customer.setCustomerId(customerId);
            // Logs the new id at Warning level after the statement succeeds and before the commit.
            Logger.logMessage(Logger.LogType.Warning, Integer.toString(customerId));
            _connector.commitTransaction();
            customer.setState(EntityState.Unchanged);
            return customer;

        }  catch (Exception e) {
            e.printStackTrace();
            _connector.rollbackTransaction();
            throw e;
        }
    }

    /**
     * Writes every column of an existing row, keyed by the entity's own CustomerId, inside its own
     * named transaction. On failure the transaction is rolled back and the exception rethrown.
     */
    protected Customer updateEntity( Customer customer ) throws Exception
			{
        try {

            _connector.beginTransaction("CustomerRepository/updateEntity");

            // getCustomerId is unboxed to int here, so an entity with a null id throws before any
            // SQL runs.
            int customer_id = customer.getCustomerId();

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(UpdateQuery);
            query.setParameterList(createParams(customer, customer_id));

            _connector.executeNonQuery( query );

            // The entity is marked Unchanged before the commit, unlike in insertEntity, where this
            // happens after it.
            customer.setState(EntityState.Unchanged);
            _connector.commitTransaction();
            return customer;

        } catch (Exception e) {
            _connector.rollbackTransaction();
            throw e;
        }
    }

    /**
     * Removes a customer, either by deleting the row or by writing its delete proposal. It always
     * returns null, and modify passes that null back to its own caller. It opens no transaction of
     * its own, so it runs inside the caller's one.
     */
    protected Customer deleteEntity(Customer customer) throws Exception
				{
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> params = new ArrayList<DbParameter>();

        params.add(createParameter("@CustomerId", DbType.Integer, customer.getCustomerId()));
        params.add(createParameter("@DeleteProposal", DbType.Integer, customer.getDelProposal()));
        query.setParameterList(params);

        // Start always deletes the row, and Bussines deletes it only when canDelete agrees.
        // Short-circuit evaluation means canDelete runs only for Bussines. Every other case,
        // including any other version, falls back to DeleteUpdateQuery. Both statements take
        // @CustomerId, and only the update uses @DeleteProposal.
        if (Version.getVersion() == ApplicationVersion.Start
                || (Version.getVersion() == ApplicationVersion.Bussines && canDelete(customer)))
            query.setQueryTemplate(DeleteQuery);
        else
            query.setQueryTemplate(DeleteUpdateQuery);

        _connector.executeNonQuery(query);
        return null;
    }

    /**
     * Allows a hard delete only when the access definitions grant the delete range on the customer
     * access code and the customer's SynchState equals 2. When access is refused, the SynchState
     * check is skipped and the answer stays false.
     */
    private boolean canDelete(Customer customer) throws LibraryException, Exception {
        AccessDefinitionRepository accessDefRep = new AccessDefinitionRepository(null);
        boolean canDelete = accessDefRep.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KUsuwanie, null, null);
        if(canDelete)
            canDelete = (customer.getSynchState() == 2);

        return canDelete;
    }

    /**
     * Loads one customer selected by identity. bindParameters builds the query text from
     * SelectQuery and fills params for it. Only the first returned row is used, and null is
     * returned when there is none.
     */
    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        ArrayList<DbParameter> params = new ArrayList<DbParameter>();

        query.setQueryTemplate(bindParameters(SelectQuery, identity, params));
        query.setParameterList(params);

        IDataReader reader = _connector.executeReader(query);
        Customer customer = null;

        // nextResult advances to the next row, as the loop in getEntityList relies on; a false
        // return means nothing matched.
        if (reader.nextResult()) {
            customer = createEntity(reader, createIndexTable(reader));
        }

        // The reader is closed on both the found and the not-found path before returning.
        reader.close();
        return customer;
    }

    /**
     * Loads every row of dbo_Customer without a filter and builds each Customer through
     * createEntity. An empty table gives an empty list, not null.
     */
    @Override
    public List<IEntityElement> getEntityList() throws Exception
    {
        List<IEntityElement> entityList;
        entityList = new ArrayList<IEntityElement>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate( SelectQuery );

        IDataReader reader = _connector.executeReader(query);

        while (reader.nextResult()) {
            // The index table is rebuilt for each row before the row is turned into a Customer.
            entityList.add(createEntity(reader, createIndexTable(reader)));
        }

        reader.close();
        return entityList;
    }

    /**
     * Saves a customer according to its EntityState inside one transaction. The transaction is
     * committed after the chosen action; on any failure it is rolled back and the exception
     * rethrown.
     */
    @Override
    public EntityElement modify(EntityElement entity) throws Exception
    {
        try
        {
            _connector.beginTransaction("CustomerRepository/modify");

            Customer customer = (Customer) entity;
            Integer id = customer.getCustomerId();

            // The id is allocated before the state is looked at, so any entity arriving without an
            // id draws one from the pool, whatever its state. Example: if getNextId returns 120,
            // the customer is saved as 120 and the pool's next id becomes 121.
            if( id == null )
            {
                // jesli nowy, pobierz numer id z UserPool
                UserPoolRepository upr = new UserPoolRepository(null);
                id = upr.getNextId(UserPoolType.Customer);

                // zwieksz w tabeli
                upr.setNextId(UserPoolType.Customer, id + 1);
            }

            // A New or Changed entity is saved under id, which is either its own id or the one
            // drawn above.
            EntityState state = entity.getState();
            switch (state)
            {
                case New:
                    // prepareToSave receives the id only for new and changed entities; a deleted
                    // entity is handled by deleteEntity with the id it already holds.
                    customer.prepareToSave(id);
                    // insertEntity and updateEntity return the same customer object they were
                    // given.
                    entity = this.insertEntity(customer, id);
                    break;
                case Changed:
                    customer.prepareToSave(id);
                    entity = this.updateEntity(customer);
                    break;
                case Deleted:
                    // deleteEntity returns null, so the caller receives null for a deleted
                    // customer.
                    entity = this.deleteEntity(customer);
                    break;
                // An unchanged entity writes nothing, but the transaction is still opened and
                // committed, and an id may still have been drawn above.
                case Unchanged:
                    break;
                default:
                    // Any other state aborts with a translated message, and the catch below rolls
                    // back.
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
            }

            _connector.commitTransaction();
            return entity;

        } catch (Exception e) {
            _connector.rollbackTransaction();
            throw e;
        }
    }

    // Liczy wartość przeterminowanych rachunków danego kontrahenta.
    public BigDecimal calcOverdueWorth( Customer customer, Date currentDate) throws LibraryException
    {
        // Zero is returned when executeScalar gives null.
        BigDecimal result = BigDecimal.ZERO;

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> params = new ArrayList<DbParameter>();

        // Only income-type bills are summed. Both the customer id and its payer id are bound, so
        // bills booked on either one count.
        params.add( createParameter( "@Type", DbType.Integer, BillType.KBillTypeIncome.getValue() ) );
        params.add( createParameter( "@CustomerId", DbType.Integer, customer.getCustomerId() ) );
        params.add( createParameter( "@PayerId", DbType.Integer, customer.getPayerId() ) );
        // The date is bound as DateTime and passed through Date() in the query, so only the
        // calendar day takes part in the comparison.
        params.add( createParameter( "@CurrentDate", DbType.DateTime, currentDate ) );
        params.add( createParameter( "@DaysDelay", DbType.Integer, customer.getDaysDelay() ) );

        query.setQueryTemplate( SelectOverdueWorthQuery );
        query.setParameterList( params );

        Object scalarValue = _connector.executeScalar( query );

        if( scalarValue != null )
            result = new BigDecimal( (double) scalarValue );

        return result;
    }

    // Zwraca ID kontrahenta, ktory narusza poprawnosc danego tekstowego pola.
    // W przypadku braku naruszenia zwracana jest wartosc -1.
    public int isUniqueTextValue( Integer customerId, String fieldName, String fieldValue, String stripBy) throws LibraryException
    {
        // -1 is kept when the scalar is null, which the caller reads as no conflicting customer.
        int result = -1;

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> params = new ArrayList<DbParameter>();

        String queryString = SelectUniqueQuery;

        // fieldName serves both as the column name and, with @ in front, as the parameter name, so
        // it must be a bare column of dbo_Customer. stripBy is placed into the SQL text between
        // single quotes.
        String parameterName = "@" + fieldName;

        String fieldString = fieldName;
        String valueString = parameterName;

        // stripBy must not be null; an empty string compares the values as they are. Example:
        // fieldName NIP with stripBy "-" appends upper(replace(NIP,'-',''))=upper(
        // replace(@NIP,'-','')). An entered 123-456 then matches a stored 123456 in any letter
        // case.
        if( stripBy.length() > 0 )
        {
            fieldString = "replace(" + fieldName +",'" + stripBy + "','')";
            valueString = " replace(" + parameterName + ",'" + stripBy + "','')";
        }

        // upper on both sides makes the comparison ignore letter case.
        queryString += " upper(" + fieldString + ")=upper(" + valueString + ")";

        // The caller's own id is bound so that its own row is left out of the match.
        params.add( createParameter( "@CustomerId", DbType.Integer, customerId ) );
        params.add( createParameter( parameterName, DbType.Text, fieldValue ) );

        query.setQueryTemplate( queryString );
        query.setParameterList( params );

        // When several customers match, the id returned is whichever row the scalar query yields
        // first.
        Object value = _connector.executeScalar( query );

        if( value != null )
            result = (Integer) value;

        return result;
    }

    /**
     * Reports whether at least one other customer has this customer set as its payer; the same id
     * is bound to both parameters of PayerQuery. Example: for id 5, a customer 7 with PayerId 5
     * gives a count of 1 and true. Customer 5 paying only for itself gives 0 and false.
     */
    public boolean isPayer(Integer customerId) throws LibraryException {
        boolean isPayerResp = false;
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> params = new ArrayList<DbParameter>();

        params.add( createParameter( "@PayerId", DbType.Integer, customerId ) );
        params.add( createParameter( "@CustomerId", DbType.Integer, customerId ) );

        query.setQueryTemplate( PayerQuery );
        query.setParameterList( params );

        Object obj = _connector.executeScalar( query );

        if(obj != null){

            // The cast requires an Integer result. A null scalar skips this block and leaves the
            // answer false.
            int i = (int) obj;

            isPayerResp = (i > 0);
        }

        return isPayerResp;
    }

    /**
     * Returns the number of customer rows, read through a reader rather than executeScalar.
     */
    public Integer countCustomers() throws Exception
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate( CountCustsQuery );
        IDataReader reader = _connector.executeReader( query );

        // 1 is returned only if the reader yields no row at all, whereas count(*) itself gives 0
        // for an empty table.
        int count = 1;

        if( reader.nextResult() )
            count = reader.getInt32( 0 );

        // The reader is closed whether or not a row was read.
        reader.close();
        return count;
    }
}
