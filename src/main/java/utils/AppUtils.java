package utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.belvitro.user.R;

import java.text.DateFormatSymbols;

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

    /** A call that failed on the network: the progress dialog goes and the rider is told. */
    public static void showNetworkError(Context context) {
        hideProgress();
        showToast(context.getString(R.string.msg_no_internet), context);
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

    /**
     * The distance unit of a trip: 1 is kilometres, anything else miles.
     */
    public static String getUnitLabel(Context context, int unit) {
        return context.getString(unit == 1 ? R.string.text_unit_km : R.string.text_unit_mile);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 1 → "1st", 2 → "2nd", 3 → "3rd", 11 to 13 and the rest → "th".
     */
    public static String getDayWithSuffix(int day) {
        if (day % 100 / 10 != 1) {
            switch (day % 10) {
                case 1:
                    return day + "st";
                case 2:
                    return day + "nd";
                case 3:
                    return day + "rd";
            }
        }
        return day + "th";
    }

    /**
     * The name of a month counted from 1 (January).
     */
    public static String getMonthName(int month) {
        return DateFormatSymbols.getInstance().getMonths()[month - 1];
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * From Android 7 a file handed to another app (the camera) goes through the FileProvider.
     */
    public static boolean isNougatOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * The first part of an address, up to its first comma: "12 Maka Rd, Hodan, Mogadishu" gives
     * "12 Maka Rd".
     */
    public static String trimAddress(String address) {
        if (address == null) {
            return null;
        }
        int comma = address.indexOf(',');
        return comma < 0 ? address : address.substring(0, comma);
    }

    public static Bitmap getBitmapFromResource(Context context, int drawableRes) {
        return drawableToBitmap(AppCompatResources.getDrawable(context, drawableRes));
    }
}
