package com.ixvotec.util.report;

/** One row of the app's activity report: build() gives the row for the game's reportData. */
public class ReportRecord {
    private static final String TABLE = "tiles2_active";
    private byte netType;
    private byte firstPlayFlag;
    private String screenSize;
    private int timestamp;
    private String dateTime;
    private long installTime;
    private byte reportType;
    private String totalMemory;
    private short flag;
    private String extra;
    private String channelId;

    public void setNetType(byte netType) {
        this.netType = netType;
    }

    public void setFirstPlayFlag(byte firstPlayFlag) {
        this.firstPlayFlag = firstPlayFlag;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public void setReportType(byte reportType) {
        this.reportType = reportType;
    }

    public void setTotalMemory(String totalMemory) {
        this.totalMemory = totalMemory;
    }

    public void setFlag(short flag) {
        this.flag = flag;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String build() {
        return "net=" + netType + "&firstplay=" + firstPlayFlag + "&screen=" + screenSize
                + "&time=" + timestamp + "&date=" + dateTime + "&installtime=" + installTime
                + "&type=" + reportType + "&memory=" + totalMemory + "&flag=" + flag
                + "&extra=" + extra + "&channel=" + channelId;
    }

    public String getTableName() {
        return TABLE;
    }
}
