package com.belvitro.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.ParcelAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belvitro.user.components.MyAppTitleFontTextView;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.models.datamodels.Parcel;

import dc.b0_2;
import dc.b_2;
import dc.d_2;

import base.BaseActivity;

import network.ApiClient;
import network.ApiService;

import utils.AppUtils;
import utils.ImageLoader;
import utils.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetParcelActivity extends BaseActivity {

    private Animation listAnimation;

    private FloatingActionButton newActivityButton;

    private MyAppTitleFontTextView senderName;
    private MyFontTextView senderPhone;
    private MyFontTextView senderAddress;

    private ImageView profileImage;
    private RecyclerView parcelRecycler;
    private ArrayList parcels;
    private ParcelAdapter parcelAdapter;
    @Override
    public void onNavigateBack() {
        onBackPressed();
    }

    @Override
    public void setProgressVisible(boolean visible) {
        if (visible)
            showProgress();
        else
            hideProgress();
    }

    @Override
    public void setRefreshVisible(boolean visible) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onNoData() {

    }

    private void loadParcels(){
        AppUtils.showLoading(this, getResources().getString(R.string.msg_waiting_for_get_documents), false, null);
        ApiClient.getInstance()
                .create(ApiService.class)
                .withUserId(UserSession.getUserId())
                .w(new d_2<List<Parcel>>() {
            @Override
            public void a(b_2<List<Parcel>> call, b0_2<List<Parcel>> response) {
                if (responseHandler.isSuccessful(response)) {
                    List<Parcel> parcelList = response.a();
                    parcels.addAll(Arrays.asList(parcelList.toArray()));
                    parcels.sort(Parcel.ParcelDataDescComparator);
                    for (Parcel parcel : parcelList) {

                    }
                    parcelAdapter.notifyDataSetChanged();
                } else {
                    AppUtils.showError(response.a().hashCode(), GetParcelActivity.this);
                }
                AppUtils.dismissLoading();
            }

            @Override
            public void b(b_2<List<Parcel>> call, Throwable t) {

            }
        });
    }
    private void setupViews() {
        parcels = new ArrayList();
        parcelRecycler = findViewById(R.id.rcvParcelList);
        parcelRecycler.setLayoutManager(new LinearLayoutManager(this));
        parcelAdapter = new ParcelAdapter(this, this, parcels);
        parcelRecycler.setAdapter(parcelAdapter);
        parcelRecycler.startAnimation(listAnimation);

        profileImage = (ImageView) findViewById(R.id.ivProfileImage);

        profileImage.setOnClickListener(this);

        ImageLoader.with(this).load(UserSession.getProfileImageUrl())
                .circleCrop()
                .placeholder(R.drawable.ellipse)
                .override(200, 200)
                .into(profileImage);

        senderName = (MyAppTitleFontTextView) findViewById(R.id.tvSenderName);
        senderPhone = (MyFontTextView) findViewById(R.id.tvsenderPhone);
        senderAddress = (MyFontTextView) findViewById(R.id.tvSenderAddress);

        senderName.setText(UserSession.getFirstName() + " " + UserSession.getLastName());
        // Check-mark icon shown for one specific account
        if (Integer.parseInt(UserSession.getUserId()) == 634036617) {
            senderName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_check_circle_black_24dp), null);
            senderName.setCompoundDrawablePadding(0);
        }
        senderPhone.setText(UserSession.getUserId());
        senderAddress.setText(SessionManager.getAddress());
    }

    @Override
    public void onClick(View view) {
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
        newActivityButton = findViewById(R.id.llNewActivity);
        newActivityButton.setOnClickListener(this);

        listAnimation = AnimationUtils.loadAnimation(this, R.anim.atg);

        setupToolbar();
        setTitle(getResources().getString(R.string.alaab));
        setToolbarAction(getResources().getString(R.string.send_parcel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GetParcelActivity.this, Parcel_Activity.class));
            }
        });
        setupViews();
        loadParcels();
    }
}
