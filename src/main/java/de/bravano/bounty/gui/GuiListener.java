package de.bravano.bounty.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Keeps the bounty GUI read-only: every click and drag inside a bounty
 * inventory is cancelled, heads can never be taken out.
 */
public class GuiListener implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof BountyGui gui)) {
            return;
        }
        // Cancels before any other check, so clicks in the player's own inventory are blocked too
        // while the GUI is open, including shift-clicks into it.
        event.setCancelled(true);
        // Only clicks in the top (GUI) inventory map to GUI slots; getSlot is relative to the
        // clicked inventory.
        if (event.getClickedInventory() == null
                || !(event.getClickedInventory().getHolder() instanceof BountyGui)) {
            return;
        }
        if (event.getWhoClicked() instanceof Player player) {
            gui.handleClick(player, event.getSlot());
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // Any drag that touches the GUI view is cancelled, since drags can place items into the
        // top inventory.
        if (event.getInventory().getHolder() instanceof BountyGui) {
            event.setCancelled(true);
        }
    }
}
