package com.fenvolin.feelike.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.feelike.R;

/**
 * Modal progress dialog with a short message under the spinner. Back and outside taps do not
 * close it; the owner dismisses it when the work is done.
 */
public class LoadingDialog extends Dialog {

    private final TextView tvContent;

    private LoadingDialog(Context context) {
        super(context, R.style.Dialog);
        View view = View.inflate(context, R.layout.view_dialog_loading, null);
        tvContent = view.findViewById(R.id.tvLoadingContent);
        setContentView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static class Build {
        private final Context context;

        public Build(Context context) {
            this.context = context;
        }

        public LoadingDialog setContent(String content) {
            LoadingDialog dialog = new LoadingDialog(context);
            dialog.tvContent.setText(content);
            return dialog;
        }
    }
}
