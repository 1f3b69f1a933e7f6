/*
 * Checks the Specification classes that filter the rows of a DocumentModel. The instance
 * initializer gives each test a new model with four products. Product 1 is in Main/Drinks with
 * stock 10, 2 reserved, and a promotion from yesterday to tomorrow. Product 2 is in Shop/Drinks
 * with its stock of 5 fully reserved. Product 3 is in Main/Food with no stock and a promotion that
 * ended yesterday. Product 4 is a type 1 item in Main/Food. ids(...) walks the rows by index, so
 * every expected list follows row order.
 */
package pl.zallatia.android.opt.domain.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelActivePromotionSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelErrorPositionsSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelExistsDetailSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductAvailableSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductCategoryIdSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductCategorySpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductNameSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductTradeIndexSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductTypeSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelWarehouseSpecification;
import pl.zallatia.android.opt.tools.BoolOperations;
import pl.zallatia.android.opt.tools.specification.Specification;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;

/**
 * The product picker filters on a small product list held by a DocumentModel.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentDetailModelSpecificationTest
{
	private static final Warehouse Main = Warehouse.Build(1, "Główny");
	private static final Warehouse Shop = Warehouse.Build(2, "Sklep");
	private static final ProductCategory Drinks = ProductCategory.Build(5, "Napoje", -1);
	private static final ProductCategory Food = ProductCategory.Build(6, "Żywność", -1);

	/**
	 * Dates are offsets from the current time, so the promotion windows stay valid whenever the
	 * test runs.
	 */
	private static Date daysFromNow(int days)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	/**
	 * Only the listed arguments vary. All other Product.Build arguments are fixed, and one unit
	 * fills all three unit slots.
	 */
	private static Product product(int id, String name, String tradeIndex, Warehouse warehouse, ProductCategory category, double stock, double reserved,
								   int type, Date promoBegin, Date promoEnd)
	{
		Unit unit = Unit.Build(1, "szt.");
		return Product.Build(id, id, name, null, null, "K" + id, tradeIndex, warehouse, unit, unit, unit, category, stock, reserved, stock, 0, 0, type,
				Product.DOUBLE_NULL, Product.DOUBLE_NULL, promoBegin, promoEnd, -1, true, false, 23, 23, 0, 0, 1, null, null, false,
				ProductCategoryTree.Empty, null, 0);
	}

	private final DocumentModel model = new DocumentModel(null);

	{
		// The second list given to setLists is empty; only the products fill the model.
		model.setLists(Arrays.asList(
				product(1, "Woda mineralna", "WM-1", Main, Drinks, 10, 2, 0, daysFromNow(-1), daysFromNow(1)),
				product(2, "Sok jabłkowy", "SJ-1", Shop, Drinks, 5, 5, 0, null, null),
				product(3, "Chleb", "CH-1", Main, Food, 0, 0, 0, daysFromNow(-5), daysFromNow(-1)),
				product(4, "Transport", "TR-1", Main, Food, 0, 0, 1, null, null)), Collections.emptyList());
	}

	private List<Integer> ids(Specification<DocumentDetailModel> specification)
	{
		List<Integer> result = new ArrayList<>();
		// Every row fetched by index is passed to model.free before the next index, whether or not
		// it matched.
		for (int i = 0; i < model.getCount(); i++)
		{
			DocumentDetailModel row = model.getDocumentDetailModel(i);
			if (specification.isSatisfiedBy(row))
				result.add(row.getProduct().getProductId());
			model.free(row);
		}
		return result;
	}

	@Test
	public void searchMatchesNameOrTradeIndexIgnoringCase()
	{
		// "JABŁ" matches only "Sok jabłkowy" by name, and "ch-" matches only CH-1 by trade index.
		// The result 2, 3 therefore shows that case is ignored on both sides.
		Specification<DocumentDetailModel> search = new DocumentDetailModelProductNameSpecification("JABŁ")
				.or(new DocumentDetailModelProductTradeIndexSpecification("ch-"));
		assertEquals(Arrays.asList(2, 3), ids(search));
	}

	@Test
	public void dictionaryFiltersOrWithinAndAndBetween()
	{
		// The category name "Napoje" takes 1 and 2 and category id 6 takes 3 and 4, so the OR
		// keeps all four.
		Specification<DocumentDetailModel> categories = BoolOperations.addSpecification(new DocumentDetailModelProductCategorySpecification("Napoje"),
				new DocumentDetailModelProductCategoryIdSpecification(6), BoolOperations.BoolOperation.OR);
		assertEquals(Arrays.asList(1, 2, 3, 4), ids(categories));
		// AND with warehouse "Główny" drops product 2 (Shop), and AND with type 0 then drops
		// product 4, leaving 1 and 3.
		Specification<DocumentDetailModel> filter = BoolOperations.addSpecification(categories,
				new DocumentDetailModelWarehouseSpecification("Główny"), BoolOperations.BoolOperation.AND);
		filter = BoolOperations.addSpecification(filter, new DocumentDetailModelProductTypeSpecification(0), BoolOperations.BoolOperation.AND);
		assertEquals(Arrays.asList(1, 3), ids(filter));
	}

	@Test
	public void flagFiltersSelectMatchingOrNotMatchingRows()
	{
		// available stock must be above zero; the service (4) passes either way
		assertEquals(Arrays.asList(1, 4), ids(new DocumentDetailModelProductAvailableSpecification("1")));
		// With "0" the test expects the rows without available stock: 2 (stock 5 minus 5 reserved)
		// and 3 (nothing in stock), plus the service 4.
		assertEquals(Arrays.asList(2, 3, 4), ids(new DocumentDetailModelProductAvailableSpecification("0")));
		// only product 1 has a promotion running today
		assertEquals(Arrays.asList(1), ids(new DocumentDetailModelActivePromotionSpecification("1")));
		// A null flag filters nothing out.
		assertEquals(Arrays.asList(1, 2, 3, 4), ids(new DocumentDetailModelActivePromotionSpecification(null)));
	}

	@Test
	public void aLineReplacesTheBareRowOfItsProductAndCarriesTheErrorMark() throws Exception
	{
		DocumentDetail line = new DocumentDetail();
		line.setProductUniqueId(2);
		line.setisFlag(true);
		// The flagged line for product 2 is expected at index 4, after the four bare rows. Adding
		// the same line again must return that index and not create a fifth row.
		int index = model.addDocumentDetail(line, true);
		assertEquals(4, index);
		assertEquals(index, model.addDocumentDetail(line, true));

		DocumentDetailModelExistsDetailSpecification visible = new DocumentDetailModelExistsDetailSpecification(model);
		// The line of product 2 takes the place of its bare row, so the visible rows are the bare
		// rows 1, 3, 4 followed by the line at index 4.
		assertEquals(Arrays.asList(1, 3, 4, 2), ids(visible));
		// Only the flagged line passes the error filter.
		assertEquals(Arrays.asList(2), ids(visible.and(new DocumentDetailModelErrorPositionsSpecification("1"))));
		// clearErrors drops the mark, so the same combined filter then finds no rows.
		model.clearErrors();
		assertEquals(Collections.emptyList(), ids(visible.and(new DocumentDetailModelErrorPositionsSpecification("1"))));
	}
}
