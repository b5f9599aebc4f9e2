/*
 * Groups the requests behind device sharing: sharing a device, fetching a deep link for a code,
 * loading shared devices or access lists, adding a shared lock and removing a shared access code.
 * Each sender hands a Retrofit call and a task id to the shared CommunicationManager, with this
 * presenter as the callback. onResult sends every answer to the one ServiceRedirection, so the
 * task id is how a caller tells them apart on success. Four senders check connectivity and show a
 * toast when offline; getSharedAccess and removeAccessCode send without that check.
 */
package smartdata.com.elock.presenters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

import retrofit2.Response;

import smartdata.com.elock.AppDecisionConfig;
import smartdata.com.elock.R;
import smartdata.com.elock.async.ApiClient;
import smartdata.com.elock.async.CommunicationManager;
import smartdata.com.elock.dataObject.LockInfoModelRecent;
import smartdata.com.elock.interfaces.ApiInterface;
import smartdata.com.elock.interfaces.CallBack;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.utils.Constants;
import smartdata.com.elock.utils.Utility;

public class ShareAppAccessPresenter implements CallBack
{
    private Context context;
    private ApiInterface apiService;
    private ServiceRedirection serviceRedirection;

    public ShareAppAccessPresenter(Context context, ServiceRedirection serviceRedirection)
    {
        this.context = context;
        this.apiService = ApiClient.createService(ApiInterface.class);
        this.serviceRedirection = serviceRedirection;
    }


    public void saveSharedDevice(HashMap<String, Object> hashMap)
    {
        CommunicationManager cm = CommunicationManager.getInstance();
        if (cm.isConnected()) {
            cm.callWebService(ShareAppAccessPresenter.this, Constants.TaskID.SHARE_DEVICE, apiService.shareDevice(hashMap));
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
        }
    }

    public void getDeepLink(String code)
    {
        CommunicationManager cm = CommunicationManager.getInstance();
        if (cm.isConnected()) {
            cm.callWebService(ShareAppAccessPresenter.this, Constants.TaskID.GET_DEEP_LINK, apiService.getDeepLink(code));
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
        }
    }

    public void getSharedDevice(HashMap<String, String> hashMap)
    {
        // The map is logged before the connectivity check, so it is written even when no request
        // follows.
        if (AppDecisionConfig.log) Log.e("ShareAppAccessPresenter", Utility.getGson().toJson(hashMap));
        CommunicationManager cm = CommunicationManager.getInstance();
        if (cm.isConnected()) {
            cm.callWebService(ShareAppAccessPresenter.this, Constants.TaskID.GET_SHARED_DEVICE, apiService.getSharedDevice(hashMap));
        } else
            Toast.makeText(context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
    }


    public void addUpdateLockDevice(LockInfoModelRecent model) {
        CommunicationManager cm = CommunicationManager.getInstance();
        if (AppDecisionConfig.log)
            Log.e("AddDevice", Utility.getGson().toJson(model));
        if (cm.isConnected()) {
            cm.callWebService(ShareAppAccessPresenter.this, Constants.TaskID.ADD_SHARED_DEVICE, apiService.addSharedDevice(model));
        } else {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, context.getString(R.string.network_err), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    public void getSharedAccess(HashMap<String, String> hashMap) {
        if (AppDecisionConfig.log)Log.e("ShareAppAccessPresenter",Utility.getGson().toJson(hashMap));
        // No connectivity check is made before this call, unlike saveSharedDevice.
        CommunicationManager.getInstance().callWebService(this, Constants.TaskID.GET_SHARED_DEVICES, apiService.getSharedDevices(hashMap));

    }

    public void removeAccessCode(HashMap<String,Integer> hashMap ){
        // Uses the literal task id 126 rather than a Constants.TaskID entry, so callers matching
        // on task id must check for that number.
        CommunicationManager.getInstance().callWebService(this, 126, apiService.removeSharedAccessCode(hashMap));
    }
    @Override
    public void onResult(Response response, int taskId, int resultCode, String error)
    {
        // Only a present response with code 200 reaches onSuccessRedirection. A response with code
        // 403, or a null response, goes to onFailureRedirection without the task id.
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
