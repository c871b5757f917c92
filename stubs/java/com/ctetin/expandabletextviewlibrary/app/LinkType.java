// Stand-in for ExpandableTextView's link kinds.
package com.ctetin.expandabletextviewlibrary.app;

public enum LinkType {
    /** A web address in the text. */
    LINK_TYPE
}
