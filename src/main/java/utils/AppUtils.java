package utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.belvitro.user.R;

/**
 * Small helpers the screens share: the progress dialog, toasts, the keyboard and device state.
 */
public class AppUtils {

    private static ProgressDialog progressDialog;

    public static void showProgress(Context context, String message, boolean cancelable,
                                    DialogInterface.OnCancelListener cancelListener) {
        hideProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    public static void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                AppLogger.handleException(AppUtils.class.getSimpleName(), e);
            }
        }
        progressDialog = null;
    }

    /**
     * Shows the text of a server error code: the string error_code_&lt;code&gt;, or a general one.
     */
    public static void showErrorToast(int code, Context context) {
        int id = context.getResources().getIdentifier("error_code_" + code, "string", context.getPackageName());
        showToast(context.getString(id != 0 ? id : R.string.error_code_unknown), context);
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
