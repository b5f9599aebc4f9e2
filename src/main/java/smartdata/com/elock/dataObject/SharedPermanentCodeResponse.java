/*
 * Serializable holder of a status, message and one AccessCodeInfo payload.
 */
package smartdata.com.elock.dataObject;

import java.io.Serializable;

public class SharedPermanentCodeResponse implements Serializable {

    public  int status;
    public  String message;
    public AccessCodeInfo data;
}
