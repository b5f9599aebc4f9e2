/*
 * Empty public class in this package; it declares no fields or methods.
 */
package smartdata.com.elock;

public class DataBindingInfo {
}
