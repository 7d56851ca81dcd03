/*
 * Holds a vehicle type's name and image URL as Gson reads them from type_details; both are
 * read-only after parsing.
 */
package com.belvitro.user.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A vehicle type's name and picture.
 */
public class TypeDetails {
    @SerializedName("typename")
    private String typename;
    @SerializedName("type_image_url")
    private String typeImageUrl;

    public String getTypename() {
        return typename;
    }

    public String getTypeImageUrl() {
        return typeImageUrl;
    }
}
