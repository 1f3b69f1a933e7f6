/*
 * Each constant carries the number stored in dbo_Bill.Type, and getValue returns it, e.g. income
 * is 1.
 */
package pl.zallatia.android.wapromobile.entity.document;

/**
 * Kind of a settlement (dbo_Bill.Type): a receivable of the company (income) or a liability
 * (expense).
 */
public enum BillType
{
	KBillTypeIncome(1),
	KBillTypeExpense(2);

	private final int _value;

	BillType(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}
}
