/*
 * Keeps active bounties and pending join notifications in two concurrent maps keyed by UUID, and
 * mirrors both to bounties.yml in the plugin data folder. load() clears and rebuilds both maps
 * from the file. Each call that changes state (adding, setting, removing, staging and consuming a
 * notification) writes the whole file synchronously through save(). getSortedBounties hands out a
 * fresh list ordered by total, which the GUI uses as its snapshot.
 */
package de.bravano.bounty.manager;

import de.bravano.bounty.BountyPlugin;
import de.bravano.bounty.model.Bounty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** Holds all bounties in memory and persists them to bounties.yml. */
public class BountyManager {

    /** Notification summary staged for a player's next join. */
    public record PendingNotification(double total, int count) {
    }

    private final BountyPlugin plugin;
    /**
     * computeIfAbsent and merge act atomically per key on these maps, so concurrent adds for one
     * target do not create two bounties.
     */
    private final Map<UUID, Bounty> bounties = new ConcurrentHashMap<>();
    private final Map<UUID, PendingNotification> pending = new ConcurrentHashMap<>();
    private final File file;

    public BountyManager(BountyPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "bounties.yml");
    }

    public void load() {
        // Cleared before the existence check, so a missing file leaves both maps empty rather than
        // keeping stale data.
        bounties.clear();
        pending.clear();
        if (!file.exists()) {
            return;
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);

        ConfigurationSection bountySection = yaml.getConfigurationSection("bounties");
        if (bountySection != null) {
            for (String key : bountySection.getKeys(false)) {
                ConfigurationSection section;
                try {
                    // A malformed key, setter UUID or contributor key throws
                    // IllegalArgumentException, which skips the whole bounty entry and logs a
                    // warning.
                    UUID targetUuid = UUID.fromString(key);
                    section = bountySection.getConfigurationSection(key);
                    if (section == null) {
                        continue;
                    }

                    Bounty bounty = new Bounty(targetUuid, section.getString("name", "Unknown"));
                    bounty.setTotal(section.getDouble("total", 0.0));

                    // save() writes an empty string for a missing setter, and a blank value is
                    // mapped back to null here.
                    String setterUuid = section.getString("last-setter-uuid", "");
                    bounty.setLastSetter(setterUuid == null || setterUuid.isBlank()
                            ? null : UUID.fromString(setterUuid), section.getString("last-setter-name"));

                    ConfigurationSection contributors = section.getConfigurationSection("contributors");
                    if (contributors != null) {
                        for (String contributorKey : contributors.getKeys(false)) {
                            bounty.getContributors().put(
                                    UUID.fromString(contributorKey), contributors.getDouble(contributorKey));
                        }
                    }
                    // Entries with a zero, negative or missing total are dropped, so a loaded
                    // bounty always has a positive total.
                    if (bounty.getTotal() > 0) {
                        bounties.put(targetUuid, bounty);
                    }
                } catch (IllegalArgumentException ex) {
                    plugin.getLogger().warning("Skipping invalid entry in bounties.yml: " + key);
                }
            }
        }

        ConfigurationSection pendingSection = yaml.getConfigurationSection("pending");
        if (pendingSection != null) {
            for (String key : pendingSection.getKeys(false)) {
                try {
                    UUID targetUuid = UUID.fromString(key);
                    // Missing fields default to 0; such entries are still kept, and JoinListener
                    // ignores totals of zero or less.
                    pending.put(targetUuid, new PendingNotification(pendingSection.getDouble(key + ".total", 0.0),
                            pendingSection.getInt(key + ".count", 0)));
                } catch (IllegalArgumentException ex) {
                    plugin.getLogger().warning("Skipping invalid pending entry in bounties.yml: " + key);
                }
            }
        }
    }

    public void save() {
        // A fresh configuration is built on each call, so bounties removed from memory also
        // disappear from the rewritten file.
        YamlConfiguration yaml = new YamlConfiguration();
        for (Bounty bounty : bounties.values()) {
            String base = "bounties." + bounty.getTargetUuid();
            yaml.set(base + ".name", bounty.getTargetName());
            yaml.set(base + ".total", bounty.getTotal());
            // Stored as an empty string rather than null, matching how load() reads a blank value
            // back.
            yaml.set(base + ".last-setter-uuid", bounty.getLastSetterUuid() != null
                    ? bounty.getLastSetterUuid().toString() : "");
            yaml.set(base + ".last-setter-name", bounty.getLastSetterName());
            for (Map.Entry<UUID, Double> entry : bounty.getContributors().entrySet()) {
                yaml.set(base + ".contributors." + entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<UUID, PendingNotification> entry : pending.entrySet()) {
            yaml.set("pending." + entry.getKey() + ".total", entry.getValue().total());
            yaml.set("pending." + entry.getKey() + ".count", entry.getValue().count());
        }
        try {
            // The return value of mkdirs is ignored; if writing still fails, the error is only
            // logged and the in-memory state is kept.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            yaml.save(file);
        } catch (IOException ex) {
            plugin.getLogger().severe("Could not save bounties.yml: " + ex.getMessage());
        }
    }

    public Bounty getBounty(UUID target) {
        return bounties.get(target);
    }

    public int getBountyCount() {
        return bounties.size();
    }

    /** Adds a contribution, creating the bounty if needed. Returns the bounty. */
    public Bounty addBounty(UUID target, String targetName, UUID setterUuid, String setterName, double amount) {
        // An existing bounty keeps its contributions and the new amount is added on top; the
        // target name is refreshed on every add.
        Bounty bounty = bounties.computeIfAbsent(target, uuid -> new Bounty(uuid, targetName));
        bounty.setTargetName(targetName);
        bounty.addContribution(setterUuid, setterName, amount);
        save();
        return bounty;
    }

    /** Replaces the bounty with one of exactly the given total; a non-positive amount removes it. */
    public Bounty setBounty(UUID target, String targetName, String setterName, double amount) {
        if (amount <= 0) {
            removeBounty(target);
            return null;
        }
        // A brand-new object replaces any previous bounty, so earlier contributors are discarded
        // and the setter UUID is left null.
        Bounty bounty = new Bounty(target, targetName);
        bounty.setTotal(amount);
        bounty.setLastSetter(null, setterName);
        bounties.put(target, bounty);
        save();
        return bounty;
    }

    public void removeBounty(UUID target) {
        bounties.remove(target);
        save();
    }

    public List<Bounty> getSortedBounties() {
        List<Bounty> list = new ArrayList<>(bounties.values());
        // Reversed so the largest total comes first: totals 100, 300, 200 become 300, 200, 100.
        list.sort(Comparator.comparingDouble(Bounty::getTotal).reversed());
        return list;
    }

    public void addPending(UUID target, double amount) {
        // Repeated notifications are summed: an existing (50, 1) plus an added 25 becomes (75, 2).
        pending.merge(target, new PendingNotification(amount, 1),
                (old, added) -> new PendingNotification(old.total() + added.total(), old.count() + added.count()));
        save();
    }

    public PendingNotification pollPending(UUID target) {
        // remove returns and deletes the entry in one step; the file is only rewritten when
        // something was actually removed.
        PendingNotification notification = pending.remove(target);
        if (notification != null) {
            save();
        }
        return notification;
    }
}
