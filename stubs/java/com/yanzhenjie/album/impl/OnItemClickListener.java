// Stand-in for the album library's item click listener.
package com.yanzhenjie.album.impl;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
