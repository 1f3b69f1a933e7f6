/*
 * Languages a synchronization server can have; Polish is the only value and the default in
 * SynchronizationServerInfo.
 */
package pl.zallatia.android.wapromobile.synchronize;

/**
 * Language of the data a synchronization server serves.
 */
public enum LanguageType
{
	Polish
}
