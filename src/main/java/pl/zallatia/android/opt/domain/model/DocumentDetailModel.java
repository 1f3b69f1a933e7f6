/*
 * Pairs a product with its optional document line for one picker row. DocumentModel reuses pooled
 * instances and refills them through the package-private set, so a model handed out earlier may
 * later describe a different row.
 */
package pl.zallatia.android.opt.domain.model;

import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;

/**
 * One row of the product picker: a product, and the document line for it when there is one.
 * Rows without a line carry DocumentDetail.EMPTY. Instances are pooled by DocumentModel.
 */
public class DocumentDetailModel {

    private Product product;
    private DocumentDetail documentDetail;

    DocumentDetailModel() {
    }

    /**
     * Both fields are always overwritten, so a reused instance keeps nothing from the row it
     * showed before.
     */
    void set(Product product, DocumentDetail documentDetail) {
        this.product = product;
        this.documentDetail = documentDetail;
    }

    public Product getProduct() {
        return product;
    }

    public DocumentDetail getDocumentDetail() {
        // A null line, as set for bare product rows, is returned as DocumentDetail.EMPTY, so
        // callers never get null.
        return documentDetail == null ? DocumentDetail.EMPTY : documentDetail;
    }

    public boolean hasDocumentDetail() {
        // Treats null and EMPTY alike as no line, matching what getDocumentDetail returns.
        return documentDetail != null && documentDetail != DocumentDetail.EMPTY;
    }
}
