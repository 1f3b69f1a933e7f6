/*
 * Filters picker rows by exact warehouse name, taken from the product's warehouse object.
 */
package pl.zallatia.android.opt.domain.specifications;

import java.util.Objects;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

/**
 * The name of the product's warehouse equals the value.
 */
public class DocumentDetailModelWarehouseSpecification extends AbstractSpecification<DocumentDetailModel> {

    private final String value;

    public DocumentDetailModelWarehouseSpecification(String value) {
        this.value = value;
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel t) {
        // The comparison is exact and case-sensitive; a null value matches only a null name.
        return Objects.equals(value, t.getProduct().getWarehouse().getName());
    }
}
