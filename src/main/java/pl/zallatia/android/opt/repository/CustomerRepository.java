/*
 * Loads customers from the local SQLite database. The query joins each customer to the current
 * user's per-customer hidden flag and to a summary of unpaid bills, then applies optional filters
 * for id, delete proposal and customer type. The constructor used decides which filters are set,
 * and a null field adds no condition. Each row becomes a Customer through Build plus setters, and
 * rows whose hidden column is not 0 are skipped. getFirstOrDefault takes the first of these
 * results or null.
 */
package pl.zallatia.android.opt.repository;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.SQLite3.SQLite3;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

public class CustomerRepository {

    private final SQLite3 sqlite;
    /**
     * Each of these three filters is null unless a constructor sets it; null adds no WHERE
     * condition.
     */
    private Integer customerId = null;
    private Integer deleteProposal = null;
    private Integer customerTypeId = null;

    private CustomerRepository() {
        sqlite = SQLite3.getInstance();
    }

    public CustomerRepository(Integer customerTypeId, Integer deleteProposal) {
        this();
        this.customerTypeId = customerTypeId;
        this.deleteProposal = deleteProposal;
    }

    public CustomerRepository(Integer customerId) {
        this();
        this.customerId = customerId;
    }

    public Customer getFirstOrDefault() {
        List<Customer> customers = this.getData();
        // An empty result, including one caused by a logged query error, returns null.
        if (customers.size() > 0) {
            return customers.get(0);
        }
        return null;
    }

