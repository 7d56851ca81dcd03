/*
 * Keeps app-wide trip state in one lazily created object that callers reach through getInstance
 * and change through plain getters and setters, none of which check or convert values. The state
 * falls into groups: trip figures and fees, the driver's details with int status flags, two
 * separate sets of trip endpoints (text with latitude and longitude doubles, and text with a
 * LatLng plus a trimmed form), saved home and work places, the country list, a Places session
 * token and a raw JSON object. The reset methods clear groups of different sizes: clear wipes
 * nearly everything, resetAddress clears the pickup and destination, and clearDestination,
 * clearHomeAddress and clearWorkAddress each clear one place.
 */
package com.belvitro.user.models.singleton;

import com.belvitro.user.models.datamodels.Country;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The one holder of the rider's trip state: the running trip and its driver, the addresses chosen
 * for a new request, the saved home and work places, and the country list.
 */
public class CurrentTrip {

    /**
     * Created on the first getInstance call and never replaced afterwards, so every caller shares
     * the same fields; clear empties them in place instead of creating a new object.
     */
    private static CurrentTrip instance;

    /**
     * Trip figures are stored exactly as the setters receive them; nothing here converts distance
     * by unit or rounds total by currency.
     */
    private int totalTime;
    private double distance;
    private int unit;
    private double total;
    private String currencyCode;
    /**
     * favouriteProvider and fixedRate are the only booleans, and clear sets both to false.
     */
    private boolean favouriteProvider;
    /**
     * Driver details, rating included, are Strings held as given; clear sets them to null, not to
     * empty text.
     */
    private String providerFirstName;
    private String providerLastName;
    private String providerProfileImage;
    private String providerId;
    private String providerPhone;
    private String phoneCountryCode;
    private String rating;
    private String tripNumber;
    private String driverCarImage;
    /**
     * Status flags are ints, not booleans, so any value can be stored; clear returns each of them
     * to 0.
     */
    private int isProviderStatus;
    private int isProviderAccepted;
    private int isTripEnd;
    private int isTripCanceled;
    private int isPromoUsed;
    private int isProviderRated;
    private int paymentMode;
    private double priceForWaitingTime;
    private int totalWaitTime;
    /**
     * Stored as given, like the other fees; nothing here computes a waiting charge from
     * priceForWaitingTime and totalWaitTime.
     */
    private double cancellationFee;
    private boolean fixedRate;
    /**
     * First set of endpoints: address text with separate latitude and longitude doubles.
     * resetAddress leaves this set untouched, and only clear wipes it.
     */
    private String srcAddress;
    private String destAddress;
    private double srcLatitude;
    private double srcLongitude;
    private double destLatitude;
    private double destLongitude;
    /**
     * Second set of endpoints, stored as text plus a LatLng; resetAddress and clearDestination
     * reset this set, not the src and dest fields.
     */
    private String pickupAddress;
    private LatLng pickupLatLng;
    private String destinationAddress;
    private LatLng destinationLatLng;
    /**
     * Shortened forms of the pickup and destination text, set separately from the full addresses;
     * nothing here derives one from the other, so set both.
     */
    private String trimedPickupAddress;
    private String trimedDestinationAddress;
    /**
     * Saved home place; clearHomeAddress resets these four fields together, setting the text to
     * null and the coordinates to 0.
     */
    private String homeAddress;
    private String trimmedHomeAddress;
    private double homeLatitude;
    private double homeLongitude;
    /**
     * Work place, reset as a unit by clearWorkAddress, in the same way as home.
     */
    private String workAddress;
    private String trimmedWorkAddress;
    private double workLatitude;
    private double workLongitude;
    /**
     * The only field that clear leaves alone, so a list set once survives every clear call.
     */
    private ArrayList<Country> countryCodes;
    /**
     * Places autocomplete session token; clear drops it but resetAddress does not, so the token
     * survives an address reset.
     */
    private AutocompleteSessionToken autocompleteSessionToken;
    /**
     * Raw Gson tree kept as given, with no parsing here; clear sets it to null.
     */
    private JsonObject corporateDetail;

    /**
     * synchronized makes the null check and the creation one step, so two threads calling at the
     * same moment cannot each build a different instance.
     */
    public static synchronized CurrentTrip getInstance() {
        if (instance == null) {
            instance = new CurrentTrip();
        }
        return instance;
    }

