/*
 * Caches dictionary data from the local SQLite database in memory behind a lazily created
 * singleton. initialize rebuilds the per-entity-type collections through
 * DictionaryRepositoryFactory and, only when Updater reports the current script version, also
 * loads the remaining dictionaries, the product category tree, warehouses and units. Collections
 * are SparseArrays keyed by integer ids, so a lookup goes from entity type value to element id.
 * getDictionary and getFirstDictionaryElement read the cached map directly and expect initialize
 * to have run, while getDictionaryElement triggers it on first use; clear empties entity and
 * category data for a later reload.
 */
package pl.zallatia.android.wapromobile.cacheddictionary;

import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.SQLite3.SQLite3;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.opt.domain.model.ProductCategoryTree;
import pl.zallatia.android.opt.domain.model.Unit;
import pl.zallatia.android.opt.domain.model.Warehouse;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.DictionaryRepositoryFactory;
import pl.zallatia.android.wapromobile.synchronize.Updater;

public class CachedDictionaryManager {

    /**
     * Maps each EntityType value to that dictionary's elements keyed by element id; null until
     * initialize runs.
     */
    private SparseArray<SparseArray<IEntityElement>> _entityListCollection = null;
    /**
     * volatile so a thread that sees a non-null reference also sees the fully constructed instance
     * in the double-checked getInstance.
     */
    private static volatile CachedDictionaryManager _instance;
    /**
     * Maps a parent category id to its direct children, in the name order the query returns them.
     */
    private SparseArray<SubCategory> _productSubCategoryCollection = new SparseArray<SubCategory>();
    private SparseArray<Warehouse> _warehouseCollection = null;
    private SparseArray<Unit> _unitCollection = null;

    /**
     * All categories flattened depth-first, each parent directly followed by its subtree, with
     * levels set.
     */
    private List<ProductCategoryTree> _productCategoryList = new ArrayList<ProductCategoryTree>();

    private final SQLite3 sqlite = SQLite3.getInstance();

    private CachedDictionaryManager() {
    }

    public static CachedDictionaryManager getInstance() {
	// The outer check avoids locking once the instance exists; the inner one, under the class
	// lock, stops two threads that both saw null from each building an instance.
	if (_instance == null) {

	    synchronized (CachedDictionaryManager.class) {
		if (_instance == null) {
		    _instance = new CachedDictionaryManager();
		}
	    }
	}
	return _instance;
    }

    public void initialize() {
	// A fresh outer map replaces any previous one, so data from an earlier call is dropped rather
	// than merged.
	this._entityListCollection = new SparseArray<SparseArray<IEntityElement>>();

	loadDictionary(EntityType.User);
	loadDictionary(EntityType.Parameter);
	// When this check fails only users and parameters are loaded, leaving the warehouse and unit
	// collections null; getWarehouse and getUnit then answer with their Empty values.
	if (Updater.isActualScriptVersion()){
	    loadDictionary(EntityType.CustomerClassification);
	loadDictionary(EntityType.CustomerGroup);
	loadDictionary(EntityType.PaymentForm);
	loadDictionary(EntityType.CountryRegion);
	loadDictionary(EntityType.ProductCategory);
	loadDictionary(EntityType.ProductCategoryTree);
	loadDictionary(EntityType.ProductType);
	loadDictionary(EntityType.ProductUnit);
	loadDictionary(EntityType.Warehouse);
	loadDictionary(EntityType.MeasureUnit);
	loadDictionary(EntityType.Price);
	loadDictionary(EntityType.Company);

	loadProductCategories();
	_warehouseCollection = loadWarehouses();
	_unitCollection = loadUnits();
	}
    }

