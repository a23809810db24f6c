// Stand-in for Paper's ItemStack: an item of a type with its name and lore.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {

    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
        this.meta = type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    public ItemMeta getItemMeta() {
        // Gives the meta itself, unlike Paper, which returns a copy that needs setItemMeta.
        return meta;
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta;
    }

    /** The type, the name and each lore line, as plain text. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(type.name());
        if (meta.displayName() != null) {
            text.append(' ').append(Server.plain(meta.displayName()));
        }
        meta.lore().forEach(line -> text.append(" | ").append(Server.plain(line)));
        return text.toString();
    }
}
