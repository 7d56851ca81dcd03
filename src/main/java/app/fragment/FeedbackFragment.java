/*
 * Shows the end-of-trip feedback screen. onCreateView finds the views. onActivityCreated fills
 * them from the CurrentTrip singleton and the activity's currentTrip, and wires the done button
 * and the favourite toggle. The done button sends the star rating and comment through
 * submitFeedback, which returns to the map on success. The favourite layout adds or removes the
 * trip's provider from favourites, chosen by the flag in CurrentTrip. Every request is a JSON body
 * built from the user session, sent with Retrofit and handled in its callback, and the favourite
 * callbacks update CurrentTrip before redrawing the heart icon.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.belvitro.user.R;
import com.belvitro.user.components.MyFontButton;
import com.belvitro.user.components.MyFontEdittextView;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.models.responsemodels.IsSuccessResponse;
import com.belvitro.user.models.singleton.CurrentTrip;

import drawable.DrawableUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import network.ApiClient;
import network.ApiService;
import network.DateFormats;
import utils.AppLogger;
import utils.AppUtils;
import utils.ImageLoader;

import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends BaseFragment {

    private MyFontTextView timeText, distanceText, driverNameText;
    private ImageView driverImage, favouriteIcon;
    private RatingBar ratingBar;
    private MyFontEdittextView commentInput;
    private NumberFormat numberFormat;
    private MyFontButton doneButton;
    private LinearLayout favouriteLayout;

    /**
     * Asks the server to add providerId to the user's favourites. Progress is shown first and
     * hidden in both callbacks. Only a valid response with isSuccess sets the CurrentTrip
     * favourite flag and redraws the icon, so a refused or failed call leaves the heart as it was.
     */
    private void addFavourite(String providerId) {
        AppUtils.showProgress(activity, activity.getResources().getString(R.string.msg_waiting_for_ratting), false, null);

        // The request body uses user_id and token to identify the session, and provider_id to name
        // the provider being favourited.
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", activity.userSession.getUserId());
            object.put("token", activity.userSession.getToken());
            object.put("provider_id", providerId);

            ApiClient.getClient()
                    .create(ApiService.class)
                    .addFavouriteProvider(ApiClient.toRequestBody(object))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call,
                                               Response<IsSuccessResponse> response) {
                            AppUtils.hideProgress();
                            // isValidResponse screens the HTTP response before body() is read; an
                            // invalid response ends here with only the progress hidden.
                            if (DateFormats.getInstance().isValidResponse(response)) {
                                if (response.body().isSuccess()) {
                                    // The flag must be set before updateFavouriteIcon, because
                                    // that method picks the icon from CurrentTrip, not from the
                                    // response.
                                    CurrentTrip.getInstance().setFavouriteProvider(true);
                                    updateFavouriteIcon();
                                    AppUtils.showToast(response.body().getMessage(), activity);
                                } else {
                                    // The server refused, so its error code becomes a toast and
                                    // the favourite flag keeps its old value.
                                    AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call,
                                              Throwable t) {
                            // When the call fails before any response, it is logged and the
                            // progress is hidden, with no message to the user and the icon
                            // unchanged.
                            AppLogger.handleThrowable(FeedbackFragment.class.getSimpleName(), t);
                            AppUtils.hideProgress();
                        }
                    });
        } catch (JSONException e) {
            // A JSONException while building the body is logged, and then no request is enqueued.
            AppLogger.handleException("FeedbackFragment", e);
        }
    }

    /**
     * Works like addFavourite but against removeFavouriteProvider. On success the CurrentTrip flag
     * is cleared and the icon redrawn, but unlike adding, no success toast is shown.
     */
    private void removeFavourite(String providerId) {
        AppUtils.showProgress(activity, activity.getResources().getString(R.string.msg_waiting_for_ratting), false, null);

        JSONObject object = new JSONObject();
        try {
            object.put("user_id", activity.userSession.getUserId());
            object.put("token", activity.userSession.getToken());
            object.put("provider_id", providerId);

            ApiClient.getClient()
                    .create(ApiService.class)
                    .removeFavouriteProvider(ApiClient.toRequestBody(object))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call,
                                               Response<IsSuccessResponse> response) {
                            AppUtils.hideProgress();
                            if (DateFormats.getInstance().isValidResponse(response)) {
                                if (response.body().isSuccess()) {
                                    CurrentTrip.getInstance().setFavouriteProvider(false);
                                    updateFavouriteIcon();
                                } else {
                                    AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call,
                                              Throwable t) {
                            AppLogger.handleThrowable(FeedbackFragment.class.getSimpleName(), t);
                            AppUtils.hideProgress();
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException("FeedbackFragment", e);
        }
    }

    /**
     * Redraws the heart from CurrentTrip's favourite flag alone, filled when true and outlined
     * otherwise. The callers change the flag before calling this, so the icon follows the stored
     * state rather than the click.
     */
    private void updateFavouriteIcon() {
        if (CurrentTrip.getInstance().isFavouriteProvider()) {
            favouriteIcon.setImageDrawable(DrawableUtils.getDrawable(activity, R.drawable.ic_favorite_fill));
        } else {
            favouriteIcon.setImageDrawable(DrawableUtils.getDrawable(activity, R.drawable.ic_favorite_strock));
        }
    }

    /**
     * Runs after onCreateView, so the view fields found there are ready here. It styles the
     * toolbar, closes any open cancel-reason dialog and marks the session as in feedback before it
     * fills in the trip summary.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setToolbarStyle(true, R.drawable.toolbar_bg_rounded, R.dimen.toolbar_elevation);
        activity.dismissCancelReasonDialog();
        activity.userSession.setInFeedback(true);
        activity.setToolbarTitle(activity.getResources().getString(R.string.text_feed_back));
        numberFormat = activity.currencyFormatter.getFormat(CurrentTrip.getInstance().getCurrencyCode());
        // The trip's time in minutes, as the invoice stored it, for example
        // "15 mins".
        timeText.setText(activity.parseContent.durationFormat.format(CurrentTrip.getInstance().getTotalTime()) + " " + activity.getString(R.string.text_unit_mins));
        // The distance uses the shared distance format, followed by the label
        // AppUtils.getUnitLabel gives for the trip's unit.
        distanceText.setText(activity.parseContent.distanceFormat.format(CurrentTrip.getInstance().getDistance()) + " " + AppUtils.getUnitLabel(activity, CurrentTrip.getInstance().getUnit()));
        doneButton.setOnClickListener(this);
        // Loads the provider's photo at 200 by 200 pixels, cropped to a circle; the ellipse
        // drawable is shown while it loads and if loading fails.
        ImageLoader.with(activity)
                .load(activity.currentTrip.getProviderProfileImage())
                .override(200, 200)
                .placeholder(R.drawable.ellipse)
                .error(R.drawable.ellipse)
                .circleCrop()
                .into(driverImage);
        // The name comes from activity.currentTrip, whose first and last names
        // InvoiceFragment.bindInvoice sets from the invoice response.
        driverNameText.setText(activity.currentTrip.getProviderFirstName() + " " + activity.currentTrip.getProviderLastName());

        // The icon is drawn once from the stored flag before any click can change it.
        updateFavouriteIcon();
        favouriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click toggles by reading the current flag: true removes and false adds. The
                // flag itself changes only in the server callback, not here.
                if (CurrentTrip.getInstance().isFavouriteProvider()) {
                    removeFavourite(CurrentTrip.getInstance().getProviderId());
                } else {
                    addFavourite(CurrentTrip.getInstance().getProviderId());
                }
            }
        });
    }

    /**
     * Handles only the done button. A rating of 0 means no star was chosen, so the user gets a
     * toast asking for a rating and no request is sent.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnFeedBackDone) {
            if (ratingBar.getRating() != 0) {
                submitFeedback();
            } else {
                AppUtils.showToast(activity.getResources().getString(R.string.msg_give_ratting), activity);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment manager adds the
        // returned view to container itself.
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        distanceText = view.findViewById(R.id.tvTripDistance);
        timeText = view.findViewById(R.id.tvTripTime);
        driverImage = view.findViewById(R.id.ivDriverImage);
        commentInput = view.findViewById(R.id.etComment);
        ratingBar = view.findViewById(R.id.ratingBar);
        driverNameText = view.findViewById(R.id.tvDriverFullName);
        doneButton = view.findViewById(R.id.btnFeedBackDone);
        favouriteIcon = view.findViewById(R.id.ivFavourites);
        favouriteLayout = view.findViewById(R.id.llFavourite);
        return view;
    }

    // Sends the rating and review for the current trip
    public void submitFeedback() {
        // The progress stays up until the response callback. It is hidden only inside the
        // valid-response branch, after the success or error handling.
        AppUtils.showProgress(activity, activity.getResources().getString(R.string.msg_waiting_for_ratting), false, null);

        // The body carries the session's user, trip and token, the typed comment as review (an
        // empty string if nothing was typed) and the float star rating, for example 3.5 for three
        // and a half stars.
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", activity.userSession.getUserId());
            object.put("trip_id", activity.userSession.getTripId());
            object.put("review", commentInput.getText().toString());
            object.put("rating", ratingBar.getRating());
            object.put("token", activity.userSession.getToken());

            ApiClient.getClient()
                    .create(ApiService.class)
                    .giveFeedback(ApiClient.toRequestBody(object))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call,
                                               Response<IsSuccessResponse> response) {
                            // Only a valid response is handled here; the success and error
                            // branches both read body().
                            if (DateFormats.getInstance().isValidResponse(response)) {
                                if (response.body().isSuccess()) {
                                    // currentTrip is updated on success even if the fragment has
                                    // since been detached.
                                    activity.currentTrip.setIsProviderAccepted(2);
                                    // showMapFragment is called only while this fragment is still
                                    // attached to its activity.
                                    if (isAdded()) {
                                        activity.showMapFragment();
                                    }
                                } else {
                                    // A refused submit shows the error code as a toast and stays
                                    // on this screen, so the user can change the rating and tap
                                    // done again.
                                    AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                                }
                                AppUtils.hideProgress();
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            // A transport failure is logged and reported through the activity's
                            // network-error message.
                            AppLogger.handleThrowable(FeedbackFragment.class.getSimpleName(), t);
                            AppUtils.showNetworkError(activity);
                        }
                    });

        } catch (JSONException e) {
            AppLogger.handleException("FeedbackFragment", e);
        }
    }

}
