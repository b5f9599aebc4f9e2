/*
 * Holds a status, message and a single SharedCodeInfo payload.
 */
package smartdata.com.elock.dataObject;

public class SharedDeviceResponse  {

    public  int status;
    public  String message;
    public SharedCodeInfo data;
}
