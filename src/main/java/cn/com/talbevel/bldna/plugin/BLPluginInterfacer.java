package cn.com.talbevel.bldna.plugin;

/**
 * 原生Cordova插件的标记接口, BLNativeBridge 与 BLIftttBridge 实现它
 */
public interface BLPluginInterfacer {
}
