/*
 * Holds the firmware versions reply as a list of VersionData entries.
 */
package cn.com.talbevel.bldna.data;

import java.util.List;

/**
 * There are no accessors, so versions stays null unless it is set by reflection.
 */
public class BLFWVersionData {
    private List<VersionData> versions;
}
