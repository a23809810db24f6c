// Stand-in for Paper's Event: every stand-in event can be cancelled by its handlers.
package org.bukkit.event;

/**
 * Bukkit events can be cancelled only through Cancellable.
 */
public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
