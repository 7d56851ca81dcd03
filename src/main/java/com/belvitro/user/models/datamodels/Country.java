/*
 * Holds a country the app serves, parsed by Gson, and makes it Parcelable so it can travel in an
 * Intent or a Bundle. writeToParcel and the Parcel constructor must keep the same field order: two
 * strings, then two ints, then the referral flag as one byte. Changing one side without the other
 * misreads every field after the change.
 */
package com.belvitro.user.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A country the app serves: its name, phone code and the allowed phone number lengths.
 */
public class Country implements Parcelable {
    @SerializedName("countryname")
    private String countryName;
    @SerializedName("countryphonecode")
    private String countryPhoneCode;
    @SerializedName("phone_number_length")
    private int phoneNumberLength;
    @SerializedName("phone_number_min_length")
    private int phoneNumberMinLength;
    @SerializedName("is_referral")
    private boolean isReferral;

    protected Country(Parcel in) {
        countryName = in.readString();
        countryPhoneCode = in.readString();
        phoneNumberLength = in.readInt();
        phoneNumberMinLength = in.readInt();
        // The boolean travels as a byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isReferral = in.readByte() != 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild a Country from a parcel.
     */
    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            // Only allocates the array; every entry starts as null.
            return new Country[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns zero because the contents carry no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryName);
        dest.writeString(countryPhoneCode);
        dest.writeInt(phoneNumberLength);
        dest.writeInt(phoneNumberMinLength);
        dest.writeByte((byte) (isReferral ? 1 : 0));
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public int getPhoneNumberLength() {
        return phoneNumberLength;
    }

    /**
     * The two length setters change the limits on a parsed object in place.
     */
    public void setPhoneNumberLength(int phoneNumberLength) {
        this.phoneNumberLength = phoneNumberLength;
    }

    public int getPhoneNumberMinLength() {
        return phoneNumberMinLength;
    }

    public void setPhoneNumberMinLength(int phoneNumberMinLength) {
        this.phoneNumberMinLength = phoneNumberMinLength;
    }

    public boolean isReferral() {
        return isReferral;
    }
}
