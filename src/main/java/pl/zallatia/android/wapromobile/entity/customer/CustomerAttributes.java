/*
 * Loads the customer card's attribute definitions and pairs each one with a single AttributeValue.
 * The two private lists therefore always have the same length and share indexes. find fills the
 * values of a saved customer from the value repository; prepareNew creates empty values that have
 * no customer yet, so setSourceId must run before persist. The index getters read definitions from
 * the first list, while getValue and getEntityElement read the second. persist walks the values.
 */
package pl.zallatia.android.wapromobile.entity.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeDetail;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeDetailRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository;

/**
 * The extra attributes of the customer card with one customer's values, index i addressing the
 * i-th attribute in sequence order. Each value is an AttributeValue whose "Value" the edit wizard
 * binds; attributes the customer has no value for get a new, empty one.
 */
public class CustomerAttributes extends BasePersistanceEntityElement
{
	/**
	 * One Entity descriptor is shared by every instance and handed to the base class in the
	 * constructor.
	 */
	private final static Entity _entity = new Entity(EntityType.CustomerAttributes.getValue());

	/**
	 * Parallel to _values: find and prepareNew add exactly one value per attribute in list order,
	 * so index i of both lists names the same attribute.
	 */
	private final List<Attribute> _attributes;
	private final List<AttributeValue> _values;

	private CustomerAttributes(List<Attribute> attributes, List<AttributeValue> values)
	{
		super(_entity);
		_attributes = attributes;
		_values = values;
	}

	//<editor-fold desc="Metody dla repozytorium">
	public static CustomerAttributes find(int customerId) throws Exception
	{
		// The order of this list fixes the index of every attribute for all getters.
		List<Attribute> attributes = getCustomerAttributes();

		AttributeValueRepository valueRepository = new AttributeValueRepository(null);
		List<AttributeValue> values = new ArrayList<AttributeValue>();
		for (Attribute attribute : attributes)
		{
			// The key is composite, the attribute id plus the customer as SourceId, so there is
			// one value row per attribute and customer.
			EntityIdentity identity = new EntityIdentity("AttributeId", attribute.getAttributeId());
			identity.addValue("SourceId", customerId);
			AttributeValue value = (AttributeValue) valueRepository.find(identity);
			// With no stored row, an empty new value keeps both lists aligned; persist skips it
			// unless the user fills it in.
			if (value == null)
				value = createNewValue(attribute, customerId);
			values.add(value);
		}

		CustomerAttributes result = new CustomerAttributes(attributes, values);
		// Only the container is marked Unchanged; each loaded value keeps its own state, and
		// created values stay New.
		result.setState(EntityState.Unchanged);
		return result;
	}

	/**
	 * Attributes of a customer not saved yet: every value is new and empty, and gets its customer
	 * through setSourceId.
	 */
	public static CustomerAttributes prepareNew() throws Exception
	{
		List<Attribute> attributes = getCustomerAttributes();
		List<AttributeValue> values = new ArrayList<AttributeValue>();
		for (Attribute attribute : attributes)
			values.add(createNewValue(attribute, null));

		CustomerAttributes result = new CustomerAttributes(attributes, values);
		result.setState(EntityState.New);
		return result;
	}

	private static List<Attribute> getCustomerAttributes() throws Exception
	{
		AttributeRepository repository = new AttributeRepository(null);
		// Only attributes attached to the customer card are selected, by its AppCardId.
		return repository.getAttributeList(new EntityIdentity("AppCardId", AppCardIdentifier.Customer.getValue()));
	}

	private static AttributeValue createNewValue(Attribute attribute, Integer customerId) throws Exception
	{
		// The text starts null; from prepareNew the customer id is also null until setSourceId
		// runs.
		AttributeValue value = new AttributeValue(attribute.getAttributeId(), customerId, null);
		value.setState(EntityState.New);
		return value;
	}

	/**
	 * Writes the values: a new value that is still empty is not stored, all others go through the
	 * value repository by their state.
	 */
	@Override
	public void persist() throws Exception
	{
		AttributeValueRepository repository = new AttributeValueRepository(null);
		for (AttributeValue value : _values)
		{
			// A New value holding null or "" is skipped, so an untouched attribute creates no row;
			// an existing value cleared to "" is not New and still reaches modify.
			if (value.getState() == EntityState.New && (value.getValue() == null || value.getValue().length() == 0))
				continue;
			repository.modify(value);
		}
		// The state is reset only after every value is written; if modify throws, the container
		// keeps its previous state.
		setState(EntityState.Unchanged);
	}
	//</editor-fold>

	//<editor-fold desc="Właściwości">
	public int getSize()
	{
		// Equals the number of values, because both lists are built together.
		return _attributes.size();
	}

	public String getName(int index)
	{
		return _attributes.get(index).getName();
	}

	public int getSequence(int index)
	{
		Integer sequence = _attributes.get(index).getSequence();
		// A null sequence is reported as 0.
		return sequence == null ? 0 : sequence;
	}

	public AttributeType getAttributeType(int index)
	{
		return AttributeType.getType(_attributes.get(index).getAttributeTypeId());
	}

	public Integer getId(int index)
	{
		return _attributes.get(index).getAttributeId();
	}

	public BasePersistanceEntityElement getEntityElement(int index)
	{
		// Returns the same value object held in the list, so edits made through it are what
		// persist later writes.
		return _values.get(index);
	}

	/**
	 * The value as shown on the card: for a Choice attribute the name of the chosen detail,
	 * otherwise the stored text.
	 */
	public String getValue(int index) throws Exception
	{
		String value = _values.get(index).getValue();
		// Only a non-empty Choice value is resolved; null, "" and the other types are returned as
		// stored.
		if (value == null || value.length() == 0 || getAttributeType(index) != AttributeType.Choice)
			return value;

		try
		{
			// A Choice value holds a detail id as text, e.g. "12" looks up AttributeDetailId 12;
			// non-numeric text throws NumberFormatException and falls back to the raw text.
			EntityIdentity identity = new EntityIdentity("AttributeDetailId", Integer.valueOf(value));
			AttributeDetail detail = (AttributeDetail) new AttributeDetailRepository(null).find(identity);
			// For an unknown id, the stored text is shown rather than nothing.
			return detail == null ? value : detail.getName();
		}
		catch (NumberFormatException exception)
		{
			return value;
		}
	}

	public void setSourceId(Integer customerId)
	{
		// Sets the id on every value, so all of them point at the newly saved customer.
		for (AttributeValue value : _values)
			value.setSourceId(customerId);
	}
	//</editor-fold>
}
