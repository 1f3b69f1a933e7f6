/*
 * Category value with no setters, created only through Build, which fills a new instance. Empty is
 * built the same way, with id -1 and an empty name, so lookups can return it in place of null.
 */
package pl.zallatia.android.opt.domain.model;

/**
 * Product category (dbo_ProductCategory) as the product list reads it.
 */
public class ProductCategory {

    /**
     * Stands for an id missing from the dictionary.
     */
    public static final ProductCategory Empty = Build(-1, "", -1);

    private int categoryId;
    private String name;
    private int parentCategoryId;

    /**
     * Protected, so outside this package and its subclasses instances come only from Build.
     */
    protected ProductCategory() {
    }

    /**
     * A parent id of -1 marks a root category.
     */
    public static ProductCategory Build(int categoryId, String name, int parentCategoryId) {
        // Fields are set directly on the new instance, and nothing changes them later.
        ProductCategory category = new ProductCategory();
        category.categoryId = categoryId;
        category.name = name;
        category.parentCategoryId = parentCategoryId;
        return category;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }
}
