/*
 * Groups a user id, a MAC address string and a list of LockHistory records.
 */
package smartdata.com.elock.dataObject;

import java.util.List;

public class UploadHistoryRequest {

    public String user_id;

    public String mac_address;

    public List<LockHistory> records;


}
