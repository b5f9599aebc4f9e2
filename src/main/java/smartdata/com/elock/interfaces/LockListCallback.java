/*
 * Routes a lock row's settings, history, access or lock tap by position.
 */
package smartdata.com.elock.interfaces;

public interface LockListCallback
{
    void onLockSettingClick(int position);
    void onHistoryClick(int position);
    void onAccessClick(int position);
    void onLockClick(int position);
}
