/*
 * Gathers a post to publish: public fields set directly, plus a private images string that
 * addImage builds and processImage finishes; reset clears the public fields only.
 */
package com.fenvolin.feelike.circle.bean;

import com.mimeren.basemodule.utils.TextUtil;

public class PublicDynamicRequest {
    private String images;
    /**
     * content : string
     * audio_url : string
     * audio_duration : 0
     * country : string
     * province : string
     * city : string
     * region : string
     * scope : 0
     * detail_address : string
     */

    public String content;
    public String audio_url;
    public Integer audio_duration;
    public String country;
    public String province;
    public String city;
    public String region;
    public Integer scope;
    public String detail_address;

    public void addImage(String image){
        if(TextUtil.isEmpty(image)){
            return;
        }
        // Adding img1 then img2 leaves the string "img1","img2"; empty input was skipped above.
        if(TextUtil.isEmpty(images)){
            images = "\"" + image + "\"";
        } else {
            images += ",\"" + image + "\"";
        }
    }

    public void reset(){
        content = null;
        audio_url = null;
        audio_duration = null;
        country = null;
        province = null;
        city = null;
        region = null;
        scope = null;
        detail_address = null;
        content = null;
    }

    /**
     * Call once after the last addImage: it turns the string into ["img1","img2"], and each
     * further call adds another pair of brackets.
     */
    public void processImage(){
        if(TextUtil.isNotEmpty(images)){
            images = "[" + images + "]";
        }
    }
}
