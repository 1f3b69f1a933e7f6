/*
 * Unit value with no setters, created through Build; Empty, with id -1 and an empty name, fills in
 * for missing ids.
 */
package pl.zallatia.android.opt.domain.model;

/**
 * Unit of measure (dbo_Unit) as the product list reads it.
 */
public class Unit {

    /**
     * Stands for an id missing from the dictionary.
     */
    public static final Unit Empty = Build(-1, "");

    private int unitId;
    private String name;

    protected Unit() {
    }

    /**
     * Fills a new instance; nothing changes it afterwards.
     */
    public static Unit Build(int unitId, String name) {
        Unit unit = new Unit();
        unit.unitId = unitId;
        unit.name = name;
        return unit;
    }

    public int getUnitId() {
        return unitId;
    }

    public String getName() {
        return name;
    }
}
