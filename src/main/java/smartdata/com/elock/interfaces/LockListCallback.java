package smartdata.com.elock.interfaces;

public interface LockListCallback
{
    void onLockSettingClick(int i);
    void onHistoryClick(int i);
    void onAccessClick(int i);
    void onLockClick(int i);
}
