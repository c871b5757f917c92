/*
 * Shows picked album photos followed by an add tile that opens the picker. data stays null until
 * the picker returns, and then the returned list replaces it. Each photo's remove button deletes
 * it from that same list in place. Item counts and view types are always derived from the list's
 * current size.
 */
package com.fenvolin.feelike.circle.viewbinder

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.mimeren.basemodule.image.ImageLoaderUtil
import com.mimeren.basemodule.widget.CornerImageView
import com.mimeren.basemodule.widget.RatioLayout
import com.fenvolin.feelike.R
import com.fenvolin.feelike.utils.PhotoSelectUtil
import com.yanzhenjie.album.AlbumFile

import kotlinx.android.extensions.LayoutContainer

class PublishDynamicPhotoAdapter(val context: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var data: ArrayList<AlbumFile>?=null
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType!=1){
            PhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_feeback_photo, parent, false))
        }else{
            AddHolder(LayoutInflater.from(context).inflate(R.layout.item_publish_dynamic_add, parent, false))
        }
    }

    // Up to 9 photos; while fewer, one extra slot holds the "add" button
    override fun getItemCount() =if (data==null){
        1
    }else{
        // Example: with 3 photos the count is 4, so positions 0–2 are photos and 3 is the add
        // tile. With 9 or more photos the count stays at 9 and there is no add tile.
        if (data!!.size<9) data!!.size+1 else 9
    }

    /**
     * Type 1 is the add tile: the last position while the list is null or holds fewer than 9. With
     * null data the count is 1, so position 0 is the add tile.
     */
    override fun getItemViewType(position: Int) = if (position == itemCount - 1&&(data==null||data!!.size<9))1 else 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Type 0 only arises when data is non-null and the position is below its size, which is
        // what the data!! index relies on.
        if (getItemViewType(position) == 0) {
            (holder as PhotoHolder).bind(data!![position])
        } else {
            (holder as AddHolder).bind()
        }
    }

    fun deleteAll() {
        // Clears the existing list object rather than replacing it; when data is null this only
        // refreshes.
        data?.clear()
        notifyDataSetChanged()
    }

    inner class PhotoHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(image: AlbumFile) = with(image) {
            containerView.findViewById<ImageView>(R.id.ivRemove).setOnClickListener {
                // Removes the tapped file from the shared list. Because the count follows the
                // size, the add tile comes back once fewer than 9 photos remain.
                data!!.remove(this)
                notifyDataSetChanged()
            }
            ImageLoaderUtil.with().loadImage(context, containerView.findViewById<CornerImageView>(R.id.ivPhoto), image.path)
        }
    }

    inner class AddHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        init {
            // The click listener is set once per holder in init, not on each bind. It hands the
            // current list and a limit of 9 to the picker.
            containerView.findViewById<RatioLayout>(R.id.rlPhoto).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    PhotoSelectUtil.openPhotoAlbum(data, 9, context, true, object : PhotoSelectUtil.SelectAlbumListener {
                        override fun onCancel(result: String) {

                        }

                        override fun onAction(albumFiles: ArrayList<AlbumFile>?) {
                            // The picker's list, possibly null, fully replaces data; cancelling
                            // leaves data unchanged.
                            data=albumFiles
                            notifyDataSetChanged()
                        }

                    })
                }
            })
        }

        /**
         * Has nothing to bind, because the add tile's behaviour is fixed in init.
         */
        fun bind() {

        }
    }
}
