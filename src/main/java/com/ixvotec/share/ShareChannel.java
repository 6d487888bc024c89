package com.ixvotec.share;

/**
 * The apps a share can go to: each app's package and the activity that takes a shared text.
 */
public enum ShareChannel {
    QQ("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"),
    WeChat("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"),
    SinaWeiBo("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity");

    private final String packageName;
    private final String className;

    ShareChannel(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }
}
