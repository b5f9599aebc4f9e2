package smartdata.com.elock.interfaces;

public interface RecycleViewCallback {
    void onItemSelect(int i);
    void onItemDelete(int i);
}
