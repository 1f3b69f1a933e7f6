/*
 * Adds change tracking, persistence and refresh notification to BaseEntityElement. Subclass
 * setters call modified(), persist() hands the element to EntityElementModifier, and
 * updateRefreshState() queues a RefreshElement with RefreshManager when a subclass supplies one.
 */
package pl.zallatia.android.wapromobile.entity;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IPersistance;
import ZallaTia.Common.Entity.PersistException;
import ZallaTia.Common.RefreshElement;
import ZallaTia.Common.RefreshManager;

import android.util.Log;

public class BasePersistanceEntityElement extends BaseEntityElement implements IPersistance {

	public BasePersistanceEntityElement(Entity entity) {
		super(entity);
	}

	/**
	 * Only Unchanged becomes Changed, so New and Deleted elements keep their state and still map
	 * to Insert or Delete in updateRefreshState.
	 */
	protected void modified() throws Exception {
		EntityState oldState = this.getState();
		if (oldState == EntityState.Unchanged) {
			this.setState(EntityState.Changed);
		}
	}

	@Override
	public void persist() throws Exception {
		try {
			// Any failure is logged with its message only and rethrown as a PersistException.
			EntityElementModifier.modify(this, this.getEntity());
		} catch (Exception ex) {
			Log.i("Dumper", "BasePeristanceEntityElement/persist Err="
					+ ex.getMessage());
			throw new PersistException();
		}
	}

	protected void updateRefreshState() {
		RefreshElement returnValue = getRefreshElement();
		if (returnValue != null) {
			RefreshElement.ChangeType changeType = null;
			// Unchanged and Changed both map to Update; any other state leaves changeType null,
			// and nothing is queued.
			switch (getState()) {
			case New:
				changeType = RefreshElement.ChangeType.Insert;
				break;
			case Deleted:
				changeType = RefreshElement.ChangeType.Delete;
				break;
			case Unchanged:
			case Changed:
				changeType = RefreshElement.ChangeType.Update;
				break;
			default:
				changeType = null;
			}
			if (changeType != null) {
				returnValue.setChangeType(changeType);
				RefreshManager.getInstance().addRefreshElement(returnValue);
			}
		}
	}

	/**
	 * Returns null here, so updateRefreshState does nothing unless a subclass overrides this.
	 */
	protected RefreshElement getRefreshElement() {
		return null;
	}

}
