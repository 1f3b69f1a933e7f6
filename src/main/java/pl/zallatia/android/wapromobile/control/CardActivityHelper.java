/*
 * Static helpers that build titled lists of the Simple type and bind them to a repository.
 * createListFromRepository chains the other three steps: it creates a styled list, adds the
 * repository's column set and then attaches a data source for the same repository. The single
 * steps are public so a caller can build a list and supply columns or data by other means.
 */
package pl.zallatia.android.wapromobile.control;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.List.ListType;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.DataSource.DataSource;

import android.content.Context;
import android.view.ViewGroup;

import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.utils.BinaryService;

public class CardActivityHelper
{
	/**
	 * Columns are added before the data source, and both use the same repositoryType, so the
	 * columns match the data that will fill them.
	 */
	public static MultiRowList createListFromRepository(Context context, RepositoryType repositoryType, String title, boolean disableSelector) throws LibraryException, Exception
	{
		MultiRowList multiRowList = createList(context, title, disableSelector);
		addColumnsToListFromRepository(multiRowList, repositoryType);
		setDataSourceToListFromRepository(multiRowList, repositoryType);

		return multiRowList;
	}
	
	/**
	 * Fills its parent, shows a gray header with the given title and hides the sort and filter
	 * menu. disableSelector is passed straight to the list.
	 */
	public static MultiRowList createList(Context context, String title, boolean disableSelector) throws LibraryException, Exception
	{
		MultiRowList multiRowList = new MultiRowList(context, BinaryService.getInstance(), ListType.Simple, false);
		multiRowList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		multiRowList.setHeaderStyle(BackgroundStyle.WaproGray);
        multiRowList.hideSortFilterMenu(true);
        multiRowList.showHeader(true);
        multiRowList.setTitle(title);
        multiRowList.disableSelector(disableSelector);
        
		return multiRowList;
	}
	
	/**
	 * A new ColumnsDataFactory is used on each call. createColumnsData must run before
	 * getColumnsData reads the result.
	 */
	public static void addColumnsToListFromRepository(MultiRowList multiRowList, RepositoryType repositoryType) throws LibraryException, Exception
	{
		ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
		columnsDataFactory.createColumnsData(repositoryType);
		ColumnsData columnsData = columnsDataFactory.getColumnsData();
		multiRowList.addColumnCollection(columnsData);
	}
	
	/**
	 * Builds the data source from the repository's numeric value with a new DataSourceProvider,
	 * and leaves the last two constructor arguments null.
	 */
	public static void setDataSourceToListFromRepository(MultiRowList multiRowList, RepositoryType repositoryType) throws LibraryException, Exception
	{
		DataSourceProvider dataSourceProvider = new DataSourceProvider();
		RepositoryIdentity repositoryIdentity = new RepositoryIdentity(repositoryType.getValue());
		multiRowList.setDataSource(new DataSource(repositoryIdentity, 1, dataSourceProvider, null, null));
	}
}
