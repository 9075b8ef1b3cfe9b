package com.sh.shwebview.bean

/**
 * @className UserInfo
 * @packageName com.sh.shwebview.bean
 **/

data class UserInfo(val code: Int,
                    val data: Data,
                    val msg: String)
