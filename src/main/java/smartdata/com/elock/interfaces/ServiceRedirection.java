/*
 * Passes a web result on: response and task id, or code and message.
 */
package smartdata.com.elock.interfaces;

import retrofit2.Response;

public interface ServiceRedirection {
    void onSuccessRedirection(Response successRes, int taskId);
    void onFailureRedirection(int statusCode,String errMessage);
}
