/*
 * Filters picker rows by exact product type, compared with Objects.equals.
 */
package pl.zallatia.android.opt.domain.specifications;

import java.util.Objects;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

/**
 * The product type (0 product, 1 service, 2 package) equals the value.
 */
public class DocumentDetailModelProductTypeSpecification extends AbstractSpecification<DocumentDetailModel> {

    private final Integer value;

    public DocumentDetailModelProductTypeSpecification(Integer value) {
        this.value = value;
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel t) {
        // For example, value 1 keeps only service rows; a null value matches only a product whose
        // type is null.
        return Objects.equals(value, t.getProduct().getProductType());
    }
}
