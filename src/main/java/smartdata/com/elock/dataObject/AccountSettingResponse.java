package smartdata.com.elock.dataObject;

/**
 * Reply to UpdateInfo.
 */
public class AccountSettingResponse extends BaseResponse {
}
