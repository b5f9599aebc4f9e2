/*
 * Declares the backend endpoints as Retrofit calls. ApiClient.createService builds the
 * implementation, and each method returns an unsent Call that presenters pass to
 * CommunicationManager.callWebService with a task id. Paths are relative to the client's base URL.
 * Most endpoints POST a body that is either a typed request object or a loosely typed HashMap.
 * Only the deep-link lookup and the server-time request use GET.
 */
package smartdata.com.elock.interfaces;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import smartdata.com.elock.dataObject.AccountSettingResponse;
import smartdata.com.elock.dataObject.AccountUpdateSettingsViewModel;
import smartdata.com.elock.dataObject.AppVersionResponse;
import smartdata.com.elock.dataObject.BaseResponse;
import smartdata.com.elock.dataObject.CodeVerificationViewModel;
import smartdata.com.elock.dataObject.DeepLinkResponse;
import smartdata.com.elock.dataObject.DeleteSharedCode;
import smartdata.com.elock.dataObject.DeviceIdRequest;
import smartdata.com.elock.dataObject.DevicesListModelListRecent;
import smartdata.com.elock.dataObject.EmailVerification;
import smartdata.com.elock.dataObject.GetCodeList;
import smartdata.com.elock.dataObject.GetDeviceHistoryRequest;
import smartdata.com.elock.dataObject.GetHistoryResponse;
import smartdata.com.elock.dataObject.GetInfoRequest;
import smartdata.com.elock.dataObject.GetSharedCodeResponse;
import smartdata.com.elock.dataObject.LockInfoModelRecent;
import smartdata.com.elock.dataObject.LoginViewModel;
import smartdata.com.elock.dataObject.PasswordResetViewModel;
import smartdata.com.elock.dataObject.RegisterViewModel;
import smartdata.com.elock.dataObject.ServerTimeResponse;
import smartdata.com.elock.dataObject.SharedAccessCodeResponse;
import smartdata.com.elock.dataObject.SharedDeviceResponse;
import smartdata.com.elock.dataObject.SharedPermanentCodeResponse;
import smartdata.com.elock.dataObject.UploadHistoryRequest;
import smartdata.com.elock.dataObject.UserResponse;

public interface ApiInterface {
    @POST("login")
    Call<UserResponse> hitLoginApi(@Body LoginViewModel objLoginViewModel);

    @POST("register")
    Call<UserResponse> registerUser(@Body RegisterViewModel registerObj);


    /**
     * The map carries whatever keys the caller puts in. Nothing here checks their names or value
     * types, so they must match what the server reads.
     */
    @POST("addDltAllKeyFob")
    Call<BaseResponse> addDltAllKeyFob(@Body HashMap<String, Object> obj);

    @POST("changePw")
    Call<BaseResponse> changePassword(@Body PasswordResetViewModel resetObj);

    /**
     * The body map holds only Integer values, so any id sent here must fit in an int.
     */
    @POST("deactivate_acnt")
    Call<BaseResponse> deactivateAccount(@Body HashMap<String, Integer> obj);

    @POST("getSharedDevice")
    Call<SharedDeviceResponse> getSharedDevice(@Body HashMap<String, String> obj);

    @POST("updateDltkeyFob")
    Call<BaseResponse> updateDltKeyFob(@Body HashMap<String, Object> obj);

    @POST("sendEmail")
    Call<EmailVerification> sendEmail(@Body CodeVerificationViewModel obj);

    @POST("checkEmail")
    Call<BaseResponse> getEmailVerification(@Body CodeVerificationViewModel obj);

    @POST("UpdateInfo")
    Call<AccountSettingResponse> updateINfo(@Body AccountUpdateSettingsViewModel accountSettingObj);

    /**
     * The argument is inserted as a single path segment after deepLink. Retrofit URL-encodes it by
     * default.
     */
    @GET("deepLink/{input}")
    Call<DeepLinkResponse> getDeepLink(@Path("input") String input);

    /**
     * setUpLock and addSharedDevice send the same body type to the same addDevice path and differ
     * only in name. Anything that separates a new lock from a shared one has to come from the
     * LockInfoModelRecent fields.
     */
    @POST("addDevice")
    Call<BaseResponse> setUpLock(@Body LockInfoModelRecent lockInfoModel);

    @POST("addDevice")
    Call<BaseResponse> addSharedDevice(@Body LockInfoModelRecent lockInfoModel);

    /**
     * Posts the same DeviceIdRequest body type as deletePendingLocks but to removeDevice, a
     * different path.
     */
    @POST("removeDevice")
    Call<BaseResponse> deleteDevice(@Body DeviceIdRequest obj);

    @POST("deviceGet")
    Call<DevicesListModelListRecent> getDevices(@Body GetInfoRequest request);

    /**
     * Takes a map of Integer values at removeSharedCode, which differs from removeAccessCode. That
     * method posts a typed DeleteSharedCode to its own path.
     */
    @POST("removeSharedCode")
    Call<BaseResponse> removeSharedAccessCode(@Body HashMap<String, Integer> obj);

    @POST("listAccessCode")
    Call<GetSharedCodeResponse> getListOfCodes(@Body GetCodeList obj);

    /**
     * The response type differs from the other update calls, so callers must cast the result body
     * to SharedPermanentCodeResponse.
     */
    @POST("updateAccessCode")
    Call<SharedPermanentCodeResponse> saveSharedPermanentCode(@Body HashMap<String, Object> obj);

    @POST("updateHistory")
    Call<BaseResponse> updateHistory(@Body UploadHistoryRequest obj);

    /**
     * Reuses the DeviceIdRequest body from deleteDevice but targets removeAllDevices.
     */
    @POST("removeAllDevices")
    Call<BaseResponse> deletePendingLocks(@Body DeviceIdRequest obj);

    @POST("getAppVersion")
    Call<AppVersionResponse> getAppVersion(@Body HashMap<String, String> obj);

    @POST("getHistory")
    Call<GetHistoryResponse> getHISTORY(@Body GetDeviceHistoryRequest request);

    /**
     * Has no body or parameters, so the request is the same every time.
     */
    @GET("getServerTime")
    Call<ServerTimeResponse> getServerTime();

    @POST("getSharedDevices")
    Call<SharedAccessCodeResponse> getSharedDevices(@Body HashMap<String, String> obj);

    @POST("shareDevice")
    Call<BaseResponse> shareDevice(@Body HashMap<String, Object> obj);

    @POST("removeAccessCode")
    Call<BaseResponse> removeAccessCode(@Body DeleteSharedCode request);
}
