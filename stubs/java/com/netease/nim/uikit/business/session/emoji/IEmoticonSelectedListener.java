// Stand-in for the NetEase UIKit's emoji picker listener.
package com.netease.nim.uikit.business.session.emoji;

public interface IEmoticonSelectedListener {
    /** key: the emoji's text tag, or "/DEL" for the delete key. */
    void onEmojiSelected(String key);

    void onStickerSelected(String categoryName, String stickerName);
}
