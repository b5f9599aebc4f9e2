/*
 * Plain holder for a status code, message and string payload, no behavior.
 */
package smartdata.com.elock.dataObject;

public class ServerTimeResponse {
   public int status;
   public String message;
   public String data;
}
