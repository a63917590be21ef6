package com.prineto.project.talkwoo.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A promotion from promote/getPromotes: a banner, a pop-up ad or a lottery event.
 */
@Keep
public class Promotion {

    @SerializedName("promote_id")
    private String id;
    @SerializedName("promote_name")
    private String name;
    @SerializedName("promote_url")
    private String url;
    @SerializedName("promote_image_url")
    private String imageUrl;
    @SerializedName("promote_type")
    private String type;
    // Names of the values the web page asks to be appended to its address (e.g. user_id).
    @SerializedName("added_param")
    private List<String> parameters;

    public Promotion() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }

    public List<String> getParameters() {
        return parameters;
    }
}
