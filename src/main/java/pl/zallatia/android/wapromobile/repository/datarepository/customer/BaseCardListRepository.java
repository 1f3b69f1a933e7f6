/*
 * Turns the first entity of the requested type in the request data into a one-group DataTable,
 * wrapped in Data with the caller's specification. Both getData forms end in the five-argument
 * one, which ignores sorting and filtering. Subclasses only supply fillRows, using addRow for
 * plain values and addActionRow for clickable ones.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.customer;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import pl.zallatia.android.wapromobile.control.AttributeListClickAction;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

/**
 * Base of the card lists that show one entity of the request as label/value rows of a single group
 * (id 1). An entity missing from the request is an error.
 */
public abstract class BaseCardListRepository<T> extends BaseListDbDataRepository
{
	private static final int GroupId = 1;

	private final EntityType _entityType;
	private final String _groupName;

	protected BaseCardListRepository(RepositoryIdentity identity, EntityType entityType, String groupName)
	{
		setIdentity(identity);
		_entityType = entityType;
		_groupName = groupName;
	}

	@Override
	public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception
	{
		// Passes null managers, which the five-argument form never reads.
		return getData(clientRequestInfo, entityData, dataSpecification, null, null);
	}

	@Override
	@SuppressWarnings("unchecked")
	public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification,
			SortManager sortManager, FilterManager filterManager) throws Exception
	{
		// The cast is unchecked, so a subclass whose T does not match the entity type fails later,
		// when its fillRows uses the element, not here.
		T element = (T) entityData.getFirstElement(new Entity(_entityType.getValue()));
		// No empty table is built: a missing entity aborts the request with a translated error
		// that names the entity type.
		if (element == null)
			throw new LibraryException(Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff",
					"Nie odnaleziono encji " + _entityType.name() + " w żądanych danych", ContextType.Error));

		DataTable dataTable = new DataTable();
		// Columns are loaded before fillRows so that every row it adds has all seven columns to
		// fill.
		dataTable.loadColumns(createColumns());
		fillRows(dataTable, element);

		Data data = new Data(dataTable);
		data.setSpecification(dataSpecification);
		return data;
	}

	/**
	 * Adds the element's rows to the table, in the order shown.
	 */
	protected abstract void fillRows(DataTable dataTable, T element) throws Exception;

	protected void addRow(DataTable dataTable, String label, Object value)
	{
		createRow(dataTable, label, value, GroupId, _groupName);
	}

	/**
	 * A non-empty value gets a row that runs the action with the argument on click; an empty one a
	 * plain row.
	 */
	protected void addActionRow(DataTable dataTable, String label, String value, int actionId, AttributeListClickAction action, String argument)
	{
		// Both null and an empty string fall through to addRow, so no click action is attached to
		// an empty value.
		if (value != null && value.length() > 0)
			createRow(dataTable, label, value, GroupId, _groupName, actionId, action, argument);
		else
			addRow(dataTable, label, value);
	}

	protected static String yesNo(Boolean value)
	{
		// Only TRUE gives Tak; FALSE and null both give Nie.
		return Boolean.TRUE.equals(value) ? "Tak" : "Nie";
	}
}
