/*
 * Chooses the bind call in DbConnector's BoundQuery; Text and DateTime both fall to the text
 * binding.
 */
package ZallaTia.Data;

/**
 * Type a parameter value is bound as. Dates go in as text yyyy-MM-dd HH:mm:ss.SSS and booleans as
 * 0/1, the way the database stores them.
 */
public enum DbType
{
	Integer,
	Text,
	DateTime,
	Boolean,
	Blob
}
