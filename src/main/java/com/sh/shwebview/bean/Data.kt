package com.sh.shwebview.bean

/**

 * @className Data

 * @packageName com.sh.shwebview.bean

 **/

data class Data(val uid: String,
                val url: String)
