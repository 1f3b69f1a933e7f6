/*
 * Filters Barcode lists by exact warehouse id string, compared with Objects.equals.
 */
package pl.zallatia.android.opt.domain.specifications;

import java.util.Objects;

import pl.zallatia.android.opt.domain.model.Barcode;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

/**
 * The barcode's warehouse id equals the value.
 */
public class BarcodeWarehouseIdSpecification extends AbstractSpecification<Barcode> {

    private final String value;

    public BarcodeWarehouseIdSpecification(String value) {
        this.value = value;
    }

    @Override
    public boolean isSatisfiedBy(Barcode t) {
        // The comparison is exact and case-sensitive; a null value matches only a null id.
        return Objects.equals(value, t.getWarId());
    }
}
