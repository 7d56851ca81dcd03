/*
 * Shows the signed-in user's profile header and a list of their parcels fetched from the server.
 * onCreate inflates the layout, wires the send-parcel buttons and toolbar, then calls setupViews
 * before loadParcels, because the network callback writes into the list and adapter that
 * setupViews creates. The adapter and the activity share one ArrayList, so the callback fills that
 * list in place and only has to notify the adapter. Both the floating button and the toolbar
 * button open Parcel_Activity.
 */
package com.belvitro.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ParcelAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belvitro.user.components.MyAppTitleFontTextView;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.models.datamodels.Parcel;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import base.BaseActivity;

import network.ApiClient;
import network.ApiService;

import utils.AppUtils;
import utils.ImageLoader;
import utils.AppPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetParcelActivity extends BaseActivity {

    /**
     * Entrance animation for the parcel list; loaded in onCreate before setupViews, which starts
     * it on the RecyclerView.
     */
    private Animation listAnimation;

    private FloatingActionButton sendParcelButton;

    private MyAppTitleFontTextView senderName;
    private MyFontTextView senderPhone;
    private MyFontTextView senderAddress;

    private ImageView profileImage;
    private RecyclerView parcelRecycler;
    /**
     * Backing list handed to ParcelAdapter; it must stay the same instance, since the adapter
     * reads it and loadParcels only appends to it.
     */
    private ArrayList parcels;
    private ParcelAdapter parcelAdapter;
    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void setLoading(boolean visible) {
        if (visible)
            showLoading();
        else
            hideLoading();
    }

    @Override
    public void setRefreshing(boolean visible) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onNoData() {

    }

    /**
     * Requests the current user's parcels by session user id behind a non-cancellable progress
     * dialog, then merges them into the shared list in Retrofit's callback.
     */
    private void loadParcels(){
        AppUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_get_documents), false, null);
        ApiClient.getClient()
                .create(ApiService.class)
                .getUserParcels(userSession.getUserId())
                .enqueue(new Callback<List<Parcel>>() {
            @Override
            public void onResponse(Call<List<Parcel>> call, Response<List<Parcel>> response) {
                if (parseContent.isValidResponse(response)) {
                    List<Parcel> parcelList = response.body();
                    // Appends rather than replaces, so the list holds one copy of each parcel only
                    // because this runs once, from onCreate.
                    parcels.addAll(Arrays.asList(parcelList.toArray()));
                    // Sorts the whole list with the comparator defined on Parcel before the
                    // adapter redraws.
                    parcels.sort(Parcel.ParcelDataDescComparator);
                    parcelAdapter.notifyDataSetChanged();
                } else {
                    // An invalid response shows a toast chosen by its HTTP status code, and the
                    // list is left unchanged.
                    AppUtils.showErrorToast(response.code(), GetParcelActivity.this);
                }
                AppUtils.hideProgress();
            }

            @Override
            public void onFailure(Call<List<Parcel>> call, Throwable t) {
                AppUtils.showNetworkError(GetParcelActivity.this);

            }
        });
    }
    private void setupViews() {
        // Created before the adapter so the adapter receives the same list the callback later
        // fills.
        parcels = new ArrayList();
        parcelRecycler = findViewById(R.id.rcvParcelList);
        parcelRecycler.setLayoutManager(new LinearLayoutManager(this));
        parcelAdapter = new ParcelAdapter(this, this, parcels);
        parcelRecycler.setAdapter(parcelAdapter);
        parcelRecycler.startAnimation(listAnimation);

        profileImage = findViewById(R.id.ivProfileImage);

        profileImage.setOnClickListener(this);

        // Loads the session profile image scaled to 200 by 200 pixels and cropped to a circle,
        // showing the ellipse drawable until it arrives.
        ImageLoader.with(this).load(userSession.getProfileImageUrl())
                .circleCrop()
                .placeholder(R.drawable.ellipse)
                .override(200, 200)
                .into(profileImage);

        senderName = findViewById(R.id.tvSenderName);
        senderPhone = findViewById(R.id.tvsenderPhone);
        senderAddress = findViewById(R.id.tvSenderAddress);

        senderName.setText(userSession.getFirstName() + " " + userSession.getLastName());
        // Check-mark icon shown for one specific account
        if ("634036617".equals(userSession.getUserId())) {
            senderName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_check_circle_black_24dp), null);
            senderName.setCompoundDrawablePadding(0);
        }
        // The phone label displays the session user id; the address comes from stored preferences.
        senderPhone.setText(userSession.getUserId());
        senderAddress.setText(AppPrefs.getAddress());
    }

    @Override
    public void onClick(View view) {
        // Only the floating send-parcel button id is matched, and it opens the parcel form with a
        // right-to-left slide.
        if (view.getId() == R.id.llNewActivity) {
            startActivity(new Intent(GetParcelActivity.this, Parcel_Activity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_get_parcel);
        setStatusBarColor(R.color.color_yellow);
        sendParcelButton = findViewById(R.id.llNewActivity);
        sendParcelButton.setOnClickListener(this);

        listAnimation = AnimationUtils.loadAnimation(this, R.anim.atg);

        initToolbar();
        setTitle(getResources().getString(R.string.alaab));
        // Second entry to Parcel_Activity; unlike the floating button it keeps the default
        // transition.
        setToolbarRightButton(getResources().getString(R.string.send_parcel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GetParcelActivity.this, Parcel_Activity.class));
            }
        });
        setupViews();
        loadParcels();
    }
}
