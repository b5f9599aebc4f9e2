/*
 * Reports that a list item was selected or deleted, by its position.
 */
package smartdata.com.elock.interfaces;

public interface RecycleViewCallback {
    void onItemSelect(int position);
    void onItemDelete(int position);
}
