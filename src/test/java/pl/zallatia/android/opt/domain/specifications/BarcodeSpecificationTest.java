/*
 * Checks the barcode filter specifications on three fixed barcodes. Barcodes 1 and 2 belong to
 * product 10 in warehouse "1", and barcode 2 is the one with unit 3. Barcode 3 belongs to product
 * 20 in warehouse "2" and has a null description. ids(...) keeps the list order, so the expected
 * ids follow it.
 */
package pl.zallatia.android.opt.domain.specifications;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.zallatia.android.opt.domain.model.Barcode;
import pl.zallatia.android.opt.tools.BoolOperations;
import pl.zallatia.android.opt.tools.specification.Specification;

/**
 * The barcode list filters, combined as BarcodeListActivity combines them.
 */
public class BarcodeSpecificationTest
{
	private final List<Barcode> barcodes = Arrays.asList(
			Barcode.Build(1, "1", "5901234123457", 10, 0, 1, "Sztuka"),
			Barcode.Build(2, "1", "5901234123464", 10, 3, 12, "Karton 12"),
			Barcode.Build(3, "2", "4006381333931", 20, 0, 1, null));

	private List<Integer> ids(Specification<Barcode> specification)
	{
		List<Integer> result = new ArrayList<>();
		for (Barcode barcode : barcodes)
			if (specification.isSatisfiedBy(barcode))
				result.add(barcode.getBarcodeId());
		return result;
	}

	@Test
	public void textSpecificationsMatchPartsIgnoringCaseAndCombineWithOr()
	{
		// "590123" occurs only in the first two codes.
		assertEquals(Arrays.asList(1, 2), ids(new BarcodeBarcodeSpecification("590123")));
		// The upper-case text still finds the description "Karton 12".
		assertEquals(Arrays.asList(2), ids(new BarcodeDescriptionSpecification("KARTON")));
		// a null description does not match a text, an empty text accepts every row
		assertEquals(Arrays.asList(1, 2, 3), ids(new BarcodeDescriptionSpecification("")));
		// the search of the list: code or description
		assertEquals(Arrays.asList(2, 3), ids(new BarcodeBarcodeSpecification("4006").or(new BarcodeDescriptionSpecification("karton"))));
	}

	@Test
	public void equalitySpecificationsAndBoolOperations()
	{
		// The filter starts as null, so the first AND leaves the product filter alone. This is how
		// a filter is built up from nothing.
		Specification<Barcode> filter = null;
		filter = BoolOperations.addSpecification(filter, new BarcodeProductIdSpecification(10), BoolOperations.BoolOperation.AND);
		assertEquals(Arrays.asList(1, 2), ids(filter));
		filter = BoolOperations.addSpecification(filter, new BarcodeUnitIdSpecification(3), BoolOperations.BoolOperation.AND);
		// Product 10 AND unit 3 leaves barcode 2 only.
		assertEquals(Arrays.asList(2), ids(filter));
		// a null side leaves the other one as it is
		assertEquals(Arrays.asList(2), ids(BoolOperations.addSpecification(filter, null, BoolOperations.BoolOperation.OR)));

		// Warehouse "9" matches no barcode, so the OR behaves like warehouse "2" alone, and not()
		// turns that into barcodes 1 and 2.
		Specification<Barcode> warehouses = BoolOperations.addSpecification(new BarcodeWarehouseIdSpecification("2"),
				new BarcodeWarehouseIdSpecification("9"), BoolOperations.BoolOperation.OR);
		assertEquals(Arrays.asList(3), ids(warehouses));
		assertEquals(Arrays.asList(1, 2), ids(warehouses.not()));
	}
}
