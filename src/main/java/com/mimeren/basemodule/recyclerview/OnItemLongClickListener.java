/*
 * Receives a long press on a list item's view together with its position.
 */
package com.mimeren.basemodule.recyclerview;

import android.view.View;

public interface OnItemLongClickListener {
    void onItemLongClick(View view, int position);
}
