/*
 * Reads the whole category table, rebuilds it as a depth-first list below a chosen parent, and
 * loads that list into the combo as indented names with category ids as values. loadData must run
 * before getSelectedItems, because the descendant search walks only the categories loaded last,
 * not the table.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxContentFactory;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataTable;
import ZallaTia.DataSource.DataSource;
import ZallaTia.SQLite3.SQLite3;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.opt.domain.model.ProductCategoryTree;

/**
 * The product category filter of the product picker for multi-level categories
 * (dbo_ProductCategoryTree): the tree shown as an indented list; the chosen category stands for
 * itself and all the categories below it.
 */
public class ProductCategoryFilterControl extends ComboBox
{
	private static final String LabelText = "Kategoria";
	private static final String IndentText = "   ";

	private final List<ProductCategoryTree> _categories = new ArrayList<>();

	public ProductCategoryFilterControl(Context context)
	{
		super(context);
		setLabelText(LabelText);
		setDialogMode(true);
		ComboBoxManager manager = getManager();
		manager.setListType(ComboBoxContentFactory.ListType.List);
		manager.setColumnMapping("Name");
		manager.setValueMapping("CategoryId");
	}

	/**
	 * Loads the categories below the given parent (-1: the whole tree), each followed by its own
	 * subcategories.
	 */
	public void loadData(int parentCategoryId)
	{
		List<ProductCategoryTree> all = readCategories();
		_categories.clear();
		addChildren(all, parentCategoryId, 0);

		DataTable table = new DataTable();
		DataColumnCollection columns = new DataColumnCollection();
		columns.add(new DataColumn("Name"));
		columns.add(new DataColumn("CategoryId"));
		table.loadColumns(columns);
		for (ProductCategoryTree category : _categories)
		{
			StringBuilder name = new StringBuilder();
			// Each level adds three spaces: a category at level 2 shows six spaces before its
			// name.
			for (int i = 0; i < category.getLevel(); i++)
				name.append(IndentText);
			table.loadDataRow(new Object[]{name.append(category.getName()).toString(), category.getCategoryId()});
		}

		DataSource dataSource = new DataSource(new RepositoryIdentity(0), 0, null, null, null);
		dataSource.setItems(new Data(table));
		getManager().setDataSource(dataSource);
	}

	private void addChildren(List<ProductCategoryTree> all, int parentId, int level)
	{
		for (ProductCategoryTree category : all)
		{
			// The second test skips a category that names itself as its parent, which would
			// otherwise recurse without end.
			if (category.getParentCategoryId() == parentId && category.getCategoryId() != parentId)
			{
				// The level is stored on the category object itself, counted from 0 for the
				// children of the requested parent.
				category.setLevel(level);
				_categories.add(category);
				addChildren(all, category.getCategoryId(), level + 1);
			}
		}
	}

	private static List<ProductCategoryTree> readCategories()
	{
		List<ProductCategoryTree> list = new ArrayList<>();
		SQLite3 sqlite = SQLite3.getInstance();
		long st = 0;
		try
		{
			// Ordering by name makes siblings alphabetical, since addChildren keeps the read order
			// among children of one parent.
			st = sqlite.prepareStatement("SELECT CategoryId, Name, ParentCategoryId FROM dbo_ProductCategoryTree ORDER BY Name");
			sqlite.executeStatement(st);
			while (sqlite.nextStep(st))
			{
				// A null parent becomes -1, so top-level categories are the children that
				// loadData(-1) asks for.
				int parentId = !sqlite.isNull(st, 2) ? sqlite.getIntValue(st, 2) : -1;
				list.add(ProductCategoryTree.Build(sqlite.getIntValue(st, 0), sqlite.getStringValue(st, 1), parentId));
			}
		}
		catch (Exception ex)
		{
			// A failed read is logged under the tag "rep", and the rows read so far are still
			// returned.
			Log.e("rep", ex.getMessage() != null ? ex.getMessage() : "empty Exception");
		}
		finally
		{
			// The statement handle stays 0 if preparing failed, so only a prepared statement is
			// closed.
			if (st > 0)
				sqlite.closeStatement(st);
		}
		return list;
	}

	/**
	 * The ids (as text) of the chosen category and of all categories below it; null when none is
	 * chosen.
	 */
	public Object getSelectedItems()
	{
		Object selected = getSelectedValue();
		if (selected == null)
			return null;

		int selectedId = ((Number) selected).intValue();
		ArrayList<String> ids = new ArrayList<>();
		ids.add(Integer.toString(selectedId));
		// The list grows while it is walked, giving a breadth-first search: chosen 3 with children
		// 7 and 9, and 12 below 7, yields "3", "7", "9", "12".
		for (int i = 0; i < ids.size(); i++)
		{
			int parentId = Integer.parseInt(ids.get(i));
			for (ProductCategoryTree category : _categories)
			{
				if (category.getParentCategoryId() == parentId && category.getCategoryId() != parentId)
					ids.add(Integer.toString(category.getCategoryId()));
			}
		}
		return ids;
	}
}
