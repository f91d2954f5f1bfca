/*
 * Pairs an ad with a type code and a position index for list display.
 */
package com.melvabex.batterysaver.ad.bean;

public class AdItem {
    public int type;
    public AdLoader.AdData adData;
    //广告序号
    public int index = -1;

    public AdItem(int type, AdLoader.AdData adData, int index) {
        this.type = type;
        this.adData = adData;
        this.index = index;
    }
}
