/*
 * Holds one favourite driver that Gson parses from its JSON keys. The class has no setters, so the
 * id, both name parts and the picture are read-only after parsing.
 */
package com.belvitro.user.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A driver the rider keeps among the favourites.
 */
public class FavouriteDriver {
    @SerializedName("_id")
    private String id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("picture")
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
