// Stand-in for Paper's Material: the item types the plug-in uses.
package org.bukkit;

public enum Material {
    GRAY_STAINED_GLASS_PANE, ARROW, BARRIER, PLAYER_HEAD
}
