package com.quareren.cpn

import org.bukkit.plugin.java.JavaPlugin
import java.io.File

class ColoredPlayerNames : JavaPlugin() {
    lateinit var cpnConfig: CpnConfig
        private set
    val playerColors = PlayerColors(this)

    override fun onEnable() {
        saveDefaultConfig()
        reload()
        server.pluginManager.registerEvents(CpnListener(this), this)
        getCommand("cpn")?.setExecutor(CpnExecutor(this))
    }

    /** Reads config.yml from the data folder again, so that a hand edit takes effect. */
    fun reload() {
        cpnConfig = CpnConfig(File(dataFolder, "config.yml"))
    }
}
