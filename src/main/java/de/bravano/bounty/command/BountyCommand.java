/*
 * Runs every /bounty subcommand and its tab completion for players and the console. Each handler
 * checks permission and argument count, finds the target through resolvePlayer, reads amounts
 * through parseAmount, then works through the plugin's bounty manager and language manager. The
 * paid set path checks amount limits and a per-player cooldown kept in this instance's map, then
 * withdraws amount plus tax through Vault before adding to the bounty; adminset charges nothing.
 * Targets are told at once when online, or the amount is queued as pending when they are offline.
 */
package de.bravano.bounty.command;

import de.bravano.bounty.BountyPlugin;
import de.bravano.bounty.gui.BountyGui;
import de.bravano.bounty.manager.LangManager;
import de.bravano.bounty.model.Bounty;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

/**
 * Implements all /bounty subcommands and their tab completion.
 */
public class BountyCommand implements TabExecutor {

    private final BountyPlugin plugin;
    // Cooldowns (time of the last /bounty set per player for set-cooldown-seconds).
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    public BountyCommand(BountyPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Every branch returns true, so Bukkit never falls back to printing the command's usage text;
     * unknown subcommands get the "unknown-command" message instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        LangManager lang = plugin.getLang();

        // No subcommand = open list (GUI).
        if (args.length == 0) {
            openGui(sender);
            return true;
        }

        // Lowercasing with Locale.ROOT keeps matching independent of the server locale, so "SET"
        // and "Set" reach the same handler, and each alias group shares one handler.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "help", "hilfe", "?" -> sendHelp(sender);
            case "list", "liste", "gui" -> openGui(sender);
            case "set", "setzen", "add" -> handleSet(sender, args);
            case "check", "info" -> handleCheck(sender, args);
            case "adminset" -> handleAdminSet(sender, args);
            case "reset" -> handleReset(sender, args);
            case "reload" -> handleReload(sender);
            default -> lang.send(sender, "unknown-command", null);
        }
        return true;
    }

    // --- Subcommands ---

    private void openGui(CommandSender sender) {
        LangManager lang = plugin.getLang();
        if (sender instanceof Player player) {
            if (!player.hasPermission("bounty.use")) {
                lang.send(player, "no-permission", null);
                return;
            }
            // An empty bounty list gets a message instead of an empty GUI; the GUI always opens at
            // page 0.
            if (plugin.getBountyManager().getSortedBounties().isEmpty()) {
                lang.send(player, "no-bounties", null);
                return;
            }
            new BountyGui(plugin, 0).open(player);
        } else {
            lang.send(sender, "player-only", null);
        }
    }

    private void handleSet(CommandSender sender, String[] args) {
        LangManager lang = plugin.getLang();
        if (!(sender instanceof Player player)) {
            lang.send(sender, "player-only", null);
            return;
        }
        if (!player.hasPermission("bounty.set")) {
            lang.send(player, "no-permission", null);
            return;
        }
        if (args.length < 3) {
            sendHelp(player);
            return;
        }

        // A null result means the name is neither online nor has played on this server before.
        OfflinePlayer target = resolvePlayer(args[1]);
        if (target == null) {
            lang.send(player, "player-not-found", Map.of("%target%", args[1]));
            plugin.playConfiguredSound(player, "gui-error");
            return;
        }
        // Self-bounties are compared by UUID, so a renamed account still counts as the same
        // player.
        if (!plugin.getConfig().getBoolean("bounty.allow-self-bounty", false)
                && target.getUniqueId().equals(player.getUniqueId())) {
            lang.send(player, "self-bounty-denied", null);
            plugin.playConfiguredSound(player, "gui-error");
            return;
        }

        // parseAmount rounds down to two decimals, so "0.004" becomes 0.0 and is rejected here as
        // not positive, just like text that isn't a number.
        Double amount = parseAmount(args[2]);
        if (amount == null || amount <= 0) {
            lang.send(player, "invalid-amount", Map.of("%amount%", args[2]));
            return;
        }
        // A max of 0 (the default) disables the upper limit; the min default of 0 leaves only the
        // positive check above.
        double min = plugin.getConfig().getDouble("economy.min-bounty", 0);
        double max = plugin.getConfig().getDouble("economy.max-bounty", 0);
        if (amount < min) {
            lang.send(player, "amount-too-low", Map.of("%amount%", plugin.formatMoney(min)));
            return;
        }
        if (max > 0 && amount > max) {
            lang.send(player, "amount-too-high", Map.of("%amount%", plugin.formatMoney(max)));
            return;
        }

        // Cooldown check (players with bounty.admin are exempt).
        int cooldownSeconds = plugin.getConfig().getInt("bounty.set-cooldown-seconds", 0);
        // Holders of bounty.admin skip the cooldown, and a cooldown of 0 or less turns it off
        // entirely.
        if (cooldownSeconds > 0 && !player.hasPermission("bounty.admin")) {
            // A player with no entry gets 0, so the remaining time is far negative and the check
            // passes.
            long last = cooldowns.getOrDefault(player.getUniqueId(), 0L);
            // Example: cooldown 30 s, last set 12.5 s ago gives 30000 - 12500 = 17500 ms
            // remaining; the message then shows (17500 + 999) / 1000 = 18 seconds, rounded up so a
            // blocked player never sees 0.
            long remaining = (last + cooldownSeconds * 1000L) - System.currentTimeMillis();
            if (remaining > 0) {
                lang.send(player, "cooldown", Map.of("%seconds%",
                        String.valueOf((remaining + 999) / 1000)));
                return;
            }
        }

        // Total cost including tax.
        double taxPercent = plugin.getConfig().getDouble("economy.tax-percent", 0);
        // Math.max keeps a negative tax-percent from lowering the cost. Example: amount 1000 at 5
        // % gives tax 50 and cost 1050.
        double tax = Math.max(0, amount * taxPercent / 100.0);
        double cost = amount + tax;

        if (!plugin.getEconomy().has(player, cost)) {
            lang.send(player, "not-enough-money", Map.of("%amount%", plugin.formatMoney(cost)));
            plugin.playConfiguredSound(player, "gui-error");
            return;
        }
        // The balance was checked above, but the withdrawal can still fail, so its response is
        // checked too and nothing is created on failure.
        EconomyResponse response = plugin.getEconomy().withdrawPlayer(player, cost);
        if (!response.transactionSuccess()) {
            lang.send(player, "not-enough-money", Map.of("%amount%", plugin.formatMoney(cost)));
            return;
        }

        // An offline player's name can be null, so the typed name is used for messages and
        // storage.
        String targetName = target.getName() != null ? target.getName() : args[1];
        // Only the amount goes into the bounty; the tax is withdrawn but not added. The returned
        // bounty's total is used for %total%.
        Bounty bounty = plugin.getBountyManager().addBounty(
                target.getUniqueId(), targetName, player.getUniqueId(), player.getName(), amount);
        // The cooldown starts only after a successful charge and bounty, so rejected attempts
        // never start it.
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());

        lang.send(player, "bounty-set", Map.of(
                "%target%", targetName,
                "%amount%", plugin.formatMoney(amount),
                "%total%", plugin.formatMoney(bounty.getTotal())));
        if (tax > 0) {
            lang.send(player, "tax-paid", Map.of("%tax%", plugin.formatMoney(tax)));
        }
        plugin.playConfiguredSound(player, "set");

        // The real name is passed; notifyTarget applies displaySetterName itself, so anonymous
        // mode still holds.
        notifyTarget(target, player.getName(), amount, bounty.getTotal());

        if (plugin.getConfig().getBoolean("notifications.broadcast-new-bounty", false)) {
            Bukkit.getServer().sendMessage(lang.component("bounty-broadcast", Map.of(
                    "%setter%", plugin.displaySetterName(player.getName()),
                    "%target%", targetName,
                    "%amount%", plugin.formatMoney(amount),
                    "%total%", plugin.formatMoney(bounty.getTotal()))));
        }
    }

    private void handleCheck(CommandSender sender, String[] args) {
        LangManager lang = plugin.getLang();
        // Unlike set, check also works from the console since only the permission is tested.
        if (!sender.hasPermission("bounty.use")) {
            lang.send(sender, "no-permission", null);
            return;
        }
        if (args.length < 2) {
            sendHelp(sender);
            return;
        }
        OfflinePlayer target = resolvePlayer(args[1]);
        if (target == null) {
            lang.send(sender, "player-not-found", Map.of("%target%", args[1]));
            return;
        }
        String targetName = target.getName() != null ? target.getName() : args[1];
        Bounty bounty = plugin.getBountyManager().getBounty(target.getUniqueId());
        // A stored bounty with a total of 0 or less is reported the same as no bounty.
        if (bounty == null || bounty.getTotal() <= 0) {
            lang.send(sender, "check-none", Map.of("%target%", targetName));
        } else {
            // The name stored in the bounty is shown here, not the one just resolved.
            lang.send(sender, "check-info", Map.of(
                    "%target%", bounty.getTargetName(),
                    "%total%", plugin.formatMoney(bounty.getTotal()),
                    "%setter%", plugin.displaySetterName(bounty.getLastSetterName())));
        }
    }

    private void handleAdminSet(CommandSender sender, String[] args) {
        LangManager lang = plugin.getLang();
        if (!sender.hasPermission("bounty.admin")) {
            lang.send(sender, "no-permission", null);
            return;
        }
        if (args.length < 3) {
            sendHelp(sender);
            return;
        }
        OfflinePlayer target = resolvePlayer(args[1]);
        if (target == null) {
            lang.send(sender, "player-not-found", Map.of("%target%", args[1]));
            return;
        }
        String targetName = target.getName() != null ? target.getName() : args[1];
        Double amount = parseAmount(args[2]);
        // Zero is allowed for admins and means "remove", handled just below.
        if (amount == null || amount < 0) {
            lang.send(sender, "invalid-amount", Map.of("%amount%", args[2]));
            return;
        }
        if (amount == 0) {
            plugin.getBountyManager().removeBounty(target.getUniqueId());
            lang.send(sender, "admin-reset", Map.of("%target%", targetName));
            return;
        }
        // Admins set bounties for free (no money spent).
        String setterName = sender instanceof Player ? sender.getName() : lang.raw("console-name");
        plugin.getBountyManager().setBounty(target.getUniqueId(), targetName, setterName, amount);
        lang.send(sender, "admin-set", Map.of("%target%", targetName,
                "%amount%", plugin.formatMoney(amount)));
        // The set amount is passed as both amount and total, so the notification shows them equal.
        notifyTarget(target, setterName, amount, amount);
    }

    private void handleReset(CommandSender sender, String[] args) {
        LangManager lang = plugin.getLang();
        if (!sender.hasPermission("bounty.admin")) {
            lang.send(sender, "no-permission", null);
            return;
        }
        if (args.length < 2) {
            sendHelp(sender);
            return;
        }
        OfflinePlayer target = resolvePlayer(args[1]);
        if (target == null) {
            lang.send(sender, "player-not-found", Map.of("%target%", args[1]));
            return;
        }
        String targetName = target.getName() != null ? target.getName() : args[1];
        // Reset reports "check-none" instead of removing when no bounty exists.
        if (plugin.getBountyManager().getBounty(target.getUniqueId()) == null) {
            lang.send(sender, "check-none", Map.of("%target%", targetName));
            return;
        }
        plugin.getBountyManager().removeBounty(target.getUniqueId());
        lang.send(sender, "admin-reset", Map.of("%target%", targetName));
    }

    private void handleReload(CommandSender sender) {
        LangManager lang = plugin.getLang();
        if (!sender.hasPermission("bounty.admin")) {
            lang.send(sender, "no-permission", null);
            return;
        }
        // Only the config and language files are reloaded; the command and listeners stay
        // registered.
        plugin.reload();
        lang.send(sender, "reload-success", null);
    }

    // --- Helper methods ---

    private void sendHelp(CommandSender sender) {
        LangManager lang = plugin.getLang();
        lang.sendList(sender, "help", null);
        // Admin help lines are appended after the normal help, only for bounty.admin.
        if (sender.hasPermission("bounty.admin")) {
            lang.sendList(sender, "help-admin", null);
        }
    }

    /**
     * Notifies a player about an increased bounty - either
     * immediately (when online) or on the next join (when offline).
     */
    private void notifyTarget(OfflinePlayer target, String setterName, double amount, double total) {
        LangManager lang = plugin.getLang();
        // getPlayer returns null when the target is offline, which picks the pending branch.
        Player online = target.getPlayer();
        if (online != null) {
            // With notify-target off, an online target gets nothing and nothing is queued either.
            if (plugin.getConfig().getBoolean("notifications.notify-target", true)) {
                lang.send(online, "bounty-received", Map.of(
                        "%setter%", plugin.displaySetterName(setterName),
                        "%amount%", plugin.formatMoney(amount),
                        "%total%", plugin.formatMoney(total)));
                plugin.playConfiguredSound(online, "received");
            }
        } else if (plugin.getConfig().getBoolean("notifications.notify-on-join", true)) {
            // Only the amount is queued under the target's UUID; the setter name and total are not
            // kept.
            plugin.getBountyManager().addPending(target.getUniqueId(), amount);
        }
    }

    private OfflinePlayer resolvePlayer(String name) {
        // Exact matching avoids picking an online player whose name merely starts with the input.
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) {
            return online;
        }
        OfflinePlayer offline = Bukkit.getOfflinePlayer(name);
        // getOfflinePlayer gives an object for any name, so hasPlayedBefore or isOnline filters
        // out names that never joined.
        return offline.hasPlayedBefore() || offline.isOnline() ? offline : null;
    }

    private Double parseAmount(String input) {
        try {
            // A comma is read as the decimal point, so "12,5" gives 12.5 and "1,000" gives 1.0.
            double value = Double.parseDouble(input.replace(",", "."));
            // parseDouble accepts "NaN" and "Infinity", which are rejected here.
            if (!Double.isFinite(value)) {
                return null;
            }
            // Round down to two decimal places.
            return BigDecimal.valueOf(value).setScale(2, RoundingMode.FLOOR).doubleValue();
        } catch (NumberFormatException ex) {
            // Non-numeric input ends here, and callers treat null as an invalid amount.
            return null;
        }
    }

    // --- Suggestions (tab completion) ---

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) {
            // Only the main subcommand names are suggested, not the aliases; admin ones need
            // bounty.admin.
            List<String> subCommands = new ArrayList<>(List.of("set", "check", "list", "help"));
            if (sender.hasPermission("bounty.admin")) {
                subCommands.addAll(List.of("adminset", "reset", "reload"));
            }
            return filter(subCommands, args[0]);
        }
        // Name suggestions list online players only, though offline players who have joined before
        // are also accepted.
        if (args.length == 2 && List.of("set", "check", "adminset", "reset")
                .contains(args[0].toLowerCase(Locale.ROOT))) {
            List<String> names = new ArrayList<>();
            for (Player player : Bukkit.getOnlinePlayers()) {
                names.add(player.getName());
            }
            return filter(names, args[1]);
        }
        if (args.length == 3 && List.of("set", "adminset")
                .contains(args[0].toLowerCase(Locale.ROOT))) {
            // Fixed sample amounts; any other number is still accepted when typed.
            return filter(List.of("100", "500", "1000", "5000", "10000"), args[2]);
        }
        return List.of();
    }

    /**
     * Case-insensitive prefix match, sorted; empty input matches every option.
     */
    private List<String> filter(List<String> options, String input) {
        String lower = input.toLowerCase(Locale.ROOT);
        return options.stream()
                .filter(option -> option.toLowerCase(Locale.ROOT).startsWith(lower))
                .sorted()
                .toList();
    }
}
