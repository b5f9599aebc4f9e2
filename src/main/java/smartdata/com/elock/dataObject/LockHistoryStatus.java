package smartdata.com.elock.dataObject;

/**
 * A row of the local lock_status table: a lock whose removal still has to reach the server.
 */
public class LockHistoryStatus {
    private int lockId;
    private String macAddress;
    private String lockHistoryStatus;

    public int getLockId() {
        return lockId;
    }

    public void setLockId(int lockId) {
        this.lockId = lockId;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setLockHistoryStatus(String lockHistoryStatus) {
        this.lockHistoryStatus = lockHistoryStatus;
    }
}
