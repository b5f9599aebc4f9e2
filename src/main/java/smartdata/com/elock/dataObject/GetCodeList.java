package smartdata.com.elock.dataObject;

/**
 * Request body for listAccessCode.
 */
public class GetCodeList {
    public String device;
}
