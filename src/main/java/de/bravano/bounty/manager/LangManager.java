package de.bravano.bounty.manager;

import de.bravano.bounty.BountyPlugin;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Reads the messages of the configured language from lang/&lt;language&gt;.yml in the data folder
 * and turns them into components. Colours in the files are &amp; codes.
 */
public class LangManager {

    private static final List<String> LANGUAGES = List.of("en", "de");
    private static final LegacyComponentSerializer SERIALIZER = LegacyComponentSerializer.legacyAmpersand();

    private final BountyPlugin plugin;
    private YamlConfiguration messages;

    public LangManager(BountyPlugin plugin) {
        this.plugin = plugin;
        load();
    }

    /**
     * Writes the shipped language files that are missing, then reads the configured one; a
     * language without a file falls back to English.
     */
    public void load() {
        // Each shipped file is written only when missing, so edited files stay as they are;
        // checking first also avoids the warning saveResource logs for a file that already exists.
        for (String language : LANGUAGES) {
            if (!new File(plugin.getDataFolder(), "lang/" + language + ".yml").exists()) {
                plugin.saveResource("lang/" + language + ".yml", false);
            }
        }
        // Any language with a file in lang/ can be used, not only the shipped ones; a missing key
        // means en.
        String language = plugin.getConfig().getString("language", "en");
        File file = new File(plugin.getDataFolder(), "lang/" + language + ".yml");
        // Only a missing file falls back to English.
        if (!file.exists()) {
            plugin.getLogger().warning("No language file lang/" + language + ".yml - falling back to en.");
            file = new File(plugin.getDataFolder(), "lang/en.yml");
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }

    /** The text as it stands in the language file; a missing key gives the key itself. */
    public String raw(String key) {
        return messages.getString(key, key);
    }

    /** The message with the prefix in front. */
    public Component component(String key, Map<String, String> placeholders) {
        // The prefix is joined before filling, so placeholders in the prefix are filled too.
        // Filling comes before deserializing, so &-codes inside a placeholder value also turn into
        // colours. A missing prefix key means no prefix.
        return SERIALIZER.deserialize(fill(messages.getString("prefix", "") + raw(key), placeholders));
    }

    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        sender.sendMessage(component(key, placeholders));
    }

    /** Sends each line of a list, without the prefix. */
    public void sendList(CommandSender sender, String key, Map<String, String> placeholders) {
        // A missing key gives an empty list, so nothing is sent.
        for (String line : messages.getStringList(key)) {
            sender.sendMessage(SERIALIZER.deserialize(fill(line, placeholders)));
        }
    }

    /** A GUI text: no prefix, and not italic as item names otherwise are. */
    public Component guiComponent(String key, Map<String, String> placeholders) {
        return guiText(raw(key), placeholders);
    }

    public List<Component> guiComponents(String key, Map<String, String> placeholders) {
        return messages.getStringList(key).stream().map(line -> guiText(line, placeholders)).toList();
    }

    private Component guiText(String text, Map<String, String> placeholders) {
        return SERIALIZER.deserialize(fill(text, placeholders)).decoration(TextDecoration.ITALIC, false);
    }

    /**
     * Keys are replaced as literal text, in the map's iteration order, and a value holding a later
     * key is replaced again. A null map leaves the text as it is; a null value throws.
     */
    private String fill(String text, Map<String, String> placeholders) {
        if (placeholders != null) {
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                text = text.replace(entry.getKey(), entry.getValue());
            }
        }
        return text;
    }
}
