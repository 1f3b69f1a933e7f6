/*
 * Filters Barcode lists by exact product id, compared with Objects.equals.
 */
package pl.zallatia.android.opt.domain.specifications;

import java.util.Objects;

import pl.zallatia.android.opt.domain.model.Barcode;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

/**
 * The barcode's product id equals the value.
 */
public class BarcodeProductIdSpecification extends AbstractSpecification<Barcode> {

    private final Integer value;

    public BarcodeProductIdSpecification(Integer value) {
        this.value = value;
    }

    @Override
    public boolean isSatisfiedBy(Barcode t) {
        // A null value matches only a barcode whose product id is also null; for example, value 12
        // matches product id 12 only.
        return Objects.equals(value, t.getProductId());
    }
}
