/*
 * Holds one contact person of a customer, identified by ContactId. Static lookups ask the contact
 * repository either by contact id or for a customer's default contact. Only the contact id has a
 * setter; every other field is fixed by the constructor.
 */
package pl.zallatia.android.wapromobile.entity.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.customer.CustomerContactRepository;

/**
 * Contact person of a customer (dbo_CustomerContact row).
 */
public class CustomerContact extends BasePersistanceEntityElement
{
	/**
	 * One Entity descriptor is shared by all contacts built with the full constructor.
	 */
	private final static Entity _entity = new Entity(EntityType.CustomerContact.getValue());

	private Integer _contactId;
	private Integer _customerId;
	private Boolean _isDefault;
	private String _position;
	private String _firstName;
	private String _lastName;
	private String _phoneNo;
	private String _cellPhoneNo;
	private String _fax;
	private String _email;
	private String _remarks;

	/**
	 * Sets only the entity; the identity and all fields stay null until they are assigned
	 * elsewhere.
	 */
	public CustomerContact(Entity entity)
	{
		super(entity);
	}

	public CustomerContact(Integer contactId, Integer customerId, Boolean isDefault, String position, String firstName, String lastName, String phoneNo, String cellPhoneNo, String fax, String email, String remarks)
	{
		this(_entity);
		// The identity is built from contactId once here; setContactId later changes only the
		// field, not this identity.
		super.setIdentity(new EntityIdentity("ContactId", contactId));
		this._contactId = contactId;
		this._customerId = customerId;
		this._isDefault = isDefault;
		this._position = position;
		this._firstName = firstName;
		this._lastName = lastName;
		this._phoneNo = phoneNo;
		this._cellPhoneNo = cellPhoneNo;
		this._fax = fax;
		this._email = email;
		this._remarks = remarks;
	}

	public Integer getContactId()
	{
		return _contactId;
	}

	public void setContactId(Integer contactId)
	{
		this._contactId = contactId;
	}

	public Integer getCustomerId()
	{
		return _customerId;
	}

	/**
	 * Boxed and possibly null, so a caller that unboxes it must check for null first.
	 */
	public Boolean isDefault()
	{
		return _isDefault;
	}

	public String getPosition()
	{
		return _position;
	}

	public String getFirstName()
	{
		return _firstName;
	}

	public String getLastName()
	{
		return _lastName;
	}

	public String getPhoneNo()
	{
		return _phoneNo;
	}

	public String getCellPhoneNo()
	{
		return _cellPhoneNo;
	}

	public String getFax()
	{
		return _fax;
	}

	public String getEmail()
	{
		return _email;
	}

	public String getRemarks()
	{
		return _remarks;
	}

	public static CustomerContact find(int contactId) throws Exception
	{
		CustomerContactRepository repository = new CustomerContactRepository(null);
		// The single-key identity on ContactId matches the key the full constructor sets, and the
		// repository result is cast to CustomerContact.
		return (CustomerContact) repository.find(new EntityIdentity("ContactId", contactId));
	}

	/**
	 * The customer's default contact, or null when it has none.
	 */
	public static CustomerContact GetFirstDefaultContact(int customerId) throws Exception
	{
		CustomerContactRepository repository = new CustomerContactRepository(null);
		return repository.findDefault(customerId);
	}
}
