// Stands in for the Bukkit API: only the members that the plug-in calls.
package org.bukkit.command

interface CommandSender {
    val name: String
    fun sendMessage(vararg messages: String)
}

open class Command(val name: String)

class PluginCommand(name: String) : Command(name) {
    /**
     * Starts null, unlike Bukkit, where an unset executor falls back to the owning plugin.
     */
    private var commandExecutor: CommandExecutor? = null
    fun getExecutor() = commandExecutor
    fun setExecutor(executor: CommandExecutor?) { commandExecutor = executor }
}

interface CommandExecutor {
    fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean
}

interface TabCompleter {
    fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<out String>): List<String>?
}

interface TabExecutor : TabCompleter, CommandExecutor
