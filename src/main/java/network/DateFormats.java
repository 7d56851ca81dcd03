package network;

import android.content.Context;

import com.belvitro.user.R;
import com.belvitro.user.models.datamodels.AdminSettings;
import com.belvitro.user.models.datamodels.CityType;
import com.belvitro.user.models.datamodels.Country;
import com.belvitro.user.models.datamodels.InvoiceItem;
import com.belvitro.user.models.datamodels.Provider;
import com.belvitro.user.models.datamodels.Trip;
import com.belvitro.user.models.datamodels.UserData;
import com.belvitro.user.models.responsemodels.ProviderDetailResponse;
import com.belvitro.user.models.responsemodels.SettingsDetailsResponse;
import com.belvitro.user.models.responsemodels.TripResponse;
import com.belvitro.user.models.responsemodels.UserDataResponse;
import com.belvitro.user.models.singleton.CurrentTrip;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.ResponseBody;
import retrofit2.Response;
import utils.ApiConfig;
import utils.AppLogger;
import utils.AppPrefs;
import utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's answers: checks that an answer is usable, saves the account and settings it
 * carries into the session, and holds the number and date formats the screens show them with.
 */
public class DateFormats {

    private static DateFormats instance;
    private Context context;
    private ArrayList<Country> countryCodes;

