/*
 * A mutable query holder that DbConnector's BoundQuery reads: the template gives the SQL with
 * @Name placeholders, and the parameter list supplies the values, matched by name without regard
 * to case.
 */
package ZallaTia.Data.SqlClient;

import java.util.ArrayList;
import java.util.List;

/**
 * One SQL statement with @Name placeholders and the parameters bound to them by name.
 */
public class DbExecuteSingleQuery
{
	private String _queryTemplate = null;
	/**
	 * A final list that is changed in place; getParameterList exposes it, so callers can also add
	 * to it directly.
	 */
	private final List<DbParameter> _parameterList = new ArrayList<DbParameter>();

	public String getQueryTemplate()
	{
		return _queryTemplate;
	}

	public void setQueryTemplate(String queryTemplate)
	{
		_queryTemplate = queryTemplate;
	}

	public List<DbParameter> getParameterList()
	{
		return _parameterList;
	}

	/**
	 * Replaces the parameters with the given ones.
	 */
	public void setParameterList(List<? extends DbParameter> parameterList)
	{
		_parameterList.clear();
		_parameterList.addAll(parameterList);
	}

	/**
	 * Adds the given parameters to those already set.
	 */
	public void addParameterListWithValue(List<? extends DbParameter> parameterList)
	{
		_parameterList.addAll(parameterList);
	}
}
