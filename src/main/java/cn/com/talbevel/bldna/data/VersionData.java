/*
 * Package-private holder of three strings with no accessors; each starts null.
 */
package cn.com.talbevel.bldna.data;

class VersionData {
    private String date;
    private String version;
    private String url;
}
