package smartdata.com.elock.dataObject;

import java.util.ArrayList;

/**
 * Reply to listAccessCode: the access codes of one lock.
 */
public class GetSharedCodeResponse {
    public int status;
    public String message;
    public ArrayList<AccessCodeInfo> data;
}
