// Stand-in for ExpandableTextView: a TextView whose web addresses are tappable links and whose text is cut to a few lines unless told not to expand.
package com.ctetin.expandabletextviewlibrary;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.ctetin.expandabletextviewlibrary.app.LinkType;

import java.util.regex.Matcher;

public class ExpandableTextView extends TextView {
    /** Lines shown while the text may expand. */
    private static final int COLLAPSED_LINES = 6;

    private OnLinkClickListener linkClickListener;
    private boolean needExpend = true;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMovementMethod(LinkMovementMethod.getInstance());
        applyLines();
    }

    public void setContent(String content) {
        SpannableString text = new SpannableString(content == null ? "" : content);
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            final String url = matcher.group();
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (linkClickListener != null) {
                        linkClickListener.onLinkClickListener(LinkType.LINK_TYPE, url, null);
                    }
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }

    /** true: the text is cut to a few lines; false: it is shown whole. */
    public void setNeedExpend(boolean needExpend) {
        this.needExpend = needExpend;
        applyLines();
    }

    public void setLinkClickListener(OnLinkClickListener listener) {
        linkClickListener = listener;
    }

    private void applyLines() {
        setMaxLines(needExpend ? COLLAPSED_LINES : Integer.MAX_VALUE);
        setEllipsize(needExpend ? TextUtils.TruncateAt.END : null);
    }

    public interface OnLinkClickListener {
        /** content: the link's text; selfContent: the text of a self-defined link (none here). */
        void onLinkClickListener(LinkType type, String content, String selfContent);
    }
}
