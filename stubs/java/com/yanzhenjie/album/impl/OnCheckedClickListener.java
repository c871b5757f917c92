// Stand-in for the album library's check-box click listener.
package com.yanzhenjie.album.impl;

import android.widget.CompoundButton;

public interface OnCheckedClickListener {
    void onCheckedClick(CompoundButton button, int position);
}
