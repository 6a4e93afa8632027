package com.gallavio.client.source.table

import app.media.source.plugin.MediaPlugin
import com.gallavio.client.controller.Controller
import com.gallavio.client.storage.Table

/** The items of a table, as a source's screens show them. */
open class TableModel(val table: Table)

/** The items of a plugin's table. */
class PluginTableModel(table: Table, val plugin: MediaPlugin, val controller: Controller) : TableModel(table)
