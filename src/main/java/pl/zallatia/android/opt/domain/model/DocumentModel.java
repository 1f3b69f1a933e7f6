/*
 * Builds the picker's row list from a product list and a document's lines, and hands out pooled
 * DocumentDetailModel views of single rows. setLists, refresh and addDocumentDetail fill two
 * parallel lists, one of lines and one of their products, plus a count of lines per product;
 * getCount, getDocumentDetailModel and hasDocumentDetail read these. A line row's index depends on
 * the current product count, so indexes returned earlier shift when setLists changes the products.
 * A line's product comes from the loaded list, the line itself, a per-model cache or a repository
 * read, and is written back into the line.
 */
package pl.zallatia.android.opt.domain.model;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import ZallaTia.Common.Exception.ExceptionHandler;
import pl.zallatia.android.opt.infrastructure.Pool;
import pl.zallatia.android.opt.repository.ProductRepository;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;

/**
 * The rows of the product picker for one document. Index i below the product count is product i
 * without a line; the indexes after it are the document's lines, each with its product. A product
 * that has lines is therefore present twice (see DocumentDetailModelExistsDetailSpecification).
 */
public class DocumentModel {

    /**
     * Caps how many freed row models are kept; beyond it, new models are allocated.
     */
    private static final int MAX_POOL = 20;

    private final Document mDocument;
    private final Pool<DocumentDetailModel> mModelPool;

    private List<Product> mProducts = null;
    /**
     * Maps a product's unique id to its position in mProducts, so findProduct finds a line's
     * product without scanning; rebuilt on every setLists.
     */
    private final SparseIntArray mProductIndexes = new SparseIntArray();
    /**
     * mDetails and mDetailProducts are parallel: entry i of each holds the line and the product of
     * row productCount + i, and they always grow and clear together.
     */
    private final List<DocumentDetail> mDetails = new ArrayList<>();
    private final List<Product> mDetailProducts = new ArrayList<>();
    /**
     * Number of lines per product unique id.
     */
    private final SparseIntArray mDetailCounts = new SparseIntArray();
    /**
     * Products of lines that are not in the loaded product list, read once by unique id.
     */
    private final SparseArray<Product> mExtraProducts = new SparseArray<>();

    public DocumentModel(Document document) {
        mDocument = document;
        mModelPool = new Pool<>(new Pool.PoolObjectFactory<DocumentDetailModel>() {
            @Override
            public DocumentDetailModel createObject() {
                return new DocumentDetailModel();
            }
        }, MAX_POOL);
    }

    public Document getDocument() {
        return mDocument;
    }

    /**
     * Null until setLists has run (or after clear), which tells the picker to load the products.
     */
    public List<Product> getProducts() {
        return mProducts;
    }

    public void setLists(List<Product> products, List<DocumentDetail> documentDetails) {
        mProducts = products;
        mProductIndexes.clear();
        if (products != null) {
            for (int i = 0; i < products.size(); i++)
                mProductIndexes.put(products.get(i).getUniqueId(), i);
        }
        // Lines are resolved only after the index map is rebuilt, because findProduct reads it.
        setDetailsList(documentDetails);
    }

    public void setDetailsList(List<DocumentDetail> documentDetails) {
        // The three structures are cleared together so the per-product counts always match the
        // lines held.
        mDetails.clear();
        mDetailProducts.clear();
        mDetailCounts.clear();
        if (documentDetails != null) {
            // With checkExists false (refresh passes the document's own lines), lines are neither
            // deduplicated nor added to the document; a line whose product is not found is
            // skipped.
            for (DocumentDetail detail : documentDetails)
                addDocumentDetail(detail, false);
        }
    }

    /**
     * Re-reads the lines from the document, after lines were added to it or removed.
     */
    public void refresh() {
        setDetailsList(mDocument.getDocumentDetailsList());
    }

