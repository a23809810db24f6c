// Stand-in for Paper's InventoryDragEvent.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/**
 * Only the open chest; no dragged slots.
 */
public class InventoryDragEvent extends Event {

    private final Inventory top;

    public InventoryDragEvent(Inventory top) {
        this.top = top;
    }

    /** The open chest. */
    public Inventory getInventory() {
        return top;
    }
}
