/*
 * STAND-IN for the ad SDK's error report; the stand-in SDK never fails.
 */
package com.qq.e.comm.util;

public class AdError {
}
