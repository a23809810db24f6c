/*
 * Pays out and clears a player's bounty when another player kills them. It runs at MONITOR
 * priority and skips cancelled deaths, looks up the victim's bounty in the manager, deposits a
 * configured share of its total to the killer through the economy, removes the bounty and then
 * notifies the killer, with an optional server-wide broadcast.
 */
package de.bravano.bounty.listener;

import de.bravano.bounty.BountyPlugin;
import de.bravano.bounty.model.Bounty;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class DeathListener implements Listener {

    private final BountyPlugin plugin;

    public DeathListener(BountyPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        // Only a kill by another player claims the bounty.
        if (killer == null || killer.getUniqueId().equals(victim.getUniqueId())) {
            return;
        }

        Bounty bounty = plugin.getBountyManager().getBounty(victim.getUniqueId());
        if (bounty == null || bounty.getTotal() <= 0) {
            return;
        }

        // Defaults to 100 when unset and is clamped to 0..100, so 150 becomes 100 and -5 becomes
        // 0; a total of 500 at 40 percent pays 200.
        double percent = plugin.getConfig().getDouble("payout.killer-percent", 100.0);
        percent = Math.min(Math.max(percent, 0.0), 100.0);
        double payout = bounty.getTotal() * (percent / 100.0);

        // At 0 percent nothing is deposited, yet the bounty is still removed and the message
        // reports a zero amount.
        if (payout > 0) {
            plugin.getEconomy().depositPlayer(killer, payout);
        }
        // Removal also writes bounties.yml, since removeBounty calls save().
        plugin.getBountyManager().removeBounty(victim.getUniqueId());

        Map<String, String> ph = new HashMap<>();
        ph.put("%target%", victim.getName());
        ph.put("%killer%", killer.getName());
        // The reported amount is the payout, not the full bounty total.
        ph.put("%amount%", plugin.formatMoney(payout));
        plugin.getLang().send(killer, "bounty-claimed", ph);
        plugin.playConfiguredSound(killer, "claim");
        if (plugin.getConfig().getBoolean("notifications.broadcast-claim", false)) {
            plugin.getServer().sendMessage(plugin.getLang().component("claim-broadcast", ph));
        }
    }
}
