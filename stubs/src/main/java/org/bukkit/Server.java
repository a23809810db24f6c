// Stand-in for the Paper server: it holds the players, the plug-ins with their commands and
// permissions, the events, the scheduler and the services, and acts out what happens on a server
// (joins, kills, chest clicks). Broadcasts reach the online players and the console.
package org.bukkit;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.audience.ForwardingAudience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server implements ForwardingAudience {

    static {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
    }

    private final File root;
    /** Names of the players that have joined, kept over restarts as a server keeps its player data. */
    private final File knownPlayers;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final MemoryEconomy economy = new MemoryEconomy();

    /**
     * @param root  the server's folder; plug-ins get their data folder in plugins/ below it
     * @param vault whether Vault, with the in-memory economy, is installed beside the plug-in
     */
    public Server(File root, boolean vault) throws IOException {
        this.root = root;
        this.knownPlayers = new File(root, "players.txt");
        Bukkit.setServer(this);
        if (vault) {
            pluginManager.addPlugin("Vault", new JavaPlugin());
            servicesManager.register(Economy.class, economy);
        }
        pluginManager.addPlugin("PlaceholderAPI", new JavaPlugin());
        if (knownPlayers.exists()) {
            for (String name : Files.readAllLines(knownPlayers.toPath())) {
                players.put(key(name), new Player(offlineUuid(name), name, true));
            }
        }
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        PluginMeta meta = new PluginMeta(description);
        JavaPlugin plugin = (JavaPlugin) Class.forName(meta.getMainClass(), true, loader)
                .getDeclaredConstructor().newInstance();
        // Only command names are taken from plugin.yml; Paper also registers their aliases, which
        // this stub never looks up.
        plugin.init(meta, new File(root, "plugins/" + meta.getName()), loader);
        ((Map<String, Object>) description.getOrDefault("commands", Map.of()))
                .keySet().forEach(name -> commands.put(name, new PluginCommand()));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((node, entry) -> permissionDefaults.put(node, String.valueOf(entry.getOrDefault("default", "op"))));
        pluginManager.addPlugin(meta.getName(), plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public MemoryEconomy getEconomy() {
        return economy;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /** plugin.yml's default of a permission: true, false, op or not op; op for nodes it lacks. */
    public String getPermissionDefault(String node) {
        return permissionDefaults.getOrDefault(node, "op");
    }

    @Override
    public Iterable<? extends Audience> audiences() {
        List<Audience> all = new ArrayList<>(getOnlinePlayers());
        all.add(console);
        return all;
    }

    public Player getPlayerExact(String name) {
        Player player = getKnownPlayer(name);
        return player != null && player.isOnline() ? player : null;
    }

    /** A player that has joined before, or null. */
    public Player getKnownPlayer(String name) {
        return players.get(key(name));
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player known = getKnownPlayer(name);
        return known != null ? known : new Player(offlineUuid(name), name, false);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst()
                .orElseGet(() -> new Player(uuid, null, false));
    }

    public Collection<Player> getOnlinePlayers() {
        // This is a copy taken now, unlike Bukkit's live view of the online players.
        return players.values().stream().filter(Player::isOnline).toList();
    }

    /** A player joins; a name seen for the first time gets its UUID and is remembered. */
    public Player join(String name) throws IOException {
        Player player = getKnownPlayer(name);
        if (player == null) {
            player = new Player(offlineUuid(name), name, true);
            players.put(key(name), player);
            Files.writeString(knownPlayers.toPath(), name + System.lineSeparator(),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        player.setOnline(true);
        player.print("joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        player.setOnline(false);
        player.print("left the game");
    }

    /** Runs a typed command line such as "/bounty set Bob 10" for the sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.substring(1).split(" ");
        PluginCommand command = command(words[0]);
        if (command == null || !command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            // A command whose executor returns false gets this message too; Paper instead sends
            // that command's usage from plugin.yml.
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
        }
    }

    /** What tab completion offers for the last word of a typed command line. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.substring(1).split(" ", -1);
        PluginCommand command = command(words[0]);
        return command == null ? List.of()
                : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void kill(Player victim, Player killer) {
        victim.setKiller(killer);
        victim.print("was slain by " + killer.getName());
        pluginManager.callEvent(new PlayerDeathEvent(victim));
    }

    /** The player clicks a slot of the open chest; slots past the chest are in their own inventory. */
    public String click(Player player, int slot) {
        Inventory top = player.getOpenInventory();
        if (top == null) {
            return "no chest open";
        }
        boolean inChest = slot < top.getSize();
        Inventory clicked = inChest ? top : player.getInventory();
        int index = inChest ? slot : slot - top.getSize();
        InventoryClickEvent event = new InventoryClickEvent(player, top, clicked, index);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return "cancelled";
        }
        ItemStack item = clicked.getItem(index);
        clicked.setItem(index, null);
        return item == null ? "nothing there" : "took " + item;
    }

    /** The player drags an item over a slot of the open chest. */
    public String drag(Player player, int slot) {
        Inventory top = player.getOpenInventory();
        if (top == null) {
            return "no chest open";
        }
        InventoryDragEvent event = new InventoryDragEvent(top);
        pluginManager.callEvent(event);
        return event.isCancelled() ? "cancelled" : "dragged over slot " + slot;
    }

    private PluginCommand command(String label) {
        return commands.get(label.toLowerCase(Locale.ROOT));
    }

    public static String plain(Component text) {
        return PlainTextComponentSerializer.plainText().serialize(text);
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    /** The UUID an offline-mode server gives a name. */
    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
