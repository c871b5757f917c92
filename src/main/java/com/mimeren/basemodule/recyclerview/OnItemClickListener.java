/*
 * Receives a click on a list item's view together with its position.
 */
package com.mimeren.basemodule.recyclerview;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