    /**
     * Forgets everything of the previous rider and trip; the country list stays.
     */
    public void clear() {
        // Every field except countryCodes goes back to its Java default, the same values a new
        // instance starts with. Any field added later must be reset here too, or it will carry
        // over into the next trip.
        totalTime = 0;
        distance = 0;
        unit = 0;
        total = 0;
        currencyCode = null;
        favouriteProvider = false;
        providerFirstName = null;
        providerLastName = null;
        providerProfileImage = null;
        providerId = null;
        providerPhone = null;
        phoneCountryCode = null;
        rating = null;
        tripNumber = null;
        driverCarImage = null;
        isProviderStatus = 0;
        isProviderAccepted = 0;
        isTripEnd = 0;
        isTripCanceled = 0;
        isPromoUsed = 0;
        isProviderRated = 0;
        paymentMode = 0;
        priceForWaitingTime = 0;
        totalWaitTime = 0;
        cancellationFee = 0;
        fixedRate = false;
        srcAddress = null;
        destAddress = null;
        srcLatitude = 0;
        srcLongitude = 0;
        destLatitude = 0;
        destLongitude = 0;
        pickupAddress = null;
        pickupLatLng = null;
        destinationAddress = null;
        destinationLatLng = null;
        trimedPickupAddress = null;
        trimedDestinationAddress = null;
        homeAddress = null;
        trimmedHomeAddress = null;
        homeLatitude = 0;
        homeLongitude = 0;
        workAddress = null;
        trimmedWorkAddress = null;
        workLatitude = 0;
        workLongitude = 0;
        autocompleteSessionToken = null;
        corporateDetail = null;
    }

    /**
     * Forgets the pickup and destination chosen for a request.
     */
    public void resetAddress() {
        // Only the pickup fields are reset here; the src and dest fields, home, work and the
        // session token keep their values.
        pickupAddress = null;
        pickupLatLng = null;
        trimedPickupAddress = null;
        // Delegating the destination half keeps this method and clearDestination in step when a
        // destination field is added.
        clearDestination();
    }

    /**
     * Clears only the destination, so a chosen pickup stays; resetAddress calls this method for
     * its destination half.
     */
    public void clearDestination() {
        destinationAddress = null;
        destinationLatLng = null;
        trimedDestinationAddress = null;
    }

    /**
     * Home coordinates go back to 0, the same value a new instance has, so 0 is what readers see
     * for a home that was never set.
     */
    public void clearHomeAddress() {
        homeAddress = null;
        trimmedHomeAddress = null;
        homeLatitude = 0;
        homeLongitude = 0;
    }

