/*
 * Kinds of display and editing that a list column can use, one value per column.
 */
package ZallaTia.Common;

/**
 * How a list column shows and edits its value.
 */
public enum ColumnType
{
	Text, Number, Date, CheckBox, ChooseFromTheList, Image, Progress
}
