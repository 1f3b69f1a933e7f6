/*
 * Holds a dictionary warehouse as a persistence element keyed by WarehouseId; the static find
 * builds that same key and casts the repository's result back to Warehouse.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.WarehouseRepository;

/**
 * A warehouse from the dictionary (dbo_Warehouse).
 */
public class Warehouse extends BasePersistanceEntityElement
{
	private static final Entity _entity = new Entity(EntityType.Warehouse.getValue());

	private Integer _warehouseId;
	private String _name;
	private String _symbol;

	public Warehouse(Integer warehouseId, String name, String symbol)
	{
		super(_entity);
		// The key name WarehouseId is the one find uses.
		super.setIdentity(new EntityIdentity("WarehouseId", warehouseId));
		_warehouseId = warehouseId;
		_name = name;
		_symbol = symbol;
	}

	/**
	 * Null when there is no such warehouse.
	 */
	public static Warehouse find(Integer warehouseId) throws Exception
	{
		// Unlike RouteKind.find there is no null check here: a null id goes to the repository as
		// it is.
		return (Warehouse) new WarehouseRepository(null).find(new EntityIdentity("WarehouseId", warehouseId));
	}

	public Integer getWarehouseId()
	{
		return _warehouseId;
	}

	public String getName()
	{
		return _name;
	}
}
