// Stand-in for the vendor SDK, written for this project; not the real one.
package cn.com.broadlink.sdk.param.controller;

import java.util.HashMap;

/** Settings by name (timeouts and log level); kept as given. */
public class BLConfigParam extends HashMap<String, String> {
}
