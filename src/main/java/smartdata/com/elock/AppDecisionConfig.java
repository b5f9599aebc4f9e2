package smartdata.com.elock;

/**
 * App-wide switches read directly in code.
 */
public class AppDecisionConfig {
    public static boolean log = false;
    public static boolean UseNewTimerForSendLockSleep = true;
    public static boolean filterBatteryShowItOnlyOnGetState = false;
}
