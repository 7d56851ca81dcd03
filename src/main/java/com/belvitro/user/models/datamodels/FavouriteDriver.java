package com.belvitro.user.models.datamodels;

import json.JsonKey;

/**
 * A driver the rider keeps among the favourites.
 */
public class FavouriteDriver {
    @JsonKey("_id")
    private String id;
    @JsonKey("first_name")
    private String firstName;
    @JsonKey("last_name")
    private String lastName;
    @JsonKey("picture")
    private String picture;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPicture() {
        return picture;
    }
}
