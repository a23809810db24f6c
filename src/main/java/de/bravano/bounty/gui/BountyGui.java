/*
 * Renders a paged, read-only chest view of every active bounty and reacts to clicks in it. The
 * constructor takes a snapshot of the bounties sorted by total, clamps the requested page into
 * range, builds the title and fills all 54 slots once. Clicks are resolved against that same
 * snapshot, so a head always maps to the bounty that was drawn there. Turning a page never changes
 * this instance: it builds a fresh BountyGui for the neighbouring page, which re-reads the current
 * bounties, and opens it without the open sound.
 */
package de.bravano.bounty.gui;

import de.bravano.bounty.BountyPlugin;
import de.bravano.bounty.model.Bounty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Chest-GUI (54 slots) listing all active bounties, sorted by total
 * descending. Each slot renders the bounty target as a player head.
 * Slots 45-53 are the control row: previous page, close, next page.
 */
public class BountyGui implements InventoryHolder {

    /**
     * 45 heads fill the first five rows of nine; the same number is also the first slot of the
     * control row, so the head area and the control row never overlap.
     */
    private static final int HEADS_PER_PAGE = 45;
    private static final int SLOT_PREVIOUS = 45;
    private static final int SLOT_CLOSE = 49;
    private static final int SLOT_NEXT = 53;

    private final BountyPlugin plugin;
    private final Inventory inventory;
    /**
     * Snapshot taken at construction; later changes in the manager only appear in a newly built
     * GUI, and handleClick indexes into this same list.
     */
    private final List<Bounty> bounties;
    private final int page;
    private final int totalPages;

    public BountyGui(BountyPlugin plugin, int page) {
        this.plugin = plugin;

        this.bounties = plugin.getBountyManager().getSortedBounties();
        // The division is done in double so it rounds up instead of truncating: 46 bounties give
        // ceil(46/45.0) = 2 pages, while 0 bounties give 0, which is raised to 1 so an empty GUI
        // still has page 0.
        this.totalPages = Math.max(1, (int) Math.ceil(bounties.size() / (double) HEADS_PER_PAGE));
        // Must run after totalPages is known; a requested page of -3 becomes 0, and page 7 with 2
        // pages becomes 1.
        this.page = Math.min(Math.max(page, 0), totalPages - 1);

        Map<String, String> ph = new HashMap<>();
        // Shown numbers are 1-based while page is 0-based.
        ph.put("%page%", String.valueOf(this.page + 1));
        ph.put("%pages%", String.valueOf(totalPages));
        Component title = plugin.getLang().guiComponent("gui.title", ph);

        // Passing this as the holder is what lets listeners recognise the inventory through
        // getHolder(); build() is called only after the field is assigned, since it writes into
        // it.
        this.inventory = Bukkit.createInventory(this, 54, title);
        build();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    private void build() {
        // Example: page 1 gives start 45 and end min(size, 90), so with 46 bounties only list
        // index 45 is drawn, into slot 0.
        int start = page * HEADS_PER_PAGE;
        int end = Math.min(bounties.size(), start + HEADS_PER_PAGE);

        for (int i = start; i < end; i++) {
            inventory.setItem(i - start, createHead(bounties.get(i)));
        }

        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, Component.empty());
        // The whole bottom row is filled first so the arrows and close button overwrite their
        // slots afterwards; an arrow that is not shown leaves a pane in its slot.
        for (int i = HEADS_PER_PAGE; i < 54; i++) {
            inventory.setItem(i, filler);
        }

        if (page > 0) {
            inventory.setItem(SLOT_PREVIOUS, createItem(Material.ARROW,
                    plugin.getLang().guiComponent("gui.previous-page", null)));
        }
        inventory.setItem(SLOT_CLOSE, createItem(Material.BARRIER,
                plugin.getLang().guiComponent("gui.close", null)));
        if (page < totalPages - 1) {
            inventory.setItem(SLOT_NEXT, createItem(Material.ARROW,
                    plugin.getLang().guiComponent("gui.next-page", null)));
        }
    }

    private ItemStack createHead(Bounty bounty) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        OfflinePlayer target = Bukkit.getOfflinePlayer(bounty.getTargetUuid());
        meta.setOwningPlayer(target);

        Map<String, String> ph = headPlaceholders(bounty);
        meta.displayName(plugin.getLang().guiComponent("gui.head-name", ph));
        meta.lore(plugin.getLang().guiComponents("gui.head-lore", ph));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Shared by the head's name and lore and by the chat message on click, so both show the same
     * values.
     */
    private Map<String, String> headPlaceholders(Bounty bounty) {
        Map<String, String> ph = new HashMap<>();
        ph.put("%target%", bounty.getTargetName());
        ph.put("%total%", plugin.formatMoney(bounty.getTotal()));
        ph.put("%setter%", plugin.displaySetterName(bounty.getLastSetterName()));
        ph.put("%count%", String.valueOf(bounty.getContributorCount()));
        return ph;
    }

    private ItemStack createItem(Material material, Component name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(name);
        item.setItemMeta(meta);
        return item;
    }

    public void open(Player player) {
        plugin.playConfiguredSound(player, "gui-open");
        player.openInventory(inventory);
    }

    /** Opens the GUI without playing a sound (used for page turning). */
    public void openSilent(Player player) {
        player.openInventory(inventory);
    }

    /**
     * Control slots are matched before the head range; because they are 45 and above, they can
     * never be confused with a head.
     */
    public void handleClick(Player player, int slot) {
        switch (slot) {
            case SLOT_PREVIOUS -> {
                if (page > 0) {
                    plugin.playConfiguredSound(player, "gui-page");
                    // The guard repeats build()'s arrow condition, so a click on the pane in that
                    // slot on the first page does nothing.
                    new BountyGui(plugin, page - 1).openSilent(player);
                }
            }
            case SLOT_CLOSE -> {
                plugin.playConfiguredSound(player, "gui-click");
                player.closeInventory();
            }
            case SLOT_NEXT -> {
                if (page < totalPages - 1) {
                    plugin.playConfiguredSound(player, "gui-page");
                    new BountyGui(plugin, page + 1).openSilent(player);
                }
            }
            default -> {
                // The filler slots 46-48 and 50-52 also end up here and are ignored.
                if (slot < 0 || slot >= HEADS_PER_PAGE) {
                    return;
                }
                // Example: page 1, slot 3 gives index 48; an empty slot past the end of the list
                // returns without a sound.
                int index = page * HEADS_PER_PAGE + slot;
                if (index >= bounties.size()) {
                    return;
                }
                Bounty bounty = bounties.get(index);
                plugin.playConfiguredSound(player, "gui-click");
                plugin.getLang().send(player, "gui.head-click-info", headPlaceholders(bounty));
            }
        }
    }
}
