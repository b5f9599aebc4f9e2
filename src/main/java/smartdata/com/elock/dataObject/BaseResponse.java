package smartdata.com.elock.dataObject;

/**
 * Reply envelope: status 1 means success, message is readable text.
 */
public class BaseResponse {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
