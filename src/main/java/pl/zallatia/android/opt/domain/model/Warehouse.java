/*
 * Warehouse value with no setters, created only through Build; Empty, with id -1 and an empty
 * name, fills in for a warehouse id that lookups do not find.
 */
package pl.zallatia.android.opt.domain.model;

/**
 * Warehouse (dbo_Warehouse) as the product list reads it.
 */
public class Warehouse {

    /**
     * Stands for an id missing from the dictionary.
     */
    public static final Warehouse Empty = Build(-1, "");

    private int warehouseId;
    private String name;

    protected Warehouse() {
    }

    /**
     * Fills a new instance; no method changes it afterwards.
     */
    public static Warehouse Build(int warehouseId, String name) {
        Warehouse warehouse = new Warehouse();
        warehouse.warehouseId = warehouseId;
        warehouse.name = name;
        return warehouse;
    }

    public int getWarehouseId() {
        return warehouseId;
    }

    public String getName() {
        return name;
    }
}
