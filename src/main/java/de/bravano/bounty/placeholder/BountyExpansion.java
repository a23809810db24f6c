package de.bravano.bounty.placeholder;

import de.bravano.bounty.BountyPlugin;
import de.bravano.bounty.model.Bounty;

import java.util.List;
import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PlaceholderAPI expansion.
 *
 * Identifier: %couchbounty_...%
 *
 * Supported placeholders:
 *   %couchbounty_count%                -> number of currently active bounties
 *   %couchbounty_self%                 -> the requesting player's own current bounty (formatted)
 *   %couchbounty_self_raw%             -> same as above but unformatted (e.g. "50000")
 *
 *   %couchbounty_bountyname_<n>%       -> name of the nth highest bounty (1-based)
 *   %couchbounty_name_<n>%             -> alias for the above
 *   %couchbounty_bountymoney_<n>%      -> formatted amount of the nth highest bounty
 *   %couchbounty_money_<n>%            -> alias for the above
 *   %couchbounty_bountymoney_raw_<n>%  -> raw amount of the nth highest bounty (e.g. "50000")
 *   %couchbounty_money_raw_<n>%        -> alias for the above
 *
 * If fewer than <n> bounties are active, the empty placeholder
 * (placeholders.empty-name / placeholders.empty-money in config.yml) is returned.
 */
public class BountyExpansion extends PlaceholderExpansion {

    private final BountyPlugin plugin;

    public BountyExpansion(BountyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    @NotNull
    public String getIdentifier() {
        return "couchbounty";
    }

    @Override
    @NotNull
    public String getAuthor() {
        return "Sample Works";
    }

    @Override
    @NotNull
    public String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    @Nullable
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        // Lower-casing with the root locale makes matching case-insensitive and independent of the
        // server locale.
        String p = params.toLowerCase(Locale.ROOT);

        if (p.equals("count")) {
            return String.valueOf(plugin.getBountyManager().getBountyCount());
        }

        if (p.equals("self") || p.equals("self_raw")) {
            // Without a player there is no own bounty, so an empty string is returned rather than
            // null.
            if (player == null) return "";
            Bounty own = plugin.getBountyManager().getBounty(player.getUniqueId());
            // A player without a bounty reports zero rather than the empty placeholder.
            double amount = own != null ? own.getTotal() : 0.0;
            return p.equals("self") ? plugin.formatMoney(amount) : rawMoney(amount);
        }

        if (p.startsWith("bountyname_") || p.startsWith("name_")) {
            return rankedName(rankOf(p));
        }

        // Must come before the plain "money_" check, because "money_raw_3" also starts with
        // "money_" and would otherwise resolve to the formatted amount.
        if (p.startsWith("bountymoney_raw_") || p.startsWith("money_raw_")) {
            return rankedMoney(rankOf(p), true);
        }

        if (p.startsWith("bountymoney_") || p.startsWith("money_")) {
            return rankedMoney(rankOf(p), false);
        }

        return null; // unknown placeholder
    }

    /**
     * Parses the trailing "<n>" of a placeholder like "bountyname_3".
     * Returns -1 if it isn't a valid positive number.
     */
    private int rankOf(String p) {
        // Only the text after the last underscore is parsed, so "money_raw_3" yields 3 and
        // "money_raw_" yields -1.
        int idx = p.lastIndexOf('_');
        if (idx < 0 || idx == p.length() - 1) return -1;
        try {
            int n = Integer.parseInt(p.substring(idx + 1));
            return n >= 1 ? n : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private String rankedName(int rank) {
        // An invalid rank returns null, which PlaceholderAPI treats as an unknown placeholder,
        // while a valid rank beyond the list returns the configured empty text.
        if (rank < 1) return null;
        List<Bounty> sorted = plugin.getBountyManager().getSortedBounties();
        if (rank > sorted.size()) {
            return plugin.getConfig().getString("placeholders.empty-name", "---");
        }
        return sorted.get(rank - 1).getTargetName();
    }

    private String rankedMoney(int rank, boolean raw) {
        if (rank < 1) return null;
        List<Bounty> sorted = plugin.getBountyManager().getSortedBounties();
        if (rank > sorted.size()) {
            return plugin.getConfig().getString("placeholders.empty-money", "0");
        }
        double amount = sorted.get(rank - 1).getTotal();
        return raw ? rawMoney(amount) : plugin.formatMoney(amount);
    }

    /** Returns the amount without formatting: whole numbers without decimals, e.g. "50000". */
    private String rawMoney(double amount) {
        // Whole amounts print without decimals, e.g. 50000.0 gives "50000", while 12.5 gives
        // "12.50" with a dot regardless of locale.
        if (amount == Math.floor(amount)) {
            return String.valueOf((long) amount);
        }
        return String.format(Locale.US, "%.2f", amount);
    }
}