    public void loadProductCategories() {
	_productCategoryList.clear();
	_productSubCategoryCollection.clear();
	ArrayList<ProductCategoryTree> categories = new ArrayList<ProductCategoryTree>();

	long statment = 0;
	try {
	    statment = sqlite.prepareStatement("SELECT CategoryId, Name, ParentCategoryId FROM dbo_ProductCategoryTree order by Name");
	    sqlite.executeStatement(statment);

	    while (sqlite.nextStep(statment)) {
		int categoryId = sqlite.getIntValue(statment, 0);
		String name = sqlite.getStringValue(statment, 1);
		// A null or zero ParentCategoryId both become -1, which marks a root category.
		int parentCategoryId = -1;

		if (!sqlite.isNull(statment, 2)
			&& sqlite.getIntValue(statment, 2) != 0)
		    parentCategoryId = sqlite.getIntValue(statment, 2);

		ProductCategoryTree productCategoryTree = ProductCategoryTree
			.Build(categoryId, name, parentCategoryId);
		categories.add(productCategoryTree);

		// Children are grouped under their parent as rows arrive; since rows come sorted by Name,
		// each child list is in name order too.
		if (parentCategoryId != -1) {

		    SubCategory subCategory = _productSubCategoryCollection
			    .get(parentCategoryId);
		    if (subCategory == null) {
			subCategory = new SubCategory();
			_productSubCategoryCollection.put(parentCategoryId, subCategory);
		    }

		    subCategory.add(productCategoryTree);
		}
	    }

	    // Flatten the tree depth-first, starting from the root categories
	    for (ProductCategoryTree category : categories) {
		// Only roots start a walk; for example root A(1), child B(2, parent 1) and grandchild C(3,
		// parent 2) give the list A at level 0, B at level 1, C at level 2.
		if (category.getParentCategoryId() == -1) {
		    SubCategory subCategory = _productSubCategoryCollection
			    .get(category.getCategoryId());
		    sortCategories(category, 0, subCategory, _productCategoryList);
		}
	    }

	} catch (Exception e) {
	    Log.e("rep", "" + e.getMessage());
	} finally {

	    // A handle still at its initial 0 was never prepared, so only a positive handle is closed.
	    if (statment > 0) {
		sqlite.closeStatement(statment);
	    } else
		Log.e("sql", "not (statement > 0) & not sqlite.closeStatment( statment );");
	}
    }

    /**
     * Sets the level, appends the category, then recurses into each child with level + 1, looking
     * up that child's own children; a null subCategory marks a leaf.
     */
    private void sortCategories(ProductCategoryTree category, int level,
	    SubCategory subCategory, List<ProductCategoryTree> collection) {
	category.setLevel(level);
	collection.add(category);
	if (subCategory != null) {
	    level++;
	    for (ProductCategoryTree subCategoryTree : subCategory.subCategoryList) {
		SubCategory newSubCategory = _productSubCategoryCollection
			.get(subCategoryTree.getCategoryId());
		sortCategories(subCategoryTree, level, newSubCategory, collection);
	    }
	}
    }

    /**
     * Returns the live child list of the category, or null when it has no children.
     */
    public List<ProductCategoryTree> getProductSubCategories(int categoryId) {
	SubCategory subCategory = _productSubCategoryCollection.get(categoryId);
	if (subCategory != null)
	    return subCategory.subCategoryList;
	return null;
    }

    public List<ProductCategoryTree> getCategoryList() {
	return _productCategoryList;
    }

    private SparseArray<Warehouse> loadWarehouses(){
	SparseArray<Warehouse> warehouses = new SparseArray<Warehouse>();

        long statment = 0;
                try {
    	                statment = sqlite.prepareStatement("SELECT warehouseId, name FROM dbo_Warehouse");
 			sqlite.executeStatement(statment);

        	                                                                                                        while (sqlite.nextStep(statment)) {
        		int id = sqlite.getIntValue(statment, 0);
        		// A repeated id overwrites the earlier entry, so each warehouse id appears once.
        		warehouses.put(id, Warehouse.Build(id, sqlite.getStringValue(statment, 1)));
        	}
       } catch (Exception e) {
              if (e.getMessage() != null) {
                      Log.e ("rep", e.getMessage());
	      } else { 
		      Log.e ("rep", "unknown exception CachedDictionaryManager loadWarehouses()");
	      }
      } finally {

             if (statment>0)
                     sqlite.closeStatement(statment);
       }
       // After a query failure the warehouses read so far are returned, possibly none, but never
       // null.
       return warehouses;
    }

