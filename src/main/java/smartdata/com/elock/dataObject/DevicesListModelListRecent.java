package smartdata.com.elock.dataObject;

import java.util.List;

/**
 * Reply to deviceGet: every lock record of the user.
 */
public class DevicesListModelListRecent extends BaseResponse {
    private List<LockInfoModelRecent> data;

    public List<LockInfoModelRecent> getData() {
        return data;
    }
}
