package smartdata.com.elock.dataObject;

/**
 * The type App version response.
 */
public class AppVersionResponse {

    /**
     * The Status.
     */
    public int status;
    /**
     * The Version.
     */
    public String version;
    /**
     * The Message.
     */
    public String message;
}
