package smartdata.com.elock.interfaces;

public interface DisplayMarkerOnMap {
    void notifyTheStatus(int i,boolean isListCreated);
}
