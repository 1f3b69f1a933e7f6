/*
 * Category-tree node built by Build with its id, name and parent. The display depth is the only
 * field that can change afterwards: level starts at 0 and is written by setLevel when the tree is
 * flattened. Empty, with id -1, fills in for ids missing from the dictionary.
 */
package pl.zallatia.android.opt.domain.model;

/**
 * Node of the product category tree (dbo_ProductCategoryTree). The level is the depth set when the
 * tree is flattened for display.
 */
public class ProductCategoryTree {

    /**
     * Stands for an id missing from the dictionary.
     */
    public static final ProductCategoryTree Empty = Build(-1, "", -1);

    private int categoryId;
    private String name;
    private int parentCategoryId;
    private int level;

    protected ProductCategoryTree() {
    }

    /**
     * A parent id of -1 marks a root category.
     */
    public static ProductCategoryTree Build(int categoryId, String name, int parentCategoryId) {
        ProductCategoryTree category = new ProductCategoryTree();
        category.categoryId = categoryId;
        category.name = name;
        category.parentCategoryId = parentCategoryId;
        // level is not set here, so a new node reads depth 0 until setLevel runs.
        return category;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public int getParentCategoryId() {
        return parentCategoryId;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Depth in the flattened tree, for example 0 for a root and 1 for its child.
     */
    public void setLevel(int level) {
        this.level = level;
    }
}
