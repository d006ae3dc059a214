// Stands in for the Bukkit API: only the members that the plug-in calls.
package org.bukkit.plugin.java

import org.bukkit.Server
import org.bukkit.command.PluginCommand
import java.io.File
import java.nio.file.Files
import java.util.logging.Logger

abstract class JavaPlugin {
    lateinit var server: Server
        internal set
    lateinit var dataFolder: File
        internal set
    val logger: Logger = Logger.getLogger(javaClass.simpleName)
    internal val commands = mutableMapOf<String, PluginCommand>()

    open fun onEnable() {}

    fun getCommand(name: String) = commands[name]

    /** Copies the jar's config.yml into the data folder unless one is there. */
    fun saveDefaultConfig() {
        val file = File(dataFolder, "config.yml")
        if (file.exists()) return
        dataFolder.mkdirs()
        javaClass.getResourceAsStream("/config.yml")!!.use { Files.copy(it, file.toPath()) }
    }
}
