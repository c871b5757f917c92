// Stand-in for the NetEase UIKit's emoji picker: a grid of the EmojiManager set plus a delete key.
package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows emoji only: the UIKit picker also offers sticker pages, but this one never calls
 * onStickerSelected.
 */
public class EmoticonPickerView extends LinearLayout {
    private static final int COLUMNS = 7;
    private static final String DELETE = "/DEL";
    private IEmoticonSelectedListener listener;

    public EmoticonPickerView(Context context) {
        this(context, null);
    }

    public EmoticonPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Builds the grid on first use; taps go to the latest listener. */
    public void show(IEmoticonSelectedListener listener) {
        this.listener = listener;
        if (getChildCount() > 0) {
            return;
        }
        LinearLayout row = null;
        for (int i = 0; i <= EmojiManager.getCount(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            boolean delete = i == EmojiManager.getCount();
            String key = delete ? DELETE : EmojiManager.getTag(i);
            TextView cell = new TextView(getContext());
            cell.setText(delete ? "\u232B" : EmojiManager.getEmoji(i));
            cell.setTextSize(24);
            cell.setGravity(Gravity.CENTER);
            cell.setContentDescription(key);
            cell.setOnClickListener(v -> {
                if (this.listener != null) {
                    this.listener.onEmojiSelected(key);
                }
            });
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
