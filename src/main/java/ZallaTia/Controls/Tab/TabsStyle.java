/*
 * Only Hidden changes anything: Tab.setTabsStyle shows the strip for every other value.
 */
package ZallaTia.Controls.Tab;

/**
 * Styl paska zakładek: Hidden ukrywa pasek (np. przy jednej stronie).
 */
public enum TabsStyle
{
	Normal,
	Hidden
}
