/*
 * Tells a map screen about a status change for one list position.
 */
package smartdata.com.elock.interfaces;

public interface DisplayMarkerOnMap {
    void notifyTheStatus(int position,boolean isListCreated);
}
