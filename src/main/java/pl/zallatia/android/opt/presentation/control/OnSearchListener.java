/*
 * One method, so a lambda can serve; QuickSearchView calls it on every edit.
 */
package pl.zallatia.android.opt.presentation.control;

/**
 * Called with the text of a quick search.
 */
public interface OnSearchListener
{
	void onSearch(String text);
}
