package de.bravano.bounty.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Represents the bounty on a single player.
 * Keeps track of the bounty target, the total bounty amount, the most recent
 * setter, and the map of all players who have contributed to this bounty
 * (with their individual amounts).
 */
public class Bounty {

    private final UUID targetUuid;
    private String targetName;
    private double total;

    /** UUID of the player that placed the most recent bounty. */
    private UUID lastSetterUuid;
    /** Name of the player that placed the most recent bounty. */
    private String lastSetterName;

    /** Map of contributor UUIDs to the total amount they've contributed. */
    private final Map<UUID, Double> contributors = new LinkedHashMap<>();

    public Bounty(UUID targetUuid, String targetName) {
        this.targetUuid = targetUuid;
        this.targetName = targetName;
    }

    /**
     * Adds a contribution to this bounty.
     * Increases the total amount and registers the setter as the latest
     * contributor.
     */
    public void addContribution(UUID setterUuid, String setterName, double amount) {
        // The total grows even when setterUuid is null, so the total can exceed the sum of the
        // recorded contributions.
        this.total += amount;
        this.lastSetterUuid = setterUuid;
        this.lastSetterName = setterName;
        if (setterUuid != null) {
            // Repeated contributions from the same setter are summed into one entry, e.g. 100 then
            // 50 gives 150, keeping the first insertion position.
            contributors.merge(setterUuid, amount, Double::sum);
        }
    }

    public UUID getTargetUuid() {
        return targetUuid;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        // Null or blank names are ignored, so the last known target name survives.
        if (targetName != null && !targetName.isBlank()) {
            this.targetName = targetName;
        }
    }

    public double getTotal() {
        return total;
    }

    /**
     * Overwrites the total without touching contributors, so the two can disagree afterwards.
     */
    public void setTotal(double total) {
        this.total = total;
    }

    public UUID getLastSetterUuid() {
        return lastSetterUuid;
    }

    public String getLastSetterName() {
        return lastSetterName;
    }

    public void setLastSetter(UUID uuid, String name) {
        this.lastSetterUuid = uuid;
        this.lastSetterName = name;
    }

    /**
     * Returns the live map, so callers can change the contributors directly.
     */
    public Map<UUID, Double> getContributors() {
        return contributors;
    }

    /**
     * Returns the number of unique contributors (players who set/raised this bounty).
     * Without recorded contributors, a positive total counts as one.
     */
    public int getContributorCount() {
        // With no recorded contributors, a positive total counts as one contributor, e.g. a total
        // of 500 with an empty map gives 1.
        return contributors.isEmpty() ? (total > 0 ? 1 : 0) : contributors.size();
    }
}
