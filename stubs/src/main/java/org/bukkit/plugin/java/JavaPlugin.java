// Stand-in for Paper's JavaPlugin: a plug-in with its data folder, config.yml, resources and logger.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;

public class JavaPlugin {

    private PluginMeta meta;
    private File dataFolder;
    private ClassLoader loader;
    private Logger logger;
    private YamlConfiguration config;
    private boolean enabled;

    /** Set by the server that loads the plug-in. */
    public final void init(PluginMeta pluginMeta, File folder, ClassLoader classLoader) {
        this.meta = pluginMeta;
        this.dataFolder = folder;
        this.loader = classLoader;
        this.logger = Logger.getLogger(pluginMeta.getName());
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public final Server getServer() {
        return Bukkit.getServer();
    }

    public final Logger getLogger() {
        return logger;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public final PluginMeta getPluginMeta() {
        return meta;
    }

    public final PluginCommand getCommand(String name) {
        return getServer().getPluginCommand(name);
    }

    public final InputStream getResource(String path) {
        return loader.getResourceAsStream(path);
    }

    /** Copies a resource of the jar into the data folder; an existing file stays unless replace is set. */
    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        // An existing file is skipped silently, where Paper logs a warning.
        if (out.exists() && !replace) {
            return;
        }
        out.getParentFile().mkdirs();
        // A resource missing from the jar gives a null stream here, where Paper throws
        // IllegalArgumentException first.
        try (InputStream in = getResource(path)) {
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    public YamlConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // Paper also sets the jar's config.yml as defaults; this stub loads only the file.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }
}
