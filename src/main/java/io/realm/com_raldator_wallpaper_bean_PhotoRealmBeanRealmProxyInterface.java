/*
 * Declares a get and set pair for each of five fields: three strings, a long timestamp and an int
 * creation type.
 */
package io.realm;

public interface com_raldator_wallpaper_bean_PhotoRealmBeanRealmProxyInterface {
    public String realmGet$url();
    public void realmSet$url(String value);
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$urls();
    public void realmSet$urls(String value);
    /**
     * Primitive long, so unlike the String fields it cannot hold null.
     */
    public long realmGet$timeStamp();
    public void realmSet$timeStamp(long value);
    public int realmGet$createType();
    public void realmSet$createType(int value);
}
