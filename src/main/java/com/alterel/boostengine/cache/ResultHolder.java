/*
 * Base for a cached result: one list of items guarded by a single lock. Subclasses react to a
 * replaced list through onItemsChanged and to incremental changes through applyUpdate, and both
 * hooks run while the lock is held.
 */
package com.alterel.boostengine.cache;

import java.util.List;

public abstract class ResultHolder<E> {
	protected List<E> items = null;
	protected Object lock = new Object();

	protected abstract void onItemsChanged();

	protected abstract void applyUpdate(Object data);
	
	public List<E> getItems() {
		synchronized (lock) {
			return items;
		}
	}

	public void setItems(List<E> items) {
		synchronized (lock) {
			this.items = items;
			onItemsChanged();
		}
	}

	public void update(Object data) {
		synchronized(lock) {
			applyUpdate(data);
		}
	}
	
	public boolean hasItems() {
		synchronized (lock) {
			return items != null;
		}
	}
}
