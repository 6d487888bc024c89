/*
 * Shows a full-screen update prompt for the UpdateInfo passed in the intent, and switches to a
 * progress view while UpdateService downloads the APK. onCreate binds the service, reads the
 * intent, finds the views and sets up the layout. Once the service connects, its ProgressListener
 * drives the progress bar, closes the screen after install, or restores the prompt on error. The
 * update button installs an APK that is already downloaded, asks for confirmation off Wi-Fi, or
 * starts the download through the bound service. Dismissing a prompt that was not a manual check
 * increments a per-update count in UpdatePrefs, and destroying the activity stops the download and
 * unbinds.
 */
package com.ixvotec.game.update.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotec.game.update.R;
import com.ixvotec.game.update.UpdateChecker;
import com.ixvotec.game.update.bean.UpdateInfo;
import com.ixvotec.game.update.download.UpdateService;
import com.ixvotec.game.update.report.StatsReporter;
import com.ixvotec.game.update.util.ApkFileUtils;
import com.ixvotec.game.update.util.AppUtils;
import com.ixvotec.game.update.util.FileMd5;
import com.ixvotec.game.update.util.UpdateLogger;
import com.ixvotec.game.update.util.UpdatePrefs;

import java.io.File;

/**
 * Description: 版本更新提醒、下载进度弹窗
 */

public class WhilteTileUpdateDialog extends FragmentActivity {

	private TextView titleView;
	private TextView contentTitleView;
	private TextView contentDescView;
	private TextView loadingView;
	private TextView progressAdvanceView;
	private ImageView closeButton;
	private Button updateButton;
	private ProgressBar progressBar;
	private TextView percentView;
	private TextView noticeView;
	private Button cancelButton;
	private Button continueButton;
	private LinearLayout continueLayout;
	/**
	 * This activity itself, used as the Context inside the click listeners.
	 */
	private WhilteTileUpdateDialog dialog;
	private UpdateInfo updateInfo;
	private boolean isInitiative;
	/**
	 * This is null until onServiceConnected runs, and startDownload does nothing without it.
	 */
	private UpdateService updateService;
	private boolean hasProgress;
	private boolean showDialog = true;

