/*
 * Saves permanent sharing codes and removes access codes through the shared CommunicationManager,
 * routing each answer to the supplied ServiceRedirection. Both senders check connectivity, log
 * their payload as JSON when the log flag is set, and show a network-error toast when offline.
 * They pass the literal task ids 110 and 109, which a ServiceRedirection sees on success and uses
 * to tell the two requests apart.
 */
package smartdata.com.elock.presenters;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

import retrofit2.Response;

import smartdata.com.elock.AppDecisionConfig;
import smartdata.com.elock.R;
import smartdata.com.elock.async.ApiClient;
import smartdata.com.elock.async.CommunicationManager;
import smartdata.com.elock.dataObject.DeleteSharedCode;
import smartdata.com.elock.interfaces.ApiInterface;
import smartdata.com.elock.interfaces.CallBack;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.utils.Utility;

public class SharingCodePresenter implements CallBack
{
    private Context context;
    private ApiInterface apiService;
    private ServiceRedirection serviceRedirection;

    public SharingCodePresenter(Context context, ServiceRedirection serviceRedirection)
    {
        this.context = context;
        this.apiService = ApiClient.createService(ApiInterface.class);
        this.serviceRedirection = serviceRedirection;
    }

    public void saveSharedPermanentCode(HashMap<String,Object> map)
    {
        CommunicationManager cm = CommunicationManager.getInstance();
        if (cm.isConnected()) {
            if (AppDecisionConfig.log) Log.e("Json", Utility.getGson().toJson(map));
            // Task id 110 marks a save in onSuccessRedirection and is not taken from
            // Constants.TaskID.
            cm.callWebService(SharingCodePresenter.this, 110, apiService.saveSharedPermanentCode(map));
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
        }
    }

    public void removeAccessCode( DeleteSharedCode model)
    {
        CommunicationManager cm = CommunicationManager.getInstance();
        if (cm.isConnected()) {
            if (AppDecisionConfig.log) Log.e("Json", Utility.getGson().toJson(model));
            // Task id 109 marks a removal, and the same number must be matched in the redirection
            // target.
            cm.callWebService(SharingCodePresenter.this, 109, apiService.removeAccessCode(model));
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onResult(Response response, int taskId, int resultCode, String error)
    {
        // Failures lose the task id: onFailureRedirection gets only the code and message, for both
        // requests.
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
