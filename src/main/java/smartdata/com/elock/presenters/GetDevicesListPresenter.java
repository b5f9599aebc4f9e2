/*
 * Builds a device-list request for the stored user id, sends it through the shared
 * CommunicationManager and routes the outcome to the supplied ServiceRedirection. hitApi starts
 * the exchange, and onResult is the CallBack entry that receives the answer. A response is passed
 * on only when it is present and its code is 200; every other outcome goes to the failure path.
 */
package smartdata.com.elock.presenters;

import android.content.Context;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Response;

import smartdata.com.elock.AppDecisionConfig;
import smartdata.com.elock.async.ApiClient;
import smartdata.com.elock.async.CommunicationManager;
import smartdata.com.elock.dataObject.DevicesListModelListRecent;
import smartdata.com.elock.dataObject.GetInfoRequest;
import smartdata.com.elock.interfaces.ApiInterface;
import smartdata.com.elock.interfaces.CallBack;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.utils.Constants;
import smartdata.com.elock.utils.Utility;

public class GetDevicesListPresenter implements CallBack
{
    private Context context;
    private ApiInterface apiService;
    private ServiceRedirection serviceRedirection;
    private GetInfoRequest getInfoRequestObj;

    public GetDevicesListPresenter(Context context, ServiceRedirection serviceRedirection)
    {
        this.context = context;
        this.apiService = ApiClient.createService(ApiInterface.class);
        this.serviceRedirection = serviceRedirection;
    }

    public void hitApi()
    {
        // A fresh request object is built on each call, so the field holds only the most recent
        // one.
        getInfoRequestObj = new GetInfoRequest();
        // String.valueOf makes the id from Utility.getUserId travel as text, whatever its stored
        // type.
        getInfoRequestObj.setId(String.valueOf(Utility.getUserId(context)));
        getInfoRequestObj.setProgressVisible(true);
        if (AppDecisionConfig.log)
        {
            Log.e("json", Utility.getGson().toJson(getInfoRequestObj));
        }
        // No connectivity check is made before this call is built and handed off.
        Call<DevicesListModelListRecent> call = apiService.getDevices(getInfoRequestObj);
        CommunicationManager.getInstance().callWebService(this, Constants.TaskID.GET_DEVICES_LIST, call);
    }

    @Override
    public void onResult(Response response, int taskId, int resultCode, String error)
    {
        // A null response and a present response with, say, code 500 both end in
        // onFailureRedirection with the supplied code and error.
        if (response != null){
            if (resultCode == 200){
                    serviceRedirection.onSuccessRedirection(response, taskId);
            } else {
                serviceRedirection.onFailureRedirection(resultCode, error);
            }
        } else {
            serviceRedirection.onFailureRedirection(resultCode, error);
        }

    }

}
