package com.renronor.mol.classes

import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RadioButton
import com.squareup.picasso.Picasso

/** Logs the message with Log.wtf, tagged with the caller's class name. */
fun Any.wtf(message: String) {
    Log.wtf(javaClass.simpleName, message)
}

@JvmName("wtfFrom")
fun wtf(caller: Any, message: String) = caller.wtf(message)

fun View.showView() {
    visibility = View.VISIBLE
}

fun View.hideView() {
    visibility = View.GONE
}

@JvmName("showViewOf")
fun showView(view: View) = view.showView()

@JvmName("hideViewOf")
fun hideView(view: View) = view.hideView()

fun loadImage(imageView: ImageView, url: String) {
    Picasso.get().load(url).placeholder(android.R.color.darker_gray).into(imageView)
}

/** Sets the button's state without firing the listener, then sets the listener back. */
fun RadioButton.setCustomChecked(checked: Boolean, listener: CompoundButton.OnCheckedChangeListener) {
    setOnCheckedChangeListener(null)
    isChecked = checked
    setOnCheckedChangeListener(listener)
}