    /**
     * Adds a line and returns its row index. With checkExists a line already in the model is not
     * added twice; its present index is returned, and a new line (typed in the picker, or returned
     * by the line card) is also added to the document. A line whose product cannot be read is not
     * added and gives -1.
     */
    public int addDocumentDetail(DocumentDetail documentDetail, boolean checkExists) {
        if (checkExists) {
            // indexOf uses the line's equals. A hit returns the existing row: with 5 products, a
            // line at position 1 gives 6.
            int index = mDetails.indexOf(documentDetail);
            if (index > -1)
                return getProductCount() + index;
        }
        Product product = findProduct(documentDetail);
        if (product == null)
            return -1;

        // The document is changed only with checkExists and only when it lacks the line. If adding
        // fails, the error is reported and the model stays unchanged.
        if (checkExists && mDocument != null && !mDocument.getDocumentDetailsList().contains(documentDetail)) {
            try {
                mDocument.addDetail(documentDetail, false);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
                return -1;
            }
        }
        mDetails.add(documentDetail);
        mDetailProducts.add(product);
        int uniqueId = product.getUniqueId();
        // Counts lines per product so hasDocumentDetail answers without scanning; two lines of
        // product 7 give a count of 2.
        mDetailCounts.put(uniqueId, mDetailCounts.get(uniqueId, 0) + 1);
        // Index of the new row: with 5 products and this as the third line, 5 + 3 - 1 = 7.
        return getProductCount() + mDetails.size() - 1;
    }

    private Product findProduct(DocumentDetail documentDetail) {
        Integer uniqueId = documentDetail.getProductUniqueId();
        // Without a unique id, the line's own product is used as it is; if that is null,
        // addDocumentDetail returns -1.
        if (uniqueId == null)
            return documentDetail.getProductOpt();

        int index = mProductIndexes.get(uniqueId, -1);
        if (index > -1) {
            // The line's product is what the picker and the document's checks read from it.
            documentDetail.setProductOpt(mProducts.get(index));
            return mProducts.get(index);
        }

        // For a product outside the loaded list, the line's own product comes first, then one read
        // earlier for this id, then a repository read whose first result is cached.
        Product product = documentDetail.getProductOpt();
        if (product == null) {
            product = mExtraProducts.get(uniqueId);
            if (product == null) {
                List<Product> products = new ProductRepository(uniqueId).getData();
                if (!products.isEmpty()) {
                    product = products.get(0);
                    mExtraProducts.put(uniqueId, product);
                }
            }
            // The found product is stored on the line, so later reads through the line see the
            // same product as this row.
            if (product != null)
                documentDetail.setProductOpt(product);
        }
        return product;
    }

    private int getProductCount() {
        // Before setLists there are no product rows, so line rows start at index 0.
        return mProducts == null ? 0 : mProducts.size();
    }

    public int getCount() {
        return getProductCount() + mDetails.size();
    }

    /**
     * True when the document has at least one line for the product.
     */
    public boolean hasDocumentDetail(int productUniqueId) {
        return mDetailCounts.get(productUniqueId, 0) > 0;
    }

    /**
     * The returned model comes from a pool; hand it back through free when done.
     */
    public DocumentDetailModel getDocumentDetailModel(int index) {
        // A reused model keeps its old fields until set overwrites both of them below.
        DocumentDetailModel model = mModelPool.newObject();
        int productCount = getProductCount();
        // Indexes below the product count are bare product rows with a null line; the rest index
        // mDetails. An index at or past getCount throws from the lists.
        if (index < productCount)
            model.set(mProducts.get(index), null);
        else
            model.set(mDetailProducts.get(index - productCount), mDetails.get(index - productCount));
        return model;
    }

    /**
     * Reads a row's product without taking a model from the pool.
     */
    public Product getDocumentDetailModelProduct(int index) {
        int productCount = getProductCount();
        return index < productCount ? mProducts.get(index) : mDetailProducts.get(index - productCount);
    }

    public void free(DocumentDetailModel model) {
        mModelPool.free(model);
    }

    public void clear() {
        // mExtraProducts is kept, so products already read by unique id are not read again.
        mProducts = null;
        mProductIndexes.clear();
        mDetails.clear();
        mDetailProducts.clear();
        mDetailCounts.clear();
    }

    /**
     * Drops the error marks that the document's validations left on its lines.
     */
    public void clearErrors() throws Exception {
        // Walks only the model's lines, which after refresh are those of the document's lines
        // whose product was found.
        for (DocumentDetail detail : mDetails)
            detail.setisFlag(false);
    }

    /**
     * "PLN" for a PLN document, otherwise the currency's sign (€, $) or, failing that, its symbol.
     */
    public String getCurrencySign() {
        String symbol = mDocument.getCurrencySymbol();
        if (FinancialDocument.isPLN(symbol))
            return "PLN";
        String sign = FinancialDocument.readCurrencySymbol(symbol);
        return sign != null ? sign : symbol;
    }
}
