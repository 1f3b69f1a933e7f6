package pl.zallatia.android.opt.presentation.adapter;

/**
 * A list adapter the index panel can search by the first letter of the sorted column.
 */
public interface IIndexSearch
{
	/**
	 * Position of the first row whose sorted text starts at the given letter (or after it in the
	 * sort order); null when there is none.
	 *
	 * @param firstLettersOfList all letters of the index panel
	 * @param firstLettersOfSearchableString the letter touched
	 */
	Integer findDisplayItemPositionByName(String firstLettersOfList, String firstLettersOfSearchableString);
}
