/*
 * Models a server reply carrying an ad configuration as a Serializable tree of plain beans with
 * getters and setters. The root holds a message, a result code and a data section. The data
 * section holds an ad policy and a display message. The policy maps string keys to self-ad
 * descriptions and integer keys to per-slot ad settings. No logic runs here, so absent values keep
 * Java defaults: null for objects and maps, 0 for ints and false for booleans.
 */
package com.melvabex.batterysaver.ad.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * Every nested type also implements Serializable so the whole tree can be written out at once. A
 * new nested class without it would make serializing the root throw NotSerializableException.
 */
public class AdConfingBean implements Serializable {

    private String msg;
    private TipsBean tips;
    private DataBean data;
    /**
     * Result code of the reply; this bean attaches no meaning to any value.
     */
    private int rc;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public TipsBean getTips() {
        return tips;
    }

    public void setTips(TipsBean tips) {
        this.tips = tips;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    /**
     * Declares no fields, so it can hold no data from the reply.
     */
    public static class TipsBean implements Serializable {
    }

    public static class DataBean implements Serializable {

        private AdPolicyBean adPolicy;

        private ShowMsgBean showMsg;

        /**
         * Pairs a text with a show flag; isIsShow returns the stored flag, which is false until
         * set.
         */
        public static class ShowMsgBean implements Serializable {

            private String msg;
            private boolean isShow;

            public String getMsg() {
                return msg;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public boolean isIsShow() {
                return isShow;
            }

            public void setIsShow(boolean isShow) {
                this.isShow = isShow;
            }
        }

        public AdPolicyBean getAdPolicy() {
            return adPolicy;
        }

        public void setAdPolicy(AdPolicyBean adPolicy) {
            this.adPolicy = adPolicy;
        }

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public void setShowMsg(ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }

        public static class AdPolicyBean implements Serializable {

            private String aid;

            /**
             * Keyed by strings. getSelf returns the stored map itself, not a copy, so edits
             * through it change this bean. It is null when never set.
             */
            private Map<String,SelfBean> self;
            private int source;

            /**
             * Keyed by Integer rather than String, so lookups must use boxed int keys. Like
             * getSelf, getAd hands back the stored map, which may be null.
             */
            private Map<Integer, AdBean> ad;

            public String getAid() {
                return aid;
            }

            public void setAid(String aid) {
                this.aid = aid;
            }

            public Map<String,SelfBean> getSelf() {
                return self;
            }

            public void setSelf(Map<String,SelfBean> self) {
                this.self = self;
            }

            public int getSource() {
                return source;
            }

            public void setSource(int source) {
                this.source = source;
            }

            public Map<Integer, AdBean> getAd() {
                return ad;
            }

            public void setAd(Map<Integer, AdBean> ad) {
                this.ad = ad;
            }

            /**
             * Describes one entry of the self map. All fields are independent values with no
             * checks, and the counts default to 0.
             */
            public static class SelfBean implements Serializable {

                private String pkgName;
                private int adCount;//广告个数
                /**
                 * Held alongside adCount but never combined with it here.
                 */
                private int dilutionCount;
                private String downloadUrl;
                private String pageTitle;
                private String md5;
                private String pageTips;
                private String pid;
                private String aid;
                /**
                 * Integer version code, 0 when absent.
                 */
                private int verCode;

                public String getDownloadUrl() {
                    return downloadUrl;
                }

                public void setDownloadUrl(String downloadUrl) {
                    this.downloadUrl = downloadUrl;
                }


                public String getPageTitle() {
                    return pageTitle;
                }

                public void setPageTitle(String pageTitle) {
                    this.pageTitle = pageTitle;
                }

                public int getAdCount() {
                    return adCount;
                }

                public void setAdCount(int adCount) {
                    this.adCount = adCount;
                }

                public String getPkgName() {
                    return pkgName;
                }

                public void setPkgName(String pkgName) {
                    this.pkgName = pkgName;
                }

                public String getAid() {
                    return aid;
                }

                public void setAid(String aid) {
                    this.aid = aid;
                }

                public int getDilutionCount() {
                    return dilutionCount;
                }

                public void setDilutionCount(int dilutionCount) {
                    this.dilutionCount = dilutionCount;
                }

                public int getVerCode() {
                    return verCode;
                }

                public void setVerCode(int verCode) {
                    this.verCode = verCode;
                }

                public String getPid() {
                    return pid;
                }

                public void setPid(String pid) {
                    this.pid = pid;
                }

                public String getMd5() {
                    return md5;
                }

                public void setMd5(String md5) {
                    this.md5 = md5;
                }

                public String getPageTips() {
                    return pageTips;
                }

                public void setPageTips(String pageTips) {
                    this.pageTips = pageTips;
                }
            }

            /**
             * Settings for one entry of the ad map: an interval, an id string and a show flag. No
             * relation between them is enforced.
             */
            public static class AdBean implements Serializable {
                /**
                 * Stored as given with no range check, so 0 or negative values pass through to
                 * callers.
                 */
                private int interval;
                private String pid;
                private boolean isShow;

                public int getInterval() {
                    return interval;
                }

                public void setInterval(int interval) {
                    this.interval = interval;
                }

                public String getPid() {
                    return pid;
                }

                public void setPid(String pid) {
                    this.pid = pid;
                }

                /**
                 * Returns false when the flag was never set.
                 */
                public boolean isIsShow() {
                    return isShow;
                }

                public void setIsShow(boolean isShow) {
                    this.isShow = isShow;
                }
            }
        }
    }
}