    /**
     * Performs the same reset as clearHomeAddress, for the work fields; neither method touches the
     * other place, so one can be removed while the other stays.
     */
    public void clearWorkAddress() {
        workAddress = null;
        trimmedWorkAddress = null;
        workLatitude = 0;
        workLongitude = 0;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public boolean isFavouriteProvider() {
        return favouriteProvider;
    }

    public void setFavouriteProvider(boolean favouriteProvider) {
        this.favouriteProvider = favouriteProvider;
    }

    public String getProviderFirstName() {
        return providerFirstName;
    }

    public void setProviderFirstName(String providerFirstName) {
        this.providerFirstName = providerFirstName;
    }

    public String getProviderLastName() {
        return providerLastName;
    }

    public void setProviderLastName(String providerLastName) {
        this.providerLastName = providerLastName;
    }

    public String getProviderProfileImage() {
        return providerProfileImage;
    }

    public void setProviderProfileImage(String providerProfileImage) {
        this.providerProfileImage = providerProfileImage;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderPhone() {
        return providerPhone;
    }

    public void setProviderPhone(String providerPhone) {
        this.providerPhone = providerPhone;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getTripNumber() {
        return tripNumber;
    }

    public void setTripNumber(String tripNumber) {
        this.tripNumber = tripNumber;
    }

    public String getDriverCarImage() {
        return driverCarImage;
    }

    public void setDriverCarImage(String driverCarImage) {
        this.driverCarImage = driverCarImage;
    }

    public int getIsProviderStatus() {
        return isProviderStatus;
    }

    public void setIsProviderStatus(int isProviderStatus) {
        this.isProviderStatus = isProviderStatus;
    }

    public int getIsProviderAccepted() {
        return isProviderAccepted;
    }

    public void setIsProviderAccepted(int isProviderAccepted) {
        this.isProviderAccepted = isProviderAccepted;
    }

    public int getIsTripEnd() {
        return isTripEnd;
    }

    public void setIsTripEnd(int isTripEnd) {
        this.isTripEnd = isTripEnd;
    }

    public int getIsTripCanceled() {
        return isTripCanceled;
    }

    public void setIsTripCanceled(int isTripCanceled) {
        this.isTripCanceled = isTripCanceled;
    }

    public int getIsPromoUsed() {
        return isPromoUsed;
    }

    public void setIsPromoUsed(int isPromoUsed) {
        this.isPromoUsed = isPromoUsed;
    }

    public int getIsProviderRated() {
        return isProviderRated;
    }

    public void setIsProviderRated(int isProviderRated) {
        this.isProviderRated = isProviderRated;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(int paymentMode) {
        this.paymentMode = paymentMode;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public void setPriceForWaitingTime(double priceForWaitingTime) {
        this.priceForWaitingTime = priceForWaitingTime;
    }

    public int getTotalWaitTime() {
        return totalWaitTime;
    }

    public void setTotalWaitTime(int totalWaitTime) {
        this.totalWaitTime = totalWaitTime;
    }

    public double getCancellationFee() {
        return cancellationFee;
    }

    public void setCancellationFee(double cancellationFee) {
        this.cancellationFee = cancellationFee;
    }

    public boolean isFixedRate() {
        return fixedRate;
    }

    public void setFixedRate(boolean fixedRate) {
        this.fixedRate = fixedRate;
    }

    public String getSrcAddress() {
        return srcAddress;
    }

    public void setSrcAddress(String srcAddress) {
        this.srcAddress = srcAddress;
    }

    public String getDestAddress() {
        return destAddress;
    }

    public void setDestAddress(String destAddress) {
        this.destAddress = destAddress;
    }

    public double getSrcLatitude() {
        return srcLatitude;
    }

    public void setSrcLatitude(double srcLatitude) {
        this.srcLatitude = srcLatitude;
    }

    public double getSrcLongitude() {
        return srcLongitude;
    }

    public void setSrcLongitude(double srcLongitude) {
        this.srcLongitude = srcLongitude;
    }

    public double getDestLatitude() {
        return destLatitude;
    }

    public void setDestLatitude(double destLatitude) {
        this.destLatitude = destLatitude;
    }

    public double getDestLongitude() {
        return destLongitude;
    }

    public void setDestLongitude(double destLongitude) {
        this.destLongitude = destLongitude;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    /**
     * Sets only the text; pickupLatLng and trimedPickupAddress are separate fields and keep their
     * old values until they are set too.
     */
    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public LatLng getPickupLatLng() {
        return pickupLatLng;
    }

    /**
     * LatLng is immutable in the Maps SDK, so keeping the caller's reference cannot let the stored
     * point change later.
     */
    public void setPickupLatLng(LatLng pickupLatLng) {
        this.pickupLatLng = pickupLatLng;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public LatLng getDestinationLatLng() {
        return destinationLatLng;
    }

    public void setDestinationLatLng(LatLng destinationLatLng) {
        this.destinationLatLng = destinationLatLng;
    }

    public String getTrimedPickupAddress() {
        return trimedPickupAddress;
    }

    public void setTrimedPickupAddress(String trimedPickupAddress) {
        this.trimedPickupAddress = trimedPickupAddress;
    }

    public String getTrimedDestinationAddress() {
        return trimedDestinationAddress;
    }

    public void setTrimedDestinationAddress(String trimedDestinationAddress) {
        this.trimedDestinationAddress = trimedDestinationAddress;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getTrimmedHomeAddress() {
        return trimmedHomeAddress;
    }

    public void setTrimmedHomeAddress(String trimmedHomeAddress) {
        this.trimmedHomeAddress = trimmedHomeAddress;
    }

    public double getHomeLatitude() {
        return homeLatitude;
    }

    public void setHomeLatitude(double homeLatitude) {
        this.homeLatitude = homeLatitude;
    }

    public double getHomeLongitude() {
        return homeLongitude;
    }

    public void setHomeLongitude(double homeLongitude) {
        this.homeLongitude = homeLongitude;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    public void setWorkAddress(String workAddress) {
        this.workAddress = workAddress;
    }

    public String getTrimmedWorkAddress() {
        return trimmedWorkAddress;
    }

    public void setTrimmedWorkAddress(String trimmedWorkAddress) {
        this.trimmedWorkAddress = trimmedWorkAddress;
    }

    public double getWorkLatitude() {
        return workLatitude;
    }

    public void setWorkLatitude(double workLatitude) {
        this.workLatitude = workLatitude;
    }

    public double getWorkLongitude() {
        return workLongitude;
    }

    public void setWorkLongitude(double workLongitude) {
        this.workLongitude = workLongitude;
    }

    /**
     * Returns the held list itself, not a copy, so changes a caller makes to it are seen by every
     * other caller.
     */
    public ArrayList<Country> getCountryCodes() {
        return countryCodes;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show up here; null is
     * accepted.
     */
    public void setCountryCodes(ArrayList<Country> countryCodes) {
        this.countryCodes = countryCodes;
    }

    public AutocompleteSessionToken getAutocompleteSessionToken() {
        return autocompleteSessionToken;
    }

    public void setAutocompleteSessionToken(AutocompleteSessionToken autocompleteSessionToken) {
        this.autocompleteSessionToken = autocompleteSessionToken;
    }

    /**
     * Returns the stored JsonObject itself; Gson trees are mutable, so edits made through the
     * result change the held detail.
     */
    public JsonObject getCorporateDetail() {
        return corporateDetail;
    }

    public void setCorporateDetail(JsonObject corporateDetail) {
        this.corporateDetail = corporateDetail;
    }
}
