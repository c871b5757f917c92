// Stand-in for the album library's presenter contracts of the picker and preview screens.
package com.yanzhenjie.album.app;

import android.view.View;
import android.widget.CompoundButton;

public final class Contract {
    private Contract() {
    }

    public interface AlbumPresenter {
        /** The title was tapped: offer the other folders. */
        void clickFolderSwitch();

        void clickCamera(View v);

        /** The check box of the file at position was tapped; it already shows the new state. */
        void tryCheckItem(CompoundButton button, int position);

        void tryPreviewItem(int position);

        /** Return the checked files. */
        void complete();
    }

    public interface GalleryPresenter {
        /** The preview is done: return to the picker and complete. */
        void clickItem(int position);

        void onCurrentChanged(int position);

        /** The check box of the current file was tapped; it already shows the new state. */
        void onCheckedChanged();
    }
}
