package smartdata.com.elock.async;

import android.app.Application;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import smartdata.com.elock.interfaces.CallBack;
import smartdata.com.elock.utils.Utility;

/**
 * The application object. It sends the web service calls and hands each result to its caller.
 */
public class CommunicationManager extends Application {
    private static CommunicationManager instance;

    public interface CommunicationListener<T> extends CallBack {
        void onHttpResponse(Response<T> response, int taskID, int statusCode, String message);

        @Override
        default void onResult(Response response, int taskId, int code, String message) {
            onHttpResponse(response, taskId, code, message);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static CommunicationManager getInstance() {
        return instance;
    }

    public boolean isConnected() {
        return Utility.isOnline(this);
    }

    /**
     * Exactly one onResult per call: the response with its HTTP code, or null, -1 and the reason
     * when the server could not be reached.
     */
    public void callWebService(final CallBack callBack, final int taskId, Call call) {
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                callBack.onResult(response, taskId, response.code(), response.message());
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callBack.onResult(null, taskId, -1, t.getMessage() != null ? t.getMessage() : t.toString());
            }
        });
    }

    public <T> void callWebService(CommunicationListener<T> listener, int taskId, Call<T> call) {
        callWebService((CallBack) listener, taskId, call);
    }
}
