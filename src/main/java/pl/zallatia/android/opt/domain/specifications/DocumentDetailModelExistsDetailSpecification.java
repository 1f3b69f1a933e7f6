/*
 * Keeps line rows and the bare rows of products without lines, asking the DocumentModel for each
 * product's line count, so the result depends on that model's lists being current.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.domain.model.DocumentModel;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

/**
 * Hides the bare product row of a product that already has lines in the document, so such a product
 * is shown through its lines only.
 */
public class DocumentDetailModelExistsDetailSpecification extends AbstractSpecification<DocumentDetailModel> {

    private final DocumentModel documentModel;

    public DocumentDetailModelExistsDetailSpecification(DocumentModel documentModel) {
        this.documentModel = documentModel;
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel t) {
        // For example, product 7 with one line: its line row passes through the first test, and
        // its bare row fails because the count is 1. Product 8 with no lines keeps its bare row.
        return t.hasDocumentDetail() || !documentModel.hasDocumentDetail(t.getProduct().getUniqueId());
    }
}
