/*
 * Only when the receiver is an Activity, it adds a full-width EditText filled with the given text
 * to the activity's content root, drawn over existing views; other contexts do nothing.
 */
package com.sh.shwebview.utils

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout

/***********************************debug utils********************************/
 fun Context.setDebuLoginInfo(info: String){
     if (this is Activity){
         val editText = EditText(this)
         val params = FrameLayout.LayoutParams(
                 FrameLayout.LayoutParams.MATCH_PARENT,
                 FrameLayout.LayoutParams.WRAP_CONTENT
         )

         val container = this.findViewById(android.R.id.content) as ViewGroup
         editText.layoutParams = params
         container.addView(editText)
         editText.setText(info)
     }

}
