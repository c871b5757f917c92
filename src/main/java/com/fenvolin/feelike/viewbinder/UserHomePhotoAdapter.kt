/*
 * Shows a user's photos as thumbnails and opens a full-screen browser on tap. The recommend_open
 * value from setRecommendOpen decides whether certified photos are drawn blurred with a tip and
 * marked with is_recomend = 1. Marked photos are then left out of the list sent to the browser.
 * setRecommendOpen does not redraw, so it must precede setData or a later refresh to take effect.
 */
package com.fenvolin.feelike.viewbinder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.mimeren.basemodule.image.ImageLoaderUtil
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.UserPhoto
import com.fenvolin.feelike.circle.ui.DynamicImageBrowserActivity

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_user_home_photo.*

class UserHomePhotoAdapter(val context: Context) : RecyclerView.Adapter<UserHomePhotoAdapter.PhotoHolder>(){

    // Holds the caller's list itself; setData only casts it, and the click handler casts it again
    // to ArrayList.
    private var data:MutableList<UserPhoto>? = null;
    private var recommend_open: Int = 0;

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder {
        var view = LayoutInflater.from(context).inflate(R.layout.item_user_home_photo,parent,false);
        return PhotoHolder(view);
    }

    override fun getItemCount(): Int {
        return data?.size ?:0;
    }

    override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
        data?.let {
            holder.bind(it.get(position));
        }
    }

    inner class PhotoHolder(override val containerView: View): RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(photo: UserPhoto) {
            // Reset on every bind because holders are reused. is_recomend is written only when a
            // photo is bound, and the click filter reads it.
            photo.is_recomend = 0;
            tv_tip.visibility = View.GONE
            // Only a certified photo with recommend_open at 1 is blurred and marked; all others
            // load plainly with "_200" appended to value.
            if (photo.is_certified == 1) {
                if (recommend_open == 1) {
                    tv_tip.visibility = View.VISIBLE
                    photo.is_recomend = 1;
                    ImageLoaderUtil.with().loadImageTransformBlurTrans(context, ivPhoto,photo.value + "_200", R.mipmap.icon_default_blank_head, R.mipmap.icon_default_blank_head);
                } else {
                    photo.is_recomend = 0;
                    Glide.with(context).load(photo.value + "_200").into(ivPhoto)
                }
            }else{
                Glide.with(context).load(photo.value + "_200").into(ivPhoto)
            }

            // The check icon and border follow certification alone, whatever recommend_open is.
            if (photo.is_certified == 1) {
                iconYes.visibility = View.VISIBLE
                rl_bg.setBackgroundResource(R.drawable.shape_iv_photo_verify_null)
            } else {
                iconYes.visibility = View.GONE
                rl_bg.setBackgroundDrawable(null)
            }



            ivPhoto.setOnClickListener {
                // With recommend off, the whole list is passed and adapterPosition is the start
                // index.
                if (recommend_open == 0) {
                    DynamicImageBrowserActivity.actionStart(context, data as ArrayList<UserPhoto>, adapterPosition);
                } else {
                    // With recommend on and one photo or none, a tap does nothing.
                    if (data!!.size > 1) {
                        var list: ArrayList<UserPhoto> = ArrayList()
                        for (photo in data!!) {
                            if (photo.is_recomend == 0) {
                                list.add(photo);
                            }
                        }

                        // The start index counts unmarked photos before the tapped one. Example:
                        // four photos with positions 0 and 2 marked; tapping position 3 gives list
                        // [1, 3] and index 1, which is photo 3.
                        DynamicImageBrowserActivity.actionStart(context, list, data!!.withIndex().count { it.index < adapterPosition && it.value.is_recomend == 0 });
                    }
                }

            }

        }
    }

    fun  setData(photos:List<UserPhoto>){
        data = photos as MutableList<UserPhoto>;
        notifyDataSetChanged();
    }

    fun setRecommendOpen(recommend:Int){
        recommend_open = recommend;
    }
}
