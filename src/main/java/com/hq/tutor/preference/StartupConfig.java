/*
 * Shape of the startup configuration returned by StartUpConfigService. Nested groups carry upgrade
 * rules, web page addresses, a debug switch, an ad entry and further links. All fields are public
 * and are filled from the response.
 */
package com.hq.tutor.preference;

public class StartupConfig {
    public static class Upgrade {
        public AndroidUpgrade android;
    }

    public static class AndroidUpgrade {
        public boolean enable;//是否全局强制升级
        public String version;//强制升级的版本
        public String apkUrl;//下载地址
        public String text;//提示文字
        public boolean compulsory;//是否本次强制升级

    }

    public static class H5Pages {
        /**
         * 专家解答地址
         */
        public String expert_new;
        /**
         * 首页视频直播
         */
        public String live;
        /**
         * 首页视频直播详情
         */
        public String liveDetail;
        /**
         * 测评报告
         */
        public String myEvaluation;
        /**
         * 重要通知地址
         */
        public String privacyPolicy;
        /**
         * 在线家访地址
         */
        public String homeVisit;
        /**
         * 成长方案地址
         */
        public String growthPlan;
        /**
         * 老专家专家解答地址
         */
        public String expert;
        /**
         * 常见问题地址
         */
        public String help;
        /**
         * 能力测评
         */
        public String evaluation;
        /**
         * 家长协议
         */
        public String serviceAgreement;
        /**
         * 邀请家人页面
         */
        public String inviteFamily;
    }

    /**
     * enable and debugUrl are two independent fields here; nothing in this class links one to the
     * other.
     */
    public static class Debug {
        public boolean enable;
        public String debugUrl;
    }

    public static class AdConfig {
        public String image;
        /**
         * jumpType is a plain int code; the meaning of each value lives in whatever code handles
         * the ad.
         */
        public int jumpType;
        public String jumpContent;
    }

    public static class Xyzj {
        public String h5url;
        public String registerUrl;
        public String vipUrl;

    }
    /**
     * Any group the response leaves out stays null, so readers must check each one before use.
     */
    public Upgrade upgrade;
    public H5Pages h5Pages;
    public Debug debug;
    public AdConfig adConfig;
    public Xyzj xyzj;
    public String trainingCampImage;
}
