/*
 * Ensures a folder exists. The result of mkdirs is not relied on; the final isDirectory check
 * decides, so a path held by a plain file gives false.
 */
package cn.com.talbevel.bldna.utiltools;

import java.io.File;

public class UtilTools {

    /**
     * Creates the folder and its missing parents. Returns true when the folder exists afterwards.
     */
    public static boolean createFolderInSdcard(String absPath) {
        File folder = new File(absPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.isDirectory();
    }
}
