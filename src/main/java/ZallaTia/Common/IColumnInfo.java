/*
 * Column contract that ColumnsData relies on: the name is matched against sort specification
 * names, ignoring case.
 */
package ZallaTia.Common;

/**
 * A column of a list: the data field it shows and its caption.
 */
public interface IColumnInfo
{
	String getName();

	String getCaption();
}
