/*
 * Builds a bottom-anchored Dialog with a cancel button and keeps added items in a list, turning
 * each item into a 50dp TextView row every time show runs. builder creates the dialog and the row
 * container, addSheetItem only records, and show fills the container from the list, calling
 * builder first if it was skipped.
 */
package com.fenvolin.feelike.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.feelike.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet of text actions above a cancel button. Items may be added before or after
 * builder(); each tap closes the sheet, then reports the item's index (0 for the first).
 */
public class ActionSheetDialog {

    private final Context context;
    private final List<SheetItem> items = new ArrayList<>();
    private Dialog dialog;
    private LinearLayout llItems;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Inflates the sheet and makes a new Dialog on each call; the window is stretched to full
     * width and placed at the bottom.
     */
    public ActionSheetDialog builder() {
        View view = View.inflate(context, R.layout.view_dialog_action_sheet, null);
        llItems = view.findViewById(R.id.llSheetItems);
        view.findViewById(R.id.tvSheetCancel).setOnClickListener(v -> dialog.dismiss());
        dialog = new Dialog(context, R.style.BottomDialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
        items.add(new SheetItem(name, color, listener));
        return this;
    }

    public void show() {
        // llItems and dialog are only set by builder, so this keeps show from failing when builder
        // was not called.
        if (dialog == null) builder();
        // Rows are rebuilt from the list, so repeated shows do not stack duplicates and items
        // added since the last show appear.
        llItems.removeAllViews();
        // 50dp in pixels, e.g. 150px at density 3.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
        for (int i = 0; i < items.size(); i++) {
            final int which = i;
            final SheetItem item = items.get(i);
            TextView textView = new TextView(context);
            textView.setText(item.name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setGravity(Gravity.CENTER);
            // A null color falls back to DARKGRAY, #333333.
            textView.setTextColor(Color.parseColor((item.color == null ? SheetItemColor.DARKGRAY : item.color).getColor()));
            // which is fixed per row, so the listener gets the item's index in the list at show
            // time; the null check lets items be added without a listener.
            textView.setOnClickListener(v -> {
                dialog.dismiss();
                if (item.listener != null) item.listener.onClick(which);
            });
            llItems.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        dialog.show();
    }

    private static class SheetItem {
        final String name;
        final SheetItemColor color;
        final OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }

    public enum SheetItemColor {
        DARKGRAY("#333333");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }
}
