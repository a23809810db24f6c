package de.bravano.bounty;

import de.bravano.bounty.command.BountyCommand;
import de.bravano.bounty.gui.GuiListener;
import de.bravano.bounty.listener.DeathListener;
import de.bravano.bounty.listener.JoinListener;
import de.bravano.bounty.manager.BountyManager;
import de.bravano.bounty.manager.LangManager;
import de.bravano.bounty.placeholder.BountyExpansion;
import de.bravano.bounty.util.ConfigUpdater;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * CouchBounty - a multi-bounty system.
 *
 * Main entry point of the plugin. Handles the startup/shutdown lifecycle
 * and acts as a central access point for the managers and Vault economy.
 */
public final class BountyPlugin extends JavaPlugin {

    private Economy economy;
    private LangManager langManager;
    private BountyManager bountyManager;
    private boolean placeholderApiHooked;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        // Merge any newly added keys from the bundled config into existing files.
        ConfigUpdater.run(this);
        // Re-reads the file after ConfigUpdater has merged new keys, so getConfig() sees the
        // merged values and not the copy cached before the update.
        reloadConfig();

        // Vault economy is mandatory - without it nothing can work.
        if (!setupEconomy()) {
            getLogger().severe("No Vault economy provider found! Is an economy plugin (e.g. EssentialsX) installed?");
            // Disabling leaves langManager and bountyManager null; onDisable checks bountyManager
            // for exactly this case.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // The managers are built only after the economy check passes, so every later use of
        // getEconomy() can rely on a provider being set.
        this.langManager = new LangManager(this);
        this.bountyManager = new BountyManager(this);
        // Bounties are loaded before the command and listeners are registered, so no handler can
        // run against an empty manager.
        this.bountyManager.load();

        // Register the command executor and tab completer.
        BountyCommand command = new BountyCommand(this);
        PluginCommand pluginCommand = getCommand("bounty");
        // getCommand returns null when "bounty" is not declared in the plugin descriptor; the
        // plugin then runs without the command.
        if (pluginCommand != null) {
            pluginCommand.setExecutor(command);
            pluginCommand.setTabCompleter(command);
        }

        // Event listeners.
        getServer().getPluginManager().registerEvents(new DeathListener(this), this);
        getServer().getPluginManager().registerEvents(new JoinListener(this), this);
        getServer().getPluginManager().registerEvents(new GuiListener(), this);

        // Register PlaceholderAPI expansion if available.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // register() can return false, so the banner reports the actual hook result and not
            // just whether PlaceholderAPI is installed.
            this.placeholderApiHooked = new BountyExpansion(this).register();
        }

        printStartupBanner();
    }

    @Override
    public void onDisable() {
        // Null when enable stopped early for lack of an economy, so there is nothing to save.
        if (bountyManager != null) {
            bountyManager.save();
            getLogger().info("CouchBounty disabled - all bounties saved.");
        }
    }

    /**
     * Prints the startup banner with version and hook status.
     */
    private void printStartupBanner() {
        String version = getPluginMeta().getVersion();
        String papiStatus = placeholderApiHooked
                ? "hooked - %couchbounty_...% placeholders available"
                : "not found - placeholders disabled";
        getLogger().info("=============================================");
        getLogger().info("  CouchBounty v" + version + " enabled successfully!");
        getLogger().info("  Language: " + getConfig().getString("language", "en")
                + " | Active bounties: " + bountyManager.getBountyCount());
        getLogger().info("  Economy: " + economy.getName());
        getLogger().info("  PlaceholderAPI: " + papiStatus);
        getLogger().info("=============================================");
    }

    /**
     * Reloads config and language files from disk.
     */
    public void reload() {
        // Only config and language are reloaded; stored bounties and the Vault provider stay as
        // they were at enable.
        reloadConfig();
        langManager.load();
    }

    /**
     * Needs both the Vault plugin and a registered Economy service; Vault alone without an economy
     * plugin still fails.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> registration =
                getServer().getServicesManager().getRegistration(Economy.class);
        if (registration == null) {
            return false;
        }
        economy = registration.getProvider();
        return true;
    }

    /**
     * Formats a money amount using the Vault economy provider (which knows its currency name).
     *
     * @param amount monetary value
     * @return formatted string, e.g. "1,000.00$"
     */
    public String formatMoney(double amount) {
        try {
            // The provider's own format is preferred. A null, a blank result or a thrown exception
            // falls back to the local format, e.g. 1234.5 becomes "1,234.50" plus the configured
            // symbol.
            String formatted = economy.format(amount);
            if (formatted != null && !formatted.isBlank()) {
                return formatted;
            }
        } catch (Exception ignored) {
            // Fall back to the configured format below.
        }
        return String.format("%,.2f", amount)
                + getConfig().getString("economy.currency-symbol", "$");
    }

    /**
     * Returns the display name of a bounty setter. If anonymous mode is enabled,
     * a neutral replacement name is returned instead.
     *
     * @param name the real name of the setter
     * @return the name to display publicly
     */
    public String displaySetterName(String name) {
        // A missing or blank setter name is treated as console and shown as the console name even
        // when anonymous mode is off.
        if (name == null || name.isBlank()) {
            return langManager.raw("console-name");
        }
        if (getConfig().getBoolean("bounty.anonymous-setters", false)) {
            return langManager.raw("anonymous-setter");
        }
        return name;
    }

    /**
     * Plays a configured sound effect to a player. Sounds can be disabled or
     * customized individually in the config.
     *
     * @param player the player to play the sound to
     * @param key    the sound key (e.g. "set")
     */
    public void playConfiguredSound(Player player, String key) {
        String path = "sounds." + key;
        // A sound plays unless it is explicitly disabled; a missing or blank sound name silently
        // plays nothing.
        if (!getConfig().getBoolean(path + ".enabled", true)) {
            return;
        }
        String sound = getConfig().getString(path + ".sound", "");
        if (sound == null || sound.isBlank()) {
            return;
        }
        float volume = (float) getConfig().getDouble(path + ".volume", 1.0);
        float pitch = (float) getConfig().getDouble(path + ".pitch", 1.0);
        // The sound is passed as a string key, so any resource name the client knows works,
        // including custom ones.
        player.playSound(player.getLocation(), sound, volume, pitch);
    }

    public Economy getEconomy() {
        return economy;
    }

    public LangManager getLang() {
        return langManager;
    }

    public BountyManager getBountyManager() {
        return bountyManager;
    }
}
