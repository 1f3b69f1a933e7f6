/*
 * Filters picker rows by exact category id, taken from the product's category object and compared
 * with Objects.equals.
 */
package pl.zallatia.android.opt.domain.specifications;

import java.util.Objects;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

/**
 * The product's category id equals the value.
 */
public class DocumentDetailModelProductCategoryIdSpecification extends AbstractSpecification<DocumentDetailModel> {

    private final Integer value;

    public DocumentDetailModelProductCategoryIdSpecification(Integer value) {
        this.value = value;
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel t) {
        // For products whose category is ProductCategory.Empty the id is -1, so a value of -1
        // selects them.
        return Objects.equals(value, t.getProduct().getCategory().getCategoryId());
    }
}
