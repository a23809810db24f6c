// Stand-in for Paper's OfflinePlayer: a player the server knows, online or not.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();

    /** The online player, or null when offline. */
    Player getPlayer();

    boolean hasPlayedBefore();

    boolean isOnline();
}
