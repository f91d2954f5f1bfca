package com.melvabex.batterysaver.saver.utils;

/**
 * Refresh interval choices in milliseconds, from 15 seconds up to 5 minutes.
 */
public class RefreshIntervals {
    public static final int[] intervalsMs = { 15 * 1000, 30 * 1000, 60 * 1000, 120 * 1000, 300 * 1000 };
}
