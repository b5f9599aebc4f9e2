package smartdata.com.elock.async;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import smartdata.com.elock.R;

/**
 * Builds the Retrofit services. The base URL is the base_url string resource.
 */
public class ApiClient {
    private static Retrofit retrofit;

    public static <S> S createService(Class<S> serviceClass) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(CommunicationManager.getInstance().getString(R.string.base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    // Results always reach the callers on the main thread.
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit.create(serviceClass);
    }
}
