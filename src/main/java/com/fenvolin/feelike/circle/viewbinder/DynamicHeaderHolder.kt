/*
 * Wraps an inflated header row as a RecyclerView holder, and LayoutContainer lets synthetic view
 * lookups resolve against containerView.
 */
package com.fenvolin.feelike.circle.viewbinder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

class DynamicHeaderHolder( override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

}
