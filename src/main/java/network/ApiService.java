/*
 * Declares the backend's endpoints for Retrofit: each method returns a Call that is sent only when
 * enqueued or executed, and its answer becomes the declared type through the Gson converter
 * ApiClient installs, with callbacks on the main thread. Paths are relative, so they resolve
 * against the base URL of the Retrofit instance that created the service: ApiClient.getClient for
 * the backend, or ApiClient.baseUrl(ApiConfig.mapsUrl) for the map endpoints, as RouteDrawer does.
 * Most POSTs take one JSON body, such as ApiClient.toRequestBody makes from a JSONObject.
 */
package network;

import com.belvitro.user.models.datamodels.CityType;
import com.belvitro.user.models.datamodels.Document;
import com.belvitro.user.models.responsemodels.AddWalletResponse;
import com.belvitro.user.models.responsemodels.AllEmergencyContactsResponse;
import com.belvitro.user.models.responsemodels.CancelTripResponse;
import com.belvitro.user.models.responsemodels.CardsResponse;
import com.belvitro.user.models.datamodels.Parcel;
import com.belvitro.user.models.datamodels.PickupPoint;
import com.belvitro.user.models.datamodels.Routes;
import com.belvitro.user.models.responsemodels.BookingResponse;
import com.belvitro.user.models.responsemodels.CountriesResponse;
import com.belvitro.user.models.responsemodels.DocumentResponse;
import com.belvitro.user.models.responsemodels.EmergencyContactResponse;
import com.belvitro.user.models.responsemodels.FavouriteDriverResponse;
import com.belvitro.user.models.responsemodels.InvoiceResponse;
import com.belvitro.user.models.responsemodels.IsSuccessResponse;
import com.belvitro.user.models.responsemodels.PromoResponse;
import com.belvitro.user.models.responsemodels.ProviderDetailResponse;
import com.belvitro.user.models.responsemodels.SchedulesTripResponse;
import com.belvitro.user.models.responsemodels.SettingsDetailsResponse;
import com.belvitro.user.models.responsemodels.TripHistoryDetailResponse;
import com.belvitro.user.models.responsemodels.TripHistoryResponse;
import com.belvitro.user.models.responsemodels.TripPathResponse;
import com.belvitro.user.models.responsemodels.TripResponse;
import com.belvitro.user.models.responsemodels.UpdateDestinationResponse;
import com.belvitro.user.models.responsemodels.UserDataResponse;
import com.belvitro.user.models.responsemodels.VerificationResponse;
import com.belvitro.user.models.responsemodels.WalletHistoryResponse;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Query;

/**
 * The backend's REST API.
 */
public interface ApiService {

    /**
     * Its answer's admin settings are what DateFormats.saveSettings stores; an answer without them
     * stores nothing.
     */
    @POST("user/settings")
    Call<SettingsDetailsResponse> getSettings(@Body RequestBody body);

    @GET("countries")
    Call<CountriesResponse> getCountries();

    /**
     * Requesting a code and verifying the phone share VerificationResponse, the same type
     * sendVerificationOtp answers with further down.
     */
    @POST("user/request_verification")
    Call<VerificationResponse> requestVerification(@Body RequestBody body);

    @POST("user/verify_phone")
    Call<VerificationResponse> verifyPhone(@Body RequestBody body);

    /**
     * The answer has the shape DateFormats.saveUserData reads; with isLogin true that saves the
     * session token and the home and work places as well as the account.
     */
    @POST("user/login")
    Call<UserDataResponse> login(@Body RequestBody body);

    @POST("user/register")
    Call<UserDataResponse> register(@Body RequestBody body);

    @POST("user/forgot_password")
    Call<IsSuccessResponse> forgotPassword(@Body RequestBody body);

    @POST("user/reset_password")
    Call<IsSuccessResponse> resetPassword(@Body RequestBody body);

    @Multipart
    @POST("user/update_profile")
    Call<UserDataResponse> updateProfile(@Part MultipartBody.Part picture, @PartMap Map<String, RequestBody> params);

