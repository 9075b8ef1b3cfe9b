package com.sh.shwebview

/**
 * What assets/config.json holds: the address of the game page.
 */
data class GameConfig(val gameUrl: String)
