// Stand-in for Paper's Player: a player the stand-in server knows, online or offline. It keeps and
// prints what reaches it: messages as plain text, sounds and the chests it opens.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.inventory.Inventory;

public class Player implements HumanEntity, OfflinePlayer {

    private final UUID uuid;
    private final String name;
    private final boolean playedBefore;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    private final Inventory inventory = new Inventory(this, 36, Component.empty());
    private boolean online;
    private boolean op;
    private Player killer;
    private Inventory openInventory;

    public Player(UUID uuid, String name, boolean playedBefore) {
        this.uuid = uuid;
        this.name = name;
        this.playedBefore = playedBefore;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
        openInventory = null;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    /** An explicit value wins; else plugin.yml's default for the node. */
    @Override
    public boolean hasPermission(String node) {
        Boolean value = permissions.get(node);
        if (value != null) {
            return value;
        }
        return switch (Bukkit.getServer().getPermissionDefault(node)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    @Override
    public void sendMessage(Component message) {
        print(Server.plain(message));
    }

    public Location getLocation() {
        // Gives a new location with no world or position, unlike Bukkit, whose location holds the
        // player's place.
        return new Location();
    }

    public void playSound(Location location, String sound, float volume, float pitch) {
        // Only the sound name is printed. The location, volume and pitch are ignored and no sound
        // is played.
        print("sound " + sound);
    }

    public void openInventory(Inventory chest) {
        openInventory = chest;
        print("opens chest: " + Server.plain(chest.getTitle()));
        for (int slot = 0; slot < chest.getSize(); slot++) {
            if (chest.getItem(slot) != null) {
                print("  " + slot + " " + chest.getItem(slot));
            }
        }
    }

    public void closeInventory() {
        // No InventoryCloseEvent is called here, unlike Bukkit.
        openInventory = null;
        print("closes the chest");
    }

    /** The chest the player has open, or null. */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    /** Everything the player has received, as printed. */
    public List<String> getReceived() {
        return received;
    }

    public void print(String text) {
        received.add(text);
        System.out.println("[" + name + "] " + text);
    }
}
