/*
 * Sends lock set-up and device-removal requests through the shared CommunicationManager and routes
 * results to the supplied ServiceRedirection. Both senders check connectivity first and show a
 * network-error toast when offline. saveLockData also reports that outcome through its return
 * value, while deletTheApi does not. Results from both requests arrive through the same onResult
 * and are told apart only by the task id passed on success.
 */
package smartdata.com.elock.presenters;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Response;

import smartdata.com.elock.AppDecisionConfig;
import smartdata.com.elock.R;
import smartdata.com.elock.async.ApiClient;
import smartdata.com.elock.async.CommunicationManager;
import smartdata.com.elock.dataObject.BaseResponse;
import smartdata.com.elock.dataObject.DeviceIdRequest;
import smartdata.com.elock.dataObject.LockInfoModelRecent;
import smartdata.com.elock.interfaces.ApiInterface;
import smartdata.com.elock.interfaces.CallBack;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.utils.Constants;
import smartdata.com.elock.utils.Utility;

public class LockSetupPresenter implements CallBack
{
    private Context context;
    private ApiInterface apiService;
    private ServiceRedirection serviceRedirection;

    public LockSetupPresenter(Context context, ServiceRedirection serviceRedirection)
    {
        this.context = context;
        this.apiService = ApiClient.createService(ApiInterface.class);
        this.serviceRedirection = serviceRedirection;
    }

    /**
     * Returns false only when offline, before any request is made. True means the request was
     * handed off, not that the server accepted it.
     */
    public boolean saveLockData(LockInfoModelRecent model) {
        CommunicationManager cm = CommunicationManager.getInstance();
        if (cm.isConnected()) {
            // The model's JSON form is written to the log only when the AppDecisionConfig.log flag
            // is set.
            if (AppDecisionConfig.log)
                Log.e("Json", Utility.getGson().toJson(model));
            Call<BaseResponse> call = apiService.setUpLock(model);
            cm.callWebService(this, Constants.TaskID.ADD_DEVCIE, call);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Unlike saveLockData, gives the caller no sign of whether the request was sent; being offline
     * is visible only through the toast.
     */
    public void deletTheApi(DeviceIdRequest model) {
        CommunicationManager cm = CommunicationManager.getInstance();
        if (cm.isConnected()) {
            if (AppDecisionConfig.log)
                Log.e("Json", Utility.getGson().toJson(model));
            cm.callWebService(this, Constants.TaskID.REMOVE_DEVICE, apiService.deleteDevice(model));
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onResult(Response response, int taskId, int resultCode, String error)
    {
        // Only a present response with code 200 carries the task id onward, and that id is what
        // separates a set-up result from a removal.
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