    private SparseArray<Unit> loadUnits(){
	SparseArray<Unit> units = new SparseArray<Unit>();

        long statment = 0;
                try {
    	                statment = sqlite.prepareStatement("SELECT unitId, name FROM dbo_Unit");
 			sqlite.executeStatement(statment);

  			                while (sqlite.nextStep(statment)) {
        		int id = sqlite.getIntValue(statment, 0);
        		// As with warehouses, errors are logged and the units read up to that point are
        		// returned.
        		units.put(id, Unit.Build(id, sqlite.getStringValue(statment, 1)));
        	}
       } catch (Exception e) {
              if (e.getMessage() != null) {
                      Log.e ("rep", e.getMessage());
	      } else { 
		      Log.e ("rep", "unknown exception CachedDictionaryManager loadUnits()");
	      }
      } finally {

             if (statment>0)
                     sqlite.closeStatement(statment);
       }
       return units;
    }

    private void loadDictionary(EntityType dictionaryEntityType) {
	SparseArray<IEntityElement> dictionaryCollection = null;
	try {
	    dictionaryCollection = DictionaryRepositoryFactory
		    .getRepository(dictionaryEntityType).getEntityCollection();
	}
	catch (Exception e) {
	    ExceptionHandler.handleException(e);
	}
	// A repository that fails or returns null leaves no entry for that type, so later lookups for
	// it return null.
	if (dictionaryCollection != null) {
	    _entityListCollection.put(dictionaryEntityType.getValue(),
		    dictionaryCollection);
	}
    }

    public SparseArray<Warehouse> getWarehouses(){
	return _warehouseCollection;
    }

    public SparseArray<Unit> getUnits(){
	return _unitCollection;
    }

    public Warehouse getWarehouse(int warehouseId){
        // Unknown ids and a not yet loaded collection both yield Warehouse.Empty instead of null.
        return _warehouseCollection == null ? Warehouse.Empty : _warehouseCollection.get(warehouseId, Warehouse.Empty);
    }

    public Unit getUnit(int unitId){
        return _unitCollection == null ? Unit.Empty : _unitCollection.get(unitId, Unit.Empty);
    }

    /**
     * Initializes on first lookup; returns null when the type has no loaded dictionary or the id
     * is absent.
     */
    public IEntityElement getDictionaryElement(EntityType type, int elementId) {
	if (_entityListCollection == null) {
	    initialize();
	}
	SparseArray<IEntityElement> entityCollection = _entityListCollection.get(type
		.getValue());
	if (entityCollection != null) {
	    IEntityElement element = entityCollection
		    .get(elementId);
	    return element;
	}
	return null;
    }

    public SparseArray<IEntityElement> getDictionary(EntityType type) {
	SparseArray<IEntityElement> entityCollection = _entityListCollection.get(type
		.getValue());
	return entityCollection;
    }

    public IEntityElement getFirstDictionaryElement(EntityType type) {
	SparseArray<IEntityElement> entityCollection = _entityListCollection.get(type
		.getValue());
	// valueAt(0) is the element with the smallest id, since SparseArray keeps its keys in
	// ascending order.
	if (entityCollection != null && entityCollection.size() > 0) {
	    IEntityElement element = entityCollection
		    .valueAt(0);
	    return element;
	}
	return null;
    }

    /**
     * Empties each inner dictionary before dropping the outer entries; the outer map stays
     * non-null, so getDictionaryElement will not reinitialize by itself afterwards.
     */
    public void clear() {
	if (_entityListCollection != null) {
	    for (int i = 0; i < _entityListCollection.size(); i++) {
		_entityListCollection.valueAt(i).clear();
	    }
	    _entityListCollection.clear();
	}
	_productCategoryList.clear();
	_productSubCategoryCollection.clear();
    }

    /**
     * Holds the direct children of one category in insertion order.
     */
    private static class SubCategory {
	List<ProductCategoryTree> subCategoryList = new ArrayList<ProductCategoryTree>();

	void add(ProductCategoryTree tree) {
	    subCategoryList.add(tree);
	}
    }
}