    @POST("user/update_device_token")
    Call<IsSuccessResponse> updateDeviceToken(@Body RequestBody body);

    // Bus booking and parcels

    @GET("bus/routes")
    Call<List<Routes>> getRoutes(@Query("from_city") String fromCity, @Query("to_city") String toCity, @Query("date") String date);

    /**
     * The answer is a bare JSON array of integers, read straight into a List by Gson, not wrapped
     * in a response object.
     */
    @GET("bus/route_seats")
    Call<List<Integer>> getRouteSeats(@Query("route_id") String routeId);

    @POST("bus/book_seat")
    Call<BookingResponse> bookSeat(@Body RequestBody body);

    @POST("bus/book_seat_with_payment")
    Call<BookingResponse> bookSeatWithPayment(@Body RequestBody body);

    @POST("bus/create_booking")
    Call<BookingResponse> createBooking(@Body RequestBody body);

    @GET("bus/pickup_points")
    Call<List<PickupPoint>> getPickupPoints(@Query("city") String city);

    @POST("user/get_scheduled_trips")
    Call<SchedulesTripResponse> getScheduledTrips(@Body RequestBody body);

    @POST("parcel/add")
    Call<IsSuccessResponse> addParcel(@Body RequestBody body);

    /**
     * Like the other list endpoints here, the answer must be a top-level JSON array for Gson to
     * fill the List.
     */
    @GET("parcel/areas")
    Call<List<Parcel>> getParcels(@Query("origin") String origin);

    @GET("parcel/list")
    Call<List<Parcel>> getUserParcels(@Query("user_id") String userId);

    @POST("parcel/send_alert")
    Call<IsSuccessResponse> sendAlert(@Body RequestBody body);

    // Trip history, rating a driver, favourite drivers

    @POST("user/trip_history")
    Call<TripHistoryResponse> getTripHistory(@Body RequestBody body);

    @POST("user/trip_history_detail")
    Call<TripHistoryDetailResponse> getTripHistoryDetail(@Body RequestBody body);

    @POST("user/give_feedback")
    Call<IsSuccessResponse> giveFeedback(@Body RequestBody body);

    @POST("user/favourite_drivers")
    Call<FavouriteDriverResponse> getFavouriteDrivers(@Body RequestBody body);

    @POST("user/add_favourite_provider")
    Call<IsSuccessResponse> addFavouriteProvider(@Body RequestBody body);

    @POST("user/remove_favourite_provider")
    Call<IsSuccessResponse> removeFavouriteProvider(@Body RequestBody body);
    // Payment and wallet

    @POST("user/get_cards")
    Call<CardsResponse> getCards(@Body RequestBody body);

    @POST("user/add_card")
    Call<IsSuccessResponse> addCard(@Body RequestBody body);

    @POST("user/set_default_card")
    Call<IsSuccessResponse> setDefaultCard(@Body RequestBody body);

    @POST("user/delete_card")
    Call<IsSuccessResponse> deleteCard(@Body RequestBody body);

    @POST("user/add_wallet_amount")
    Call<AddWalletResponse> addWallet(@Body RequestBody body);

    @POST("user/change_wallet_status")
    Call<IsSuccessResponse> updateWalletUsage(@Body RequestBody body);

    @POST("user/get_wallet_history")
    Call<WalletHistoryResponse> getWalletHistory(@Body RequestBody body);

    // account: profile, emergency contacts, documents, referral

    @POST("user/send_otp")
    Call<VerificationResponse> sendVerificationOtp(@Body RequestBody body);

    @POST("user/get_emergency_contacts")
    Call<AllEmergencyContactsResponse> getEmergencyContacts(@Body RequestBody body);

    @POST("user/add_emergency_contact")
    Call<EmergencyContactResponse> addEmergencyContact(@Body RequestBody body);

    @POST("user/update_emergency_contact")
    Call<EmergencyContactResponse> updateEmergencyContact(@Body RequestBody body);

    @POST("user/delete_emergency_contact")
    Call<IsSuccessResponse> deleteEmergencyContact(@Body RequestBody body);

