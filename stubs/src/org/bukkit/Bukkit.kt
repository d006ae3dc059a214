// Stands in for the Bukkit API: only the members that the plug-in calls.
package org.bukkit

import org.bukkit.entity.OfflinePlayer
import org.bukkit.entity.Player
import org.bukkit.plugin.PluginManager
import java.util.UUID

/**
 * Lacks Bukkit's formatting values such as BOLD, so valueOf of one throws here.
 */
enum class ChatColor(private val code: Char) {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
    DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'), RESET('r');

    override fun toString() = "§$code"
}

interface Server {
    val offlinePlayers: Array<OfflinePlayer>
    val pluginManager: PluginManager
    fun getPlayer(id: UUID): Player?
}

object Bukkit {
    lateinit var server: Server
    fun getOfflinePlayers() = server.offlinePlayers
}
