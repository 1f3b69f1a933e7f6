/*
 * Filters picker rows by exact category name, taken from the product's category object.
 */
package pl.zallatia.android.opt.domain.specifications;

import java.util.Objects;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

/**
 * The product's category name equals the value.
 */
public class DocumentDetailModelProductCategorySpecification extends AbstractSpecification<DocumentDetailModel> {

    private final String value;

    public DocumentDetailModelProductCategorySpecification(String value) {
        this.value = value;
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel t) {
        // The comparison is exact, with case and spaces, so "Tools" does not match "tools".
        return Objects.equals(value, t.getProduct().getCategory().getName());
    }
}
