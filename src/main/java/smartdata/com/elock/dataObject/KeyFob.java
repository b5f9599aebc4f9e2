package smartdata.com.elock.dataObject;

/**
 * The type Key fob.
 */
public class  KeyFob {

    /**
     * The Fob id.
     */
    public String fobId;
    /**
     * The Name.
     */
    public String name;

    /**
     * Instantiates a new Key fob.
     */
    public KeyFob()
    {

    }
}
