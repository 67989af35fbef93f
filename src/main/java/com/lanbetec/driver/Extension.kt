/*
 * Adds Snackbar text recoloring that returns the same Snackbar for chaining, and Glide image
 * loading with a placeholder.
 */
package com.lanbetec.driver

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar

fun Snackbar.setTextColor(color: Int): Snackbar {
    val sbView = this.view
    val textView = sbView.findViewById(R.id.snackbar_text) as TextView
    textView.setTextColor(color)
    return this
}

/**
 * Loads into the img argument and uses the receiver only for its context.
 */
fun ImageView.setImgUrl(img: ImageView, imgUrl: String) {
    Glide.with(context)
        .load(imgUrl).placeholder(context.getDrawable(R.drawable.doc_placeholder))
        .into(img)
}
