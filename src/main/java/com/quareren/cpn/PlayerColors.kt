package com.quareren.cpn

import org.bukkit.ChatColor
import org.bukkit.entity.Player

/** The colors of the online players. */
class PlayerColors(private val plugin: ColoredPlayerNames) {
    private val colors = mutableMapOf<Player, ChatColor>()

    /** Each colored player's name mapped to its colored form. */
    val replacements get() = colors.keys.associate { it.name to getDisplayName(it) }

    /** A null color drops the player from the cache and gives back the plain name. */
    operator fun set(player: Player, color: ChatColor?) {
        if (color == null) colors.remove(player) else colors[player] = color
        player.displayName = getDisplayName(player)
    }

    /** The permanent color if there is one, else a random configured one, drawn anew at each join. */
    fun changeColor(player: Player) {
        this[player] = plugin.cpnConfig.staticColor(player.uniqueId) ?: plugin.cpnConfig.colorNames.keys.random()
    }

    /** RESET keeps the color from running on into the text after the name. */
    fun getDisplayName(player: Player) = colors[player]?.let { "$it${player.name}${ChatColor.RESET}" } ?: player.name
}
