/*
 * Handles the cpn command: reload re-reads the configuration through the plugin, while set and
 * unset check a player name and, for set, a color before changing that player's stored color. The
 * arguments are checked in order, and the first failure gets a red error plus a usage line. Every
 * path returns true, so the server never adds its own usage text. A successful set updates the
 * online player's cached color right away, but the config is written to file only when it reports
 * a change. Unset writes the file the same way. Tab completion offers subcommands, then known
 * player names, then color names or aliases.
 */
package com.quareren.cpn

import org.bukkit.ChatColor
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.command.TabExecutor

class CpnExecutor(private val plugin: ColoredPlayerNames) : TabExecutor {

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        val arg0 = args.getOrNull(0)
        if (arg0 == null) {
            sender.sendMessage(
                "${ChatColor.RED}At least one argument is required",
                "Usage: /$label <reload | set | unset>"
            )
            return true
        }

        // Subcommands match case-insensitively, so "RELOAD" and "Set" also work.
        if (arg0.equals("reload", ignoreCase = true)) {
            plugin.reload()
            sender.sendMessage("Configuration reloaded")
            return true
        }

        val isSet = when {
            arg0.equals("set", ignoreCase = true) -> true
            arg0.equals("unset", ignoreCase = true) -> false
            else -> {
                sender.sendMessage(
                    "${ChatColor.RED}Unrecognized argument: $arg0",
                    "Usage: /$label <reload | set | unset>"
                )
                return true
            }
        }

        // The usage line keeps the subcommand as typed, for example label cpn with set gives
        // "Usage: /cpn set <player> <color>". Every later error reuses it.
        val usage = if (isSet) "Usage: /$label $arg0 <player> <color>" else "Usage: /$label $arg0 <player>"

        val arg1 = args.getOrNull(1)
        if (arg1 == null) {
            sender.sendMessage(
                "${ChatColor.RED}A player must be specified",
                usage
            )
            return true
        }

        // The name is turned into a UUID first, because both set and unset key the stored color by
        // that UUID. A null result stops here with an error.
        val uuid = PlayerSection.getUuid(arg1)
        if (uuid == null) {
            sender.sendMessage(
                "${ChatColor.RED}Unrecognized player name: $arg1",
                usage
            )
            return true
        }

        val cpnConfig = plugin.cpnConfig
        if (isSet) { // set command
            if (args.size < 3) {
                sender.sendMessage(
                    "${ChatColor.RED}A color must be specified",
                    usage
                )
                return true
            }

            // Every argument after the player is joined with spaces, so multi-word color names
            // need no quoting: "set Bob dark red" looks up the key "dark red".
            val colorName = args.asList().subList(2, args.size).joinToString(" ")
            val color = cpnConfig.colors[colorName]
            if (color == null) {
                sender.sendMessage(
                    "${ChatColor.RED}Unrecognized color: $colorName",
                    usage
                )
                return true
            }

            // Set the color immediately if the player is online
            plugin.server.getPlayer(uuid)?.let { player ->
                plugin.playerColors[player] = color
            }

            // The online cache was already updated above, even if the config turns out unchanged.
            // The file is rewritten only when updateWithPlayerSection returns true; otherwise the
            // sender is told the color was already set.
            val playerSection = PlayerSection(arg1, uuid, color)
            val updated = cpnConfig.updateWithPlayerSection(playerSection)
            if (updated) {
                plugin.logger.info { "Updating config because of a \"/$label $arg0\" command run by ${sender.name}" }
                cpnConfig.writeToFile()
                sender.sendMessage("$arg1 set permanently to $colorName")
            } else {
                sender.sendMessage("$arg1 is already set to $colorName")
            }
        } else { // unset command
            // Unset changes only the config, not the online cache, and writes the file only when
            // unsetStaticColor returns true.
            val updated = cpnConfig.unsetStaticColor(uuid)
            if (updated) {
                plugin.logger.info { "Updating config because of a \"/$label $arg0\" command run by ${sender.name}" }
                cpnConfig.writeToFile()
                sender.sendMessage("$arg1 is no longer set to a single color")
            } else {
                sender.sendMessage("$arg1 is already unset")
            }
        }

        return true
    }

    override fun onTabComplete(
        sender: CommandSender,
        command: Command,
        alias: String,
        args: Array<out String>
    ): List<String> {
        assert(args.isNotEmpty())
        // The number of arguments typed so far picks what to suggest, and the last argument is the
        // partial one.
        return when (args.size) {
            1 -> {
                val arg0 = args[0]
                // An empty first argument lists all three subcommands; otherwise at most one
                // matching subcommand is offered.
                if (arg0.isEmpty()) {
                    listOf("reload", "set", "unset")
                } else {
                    when {
                        "reload".matches(arg0) -> listOf("reload")
                        "set".matches(arg0) -> listOf("set")
                        "unset".matches(arg0) -> listOf("unset")
                        else -> emptyList()
                    }
                }
            }
            2 -> if (args[0].equals("set", ignoreCase = true) || args[0].equals("unset", ignoreCase = true))
                // Offers known offline players whose names start with the partial second argument.
                // An empty argument matches every non-empty name.
                plugin.server.offlinePlayers.mapNotNull { it.name }.filter { name -> name.matches(args[1]) } else emptyList()
            else -> if (args[0].equals("set", ignoreCase = true)) {
                    val cpnConfig = plugin.cpnConfig
                    // From the third argument on, color names are tried first. The alias lists are
                    // tried only when no color name completes.
                    ChangeColorExecutor.completionStrings(Completion(cpnConfig.colorNames.values.toList()), args, 2).ifEmpty {
                        ChangeColorExecutor.completionStrings(Completion(cpnConfig.aliases.values.flatten()), args, 2)
                    }
            } else emptyList()
        }
    }

    /**
     * True only for a proper case-insensitive prefix: "set".matches("S") is true but
     * "set".matches("set") is false, so a fully typed word gets no suggestion.
     */
    private fun String.matches(typed: String) = startsWith(typed, ignoreCase = true) && !equals(typed, ignoreCase = true)
}
