package com.belvitro.user.models.datamodels;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import com.google.gson.annotations.SerializedName;

/**
 * A parcel sent to an area of a city, under the keys the app sends it with. An area that parcels
 * can be sent to comes the same way: its city, its name and the price of a parcel there.
 */
public class Parcel {
    @SerializedName("receiverName")
    private String receiverName;
    @SerializedName("receiverCity")
    private String receiverCity;
    @SerializedName("receiverArea")
    private String receiverArea;
    @SerializedName("status")
    private String status;
    @SerializedName("totalAmount")
    private int totalAmount;
    @SerializedName("created_on")
    private String createdOn;

    /** Newest first, by the time the parcel was sent ("MM/dd/yyyy HH:mm:ss"). */
    public static Comparator<Parcel> ParcelDataDescComparator = new Comparator<Parcel>() {
        @Override
        public int compare(Parcel first, Parcel second) {
            return second.getCreatedDate().compareTo(first.getCreatedDate());
        }
    };

    private Date getCreatedDate() {
        try {
            return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).parse(createdOn);
        } catch (ParseException | NullPointerException e) {
            return new Date(0);
        }
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverCity() {
        return receiverCity;
    }

    public String getReceiverArea() {
        return receiverArea;
    }

    public String getStatus() {
        return status;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public String getCreatedOn() {
        return createdOn;
    }
}
