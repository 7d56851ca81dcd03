package com.belvitro.user.models.datamodels;

import json.JsonKey;

/**
 * One of the rider's emergency contacts; the flag is 1 when the rider's rides are always shared
 * with it.
 */
public class EmergencyContact {
    @JsonKey("_id")
    private String id;
    @JsonKey("name")
    private String name;
    @JsonKey("phone")
    private String phone;
    @JsonKey("is_always_share_ride_detail")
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
