/*
 * Public-field record of a shared code: id, code string, date range as strings, linked
 * LockInfoModelRecent, user name and usage counters.
 */
package smartdata.com.elock.dataObject;

public class SharedCodeInfo  {

    public int id;
    public String shareCode;
    public String start_date;
    public String end_date;
    public LockInfoModelRecent deviceInfo;
    public String userName;
    public int usage;
    public boolean isExpirable;
    public int usedCount;
}
