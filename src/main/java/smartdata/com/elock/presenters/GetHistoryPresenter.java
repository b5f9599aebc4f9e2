/*
 * Fetches the history of one device, identified by the MAC address given at construction, and
 * routes the answer to the supplied ServiceRedirection. hitApi checks connectivity first. When
 * offline it shows a short network-error toast instead of sending, so no result follows. onResult
 * passes a present response with code 200 to the success path with its task id, and anything else
 * to the failure path. The two start methods open the password-change and sign-up screens from the
 * held context.
 */
package smartdata.com.elock.presenters;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import retrofit2.Response;

import smartdata.com.elock.ChangePasswordActivity;
import smartdata.com.elock.R;
import smartdata.com.elock.SignupActivity;
import smartdata.com.elock.async.ApiClient;
import smartdata.com.elock.async.CommunicationManager;
import smartdata.com.elock.dataObject.GetDeviceHistoryRequest;
import smartdata.com.elock.interfaces.ApiInterface;
import smartdata.com.elock.interfaces.CallBack;
import smartdata.com.elock.interfaces.ServiceRedirection;
import smartdata.com.elock.utils.Constants;

public class GetHistoryPresenter implements CallBack
{
    private Context context;
    private ApiInterface apiService;
    private ServiceRedirection serviceRedirection;
    /**
     * Assigned only in the constructor and copied into each request, so one presenter queries the
     * same device every time.
     */
    private String MacAddress;

    public GetHistoryPresenter(Context context,String MacAddress, ServiceRedirection serviceRedirection)
    {
        this.context = context;
        this.apiService = ApiClient.createService(ApiInterface.class);
        this.serviceRedirection = serviceRedirection;
        this.MacAddress = MacAddress;
    }

    public void hitApi()
    {
        GetDeviceHistoryRequest model = new GetDeviceHistoryRequest();
        model.setMacAddress(MacAddress);

        CommunicationManager cm = CommunicationManager.getInstance();
        if (cm.isConnected()) {
            cm.callWebService(GetHistoryPresenter.this, Constants.TaskID.GET_DEVICE_HISTORY, apiService.getHISTORY(model));
        } else {
            Toast.makeText(context,context.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onResult(Response response, int taskId, int resultCode, String error)
    {
        // A null response reaches the failure path with whatever resultCode and error were
        // supplied, and so does a response with, for example, code 404.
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

    public void startResetActivity()
    {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        context.startActivity(intent);
    }

    public void startSignupActivity()
    {
        Intent intent = new Intent(context, SignupActivity.class);
        context.startActivity(intent);
    }

}
