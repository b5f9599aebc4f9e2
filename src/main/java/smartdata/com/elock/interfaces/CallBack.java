package smartdata.com.elock.interfaces;

import retrofit2.Response;

/**
 * Callback method for web response this is invoked after web operation is completed
 * it returns webservice respose in case of success if gets called on onResponse of Retrofit call back , HTTP code and message if gets called on onFailure
 */

public interface CallBack {

    /***
     * This method gets called after webservice call has been completed this return WS response body or http err code and message
     * @param response
     * @param taskId
     * @param code
     * @param message
     */
    void onResult(Response response, int taskId, int code, String message);
}
