/*
 * Stand-in for the Cocos2d-x engine's cloud-config hook: the engine reads cloud values through
 * the getter the application registers with Cocos2dxHelper.setCloudConfigGetter.
 */
package org.cocos2dx.lib;

public interface ICloudConfigGetter {
    String getData(int funcId, String section);

    String getStringValue(int funcId, String section, String key, String defValue);

    int getIntValue(int funcId, String section, String key, int defValue);

    long getLongValue(int funcId, String section, String key, long defValue);

    boolean getBooleanValue(int funcId, String section, String key, boolean defValue);

    double getDoubleValue(int funcId, String section, String key, double defValue);
}
