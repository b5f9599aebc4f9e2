/*
 * Holds a getHistory reply: BaseResponse's fields plus a nested Data with the lock's MAC address
 * and its list of LockHistory records, exposed through getters only.
 */
package smartdata.com.elock.dataObject;

import java.util.ArrayList;

/**
 * Reply to getHistory: the records stored for one lock.
 */
public class GetHistoryResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String mac_address;
        private ArrayList<LockHistory> records;

        public String getMac_address() {
            return mac_address;
        }

        public ArrayList<LockHistory> getRecords() {
            return records;
        }
    }
}
