package com.mimeren.basemodule.ui.tipmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mimeren.basemodule.utils.DensityUtil;

import java.util.List;

/**
 * Long-press menu: a dark row of text items that pops up above the anchor view. A tap on an item
 * closes the menu and reports the item's position.
 */
public class TipMenu {

    private final Context context;
    /** divider width between items, dp */
    private final int dividerDp;
    /** gap between the menu and the anchor, dp */
    private final int gapDp;

    public TipMenu(Context context, int dividerDp, int gapDp) {
        this.context = context;
        this.dividerDp = dividerDp;
        this.gapDp = gapDp;
    }

    /**
     * Shows the items above anchor whenever it is long-pressed.
     */
    public void bind(View anchor, final List<String> items, final PopupMenuListener listener) {
        anchor.setOnLongClickListener(v -> {
            show(v, items, listener);
            return true;
        });
    }

    private void show(View anchor, List<String> items, PopupMenuListener listener) {
        if (items == null || items.isEmpty()) {
            return;
        }
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#E6333333"));
        background.setCornerRadius(DensityUtil.dp2px(4));
        row.setBackground(background);

        final PopupWindow popupWindow = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int padH = DensityUtil.dp2px(14);
        int padV = DensityUtil.dp2px(8);
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(Color.parseColor("#80FFFFFF"));
                row.addView(divider, new LinearLayout.LayoutParams(Math.max(1, DensityUtil.dp2px(dividerDp)),
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            TextView item = new TextView(context);
            item.setText(items.get(i));
            item.setTextColor(Color.WHITE);
            item.setTextSize(14);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padH, padV, padH, padV);
            final int position = i;
            item.setOnClickListener(v -> {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onPopupMenuClick(position);
                }
            });
            row.addView(item);
        }

        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = (anchor.getWidth() - row.getMeasuredWidth()) / 2;
        int y = -anchor.getHeight() - row.getMeasuredHeight() - DensityUtil.dp2px(gapDp);
        popupWindow.showAsDropDown(anchor, x, y, Gravity.NO_GRAVITY);
    }
}
