package smartdata.com.elock.dataObject;

/**
 * Reply to deepLink; data is the link text to share.
 */
public class DeepLinkResponse extends BaseResponse {
    private String data;

    public String getData() {
        return data;
    }
}
