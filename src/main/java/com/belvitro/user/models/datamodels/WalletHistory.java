/*
 * Holds one wallet history entry that Gson fills from the JSON keys named in the @SerializedName
 * annotations, and that Android can pass between components as a Parcelable. writeToParcel writes
 * the ten fields in a fixed order, and the Parcel constructor reads them back in that same order,
 * so CREATOR can rebuild an equal object on the other side. All other members are read-only
 * getters, and there is no setter, so values come only from JSON or from a parcel.
 */
package com.belvitro.user.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One change of the wallet: how it came (comment id), added or deducted (status), the amount, the
 * balance after it and the currencies it was converted between.
 */
public class WalletHistory implements Parcelable {
    @SerializedName("unique_id")
    private int uniqueId;
    @SerializedName("wallet_comment_id")
    private int walletCommentId;
    @SerializedName("wallet_status")
    private int walletStatus;
    @SerializedName("wallet_description")
    private String walletDescription;
    @SerializedName("added_wallet")
    private double addedWallet;
    @SerializedName("total_wallet_amount")
    private double totalWalletAmount;
    @SerializedName("current_rate")
    private double currentRate;
    @SerializedName("from_currency_code")
    private String fromCurrencyCode;
    @SerializedName("to_currency_code")
    private String toCurrencyCode;
    @SerializedName("created_at")
    private String createdAt;

    /**
     * Reads must mirror writeToParcel exactly: three ints, a String, three doubles, then three
     * Strings. Moving or inserting a single read shifts every later value, so a double would be
     * read where a String was written.
     */
    protected WalletHistory(Parcel in) {
        uniqueId = in.readInt();
        walletCommentId = in.readInt();
        walletStatus = in.readInt();
        walletDescription = in.readString();
        addedWallet = in.readDouble();
        totalWalletAmount = in.readDouble();
        currentRate = in.readDouble();
        fromCurrencyCode = in.readString();
        toCurrencyCode = in.readString();
        createdAt = in.readString();
    }

    /**
     * Android looks this static field up by name to rebuild the object from a parcel, and newArray
     * only creates an empty array of the requested size.
     */
    public static final Creator<WalletHistory> CREATOR = new Creator<WalletHistory>() {
        @Override
        public WalletHistory createFromParcel(Parcel in) {
            return new WalletHistory(in);
        }

        @Override
        public WalletHistory[] newArray(int size) {
            return new WalletHistory[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 tells Android that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uniqueId);
        dest.writeInt(walletCommentId);
        dest.writeInt(walletStatus);
        // writeString accepts null, and the matching readString then returns null, so absent text
        // fields survive the round trip.
        dest.writeString(walletDescription);
        dest.writeDouble(addedWallet);
        dest.writeDouble(totalWalletAmount);
        dest.writeDouble(currentRate);
        dest.writeString(fromCurrencyCode);
        dest.writeString(toCurrencyCode);
        dest.writeString(createdAt);
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public int getWalletCommentId() {
        return walletCommentId;
    }

    public int getWalletStatus() {
        return walletStatus;
    }

    public String getWalletDescription() {
        return walletDescription;
    }

    public double getAddedWallet() {
        return addedWallet;
    }

    public double getTotalWalletAmount() {
        return totalWalletAmount;
    }

    public double getCurrentRate() {
        return currentRate;
    }

    public String getFromCurrencyCode() {
        return fromCurrencyCode;
    }

    public String getToCurrencyCode() {
        return toCurrencyCode;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
