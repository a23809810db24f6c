package de.bravano.bounty.util;

import de.bravano.bounty.BountyPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps the plugin data folder files in sync with newly shipped defaults.
 *
 * Only keys that appear in the version shipped in the jar but not in the file are added,
 * together with their comments. Every value already present in the file is kept, and
 * nothing is ever removed.
 */
public final class ConfigUpdater {

    private ConfigUpdater() {
    }

    /** Runs the update for all configs and language files. */
    public static void run(BountyPlugin plugin) {
        updateFile(plugin, "config.yml", true);
        updateFile(plugin, "lang/de.yml", false);
        updateFile(plugin, "lang/en.yml", false);
    }

    /**
     * @param trackVersionNumber if true, the config-version key is also synchronized
     *                           with the version shipped in the jar.
     */
    private static void updateFile(BountyPlugin plugin, String resourcePath, boolean trackVersionNumber) {
        File file = new File(plugin.getDataFolder(), resourcePath);
        // Files not yet written to the data folder are left alone, so they are only created
        // elsewhere.
        if (!file.exists()) {
            return; // not generated yet
        }

        InputStream defaultStream = plugin.getResource(resourcePath);
        if (defaultStream == null) {
            return;
        }

        YamlConfiguration defaults =
                YamlConfiguration.loadConfiguration(new InputStreamReader(defaultStream, StandardCharsets.UTF_8));
        YamlConfiguration current = YamlConfiguration.loadConfiguration(file);

        int oldVersion = current.getInt("config-version", 0);
        // If the shipped file has no version, the current one is reused, so no version change is
        // detected.
        int newVersion = defaults.getInt("config-version", oldVersion);

        int added = 0;

        // Add missing default values (with comments)
        for (String key : defaults.getKeys(true)) {
            // Only leaf keys are copied, so a missing section is created through its children and
            // an existing section keeps its own entries.
            if (defaults.isConfigurationSection(key)) {
                continue; // sections are implicit via their keys
            }
            // Keys already present keep their values even when the shipped default differs.
            if (!current.contains(key)) {
                current.set(key, defaults.get(key));
                // Comments are copied only for newly added keys, leaving existing comments
                // untouched.
                current.setComments(key, defaults.getComments(key));
                added++;
            }
        }

        // Adopt the version number if it differs
        boolean versionBumped = trackVersionNumber && newVersion != oldVersion;
        if (versionBumped) {
            current.set("config-version", newVersion);
        }

        // Skipping the save when nothing changed leaves the file untouched on disk.
        if (added == 0 && !versionBumped) {
            return; // already up to date
        }

        try {
            current.save(file);
            if (trackVersionNumber) {
                plugin.getLogger().info("Migrated " + resourcePath + " from version " + oldVersion
                        + " to " + newVersion + " - " + added + " new option(s) added, all existing values kept.");
            } else {
                plugin.getLogger().info("Updated " + resourcePath + " - " + added + " new entry(ies) added.");
            }
        } catch (IOException e) {
            // A failed save is only logged, so startup continues with the file as it was.
            plugin.getLogger().severe("Could not update " + resourcePath + ": " + e.getMessage());
        }
    }
}
