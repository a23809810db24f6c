/*
 * On join, delivers the pending notification the manager staged for a player while they were
 * offline. pollPending removes the entry before the message is scheduled, so each summary is
 * handed out at most once, even when the player leaves before the delayed message fires.
 */
package de.bravano.bounty.listener;

import de.bravano.bounty.BountyPlugin;
import de.bravano.bounty.manager.BountyManager;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/** Tells joining players about pending bounty notifications collected while they were offline. */
public class JoinListener implements Listener {

    private final BountyPlugin plugin;

    public JoinListener(BountyPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // When disabled, nothing is polled, so staged entries stay stored in the manager and in
        // the file.
        if (!plugin.getConfig().getBoolean("notifications.notify-on-join", true)) {
            return;
        }
        Player player = event.getPlayer();
        // The entry is consumed here, before the delay, and the removal is saved to disk.
        BountyManager.PendingNotification pending =
                plugin.getBountyManager().pollPending(player.getUniqueId());
        if (pending == null || pending.total() <= 0) {
            return;
        }

        // Built now and captured by the scheduled task, so the values are fixed at join time.
        Map<String, String> ph = new HashMap<>();
        ph.put("%amount%", plugin.formatMoney(pending.total()));
        ph.put("%count%", String.valueOf(pending.count()));

        // Sent 40 ticks later, skipped if the player has left meanwhile.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (!player.isOnline()) {
                return;
            }
            plugin.getLang().send(player, "bounty-received-offline", ph);
            plugin.playConfiguredSound(player, "received");
        }, 40L);
    }
}
