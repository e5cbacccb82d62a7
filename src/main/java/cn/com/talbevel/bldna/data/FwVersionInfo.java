package cn.com.talbevel.bldna.data;

/**
 * One firmware version entry (date, version, url). It is the same record as VersionData, which is
 * package-private; this gives it a public name.
 */
public class FwVersionInfo extends VersionData {
}
