/*
 * STAND-IN for the ad SDK's download confirmation policy; the stand-in SDK downloads nothing.
 */
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    Default
}
