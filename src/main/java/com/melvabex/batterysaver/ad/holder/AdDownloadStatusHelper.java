/*
 * Keeps process-wide static collections of ad download entries, shared by every caller with no
 * locking or copying. Weak references in the two private lists let the tracked objects still be
 * garbage collected.
 */
package com.melvabex.batterysaver.ad.holder;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdDownloadStatusHelper {

    public static List<AdResourceInfo> resourceList = new ArrayList<>();
    public static Map<String, Map<String,AdResourceInfo>> groupedResources = new HashMap<>();
    public static Map<String,AdResourceInfo> resourceMap = new HashMap<>();
    public static Map<String, Object> extras = new HashMap<>();
    private static List<WeakReference<Object>> receiverRefs = new ArrayList<>();
    private static List<WeakReference<Object>> listenerRefs = new ArrayList<>();


    /**
     * Display and download data for one ad; progress and status are plain ints with no range
     * checks.
     */
    public static class AdResourceInfo implements Serializable {
        public String groupId;
        public String title;
        public String desc;
        public int progress;
        public String adPkgName;
        public String icon;
        public int status;
    }

}
