/*
 * Checks how an element's state reacts to edits and to persist. Element builds a Product entity
 * with a fixed identity and makes the protected modified call reachable. The persist test first
 * drains the shared RefreshManager queue, so elements left there by earlier tests cannot pass for
 * ones produced here.
 */
package ZallaTia.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.PersistException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EntityStateTest
{
	private static class Element extends BasePersistanceEntityElement
	{
		Element(EntityType type)
		{
			super(new Entity(type.getValue()));
			setIdentity(new EntityIdentity("Id", 1));
		}

		void edit() throws Exception
		{
			modified();
		}

		@Override
		protected RefreshElement getRefreshElement()
		{
			// Supplies the entity and identity that the base class would report for refreshing.
			return new RefreshElement(getEntity(), getIdentity());
		}
	}

	@Test
	public void editingChangesOnlyAStoredElement() throws Exception
	{
		Element element = new Element(EntityType.Product);
		// An edit moves only Unchanged to Changed: a New element stays New and a Deleted one stays
		// Deleted.
		assertEquals(EntityState.New, element.getState());
		element.edit();
		assertEquals(EntityState.New, element.getState());

		element.setState(EntityState.Unchanged);
		element.edit();
		assertEquals(EntityState.Changed, element.getState());

		element.setState(EntityState.Deleted);
		element.edit();
		assertEquals(EntityState.Deleted, element.getState());
	}

	@Test
	public void persistWithoutRepositoryFailsAndKeepsState() throws Exception
	{
		RefreshManager.getInstance().takeRefreshElements();
		Element element = new Element(EntityType.Product);
		element.setState(EntityState.Changed);
		try
		{
			element.persist();
			// Product has no repository in this setup, so persist throws PersistException and the
			// state must stay where it was.
			fail("persist must fail for an entity type without repository");
		}
		catch (PersistException expected)
		{
		}
		assertEquals(EntityState.Changed, element.getState());
		// Nothing was saved, so nothing is reported for refreshing.
		assertTrue(RefreshManager.getInstance().takeRefreshElements().isEmpty());
	}
}
