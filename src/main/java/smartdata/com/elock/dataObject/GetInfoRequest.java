package smartdata.com.elock.dataObject;

/**
 * The type Get info request.
 */
public class GetInfoRequest {

    /**
     * Starts empty rather than null, so getId never returns null unless setId(null) is called.
     */
    private String user_id = "";

    /**
     * Instantiates a new Get info request.
     */
    public GetInfoRequest()
    {

    }


    /**
     * This class is not observable, so setProgressVisible notifies no view.
     */
    private boolean isProgressVisible;

    /**
     * Gets id.
     *
     * @return the id
     */
    public String getId() {
        return this.user_id;
    }

    /**
     * Sets id.
     *
     * @param id the id
     */
    public void setId(String id) {
        this.user_id = id;
    }

    /**
     * Is progress visible boolean.
     *
     * @return the boolean
     */
    public boolean isProgressVisible() {
        return isProgressVisible;
    }

    /**
     * Sets progress visible.
     *
     * @param progressVisible the progress visible
     */
    public void setProgressVisible(boolean progressVisible) {
        isProgressVisible = progressVisible;
    }
}