    public List<Customer> getData() {

        ApplicationInfo applicationInfo = ApplicationContext.getInstance().getApplicationInfo();
        // When no ApplicationInfo is available, a freshly constructed one supplies the user id, so
        // the query can still be built.
        applicationInfo = applicationInfo != null ? applicationInfo : new ApplicationInfo();
        // The trailing space matters because the next join is appended with no leading space right
        // after this id.
        String userId = Integer.toString(applicationInfo.getUserId()) + " ";

        StringBuilder sql = new StringBuilder();

        // Columns are read back by position through CustomerColumn, so this order must match those
        // indexes. Coalesce supplies defaults: RouteKindId becomes 1, and GroupId,
        // ClassificationId, Recipient and Supplier become 0. Address joins Street and LocumNumber
        // with a space and uses an empty string for each null part. Color takes its first value
        // when the earliest unpaid due date is before now, its second when an unpaid-bills row
        // matched, and its third otherwise. With no matching bills, x.Paid is NULL, so Color falls
        // through to the third value.
        sql.append("select ").append("c").append(".").append("CustomerId").append(", ").
                append("uc").append(".").append("IsHided").append(", ").append("c").append(".").
                append("CountryCode").append(", ").append("c").append(".").append("ViesCheckDate").append(", ").
                append("c").append(".").append("ViesStatus").append(", ").append("c").append(".").
                append("GusStatus").append(", ").append("c").append(".").append("GusAction").append(", ").
                append("c").append(".").append("GusCheckDate").append(", ").append("c").append(".").
                append("GusDateBegin").append(", ").append("c").append(".").append("GusDateEnd").append(", ").
                append("c").append(".").append("Name").append(", ").append("c").append(".").
                append("FullName").append(", ").append("c").append(".").append("NIP").append(", ").
                append("c").append(".").append("PESEL").append(", ").append("c").append(".").
                append("Warning").append(", ").append("c").append(".").append("ShowWarning").append(", ").
                append("c").append(".").append("DistinguishFeature").append(", ").append(" coalesce(")
                .append("c").append(".").append("RouteKindId").append(",1) as ").append("RouteKindId").
                append(", ").append(" coalesce(").append("c").append(".").append("GroupId").append(",0) as ").
                append("GroupId").append(", ").append(" coalesce(").append("c").append(".").
                append("ClassificationId").append(",0) as ").append("ClassificationId").append(", ").
                append("City").append(", ").append(" coalesce(").append("c").append(".").append("Street")
                .append(",'')  || ' ' || coalesce(").append("c").append(".").append("LocumNumber").
                append(",'') as ").append("Address").append(", ").append(" coalesce(").append("c").
                append(".").append("Recipient").append(",0) as ").append("Recipient").append(", ").
                append(" coalesce(").append("c").append(".").append("Supplier")
                .append(",0) as ").append("Supplier").append(", ").append(" ").append("c").append(".").
                append("DeleteProposal").append(", ").append("case when julianday(x.przet)-julianday('now') < 0 then -65536 when x.Paid=0 then -16776961 else -16777216 end").
                append(" as ").append("Color").append(" ").append(", ").append("c").append(".").append("SystemId");


        // Both joins below are left outer joins, so customers without a user row or without unpaid
        // bills are still returned.
        sql.append(" from ").append("dbo_Customer").append(" ").append("c").append(" ");

        // The user id is part of the join condition, so only the current user's row supplies
        // IsHided.
        sql.append("left outer join ").append("dbo_UserCustomer").append(" ");
        sql.append("uc").append(" ON ")
                .append("c").append(".").append("CustomerId")
                .append(" = ")
                .append("uc").append(".").append("CustomerId").append(" and ")
                .append("uc").append(".").append("UserId").append(" = ").append(userId);

        // The subquery keeps only unpaid bills and groups them by PayerId, giving one row per
        // payer with Paid (always 0) and the earliest PaymentDate as Przet. When a customer is its
        // own payer, bills are matched by its own id. Otherwise the ShowPayerBills parameter,
        // which defaults to true, decides the match. For example, customer 7 with PayerId 3 uses
        // payer 3's bills when the parameter is on and its own bills when it is off.
        sql.append("left outer join (select ").append("b").append(".").append("PayerId").append(", min(").
                append("b").append(".").append("Paid").append(") as ").append("Paid").append(", min(")
         .append("b").append(".").append("PaymentDate").append(") as ").append("Przet")
         .append(" from ").append("dbo_Bill").append(" ")
         .append("b")
         .append(" where ").append("b").append(".").append("Paid").append(" = 0 group by ").append("b").
                append(".").append("PayerId").append(" ) as x").append(" on (case when ").
                append("c").append(".").append("CustomerId").append(" = ").
                append("c").append(".").append("PayerId").
                append(" then x.").append("PayerId").append(" = ").append("c").
                append(".").append("CustomerId").append(" else ").
                append("x").append(".").append("PayerId").append(" = ").
                append(ParameterManager.getBoolean(ParameterType.ShowPayerBills_ON_OFF, true) ?
                        "c" + "." + "PayerId" : "c" + "." + "CustomerId")
                .append("  end")
                .append(") ");

        // The always-true 1=1 lets every optional filter below begin with AND.
        sql.append(" WHERE ");
        sql.append("1=1 ");
        // Integer values are appended directly as numbers, so no quoting is needed.
        if (customerId != null) {
            sql.append(" AND ").append("c").append(".").append("CustomerId")
                    .append(" = ").append(customerId).append(" ");
                  
        }
        
        if (deleteProposal != null) {
            sql.append(" AND ").append("c").append(".").append("DeleteProposal")
                    .append(" = ").append(deleteProposal).append(" ");    
        }

        if (customerTypeId != null) {
            // A type of 1 keeps only recipients and 2 keeps only suppliers; any other value adds
            // no condition.
            if (customerTypeId == 1) {
                sql.append(" AND coalesce(")
                        .append("c").append(".").append("Recipient")
                        .append(",0) = 1 ");
            } else if (customerTypeId == 2) {
                sql.append(" AND coalesce(")
                        .append("c").append(".").append("Supplier")
                        .append(",0) = 1 ");
            }
        }

        // Zero marks that no statement was prepared, so closeStatement skips closing it.
        long handle = 0;
        List<Customer> listOfCustomers = new ArrayList<>();

        try {
            handle = sqlite.prepareStatement(sql.toString());
            sqlite.executeStatement(handle);

            while (sqlite.nextStep(handle)) {
                // The STREET index reads the Address expression, which holds street and locum
                // number together, not the raw Street column.
                Customer customer = Customer.Build(sqlite.getIntValue(handle, CustomerColumn.ID),
                        sqlite.getStringValue(handle, CustomerColumn.NAME),
                        sqlite.getStringValue(handle, CustomerColumn.Warning),
                        sqlite.getIntValue(handle, CustomerColumn.ShowWarning),
                        sqlite.getStringValue(handle, CustomerColumn.FULL_NAME),
                        sqlite.getStringValue(handle, CustomerColumn.NIP),
                        sqlite.getStringValue(handle, CustomerColumn.PESEL),
                        sqlite.getStringValue(handle, CustomerColumn.DistinguishFeature),
                        sqlite.getIntValue(handle, CustomerColumn.RouteKindId),
                        sqlite.getStringValue(handle, CustomerColumn.CITY),
                        sqlite.getStringValue(handle, CustomerColumn.STREET),
                        sqlite.getStringValue(handle, CustomerColumn.SYSTEMID),
                        sqlite.getStringValue(handle, CustomerColumn.COUNTRYCODE),
                        sqlite.getStringValue(handle, CustomerColumn.VIESCHECKDATE),
                        sqlite.getIntValue(handle, CustomerColumn.VIESSTATUS),
                        sqlite.getIntValue(handle, CustomerColumn.GUSSTATUS),
                        sqlite.getStringValue(handle, CustomerColumn.GUSACTION),
                        sqlite.getStringValue(handle, CustomerColumn.GUSCHECKDATE),
                        sqlite.getStringValue(handle, CustomerColumn.GUSDATEBEGIN),
                        sqlite.getStringValue(handle, CustomerColumn.GUSDATEEND));
                customer.setClassificationId(sqlite.getIntValue(handle, CustomerColumn.ClassificationId));
                customer.setGroupId(sqlite.getIntValue(handle, CustomerColumn.GroupId));
                // Recipient and Supplier were coalesced to 0 in the query, so a null column reads
                // as false here.
                customer.setRecipient(sqlite.getIntValue(handle, CustomerColumn.Recipient) == 1);
                customer.setSupplier(sqlite.getIntValue(handle, CustomerColumn.Supplier) == 1);
                customer.setDelProposal(sqlite.getIntValue(handle, CustomerColumn.DeleteProposal));
                customer.setColor(sqlite.getIntValue(handle, CustomerColumn.COLOR));
                // HIDDEN is the IsHided column from the per-user join, and only rows reading 0 are
                // kept. Filtering happens here, after each Customer has been built.
                if (sqlite.getIntValue(handle, CustomerColumn.HIDDEN) == 0) {
                    listOfCustomers.add(customer);
                }
            }

        } catch (Exception e) {
            // An exception in the middle of the loop returns the customers collected so far.
            logException(e);
        } finally {
            closeStatement(handle);
        }

        return listOfCustomers;
    }

