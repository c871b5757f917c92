/*
 * Shows up to four picked screenshots in a RecyclerView, followed by an add tile while fewer than
 * four are picked. getItemCount and getItemViewType both read the shared data list to decide
 * whether the last slot is the add tile (type 1) or a photo (type 0), and onBindViewHolder relies
 * on that same rule to index data. Picking through the add tile replaces data outright, the remove
 * button on a photo tile deletes one entry, and both then redraw the whole list.
 */
package com.fenvolin.feelike.setting

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.image.ImageLoaderUtil
import com.mimeren.basemodule.widget.CornerImageView
import com.mimeren.basemodule.widget.RatioLayout
import com.fenvolin.feelike.R
import com.fenvolin.feelike.utils.PhotoSelectUtil
import com.yanzhenjie.album.AlbumFile

import kotlinx.android.extensions.LayoutContainer

@Suppress("DEPRECATION")
class FeeBackPhotoAdapter(val context: Activity)  : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var data: ArrayList<AlbumFile>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var addHolder: AddHolder? = null
        return when (viewType) {
            1 -> {
                addHolder = AddHolder(LayoutInflater.from(context).inflate(R.layout.item_feeback_add, parent, false))
                addHolder
            }
            else -> PhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_feeback_photo, parent, false))
        }
    }

    /**
     * Null gives 1 (add tile only), 2 files give 3 (two photos plus the add tile), and 4 or more
     * give 4, with no add tile and only the first four files shown.
     */
    override fun getItemCount() = if (data == null) 1 else (if (data!!.size < 4) data!!.size + 1 else 4)

    override fun getItemViewType(position: Int): Int {
        // Only the last slot can be the add tile, and only while data has fewer than four entries;
        // with exactly four, position 3 is a photo.
        return if (position == itemCount - 1 && (data == null || data!!.size < 4)) {
            1
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 0) {
            (holder as PhotoHolder).bind(data!![position])
        } else {
            (holder as AddHolder).bind()
        }
    }

    inner class PhotoHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(image: AlbumFile) {
            containerView.findViewById<ImageView>(R.id.ivRemove).setOnClickListener {
                // Removes the file by equality and redraws everything, so positions shift and the
                // add tile comes back once the count drops below four.
                data!!.remove(image)
                notifyDataSetChanged()
            }
            ImageLoaderUtil.with().loadImage(context, containerView.findViewById<CornerImageView>(R.id.ivPhoto), image.path)
        }

    }

    inner class AddHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        init {
            // The listener is set once per holder in init rather than in bind, and it reads data
            // at click time, so it sees the current list.
            containerView.findViewById<RatioLayout>(R.id.rlPhoto).setOnClickListener {
                // Passes the current list and 4, the same cap getItemCount uses; cancelling leaves
                // data unchanged.
                PhotoSelectUtil.openPhotoAlbum(data, 4, context, true, object : PhotoSelectUtil.SelectAlbumListener {
                    override fun onCancel(result: String) {
                    }

                    override fun onAction(albumFiles: ArrayList<AlbumFile>?) {
                        // The returned list replaces data outright, and a null result resets the
                        // grid to the add tile alone.
                        data = albumFiles
                        notifyDataSetChanged()
                    }
                })
            }
        }

        fun bind() {
            // The counter shows how many of the four slots are used, with null counted as zero.
            if (data == null) {
                containerView.findViewById<TextView>(R.id.tvAdd).text = "截图（0/4）"
            } else {
                containerView.findViewById<TextView>(R.id.tvAdd).text = "截图（${data!!.size}/4）"
            }
        }
    }
}
