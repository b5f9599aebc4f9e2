/*
 * Adds renaming a key fob by list position to select and delete.
 */
package smartdata.com.elock.interfaces;

public interface KeyFobUpdateCallback extends RecycleViewCallback{
    void updateKeyFobName(int position,String name);
}
