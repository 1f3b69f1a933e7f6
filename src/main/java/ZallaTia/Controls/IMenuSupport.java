/*
 * The window reads the returned list when it builds its options menu.
 */
package ZallaTia.Controls;

import ZallaTia.Controls.Menu.MenuItem;

import java.util.List;

/**
 * A view that contributes its own items to the options menu of the window holding it.
 */
public interface IMenuSupport
{
	List<MenuItem> getMenuItems();
}
