/*
 * Gives access to a DataTable; DataSource reads its rows through getData.
 */
package ZallaTia.Data;

public interface IData
{
	DataTable getData();
}
