/*
 * Reacts to player events to keep names colored. Login refreshes the config entry for the player,
 * and join applies a color and rewrites the join message. Chat replaces known names in the text
 * with their colored forms, and the death and quit messages show the colored name. Colors are
 * cached in plugin.playerColors: join fills the cache for players with the color permission and
 * clears it for others, and quit clears it.
 */
package com.quareren.cpn

import org.bukkit.ChatColor
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerLoginEvent
import org.bukkit.event.player.PlayerQuitEvent

class CpnListener(private val plugin: ColoredPlayerNames) : Listener {
    @EventHandler
    fun onPlayerLogin(event: PlayerLoginEvent) = plugin.cpnConfig.updateWithPlayer(event.player)

    @EventHandler
    fun onPlayerJoin(event: PlayerJoinEvent) = with (event.player) {
        if (hasPermission("coloredplayernames.color")) {
            plugin.playerColors.run {
                changeColor(this@with)
                val name = getDisplayName(this@with)
                @Suppress("DEPRECATION")
                event.joinMessage = event.joinMessage.replace(this@with.name, "$name${ChatColor.YELLOW}")
            }
        } else { // make sure the player's unneeded color is removed from our cache
            plugin.playerColors[this] = null
        }
    }

    @EventHandler
    fun onAsyncPlayerChat(event: AsyncPlayerChatEvent) {
        // %1$s takes the sender's display name and %2$s the message. The resets keep a colored
        // name from running into the gray brackets or the text.
        event.format = "${ChatColor.GRAY}<${ChatColor.RESET}%1\$s${ChatColor.RESET}${ChatColor.GRAY}>${ChatColor.RESET} %2\$s"
        var message = event.message
        // Player names in chat text take their colors in one pass, longest name first, so a name
        // inside another player's name is not colored again within the colored one.
        val displayNames = plugin.playerColors.replacements
        val names = Regex(displayNames.keys.sortedByDescending { it.length }.joinToString("|") { Regex.escape(it) })
        // The guard is needed because an empty key set builds an empty pattern, which matches at
        // every position, and getValue would then fail.
        if (displayNames.isNotEmpty()) message = names.replace(message) { displayNames.getValue(it.value) }
        event.message = message
    }

    @EventHandler
    fun onPlayerDeath(event: PlayerDeathEvent) = with (event.entity) {
        if (hasPermission("coloredplayernames.color")) {
            val name = plugin.playerColors.getDisplayName(this@with)
            // The death message may be null, in which case the replace is skipped. Unlike join and
            // quit, no color is added after the name.
            event.deathMessage = event.deathMessage?.replace(this@with.name, name)
        }
    }

    @EventHandler
    fun onPlayerQuit(event: PlayerQuitEvent) {
        val playerColors = plugin.playerColors
        event.player.run {
            if (hasPermission("coloredplayernames.color")) {
                val name = playerColors.getDisplayName(this)
                @Suppress("DEPRECATION")
                event.quitMessage = event.quitMessage.replace(this.name, "$name${ChatColor.YELLOW}")
            }
            // The entry is cleared for every player who quits, with or without the permission.
            playerColors[this@run] = null // ensure offline player colors do not persist in cache
        }
    }
}
