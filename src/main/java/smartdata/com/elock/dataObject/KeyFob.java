package smartdata.com.elock.dataObject;

import java.io.Serializable;

/**
 * The type Key fob.
 */
public class  KeyFob implements Serializable {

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
