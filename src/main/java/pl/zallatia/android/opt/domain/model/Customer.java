/*
 * Customer record built in one step by the static Build factory, which copies ids, names, address,
 * NIP, PESEL, warning and VIES/GUS status values into a fresh instance. The protected constructor
 * has already set a black color and an unselected state on that instance. Afterwards only
 * selection, color, group, classification, delProposal, recipient, supplier and the
 * isViesCheckedWhileEdit flag can change through setters; every other value stays as Build left
 * it. Two accessors normalise the system identifier by writing "0" into the stored field when it
 * is null, so the first read can change the object's state.
 */
package pl.zallatia.android.opt.domain.model;

import android.graphics.Color;

public class Customer {

    /**
     * Public string keys whose text matches the corresponding value names; no method of this class
     * reads them.
     */
    public static final String CustomerSystemId = "SystemId";
    public static final String CustomerName = "Name";
    public static final String CustomerCity = "City";
    public static final String CustomerAddress = "Address";
    public static final String CustomerDistinguishFeature = "DistinguishFeature";
    public static final String CustomerNIP = "NIP";
    public static final String CustomerPESEL = "PESEL";
    public static final String CustomerClassificationId = "ClassificationId";
    public static final String CustomerGroupId = "GroupId";
    public static final String CustomerCustomerTypeId = "CustomerTypeId";

    private String name;
    private int customerId;
    private String fullName;
    private String street;
    private String city;
    private String nip;
    private String pesel;
    private String distinguishFeat;
    private boolean selected;
    private int color;
    private int routeKindId;
    private String systemId;
    /**
     * Stored as an int; showWarning() treats only the value 1 as on.
     */
    private int showWarning;
    private String warning;

    private String countryCode;
    private int status;
    private int taxPayer;
    private String regon;
    private double tradeCredit;
    private int regionId;
    private String viesCheckDate;
    private int viesStatus;
    private String locumNumber;
    private String email;
    private int termReceivables;
    private int termLiabilities;
    private String gusCheckDate;
    private int gusStatus;
    private String gusAction;
    private String gusDateBegin;
    private String gusDateEnd;
    private String postalCode;
    private String nipl;
    private String homepage;
    private String remarks;
    private boolean warehouseLock;
    private boolean recipient;
    private boolean supplier;
    private double defDiscount;
    private int defPaymentFormId;
    private int userId;
    private boolean persDataAgreement;
    private int payerId;
    private int groupId;
    private int classificationId;
    private int delProposal;
    private int saleLock;
    private boolean isViesCheckedWhileEdit;
    private int daysDelay;

    /**
     * Protected so that instances come from Build; sets the two defaults Build does not touch,
     * black color and not selected. All other fields keep Java defaults (0, false, null) until
     * Build or a setter assigns them.
     */
    protected Customer()
    {
        color = Color.BLACK;
        selected = false;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getViesCheckDate() {
        return viesCheckDate;
    }

    public int getViesStatus() {
        return viesStatus;
    }

    public int getGusStatus() {
        return gusStatus;
    }

    public String getGusCheckDate() {
        return gusCheckDate;
    }

    public String getGusAction() {
        return gusAction;
    }

    public String getGusDateBegin() {
        return gusDateBegin;
    }

    public String getGusDateEnd() {
        return gusDateEnd;
    }

    public String getWarning()
    {return warning;}

    /**
     * Any value other than exactly 1, such as 0, 2 or a negative number, yields false.
     */
    public boolean showWarning()
    {
        return showWarning == 1;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Replaces a null identifier with "0" and writes it back into the field, so later calls and
     * getSystemIdleadingZeros also see "0"; an empty string is returned unchanged.
     */
    public String getSystemId() {

        if(this.systemId == null)
            systemId = "0";

        return systemId;
    }

    /**
     * Left-pads the identifier with zeros to eight characters; identifiers of eight or more
     * characters come back unchanged and are never truncated. Like getSystemId, it first stores
     * "0" in place of a null.
     */
    public String getSystemIdleadingZeros() {
        if(this.systemId == null)
            systemId = "0";

        if(this.systemId.length() >= 8)
            return systemId;
        else
            return String.format(("%0" + (8 - this.systemId.length())) + "d%s",0,systemId);
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getNip() {
        return nip;
    }

    public String getPesel() {
        return pesel;
    }

    public String getDistinguishFeat() {
        return distinguishFeat;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getRouteKindId() {
        return routeKindId;
    }

    public boolean isRecipient() { return recipient; }

    public void setRecipient(boolean recipient) { this.recipient = recipient; }

    public boolean isSupplier() { return supplier; }

    public void setSupplier(boolean supplier) { this.supplier = supplier; }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getClassificationId() {
        return classificationId;
    }

    public void setClassificationId(int classificationId) {
        this.classificationId = classificationId;
    }

    public int getDelProposal() {
        return delProposal;
    }

    public void setDelProposal(int delProposal) {
        this.delProposal = delProposal;
    }

    public boolean isViesCheckedWhileEdit() {
        return isViesCheckedWhileEdit;
    }

    public void setIsViesCheckedWhileEdit(boolean viesCheckedWhileEdit) {
        isViesCheckedWhileEdit = viesCheckedWhileEdit;
    }

    /**
     * Stores each argument as passed, with no null checks or trimming; systemId may be null and is
     * normalised only when read. The parameter order differs from the field order (warning and
     * showWarning follow name), and most neighbouring parameters are Strings, so a swapped
     * position still compiles.
     */
    public static Customer Build(int customerId, String name, String warning, int showWarning, String fullName, String nip, String pesel, String distinguishFeat, int routeKindId, String city, String street, String systemId, 
                                 String countryCode, 
                                 String viesCheckDate, int viesStatus, int gusStatus, String gusAction, 
                                 String gusCheckDate, String gusDateBegin, String gusDateEnd)
    {
        Customer customer = new Customer();

        customer.customerId = customerId;
        customer.name = name;
        customer.fullName = fullName;
        customer.nip = nip;
        customer.pesel = pesel;
        customer.distinguishFeat = distinguishFeat;
        customer.routeKindId = routeKindId;
        customer.city = city;
        customer.street = street;
        customer.systemId = systemId; 
        customer.showWarning = showWarning;
        customer.warning = warning;

        customer.countryCode = countryCode;
        
        customer.viesCheckDate = viesCheckDate;
        customer.viesStatus = viesStatus;
        customer.gusStatus = gusStatus;
        customer.gusAction = gusAction;
        customer.gusCheckDate = gusCheckDate;
        customer.gusDateBegin = gusDateBegin;
        customer.gusDateEnd = gusDateEnd;
        return customer;
    }
}