    private void logException(Exception e) {
        Log.e("rep", e != null && e.getMessage() != null ? e.getMessage() : "empty Exception");
    }

    private void closeStatement(long handle) {
        if (handle > 0)
            sqlite.closeStatement(handle);
    }

    /**
     * These indexes mirror the select list order; index 21 is the Address alias, and index 20 is
     * the unqualified City column.
     */
    private static final class CustomerColumn {
        private static final int ID = 0;
        private static final int HIDDEN = 1;
        private static final int COUNTRYCODE = 2;
        private static final int VIESCHECKDATE = 3;
        private static final int VIESSTATUS = 4;
        private static final int GUSSTATUS = 5;
        private static final int GUSACTION = 6;
        private static final int GUSCHECKDATE = 7;
        private static final int GUSDATEBEGIN = 8;
        private static final int GUSDATEEND = 9;
        private static final int NAME = 10;
        private static final int FULL_NAME = 11;
        private static final int NIP = 12;
        private static final int PESEL = 13;
        private static final int Warning = 14;
        private static final int ShowWarning = 15;
        private static final int DistinguishFeature = 16;
        private static final int RouteKindId = 17;
        private static final int GroupId = 18;
        private static final int ClassificationId = 19;
        private static final int CITY = 20;
        private static final int STREET = 21;
        private static final int Recipient = 22;
        private static final int Supplier = 23;
        private static final int DeleteProposal = 24;
        private static final int COLOR = 25;
        private static final int SYSTEMID = 26;
    }
}
