/*
 * Cached process scan result that keeps its memory totals in step with its items. Replacing the
 * list recomputes totalMemory. An update naming a process removes the first model with that name
 * and moves its bytes from totalMemory into cleanedMemory and removedMemory.
 */
package com.alterel.boostengine.process;

import com.alterel.boostengine.cache.ResultHolder;

import java.util.Iterator;

public class ProcessList extends ResultHolder<ProcessModel> {
	public long totalMemory = 0;
	public long cleanedMemory = 0;
	public long removedMemory = 0;

	protected ProcessList() {
		removedMemory = 0;
	}

	@Override
	protected void onItemsChanged() {
		// cleanedMemory restarts with each new list, but removedMemory does not, so removedMemory
		// keeps adding up across setItems calls.
		totalMemory = 0;
		cleanedMemory = 0;
		for (ProcessModel model : items) {
			totalMemory += model.getMemoryBytes();
		}
	}

	@Override
	protected void applyUpdate(Object data) {
		// Only a String process name has an effect. Other data, or a name that matches no item,
		// leaves the list and the totals as they were.
		if (items != null) {
			if (data instanceof String) {
				String process = (String) data;
				ProcessModel target = null;

				Iterator<ProcessModel> iterator = items.iterator();
				while (iterator.hasNext()) {
					ProcessModel pm = iterator.next();
					if (pm.getProcessName().equals(process)) {
						target = pm;
						break;
					}
				}

				if (target != null) {
					// Example: removing a model of 50 MB from a total of 200 MB leaves a total of
					// 150 MB and adds 50 MB to cleanedMemory and to removedMemory.
					cleanedMemory += target.getMemoryBytes();
					totalMemory -= target.getMemoryBytes();
					removedMemory += target.getMemoryBytes();
					items.remove(target);
				}
			}
		}	
	}
}
