/*
 * Two constants with no stored number; only the constant itself is compared.
 */
package pl.zallatia.android.wapromobile.repository.accessDefinition;

/**
 * Whether a denied check appends the denial text to the caller's message.
 */
public enum AccessMsg
{
	KAccessMsgShow,
	KAccessMsgDontShow
}
