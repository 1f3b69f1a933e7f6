/*
 * Answers attribute questions for one card: the list of its attributes, the display text of one
 * attribute's value for one element, and a product's photos. Text values go through the
 * AttributeValue and AttributeDetail repositories. Photos come from a parameterised SQL query on
 * the app database, whose rows become AttributeBinaryValue objects. The only state is the card
 * identifier given at construction, which is the AppCardId filter in every look-up.
 */
package pl.zallatia.android.wapromobile.entity.attributes;

import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Controls.MultiRowList.ImageCollection.BinaryFileCollection;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeDetailRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository;

/**
 * Attribute rules of one card (AppCardIdentifier): its attributes, the text of an attribute's
 * value for an element, and the binary values (photos) of products, found by catalog index.
 */
public class AttributeBL
{
	/**
	 * Display texts for a YesNo attribute's true and false values.
	 */
	private static final String YesText = "Tak";
	private static final String NoText = "Nie";

	/**
	 * Binary values of the card's attributes for the product with the catalog index, in the
	 * attributes' order.
	 */
	private static final String SelectProductBinaryValuesQuery = "select v.AttributeValueBinaryId, v.Thumbnail, v.Value " +
			"from dbo_AttributeValueBinary v " +
			"join dbo_Attribute a on a.AttributeId = v.AttributeId " +
			"join dbo_Product p on p.ProductId = v.SourceId " +
			"where a.AppCardId = @AppCardId and p.CatalogIndex = @CatalogIndex " +
			"order by a.Sequence, v.AttributeValueBinaryId";

	/**
	 * Supplies the AppCardId value to both the attribute list and the photo query.
	 */
	private final AppCardIdentifier _appCardId;

	public AttributeBL(AppCardIdentifier appCardId)
	{
		_appCardId = appCardId;
	}

	/**
	 * The card's attributes with text values, in sequence order.
	 */
	public List<Attribute> getSimpleAttributes() throws Exception
	{
		AttributeRepository repository = new AttributeRepository(null);
		return repository.getAttributeList(new EntityIdentity("AppCardId", _appCardId.getValue()));
	}

	/**
	 * Appends to value the text of the attribute's value for the element sourceId: the chosen
	 * detail's name for a Choice, Tak/Nie for YesNo, the stored text otherwise. False, with value
	 * untouched, when the element has no (or an empty) value.
	 */
	public boolean getAttributeValue(Attribute attribute, Integer sourceId, StringBuffer value) throws Exception
	{
		// This is the same two-part key (AttributeId, SourceId) that AttributeValue registers as
		// its identity.
		EntityIdentity identity = new EntityIdentity("AttributeId", attribute.getAttributeId());
		identity.addValue("SourceId", sourceId);
		AttributeValue attributeValue = (AttributeValue) new AttributeValueRepository(null).find(identity);
		// An empty string is treated like a missing value, so the buffer is left unchanged.
		if (attributeValue == null || attributeValue.getValue() == null || attributeValue.getValue().length() == 0)
			return false;

		String text = attributeValue.getValue();
		// getType gives Unknown for an unlisted type id, which falls into default and keeps the
		// stored text.
		switch (AttributeType.getType(attribute.getAttributeTypeId()))
		{
			case Choice:
				try
				{
					// For Choice the stored text is an AttributeDetailId: "12" loads detail 12 and
					// shows its name, and an id with no detail row keeps "12".
					AttributeDetail detail = (AttributeDetail) new AttributeDetailRepository(null)
							.find(new EntityIdentity("AttributeDetailId", Integer.valueOf(text)));
					if (detail != null)
						text = detail.getName();
				}
				catch (NumberFormatException exception)
				{
					// A value that is not a detail id is shown as stored.
				}
				break;
			case YesNo:
				// Only "1" or "true" in any case read as yes; "0", "false" and any other text show
				// Nie.
				text = "1".equals(text) || "true".equalsIgnoreCase(text) ? YesText : NoText;
				break;
			default:
				break;
		}

		// The text is appended rather than replacing the buffer, so a non-empty buffer keeps its
		// earlier content in front.
		value.append(text);
		return true;
	}

	/**
	 * The product's first photo, or null when it has none.
	 */
	public AttributeBinaryValue getProductFirstPhotoAttributeValue(String catalogIndex) throws Exception
	{
		List<AttributeBinaryValue> values = getProductBinaryValues(catalogIndex);
		// Rows come ordered by attribute Sequence and then by value id, so this is the photo of
		// the lowest-sequence attribute.
		return values.isEmpty() ? null : values.get(0);
	}

	/**
	 * All photos of the product for the image preview.
	 */
	public BinaryFileCollection<AttributeBinaryValue> getProductFirstGalleryAttributeValue(String catalogIndex) throws Exception
	{
		BinaryFileCollection<AttributeBinaryValue> collection = new BinaryFileCollection<AttributeBinaryValue>();
		// Every row of the query is added, not only the first, in the query's order.
		for (AttributeBinaryValue value : getProductBinaryValues(catalogIndex))
			collection.add(value);
		return collection;
	}

	private List<AttributeBinaryValue> getProductBinaryValues(String catalogIndex) throws Exception
	{
		List<AttributeBinaryValue> result = new ArrayList<AttributeBinaryValue>();
		// With no catalog index no query runs and the list is empty, which
		// getProductFirstPhotoAttributeValue turns into null.
		if (catalogIndex == null)
			return result;

		List<DbParameterSingleValue> params = new ArrayList<DbParameterSingleValue>();
		// Both values are bound as named parameters rather than joined into the query text.
		params.add(new DbParameterSingleValue("@AppCardId", DbType.Integer, _appCardId.getValue()));
		params.add(new DbParameterSingleValue("@CatalogIndex", DbType.Text, catalogIndex));

		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(SelectProductBinaryValuesQuery);
		query.addParameterListWithValue(params);

		IDbConnector connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
		IDataReader reader = connector.executeReader(query);
		// The loop runs once per returned row, and the column ordinals are looked up again on each
		// row.
		while (reader.nextResult())
		{
			int thumbnail = reader.getOrdinal("Thumbnail");
			int value = reader.getOrdinal("Value");
			// Null columns become null arrays; getThumbnail then falls back to the full picture or
			// returns null.
			result.add(new AttributeBinaryValue(reader.getInt32(reader.getOrdinal("AttributeValueBinaryId")),
					reader.isDBNull(thumbnail) ? null : reader.getBytes(thumbnail),
					reader.isDBNull(value) ? null : reader.getBytes(value)));
		}
		// The reader is closed once all rows have been read, before the list is returned.
		reader.close();
		return result;
	}
}
