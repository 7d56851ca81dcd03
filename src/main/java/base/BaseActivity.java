package base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belvitro.user.MainActivity;
import com.belvitro.user.MainDrawerActivity;
import com.belvitro.user.R;
import com.belvitro.user.components.ConfirmDialog;
import com.belvitro.user.models.singleton.CurrentTrip;

import network.DateFormats;
import utils.AppLogger;
import utils.AppPrefs;
import utils.AppUtils;
import utils.CurrencyFormatter;

import java.util.Locale;

/**
 * What every screen shares: the session, the answer reader and the trip state; the toolbar; the
 * progress, network, GPS and exit dialogs; navigation; and the callbacks it drives while a screen
 * is resumed: connectivity, the GPS provider and the admin's approval of the account.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected String TAG = getClass().getSimpleName();
    public AppPrefs userSession;
    public DateFormats parseContent;
    public CurrentTrip currentTrip;
    public CurrencyFormatter currencyFormatter;
    public Toolbar toolbar;
    public TextView titleView;

    private BaseActivity stateListener;
    private BaseActivity approvalListener;
    private ConfirmDialog internetDialog;
    private ConfirmDialog gpsDialog;
    private ConfirmDialog locationDialog;
    private ConfirmDialog declinedDialog;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                stateListener.onGpsStateChanged(AppUtils.isGpsEnabled(context));
            } else {
                stateListener.onNetworkStateChanged(AppUtils.isInternetConnected(context));
            }
        }
    };

    private final BroadcastReceiver approvalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().endsWith(".CLIENT_APPROVED")) {
                approvalListener.onApproved();
            } else {
                approvalListener.onDeclined();
            }
        }
    };

    /**
     * The screen's resources follow the language the rider chose (AppPrefs); until one is chosen,
     * Somali, which the welcome screen shows as the language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        AppPrefs.getInstance(newBase);
        String languageCode = AppPrefs.getLanguageCode();
        Configuration configuration = new Configuration();
        configuration.setLocale(new Locale(TextUtils.isEmpty(languageCode) ? "so" : languageCode));
        applyOverrideConfiguration(configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = AppPrefs.getInstance(this);
        parseContent = DateFormats.getInstance();
        parseContent.init(this);
        currentTrip = CurrentTrip.getInstance();
        currencyFormatter = CurrencyFormatter.getInstance(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (stateListener != null) {
            unregisterReceiver(stateReceiver);
            stateListener = null;
        }
        if (approvalListener != null) {
            unregisterReceiver(approvalReceiver);
            approvalListener = null;
        }
    }

    private void register(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Until the screen pauses, connectivity and GPS changes reach the listener's
     * onNetworkStateChanged / onGpsStateChanged; the connectivity at once, as Android's sticky
     * broadcast does.
     */
    public void setNetworkListener(BaseActivity listener) {
        if (stateListener == null) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            register(stateReceiver, filter);
        }
        stateListener = listener;
        listener.onNetworkStateChanged(AppUtils.isInternetConnected(this));
    }

    /**
     * Until the screen pauses, the admin's approval or decline of the account, which the push
     * service broadcasts, reaches the listener's onApproved / onDeclined.
     */
    public void registerCallbacks(BaseActivity listener) {
        if (approvalListener == null) {
            IntentFilter filter = new IntentFilter("eber.client.CLIENT_APPROVED");
            filter.addAction("eber.client.CLIENT_DECLINE");
            register(approvalReceiver, filter);
        }
        approvalListener = listener;
    }

    // The callbacks this class and its dialogs drive; each screen overrides those it uses.

    public void onBackNavigation() {
        onBackPressed();
    }

    public void onNetworkStateChanged(boolean isConnected) {
    }

    public void onGpsStateChanged(boolean isEnabled) {
    }

    public void onApproved() {
    }

    public void onDeclined() {
    }

    public void onRetry() {
    }

    public void setLoading(boolean isLoading) {
    }

    public void setRefreshing(boolean isRefreshing) {
    }

    public void onSwipeRefresh() {
    }

    public void onNoData() {
    }

    public void onLogout() {
    }

    public void onPermissionDenied() {
    }

    public void onLocationResult(boolean isGranted) {
    }

    // Toolbar

    /**
     * The layout's toolbar becomes the action bar; its arrow calls onBackNavigation.
     */
    public void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tvToolbarTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackNavigation());
        setLogoVisibility(isTaskRoot());
        setBackArrowVisibility(!isTaskRoot());
    }

    public void setToolbarTitle(String title) {
        titleView.setText(title);
    }

    public void setStatusBarColor(@ColorRes int color) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, color));
    }

    // Dialogs

    public void showLoading() {
        AppUtils.showProgress(this, getString(R.string.msg_loading), false, null);
    }

    public void hideLoading() {
        AppUtils.hideProgress();
    }

    /**
     * No connection: retry, or open the network settings.
     */
    public void openInternetDialog() {
        if (internetDialog != null && internetDialog.isShowing()) {
            return;
        }
        internetDialog = new ConfirmDialog(this, getString(R.string.text_no_internet), getString(R.string.msg_no_internet),
                getString(R.string.text_re_try), getString(R.string.text_settings)) {
            @Override
            public void onPositiveClick() {
                closeInternetDialog();
                onRetry();
            }

            @Override
            public void onNegativeClick() {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        };
        internetDialog.show();
    }

    public void closeInternetDialog() {
        if (internetDialog != null && internetDialog.isShowing()) {
            internetDialog.dismiss();
        }
    }

    /**
     * GPS is off: open the location settings, or leave the app.
     */
    public void openGpsDialog() {
        if (gpsDialog != null && gpsDialog.isShowing()) {
            return;
        }
        gpsDialog = new ConfirmDialog(this, getString(R.string.text_gps_off), getString(R.string.msg_gps_off),
                getString(R.string.text_settings), getString(R.string.text_exit_caps)) {
            @Override
            public void onPositiveClick() {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }

            @Override
            public void onNegativeClick() {
                dismiss();
                finishAffinity();
            }
        };
        gpsDialog.show();
    }

    public void closeGpsDialog() {
        if (gpsDialog != null && gpsDialog.isShowing()) {
            gpsDialog.dismiss();
        }
    }

    /**
     * Location permission is needed: ask again, or leave the app.
     */
    public void showLocationDialog() {
        if (locationDialog != null && locationDialog.isShowing()) {
            return;
        }
        locationDialog = new ConfirmDialog(this, "", getString(R.string.msg_reason_for_permission_location),
                getString(R.string.text_re_try), getString(R.string.text_i_am_sure)) {
            @Override
            public void onPositiveClick() {
                dismiss();
                ActivityCompat.requestPermissions(BaseActivity.this, new String[]{
                        android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }

            @Override
            public void onNegativeClick() {
                dismiss();
                handlePermissionDenied();
            }
        };
        locationDialog.show();
    }

    public void hideLocationDialog() {
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
    }

    public void handlePermissionDenied() {
        finishAffinity();
    }

    public void goWithAdminApproved() {
        if (declinedDialog != null && declinedDialog.isShowing()) {
            declinedDialog.dismiss();
        }
        AppUtils.showToast(getString(R.string.msg_account_approved), this);
    }

    /**
     * The admin declined the account: the rider can only sign out.
     */
    public void goWithAdminDeclined() {
        if (declinedDialog != null && declinedDialog.isShowing()) {
            return;
        }
        declinedDialog = new ConfirmDialog(this, "", getString(R.string.msg_account_declined), getString(R.string.text_logout), "") {
            @Override
            public void onPositiveClick() {
                dismiss();
                logout();
            }

            @Override
            public void onNegativeClick() {
            }
        };
        declinedDialog.show();
    }

    public void showExitDialog(final Activity activity) {
        new ConfirmDialog(activity, getString(R.string.text_exit), getString(R.string.msg_are_you_sure_exit),
                getString(R.string.text_yes), getString(R.string.text_no)) {
            @Override
            public void onPositiveClick() {
                dismiss();
                activity.finishAffinity();
            }

            @Override
            public void onNegativeClick() {
                dismiss();
            }
        }.show();
    }

    // Navigation

    /**
     * Home: the map, the live trip or its invoice.
     */
    public void goToMainDrawerActivity() {
        Intent intent = new Intent(this, MainDrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The signed-out start: the welcome screen.
     */
    public void goToLoginActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public void closeScreen() {
        finish();
    }

    public void retry() {
        recreate();
    }

    /**
     * Signs the rider out on this device and goes back to the welcome screen.
     */
    public void logout() {
        AppPrefs.clear();
        currentTrip.clear();
        goToLoginActivity();
    }

    /**
     * Starts the app again from its launcher screen, as after a language change.
     */
    public void restartApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // Small helpers

    public void hideKeyboard() {
        AppUtils.hideSoftKeyboard(this);
    }

    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.handleException(TAG, e);
            return "";
        }
    }

    public String getAppPackage() {
        return getPackageName();
    }

    public String getPhoneLengthErrorMessage(int min, int max) {
        return min == max ? getString(R.string.msg_phone_length, max) : getString(R.string.msg_phone_length_range, min, max);
    }

    /**
     * Called once the rider's profile was saved on the server and in the session.
     */
    public void onProfileUpdated() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLocationAndPermissions(false);
    }

    /**
     * Called when a screen resumes: a screen that needs connectivity, GPS or a permission checks
     * them here.
     */
    public void checkLocationAndPermissions(boolean showSettings) {
    }

    public void showError() {
    }

    /**
     * Called when the rider closes a screen's result or reason dialog.
     */
    public void onDialogClosed() {
    }

    /**
     * Shows the toolbar's text button at its end, with this text and action.
     */
    public void setToolbarRightButton(String text, View.OnClickListener listener) {
        TextView button = findViewById(R.id.tvToolbarRightButton);
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * The logo shows on a screen that has nothing to go back to, the back arrow on any other.
     */
    public void setLogoVisibility(boolean isVisible) {
    }

    public void setBackArrowVisibility(boolean isVisible) {
    }

    public void showToolbarLogo() {
        toolbar.setLogo(R.drawable.ic_toolbar_logo);
    }

    public void hideToolbarLogo() {
        toolbar.setLogo(null);
    }

    public void showToolbarBackArrow() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void hideToolbarBackArrow() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * The toolbar's background (a colour or a drawable) and elevation (a dimen, or 0); on a dark
     * background the title is white, on a light one dark.
     */
    public void setToolbarStyle(boolean isDark, int backgroundRes, int elevationRes) {
        toolbar.setBackgroundResource(backgroundRes);
        toolbar.setElevation(elevationRes == 0 ? 0 : getResources().getDimension(elevationRes));
        titleView.setTextColor(ContextCompat.getColor(this, isDark ? R.color.color_white : R.color.color_black));
    }

    /**
     * The icon at the toolbar's end and its click; a null icon hides it.
     */
    public void setToolbarRightIcon(Drawable icon, View.OnClickListener listener) {
        ImageView iconView = findViewById(R.id.ivToolbarIcon);
        iconView.setImageDrawable(icon);
        iconView.setOnClickListener(listener);
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

    public void showRefreshing() {
        showLoading();
    }

    public void hideRefreshing() {
        hideLoading();
    }

    /**
     * Loads the screen's data again.
     */
    public void refreshData() {
        retry();
    }

    /**
     * Leaves a screen for home: back to it when opened from the drawer, else to the drawer screen.
     */
    public void openHome(boolean isFromDrawer) {
        if (isFromDrawer) {
            finish();
        } else {
            goToMainDrawerActivity();
        }
    }

    /**
     * Goes on without adding a card.
     */
    public void skipPayment() {
        openHome(false);
    }

    /**
     * Writes to the admin's e-mail address.
     */
    public void openEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AppPrefs.getAdminEmail()));
        startActivity(Intent.createChooser(intent, getString(R.string.text_email)));
    }

    /**
     * An empty list reaches the screen's onNoData.
     */
    public void updateEmptyState(boolean isEmpty) {
        if (isEmpty) {
            onNoData();
        }
    }
}
