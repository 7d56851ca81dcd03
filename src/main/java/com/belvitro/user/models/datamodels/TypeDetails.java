package com.belvitro.user.models.datamodels;

import json.JsonKey;

/**
 * A vehicle type's name and picture.
 */
public class TypeDetails {
    @JsonKey("typename")
    private String typename;
    @JsonKey("type_image_url")
    private String typeImageUrl;

    public String getTypename() {
        return typename;
    }

    public String getTypeImageUrl() {
        return typeImageUrl;
    }
}
