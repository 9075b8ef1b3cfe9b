/*
 * Shows short toasts, loads a GameConfig from the bundled asset config.json and hides the system
 * navigation bar for the API level in use. The config is parsed with Gson and kept in a file-level
 * cache, so after one successful parse later calls skip the asset read.
 */
package com.sh.shwebview.utils

import android.content.Context
import android.view.View
import android.view.Window
import android.widget.Toast
import com.google.gson.Gson
import com.sh.shwebview.GameConfig
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader

/**
 * Stays null until a non-blank config parses, so a missing or blank file is read again on the next
 * call.
 */
private var gameConfig: GameConfig? = null
fun Context.showToast(toast: String) {
    Toast.makeText(this, toast, Toast.LENGTH_SHORT).show()
}

@Throws(IOException::class)
fun Context.readConfig(): GameConfig? {
    if (gameConfig != null) return gameConfig
    val builder = StringBuilder()
    try {
        val inputStream = this.assets.open("config.json")

        val bufferedReader = BufferedReader(InputStreamReader(inputStream))

        var line = bufferedReader.readLine()

        while (line != null) {
            builder.append(line)
            line = bufferedReader.readLine()
        }
        bufferedReader.close()

        // Lines are joined without separators, which keeps JSON valid because its line breaks are
        // only whitespace.
        return if (builder.toString().isNotBlank())  {
            val gson = Gson()
            gameConfig = gson.fromJson(builder.toString(), GameConfig::class.java)
            gameConfig
        } else null
    } catch (e: FileNotFoundException) {
        // A missing asset yields null; other IOExceptions propagate as declared.
        return null
    }
}

fun hideSystemNavigationBar(window: Window?) {
    if (window != null) {
        val view = window.decorView
        // API 12 to 18 can only hide navigation; API 11 and below get no change.
        if (android.os.Build.VERSION.SDK_INT in android.os.Build.VERSION_CODES.HONEYCOMB_MR1..android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) { // lower api
            view.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            val uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            view.systemUiVisibility = uiOptions
        }
    }
}