	public static void launch(Context context, UpdateInfo updateInfo, boolean isInitiative) {
		Intent intent = new Intent(context, WhilteTileUpdateDialog.class);
		intent.putExtra("tag_update_info", updateInfo);
		intent.putExtra("is_initiative", isInitiative);
		// A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, and a
		// finishing activity starts nothing.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else if (((Activity) context).isFinishing()) {
			return;
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = this;
		// Binding is asynchronous, so the service and its progress listener may arrive after the
		// views are set up.
		UpdateService.bind(this, serviceConnection);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		setContentView(R.layout.dialog_whiltetile_update);
		this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		// This must run before setupViews, which reads updateInfo and needs it to be non-null.
		handleIntent(getIntent());
		// Views are bound before setupViews because setupViews changes their visibility and text.
		bindViews();
		setupViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		UpdateLogger.log("onNewIntent");
		// Only the fields change here; the views keep their current state until setupViews runs
		// again, for example on a download error.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (intent != null) {
			isInitiative = intent.getBooleanExtra("is_initiative", false);
			updateInfo = (UpdateInfo) intent.getSerializableExtra("tag_update_info");
		}
	}

	private void setupViews() {
		// Resetting to the prompt layout first lets onError call this method to leave progress
		// mode.
		showNormalLayout();
		if (UpdateChecker.isApkDownloaded(this, updateInfo)) {
			if (updateInfo.forceUpdate) { //不可关闭
				closeButton.setVisibility(View.GONE);
				updateButton.setText(getString(R.string.install_now));
			} else {
				closeButton.setVisibility(View.VISIBLE);
				updateButton.setText(getString(R.string.install_now));
			}
			showDialog = false;
		} else {
			if (updateInfo.forceUpdate) { //根据是否强制更新设置是否显示关闭按钮
				closeButton.setVisibility(View.GONE);
			} else {
				closeButton.setVisibility(View.VISIBLE);
			}
			updateButton.setText(getString(R.string.updatenow));
			// checkLocalApk may switch the button to install, delete a bad partial file, or fill
			// in progress for a partial one.
			checkLocalApk();
		}
		{
			// Only when both title and description are non-empty are the default texts from
			// bindViews replaced.
			if (!TextUtils.isEmpty(updateInfo.title) && !TextUtils.isEmpty(updateInfo.description)) {
				contentTitleView.setText(Html.fromHtml(updateInfo.title));
				contentDescView.setText(Html.fromHtml(updateInfo.description));
				titleView.setText(Html.fromHtml(getString(R.string.check_newversion)));
			}
		}
	}

	private void bindViews() {
		titleView = (TextView) findViewById(R.id.dialog_whiltetileupdate_tvtitle);
		contentTitleView = (TextView) findViewById(R.id.dialog_whiltetileupdate_content_tvtitle);
		contentDescView = (TextView) findViewById(R.id.dialog_whiltetileupdate_content_tvdesc);
		loadingView = (TextView) findViewById(R.id.dialog_whiltetileupdate_progresslayout_tvloading);
		progressAdvanceView = (TextView) findViewById(R.id.dialog_whiltetileupdate_progresslayout_tvloadadvance);
		closeButton = (ImageView) findViewById(R.id.dialog_whiltetileupdate_imclose);
		updateButton = (Button) findViewById(R.id.dialog_whiltetileupdate_btnupdate);
		progressBar = (ProgressBar) findViewById(R.id.dialog_whiltetileupdate_progressbar);
		percentView = (TextView) findViewById(R.id.dialog_whiltetileupdate_tvloadpercent);
		noticeView = (TextView) findViewById(R.id.tv_continue_notice);
		cancelButton = (Button) findViewById(R.id.dialog_cancel);
		continueButton = (Button) findViewById(R.id.dialog_continue_update);
		continueLayout = (LinearLayout) findViewById(R.id.lay_continue);
		
		// These are placeholder texts, which setupViews can overwrite.
		titleView.setText(getString(R.string.check_newversion));
		contentTitleView.setText(getString(R.string.newfeatures));
		contentDescView.setText(getString(R.string.no));
		loadingView.setText(getString(R.string.downloadresource));
		progressAdvanceView.setText(getString(R.string.progressadvance));
		updateButton.setText(getString(R.string.updatenow));
		percentView.setText(getString(R.string.percent0));

		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check is repeated at click time because the service may have finished the
				// file in the background.
				if (UpdateChecker.isApkDownloaded(dialog, updateInfo)) {//已经下载完成
					String apkPath = ApkFileUtils.getApkPath(dialog, updateInfo, false);
					AppUtils.installApk(dialog, apkPath);
					finish();
					return;
				}
				if (!AppUtils.isNetworkAvailable(dialog)) {
					Toast.makeText(dialog, getString(R.string.update_no_network), Toast.LENGTH_SHORT).show();
					return;
				}
				if (AppUtils.isWifiConnected(dialog)) {//wifi下载
					// When AppUtils.shouldSkipUpdate returns true, the screen closes without
					// downloading.
					if (AppUtils.shouldSkipUpdate(dialog)) {
						finish();
						return;
					}
					startProgressLayout();
					startDownload();

				} else {
					// Off Wi-Fi, the content is swapped for a notice and the continue and cancel
					// buttons; downloading waits for continueButton.
					contentTitleView.setVisibility(View.INVISIBLE);
					contentDescView.setVisibility(View.INVISIBLE);
					noticeView.setVisibility(View.VISIBLE);
					noticeView.setText(getString(R.string.wifi_notice));
					updateButton.setVisibility(View.GONE);
					continueLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeView.setVisibility(View.GONE);
				continueLayout.setVisibility(View.GONE);
				startProgressLayout();
				startDownload();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog = false;
				savePromptCount();
				finish();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateLogger.log("onDestroy  setReShowDialog");
				showDialog = false;
				savePromptCount();
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// For a forced update, back does nothing and the screen stays open.
		if (!updateInfo.forceUpdate) {
			savePromptCount();
			UpdateLogger.log("onDestroy  setReShowDialog");
			showDialog = false;
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UpdateLogger.log("udpate dialog  onDestory");
		if (updateService != null) {
			// Besides stopping the transfer, stopDownload detaches the listener, so the service no
			// longer calls into this destroyed activity.
			updateService.stopDownload();
		}
		// Bound in onCreate, so unbound even when the service never connected.
		unbindService(serviceConnection);
		UpdateLogger.log("unbindService");
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			UpdateLogger.log("onServiceConnected");
			// The cast relies on UpdateService.onBind returning its DownloadBinder.
			UpdateService.DownloadBinder downloadBinder = (UpdateService.DownloadBinder) service;
			updateService = downloadBinder.getService();
			// This replaces any listener set earlier.
			updateService.setProgressListener(new UpdateService.ProgressListener() {
				@Override
				public void onProgress(long total, long current) {
					hasProgress = true;
					updateProgress(total, current);
				}

				@Override
				public void onComplete() {
					hasProgress = false;
					showDialog = false;
					// The service calls this only after it has started the install of a verified
					// APK.
					finish();
				}

				@Override
				public void onError() {
					// The download failed: the dialog shows its update button again.
					setupViews();
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	private void showNormalLayout() {
		// The close button is made visible unconditionally; setupViews then hides it again for
		// forced updates.
		closeButton.setVisibility(View.VISIBLE);
		updateButton.setVisibility(View.VISIBLE);
		contentTitleView.setVisibility(View.VISIBLE);
		contentDescView.setVisibility(View.VISIBLE);

		progressBar.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		progressAdvanceView.setVisibility(View.GONE);
		percentView.setVisibility(View.GONE);
	}

	/**
	 * 开始下载，显示进度
	 */
	private void startProgressLayout() {
		updateButton.setVisibility(View.GONE);
		contentTitleView.setVisibility(View.GONE);
		contentDescView.setVisibility(View.GONE);

		progressBar.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		progressAdvanceView.setVisibility(View.VISIBLE);
		percentView.setVisibility(View.VISIBLE);
		// When the update is not forced, the close button keeps whatever visibility it already
		// had.
		if (updateInfo != null && updateInfo.forceUpdate) { //强制更新隐藏关闭按钮
			closeButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 开始下载
	 */
	private void startDownload() {
		// The report is sent before the service check, so it also happens when updateService is
		// still null and no download starts.
		StatsReporter.report(this, 1, isInitiative ? 3 : 1, updateInfo.versionCode, updateInfo.forceUpdate ? 1 : 2, 2);
		UpdateLogger.log("dialog startDownload");
		if (updateService != null) {
			// Passing true makes the service install the verified APK directly and then call
			// onComplete.
			updateService.download(updateInfo, true);
		}
	}

	/**
	 * 记录弹窗次数
	 */
	private void savePromptCount() {
		// The report is sent for manual checks as well; only the count below is skipped for them.
		StatsReporter.report(this, 1, isInitiative ? 3 : 1, updateInfo.versionCode, updateInfo.forceUpdate ? 1 : 2, 3);
		if (isInitiative) { //手动更新不记录
			return;
		}
		UpdatePrefs pref = UpdatePrefs.getInstance(dialog);
		if (null != pref) {
			// A missing value becomes "1" and "2" becomes "3"; a stored value that is not a number
			// makes parseInt throw NumberFormatException.
			String promptCount = pref.getString(updateInfo.prefKey + ":PROMPT_COUNT");
			if (TextUtils.isEmpty(promptCount)) {
				promptCount = "1";
			} else {
				int count = Integer.parseInt(promptCount);
				count++;
				promptCount = "" + count;
			}
			if (!TextUtils.isEmpty(promptCount)) {
				pref.putString(updateInfo.prefKey + ":PROMPT_COUNT", promptCount);
			} else {
				UpdateLogger.log("savePromptCount---" + promptCount);
			}
		}
	}

	/**
	 * 判断本地是否有不完整安装包
	 */
	private void checkLocalApk() {
		// This reads the same file path the service downloads to, so it inspects a file left by an
		// earlier attempt.
		String apkPath = ApkFileUtils.getApkPath(WhilteTileUpdateDialog.this, updateInfo, true);
		if (!TextUtils.isEmpty(apkPath)) {
			File apkFile = new File(apkPath);
			if (apkFile.isFile() && apkFile.exists()) {
				long currentSize = apkFile.length();
				UpdatePrefs pref = UpdatePrefs.getInstance(WhilteTileUpdateDialog.this);
				if (pref != null) {
					// UpdateService writes this size on its first progress event; without it, the
					// partial file is left alone.
					String totalSize = pref.getString(updateInfo.prefKey + ":FILE_COUNT");
					if (!TextUtils.isEmpty(totalSize)) {
						long total = Long.parseLong(totalSize);
						// For example, with a stored total of 2048, a 2048-byte file is verified,
						// a 3000-byte file is deleted, and a 1024-byte file sets progress to 50%.
						if (total == currentSize) {
							if (ApkFileUtils.isApkValid(dialog, updateInfo)) {
								String md5 = FileMd5.getMd5(apkFile);
								if (TextUtils.equals(updateInfo.md5, md5)) {
									if (updateInfo.forceUpdate) { //不可关闭
										closeButton.setVisibility(View.GONE);
										updateButton.setText(getString(R.string.install_now));
									} else {
										closeButton.setVisibility(View.VISIBLE);
										updateButton.setText(getString(R.string.install_now));
									}
								} else {
									ApkFileUtils.deleteApk(WhilteTileUpdateDialog.this);
								}
							} else {
								ApkFileUtils.deleteApk(WhilteTileUpdateDialog.this);
							}
						} else if (total < currentSize) {
							ApkFileUtils.deleteApk(WhilteTileUpdateDialog.this);
						} else {
							// The progress views are filled in while still hidden; they show once
							// startProgressLayout runs.
							updateProgress(total, currentSize);
						}
					}
				}
			}

		}
	}

	private void updateProgress(long total, long current) {
		// For example, 1536 of 3072 bytes gives 153600 / 3072 = 50. From checkLocalApk this runs
		// only when total exceeds currentSize, so total is positive there.
		int progress = (int) ((current * 100) / total);
		UpdateLogger.log("white...progress...."+progress);
		progressBar.setProgress(progress);
		percentView.setText(progress + "%");
		progressAdvanceView.setText(ApkFileUtils.formatSize(current) + "/" + ApkFileUtils.formatSize(total));
	}
}
