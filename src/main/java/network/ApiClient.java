package network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import utils.ApiConfig;

/**
 * The Retrofit client for the backend at {@link ApiConfig#baseUrl}, its Gson, and the request
 * bodies the screens send. Answers are delivered on the main thread, as on Android.
 */
public class ApiClient {

    private static Retrofit retrofit;
    private static String retrofitUrl;
    private static Gson gson;

    public static Retrofit getClient() {
        if (retrofit == null || !ApiConfig.baseUrl.equals(retrofitUrl)) {
            retrofitUrl = ApiConfig.baseUrl;
            retrofit = new ApiClient().baseUrl(retrofitUrl);
        }
        return retrofit;
    }

    /**
     * A client for another base URL.
     */
    public Retrofit baseUrl(String url) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .callbackExecutor(mainThread::post)
                .build();
    }

    /**
     * Gson that reads and writes each field under its {@link com.google.gson.annotations.SerializedName}, or else under its own name.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static RequestBody toRequestBody(JSONObject jsonObject) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    }

    public static RequestBody toTextBody(String text) {
        return RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), text);
    }

    /**
     * The file at the path as a multipart image part under the part name.
     */
    public static MultipartBody.Part makeMultipartPart(Context context, String path, String partName) {
        File file = new File(path);
        return MultipartBody.Part.createFormData(partName, file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
    }
}
