/*
 * Serializable holder of a status, message and a list of SharedCodeInfo entries.
 */
package smartdata.com.elock.dataObject;

import java.io.Serializable;
import java.util.ArrayList;

public class SharedAccessCodeResponse implements Serializable {
    public int status;
    public String message;
    public ArrayList<SharedCodeInfo> data;
}
