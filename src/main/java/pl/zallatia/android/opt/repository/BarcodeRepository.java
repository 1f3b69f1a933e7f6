/*
 * Finds barcodes whose text contains a given fragment, queries the shared SQLite3 instance, and
 * maps each result row into a Barcode. The select list is built in a fixed order that
 * BarcodeColumn mirrors by index. Errors are logged rather than thrown, and the statement is
 * closed in a finally block.
 */
package pl.zallatia.android.opt.repository;

import ZallaTia.SQLite3.SQLite3;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.opt.domain.model.Barcode;

public class BarcodeRepository {

    private Integer barcodeId = null;
    private String barcodeEx = "";

    private final SQLite3 sqlite;

    private BarcodeRepository() {
        sqlite = SQLite3.getInstance();
    }

    public BarcodeRepository(String barcodeEx) {
        this();
        this.barcodeEx = barcodeEx;
    }

    public List<Barcode> getAlikeBarcodesList() {
        StringBuilder sql = new StringBuilder();

        sql.append("select ").append("BarcodeId").append(", ").append("WarId").append(", ").
                append("BarCode").append(", ").append("ProductId").append(", ").append("UnitId").
                append(", ").append("DefQuantity").append(", ").append("Description").
                append(" from ").append("dbo_Barcode");

        // single quotes are doubled so the pattern stays inside the SQL string literal
        String pattern = barcodeEx != null ? barcodeEx.replace("'", "''") : null;

        sql.append(" WHERE ");
        // For example, fragment 590 yields Barcode LIKE '%590%', matching any barcode containing
        // 590; an empty fragment yields '%%', which matches every non-null barcode.
        sql.append("Barcode").append(" LIKE '%").append(pattern).append("%' ");
        // This condition is always true and filters nothing.
        sql.append(" AND ").append("1=1 ");

        // Zero marks that no statement was prepared, so closeStatement skips closing it.
        long handle = 0;
        List<Barcode> listBarcodes = new ArrayList<>();

        try {
            handle = sqlite.prepareStatement(sql.toString());
            sqlite.executeStatement(handle);

            while (sqlite.nextStep(handle)) {
                Barcode barcode = Barcode.Build(sqlite.getIntValue(handle, BarcodeColumn.ID),
                        sqlite.getStringValue(handle, BarcodeColumn.WARID),
                        sqlite.getStringValue(handle, BarcodeColumn.BARCODE),
                        sqlite.getIntValue(handle, BarcodeColumn.PRODUCTID),
                        sqlite.getIntValue(handle, BarcodeColumn.UNITID),
                        sqlite.getDoubleValue(handle, BarcodeColumn.DEFQUANTITY),
                        sqlite.getStringValue(handle, BarcodeColumn.DESCRIPTION));
                listBarcodes.add(barcode);
            }

        } catch (Exception e) {
            // An exception in the middle of the loop returns the rows mapped so far instead of
            // failing the call.
            logException(e);
        } finally {
            closeStatement(handle);
        }

        return listBarcodes;
    }

    private void logException(Exception e) {
        Log.e("rep", e != null && e.getMessage() != null ? e.getMessage() : "empty Exception");
    }

    private void closeStatement(long handle) {
        if (handle > 0) {
            sqlite.closeStatement(handle);
        }
    }

    /**
     * Each index is a position in the select list above, so reordering or adding columns there
     * requires updating these values.
     */
    private static final class BarcodeColumn {
        private static final int ID = 0;
        private static final int WARID = 1;
        private static final int BARCODE = 2;
        private static final int PRODUCTID = 3;
        private static final int UNITID = 4;
        private static final int DEFQUANTITY = 5;
        private static final int DESCRIPTION = 6;
    }

}
