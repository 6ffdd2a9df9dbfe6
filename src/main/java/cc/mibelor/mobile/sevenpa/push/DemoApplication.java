package cc.mibelor.mobile.sevenpa.push;

/**
 * Holds the push payloads received so far, shared by the push service and the screens.
 */
public class DemoApplication {
    public static StringBuilder payloadData = new StringBuilder();
}