    @POST("user/get_documents")
    Call<DocumentResponse> getDocuments(@Body RequestBody body);

    /**
     * Same multipart shape as updateProfile; the answer is read as a single Document, not a
     * DocumentResponse.
     */
    @Multipart
    @POST("user/upload_document")
    Call<Document> uploadDocument(@Part MultipartBody.Part picture, @PartMap Map<String, RequestBody> params);

    @POST("user/get_referral_credit")
    Call<IsSuccessResponse> getReferralCredit(@Body RequestBody body);

    // the ride request: the vehicle types of the pickup's city, the new trip

    @GET("city_types")
    Call<List<CityType>> getCityTypes(@Query("latitude") double latitude, @Query("longitude") double longitude);

    /**
     * Its TripResponse has the shape DateFormats.validateTrip reads, which gives false for a
     * failed answer, a missing trip, or one whose cancelled flag is 1.
     */
    @POST("user/create_trip")
    Call<TripResponse> createTrip(@Body RequestBody body);

    // trip: the live trip, its driver, route, payment and promo, cancel and SOS; favourite places

    @POST("user/get_trip_details")
    Call<TripResponse> getTripDetails(@Body RequestBody body);

    /**
     * The answer's shape is what DateFormats.validateProvider copies into CurrentTrip; a failed
     * answer or one without a provider gives false and an error toast.
     */
    @POST("user/get_provider_details")
    Call<ProviderDetailResponse> getProviderDetails(@Body RequestBody body);

    @POST("user/get_trip_path")
    Call<TripPathResponse> getTripPath(@Body RequestBody body);

    @POST("user/update_trip_path")
    Call<IsSuccessResponse> updateTripPath(@Body RequestBody body);

    @POST("user/update_destination")
    Call<UpdateDestinationResponse> updateDestination(@Body RequestBody body);

    @POST("user/update_payment_type")
    Call<IsSuccessResponse> updatePaymentType(@Body RequestBody body);

    /**
     * Applying a promo answers with its own PromoResponse, while removing it answers only with
     * IsSuccessResponse.
     */
    @POST("user/apply_promo")
    Call<PromoResponse> applyPromo(@Body RequestBody body);

    @POST("user/remove_promo")
    Call<IsSuccessResponse> removePromo(@Body RequestBody body);

    @POST("user/send_sos")
    Call<IsSuccessResponse> sendSos(@Body RequestBody body);

    @POST("user/cancel_trip")
    Call<CancelTripResponse> cancelTrip(@Body RequestBody body);

    @POST("user/update_favourite_address")
    Call<IsSuccessResponse> updateFavoriteAddress(@Body RequestBody body);

    // Google's map services, at ApiConfig.mapsUrl

    @GET("api/distancematrix/json")
    Call<ResponseBody> getDistanceMatrix(@QueryMap Map<String, String> params);

    /**
     * RouteDrawer fills the map with origin and destination as "lat,lng" plus the key, and reads
     * routes[0].overview_polyline.points from the raw body; ResponseBody bypasses the Gson
     * converter.
     */
    @GET("api/directions/json")
    Call<ResponseBody> getDirections(@QueryMap Map<String, String> params);

    /**
     * Every map endpoint returns the raw body, which can be read only once, and
     * DateFormats.parseDistanceMatrix, for example, reads rows[0].elements[0] by hand; Retrofit
     * rejects a null key or value in the query map.
     */
    @GET("api/place/textsearch/json")
    Call<ResponseBody> searchPlaces(@QueryMap Map<String, String> params);

    // after the trip: the invoice and its payment

    @POST("user/get_invoice")
    Call<InvoiceResponse> getInvoice(@Body RequestBody body);

    /**
     * Submitting and retrying the invoice both answer with IsSuccessResponse, while fetching it
     * returns the full InvoiceResponse.
     */
    @POST("user/submit_invoice")
    Call<IsSuccessResponse> submitInvoice(@Body RequestBody body);

    @POST("user/pay_payment")
    Call<IsSuccessResponse> retryPayment(@Body RequestBody body);
}
