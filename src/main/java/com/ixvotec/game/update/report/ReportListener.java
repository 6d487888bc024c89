package com.ixvotec.game.update.report;

/** Where the update package's reports go (the game's report channel, set by GameApp). */
public interface ReportListener {
	void onReportData(String category, String data, boolean flush);
}
