/*
 * Read-only value object for a barcode row: Build fills every field in one call and only getters
 * follow, so an instance never changes after it is made.
 */
package pl.zallatia.android.opt.domain.model;

/**
 * One dbo_Barcode row as the barcode list reads it.
 */
public class Barcode {

    private int barcodeId;
    private String warId;
    private String barcode;
    private int productId;
    private int unitId;
    private double defQuantity;
    private String description;

    /**
     * Protected, so code outside the package and its subclasses must go through Build.
     */
    protected Barcode() {
    }

    /**
     * Takes primitives, so a null column must be turned into a number by the caller; passing a
     * null Integer would fail on unboxing.
     */
    public static Barcode Build(int barcodeId, String warId, String barcode, int productId, int unitId, double defQuantity, String description) {
        Barcode result = new Barcode();
        result.barcodeId = barcodeId;
        result.warId = warId;
        result.barcode = barcode;
        result.productId = productId;
        result.unitId = unitId;
        result.defQuantity = defQuantity;
        result.description = description;
        return result;
    }

    public int getBarcodeId() {
        return barcodeId;
    }

    public String getWarId() {
        return warId;
    }

    public String getBarcode() {
        return barcode;
    }

    public int getProductId() {
        return productId;
    }

    public int getUnitId() {
        return unitId;
    }

    public double getDefQuantity() {
        return defQuantity;
    }

    public String getDescription() {
        return description;
    }
}
