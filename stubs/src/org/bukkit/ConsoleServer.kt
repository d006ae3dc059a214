// Stands in for a Bukkit server: loads the plug-in that plugin.yml names, as a server does, and plays it from
// typed lines (see README).
package org.bukkit

import org.bukkit.command.CommandSender
import org.bukkit.command.PluginCommand
import org.bukkit.command.TabCompleter
import org.bukkit.entity.OfflinePlayer
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerLoginEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.plugin.PluginManager
import org.bukkit.plugin.java.JavaPlugin
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.util.UUID

class ConsolePlayer(override val name: String, val permissions: MutableSet<String>) : Player {
    // The UUID an offline-mode server gives
    override val uniqueId: UUID = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())
    override var displayName = name
    override fun hasPermission(name: String) = name in permissions
}

@Suppress("UNCHECKED_CAST")
class ConsoleServer(root: File) : Server, PluginManager, CommandSender {
    private val description = Yaml().load<Map<String, Any>>(javaClass.getResourceAsStream("/plugin.yml"))
    /**
     * Grants only permissions whose default is true, not Bukkit's op or not op defaults.
     */
    private val defaultPermissions = (description["permissions"] as Map<String, Map<String, Any>>? ?: emptyMap())
        .filterValues { it["default"] == true }.keys
    private val listeners = mutableListOf<Listener>()
    private val known = linkedMapOf<String, ConsolePlayer>()
    private val online = mutableSetOf<Player>()
    private val output = mutableListOf<String>()
    val plugin = Class.forName(description["main"] as String).getDeclaredConstructor().newInstance() as JavaPlugin
    override val name = "CONSOLE"
    override val pluginManager get() = this
    override val offlinePlayers get() = known.values.toTypedArray<OfflinePlayer>()

    init {
        Bukkit.server = this
        plugin.server = this
        plugin.dataFolder = File(root, "plugins/${description["name"]}")
        (description["commands"] as Map<String, Any>).keys.forEach { plugin.commands[it] = PluginCommand(it) }
        plugin.onEnable()
    }

    override fun getPlayer(id: UUID) = online.find { it.uniqueId == id }
    override fun registerEvents(listener: Listener, plugin: JavaPlugin) { listeners += listener }
    override fun sendMessage(vararg messages: String) { output += messages }

    fun player(name: String) = known.getOrPut(name) { ConsolePlayer(name, defaultPermissions.toMutableSet()) }

    /** Runs one typed line and gives back the lines it prints. */
    fun line(line: String): List<String> {
        output.clear()
        val (verb, rest) = line.split(' ', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        val name = rest.substringBefore(' ')
        try {
            when {
                verb == "join" -> {
                    // The player is online before the login event fires, whereas Bukkit adds the
                    // player to the online list only after login.
                    online += player(name)
                    fire(PlayerLoginEvent(player(name)))
                    output += fire(PlayerJoinEvent(player(name), "§e$name joined the game")).joinMessage
                }
                verb in listOf("quit", "chat", "death") && online.none { it.name == name } -> output += "$name is not online"
                verb == "quit" -> {
                    output += fire(PlayerQuitEvent(player(name), "§e$name left the game")).quitMessage
                    online -= player(name)
                }
                verb == "chat" -> fire(AsyncPlayerChatEvent(rest.substringAfter(' ', ""))).let {
                    output += it.format.format(player(name).displayName, it.message)
                }
                verb == "death" -> fire(PlayerDeathEvent(player(name), "$name died")).deathMessage?.let { output += it }
                // A null result gives an empty list here, where Bukkit falls back to online player
                // names.
                verb == "tab" -> command(rest) { command, label, args ->
                    // As in Bukkit, an executor that is a TabCompleter completes too
                    output += ((command.getExecutor() as? TabCompleter)?.onTabComplete(this, command, label, args) ?: emptyList()).toString()
                }
                else -> command(line) { command, label, args -> command.getExecutor()?.onCommand(this, command, label, args) }
            }
        } catch (e: Exception) {
            output += "An internal error occurred: $e"
        }
        return output.toList()
    }

    private fun command(line: String, run: (PluginCommand, String, Array<String>) -> Unit) {
        val words = line.split(' ')
        plugin.getCommand(words[0])?.let { run(it, words[0], words.drop(1).toTypedArray()) } ?: output.add("Unknown command: ${words[0]}")
    }

    /**
     * Handlers run only on an exact event class match, in registration order, without Bukkit's
     * priorities or cancellation.
     */
    private fun <E : Any> fire(event: E) = event.also {
        for (listener in listeners) listener.javaClass.methods
            .filter { it.isAnnotationPresent(EventHandler::class.java) && it.parameterTypes[0] == event.javaClass }
            .forEach { it.invoke(listener, event) }
    }
}

fun main() {
    val server = ConsoleServer(File("."))
    generateSequence(::readLine).forEach { line -> server.line(line).forEach(::println) }
}