    public static synchronized DateFormats getInstance() {
        if (instance == null) {
            instance = new DateFormats();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * True for a 2xx answer with a body; anything else is shown to the rider, and the progress dialog goes.
     */
    public boolean isValidResponse(Response<?> response) {
        if (response.isSuccessful() && response.body() != null) {
            return true;
        }
        AppUtils.hideProgress();
        AppLogger.debug(DateFormats.class.getSimpleName(), "HTTP " + response.code());
        if (context != null) {
            AppUtils.showErrorToast(response.code(), context);
        }
        return false;
    }

    /**
     * Saves the account of a successful answer into the session; a failed one shows its error when
     * asked to. A login also saves the new session token.
     *
     * @return whether the answer was a success
     */
    public boolean saveUserData(UserDataResponse response, boolean isLogin, boolean showError) {
        if (!response.isSuccess()) {
            if (showError && context != null) {
                AppUtils.showErrorToast(response.getErrorCode(), context);
            }
            return false;
        }
        UserData user = response.getUser();
        if (isLogin) {
            AppPrefs.setToken(user.getToken());
            saveFavouritePlaces(user);
        }
        AppPrefs.setUserId(user.getId());
        AppPrefs.setFirstName(user.getFirstName());
        AppPrefs.setLastName(user.getLastName());
        AppPrefs.setEmail(user.getEmail());
        AppPrefs.setContactNumber(user.getPhone());
        AppPrefs.setCountryPhoneCode(user.getCountryPhoneCode());
        AppPrefs.setProfileImageUrl(user.getPicture() == null ? null : ApiConfig.IMAGE_BASE_URL + user.getPicture());
        AppPrefs.setCity(user.getCity());
        AppPrefs.setAddress(user.getAddress());
        AppPrefs.setSocialId(user.getSocialUniqueId());
        AppPrefs.setReferralCode(user.getReferralCode());
        return true;
    }

    /**
     * Copies the rider's home and work places, saved on the server, into CurrentTrip; an empty
     * address is none.
     */
    public void saveFavouritePlaces(UserData user) {
        CurrentTrip currentTrip = CurrentTrip.getInstance();
        currentTrip.setHomeAddress(user.getHomeAddress());
        currentTrip.setTrimmedHomeAddress(AppUtils.trimAddress(user.getHomeAddress()));
        currentTrip.setHomeLatitude(user.getHomeLatitude());
        currentTrip.setHomeLongitude(user.getHomeLongitude());
        currentTrip.setWorkAddress(user.getWorkAddress());
        currentTrip.setTrimmedWorkAddress(AppUtils.trimAddress(user.getWorkAddress()));
        currentTrip.setWorkLatitude(user.getWorkLatitude());
        currentTrip.setWorkLongitude(user.getWorkLongitude());
    }

    /**
     * Saves the admin settings the app reads later (contact details, key, verification flags).
     */
    public void saveSettings(SettingsDetailsResponse response) {
        AdminSettings settings = response.getAdminSettings();
        if (settings == null) {
            return;
        }
        AppPrefs.setAdminEmail(settings.getContactUsEmail());
        AppPrefs.setAdminPhone(settings.getAdminPhone());
        AppPrefs.setApiKey(settings.getAndroidUserAppGoogleKey());
        AppPrefs.setUserSms(settings.isUserSms());
        AppPrefs.setUserEmailVerification(settings.isUserEmailVerification());
    }

    /**
     * The countries the app knows, with their phone codes, from the bundled list.
     */
    public ArrayList<Country> getCountryCodes() {
        if (countryCodes == null) {
            try (Reader reader = new InputStreamReader(context.getAssets().open("country_codes.json"), "UTF-8")) {
                countryCodes = ApiClient.getGson().fromJson(reader, new TypeToken<ArrayList<Country>>() {
                }.getType());
            } catch (IOException e) {
                AppLogger.handleException(DateFormats.class.getSimpleName(), e);
                countryCodes = new ArrayList<>();
            }
        }
        return countryCodes;
    }

    // The server's time stamps, the dates and times shown, distances and minutes

    public final SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
    public final SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy, h:mm a", Locale.getDefault());
    public final SimpleDateFormat monthFormat = new SimpleDateFormat("M", Locale.US);
    public final SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat("d", Locale.US);
    public final SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    public final NumberFormat distanceFormat = new DecimalFormat("0.00");
    public final NumberFormat durationFormat = new DecimalFormat("0");
    /** Money amounts, two decimals (payment and wallet). */
    public final NumberFormat decimalFormat = new DecimalFormat("0.00");

    {
        serverDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * The lines of a trip's bill: the base price, then each charge the trip has, with its rate in
     * the city type, and the promo taken off.
     */
    public ArrayList<InvoiceItem> buildInvoiceItems(Context context, Trip trip, CityType cityType, NumberFormat currencyFormat) {
        String unit = AppUtils.getUnitLabel(context, trip.getUnit());
        String minutes = context.getString(R.string.text_unit_mins);
        ArrayList<InvoiceItem> items = new ArrayList<>();
        items.add(new InvoiceItem(context.getString(R.string.text_base_price),
                distanceFormat.format(cityType.getBasePriceDistance()) + " " + unit, currencyFormat.format(trip.getBaseDistanceCost())));
        addInvoiceItem(items, context.getString(R.string.text_distance_cost),
                currencyFormat.format(cityType.getPricePerUnitDistance()) + "/" + unit, trip.getDistanceCost(), currencyFormat);
        addInvoiceItem(items, context.getString(R.string.text_time_cost),
                currencyFormat.format(cityType.getPriceForTotalTime()) + "/" + minutes, trip.getTimeCost(), currencyFormat);
        addInvoiceItem(items, context.getString(R.string.text_waiting_time_cost),
                currencyFormat.format(cityType.getPriceForWaitingTime()) + "/" + minutes, trip.getWaitingTimeCost(), currencyFormat);
        addInvoiceItem(items, context.getString(R.string.text_tax), durationFormat.format(cityType.getTax()) + "%", trip.getTaxFee(), currencyFormat);
        addInvoiceItem(items, context.getString(R.string.text_promo_bonus), "", -trip.getPromoPayment(), currencyFormat);
        return items;
    }

    /** A charge the trip did not have (amount 0) gets no line. */
    private static void addInvoiceItem(ArrayList<InvoiceItem> items, String title, String rate, double amount, NumberFormat currencyFormat) {
        if (amount != 0) {
            items.add(new InvoiceItem(title, rate, currencyFormat.format(amount)));
        }
    }

    // The live trip

    /**
     * Copies the rider's running trip into CurrentTrip. False when the server has none for the
     * rider or it was cancelled.
     */
    public boolean validateTrip(TripResponse response) {
        Trip trip = response.getTrip();
        if (!response.isSuccess() || trip == null || trip.getIsTripCancelled() == 1) {
            return false;
        }
        CurrentTrip currentTrip = CurrentTrip.getInstance();
        currentTrip.setProviderId(trip.getProviderId());
        currentTrip.setIsProviderAccepted(trip.getIsProviderAccepted());
        currentTrip.setIsProviderStatus(trip.getIsProviderStatus());
        currentTrip.setIsTripEnd(trip.getIsTripCompleted());
        currentTrip.setIsPromoUsed(trip.getIsPromoUsed());
        currentTrip.setIsProviderRated(trip.getIsProviderRated());
        currentTrip.setPaymentMode(trip.getPaymentMode());
        currentTrip.setPriceForWaitingTime(trip.getPriceForWaitingTime());
        currentTrip.setTotalWaitTime(trip.getTotalWaitTime());
        currentTrip.setTotalTime((int) trip.getTotalTime());
        currentTrip.setCancellationFee(trip.getCancellationFee());
        currentTrip.setFixedRate(trip.isFixedFare());
        currentTrip.setCurrencyCode(trip.getCurrencycode());
        currentTrip.setUnit(trip.getUnit());
        currentTrip.setTripNumber(trip.getUniqueId());
        currentTrip.setDriverCarImage(trip.getCarImage() == null ? null : ApiConfig.IMAGE_BASE_URL + trip.getCarImage());
        currentTrip.setSrcAddress(trip.getSourceAddress());
        currentTrip.setDestAddress(trip.getDestinationAddress());
        List<Double> source = trip.getSourceLocation();
        currentTrip.setSrcLatitude(source == null || source.size() < 2 ? 0 : source.get(0));
        currentTrip.setSrcLongitude(source == null || source.size() < 2 ? 0 : source.get(1));
        List<Double> destination = trip.getDestinationLocation();
        currentTrip.setDestLatitude(destination == null || destination.size() < 2 ? 0 : destination.get(0));
        currentTrip.setDestLongitude(destination == null || destination.size() < 2 ? 0 : destination.get(1));
        return true;
    }

    /**
     * Copies the trip's driver into CurrentTrip; a failed answer shows its error.
     */
    public boolean validateProvider(ProviderDetailResponse response) {
        Provider provider = response.getProvider();
        if (!response.isSuccess() || provider == null) {
            if (context != null) {
                AppUtils.showErrorToast(response.getErrorCode(), context);
            }
            return false;
        }
        CurrentTrip currentTrip = CurrentTrip.getInstance();
        currentTrip.setProviderFirstName(provider.getFirstName());
        currentTrip.setProviderLastName(provider.getLastName());
        currentTrip.setProviderProfileImage(ApiConfig.IMAGE_BASE_URL + provider.getPicture());
        currentTrip.setRating(provider.getRate());
        currentTrip.setProviderPhone(provider.getPhone());
        currentTrip.setPhoneCountryCode(provider.getCountryPhoneCode());
        return true;
    }

    /**
     * From a distance matrix answer: the first destination's address ("destination_addresses")
     * and the travel time as the service words it ("text"); null if it has no route.
     */
    public HashMap<String, String> parseDistanceMatrix(Response<ResponseBody> response) {
        try {
            JSONObject answer = new JSONObject(response.body().string());
            HashMap<String, String> map = new HashMap<>();
            map.put("destination_addresses", answer.getJSONArray("destination_addresses").getString(0));
            map.put("text", firstElement(answer).getJSONObject("duration").getString("text"));
            return map;
        } catch (IOException | JSONException e) {
            AppLogger.handleException(DateFormats.class.getSimpleName(), e);
            return null;
        }
    }

    /**
     * From a distance matrix answer: the distance in metres ("distance") and the travel time in
     * seconds ("duration"); null if it has no route.
     */
    public HashMap<String, String> parseDistanceMap(String json) {
        try {
            JSONObject element = firstElement(new JSONObject(json));
            HashMap<String, String> map = new HashMap<>();
            map.put("distance", element.getJSONObject("distance").getString("value"));
            map.put("duration", element.getJSONObject("duration").getString("value"));
            return map;
        } catch (JSONException e) {
            AppLogger.handleException(DateFormats.class.getSimpleName(), e);
            return null;
        }
    }

    private static JSONObject firstElement(JSONObject distanceMatrix) throws JSONException {
        return distanceMatrix.getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0);
    }
}
