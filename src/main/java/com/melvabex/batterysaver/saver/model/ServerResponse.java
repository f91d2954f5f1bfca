/*
 * Parses a server JSON reply into an optional result block and an optional upgrade block. Each
 * block is built only when its key holds a JSON object. All fields are read with the opt readers,
 * so missing keys never throw.
 */
package com.melvabex.batterysaver.saver.model;

import org.json.JSONObject;

public class ServerResponse {
    private ResultInfo result;
    private UpgradeInfo upgradeInfo;

    public ServerResponse(JSONObject json) {
        // optJSONObject returns null when the key is absent or holds a non-object, which leaves
        // result null; getUpgradeInfo likewise returns null when there is no upgrade block.
        JSONObject resultJson = json.optJSONObject("result");
        if (null != resultJson) {
            result = new ResultInfo(resultJson);
        }
        JSONObject upgradeJson = json.optJSONObject("upgradeInfo");
        if (null != upgradeJson) {
            upgradeInfo = new UpgradeInfo(upgradeJson);
        }
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public static class UpgradeInfo {
        private String pkgName;  // 包名
        private String desc;  // app描述信息
        private String apkMd5; // apk文件md5
        private String verName;    // 升级版本名字
        private int verCode; // 升级版本code
        private String sigMd5;
        private String channel;
        private String url;

        public UpgradeInfo(JSONObject json) {
            // optString gives an empty string for a missing key and optInt gives 0, so a reply
            // without verCode reads as version 0.
            pkgName = json.optString("pkgName");
            desc = json.optString("desc");
            apkMd5 = json.optString("apkMd5");
            verName = json.optString("verName");
            verCode = json.optInt("verCode");
            sigMd5 = json.optString("sigMd5");
            channel = json.optString("channel");
            url = json.optString("url");
        }

        public String getDesc() {
            return desc;
        }

        public int getVerCode() {
            return verCode;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class ResultInfo {
        private String msg;
        private int code;

        /**
         * The same defaults apply here: a missing msg becomes an empty string and a missing code
         * becomes 0.
         */
        public ResultInfo(JSONObject json) {
            msg = json.optString("msg");
            code = json.optInt("code");
        }
    }
}
