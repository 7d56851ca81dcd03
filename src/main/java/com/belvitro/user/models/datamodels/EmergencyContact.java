package com.belvitro.user.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * One of the rider's emergency contacts; the flag is 1 when the rider's rides are always shared
 * with it.
 */
public class EmergencyContact {
    @SerializedName("_id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;
    @SerializedName("is_always_share_ride_detail")
    private int isAlwaysShareRideDetail;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getIsAlwaysShareRideDetail() {
        return isAlwaysShareRideDetail;
    }

    public void setIsAlwaysShareRideDetail(int isAlwaysShareRideDetail) {
        this.isAlwaysShareRideDetail = isAlwaysShareRideDetail;
    }
}
