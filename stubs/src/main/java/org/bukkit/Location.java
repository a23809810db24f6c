// Stand-in for Paper's Location: the stand-in host has no world, so a location carries nothing.
package org.bukkit;

public class Location {
}
