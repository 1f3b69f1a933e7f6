/*
 * Filters picker rows by exact category-tree node id, taken from the product's tree node and
 * compared with Objects.equals.
 */
package pl.zallatia.android.opt.domain.specifications;

import java.util.Objects;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

/**
 * The id of the product's node in the category tree equals the value.
 */
public class DocumentDetailModelProductCategoryTreeIdSpecification extends AbstractSpecification<DocumentDetailModel> {

    private final Integer value;

    public DocumentDetailModelProductCategoryTreeIdSpecification(Integer value) {
        this.value = value;
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel t) {
        // For products whose tree node is ProductCategoryTree.Empty the id is -1, so a value of -1
        // selects them.
        return Objects.equals(value, t.getProduct().getCategoryTree().getCategoryId());
    }
}
