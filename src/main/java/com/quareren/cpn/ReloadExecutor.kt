/*
 * Handles a plugin command with two subcommands: "reload" asks the plugin to reload its
 * configuration, and "set" permanently assigns a color to a named player. For "set", the player
 * name is resolved to a UUID and the color is looked up in the loaded config. If the config
 * changes, it is written to file, and the online player's entry in plugin.playerColors is updated.
 * Tab completion offers the subcommands first, then known player names, then color names, falling
 * back to aliases when no name matches.
 */
package com.quareren.cpn

import org.bukkit.ChatColor
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.command.TabExecutor

class ReloadExecutor(private val plugin: ColoredPlayerNames) : TabExecutor {

    override fun onCommand(
        sender: CommandSender,
        command: Command,
        label: String,
        args: Array<out String>
    ): Boolean {
        // getOrNull yields null for an empty argument array, so "/label" alone reaches the usage
        // message without an index error.
        val firstArg = args.getOrNull(0)
        if (firstArg == null) {
            sender.sendMessage(
                ChatColor.RED.toString() +
                        "The /$label command requires at least one argument",
                "Usage: /$label <reload|set>"
            )
            // Each branch returns true even on bad input, since Bukkit would print the plugin.yml
            // usage on false; errors are sent here instead.
            return true
        }

        if (firstArg.equals("reload", ignoreCase = true)) {
            plugin.reload()
            sender.sendMessage("Configuration reloaded")
            return true
        }

        // Any first argument other than "reload" or "set", in any letter case, stops here, so
        // everything below handles only "set".
        if (!firstArg.equals("set", ignoreCase = true)) {
            sender.sendMessage(
                ChatColor.RED.toString() + "Unrecognized argument: $firstArg",
                "Usage: /$label <reload|set>"
            )
            return true
        }

        val playerArg = args.getOrNull(1)
        if (playerArg == null) {
            sender.sendMessage(
                ChatColor.RED.toString() + "A player must be specified",
                "Usage: /$label set <player> <color>"
            )
            return true
        }

        // At least three arguments are needed, because args[2] onward holds the color.
        if (args.size < 3) {
            sender.sendMessage(
                ChatColor.RED.toString() + "A color must be specified",
                "Usage: /$label set <player> <color>"
            )
            return true
        }

        // Color words are rejoined with single spaces, so "set Steve dark red" looks up the key
        // "dark red".
        val colorArg = args.asList().subList(2, args.size).joinToString(" ")

        val uuid = PlayerSection.getUuid(playerArg)
        if (uuid == null) {
            sender.sendMessage(
                ChatColor.RED.toString() + "Unrecognized player name: $playerArg",
                "Usage: /$label set <player> <color>"
            )
            return true
        }

        val config = plugin.cpnConfig

        val color = config.colors[colorArg]
        if (color == null) {
            sender.sendMessage(
                ChatColor.RED.toString() + "Unrecognized color: $colorArg",
                "Usage: /$label set <player> <color>"
            )
            return true
        }

        val playerSection = PlayerSection(playerArg, uuid, color)

        // The file write and the in-memory update only happen when the config reports a change.
        val updated = config.updateWithPlayerSection(playerSection)
        if (updated) {
            plugin.logger.info(
                "Updating config because of a \"/$label set\" command run by " +
                        sender.name)
            config.writeToFile()
            // getPlayer returns null for a player who is not online, so only online players get
            // their color updated in memory here.
            plugin.server.getPlayer(uuid)?.let { player ->
                plugin.playerColors[player] = color
            }
            sender.sendMessage("$playerArg set permanently to $colorArg")
        } else {
            sender.sendMessage("$playerArg is already set to $colorArg")
        }

        return true
    }

    override fun onTabComplete(
        sender: CommandSender,
        command: Command,
        alias: String,
        args: Array<out String>
    ): List<String> {
        // assert is checked only when the JVM runs with assertions enabled.
        assert(args.isNotEmpty())
        return when (args.size) {
            1 -> {
                val subcommands = listOf("reload", "set")
                val arg = args[0]
                // An empty argument returns both subcommands, e.g. "" gives reload and set.
                if (arg.isEmpty()) return subcommands.toMutableList()
                subcommands.filterTo(mutableListOf()) { matches(it, arg) }
            }
            2 ->
                if (args[0].equals("set", ignoreCase = true)) {
                    // Offline players with no known name are dropped before filtering.
                    plugin.server.offlinePlayers
                        .mapNotNull { it.name }
                        .filterTo(mutableListOf()) { matches(it, args[1]) }
                } else mutableListOf()
            else -> {
                // For the third and later arguments, completions are offered only after "set".
                if (!args[0].equals("set", ignoreCase = true))
                    return mutableListOf()
                val config = plugin.cpnConfig
                val colorNames = config.colorNames.values.toList()
                // Fall back to color aliases when no color name matches
                ChangeColorExecutor.completionStrings(
                    Completion(colorNames), args, 2
                )
                    .takeIf { it.isNotEmpty() } ?:
                        ChangeColorExecutor.completionStrings(
                            Completion(config.aliases.values.flatten()), args, 2
                        )
            }
        }
    }

    /**
     * A completion matches when it starts with the typed text but is not exactly equal to it,
     * ignoring case: "se" suggests "set", but "set" suggests nothing.
     */
    private fun matches(completion: String, typed: String): Boolean {
        return completion.startsWith(typed, ignoreCase = true) &&
                !completion.equals(typed, ignoreCase = true)
    }
}
