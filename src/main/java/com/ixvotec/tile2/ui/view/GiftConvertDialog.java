/*
 * Shows a dialog where the player types a gift code, submits it to a remote gift service and
 * applies whatever coins, diamonds and energy the reply grants. The OK button is enabled only
 * while the input holds text. A click checks the network, dismisses the dialog and starts
 * submitCode on a new thread. handleResponse then parses the JSON reply on that worker thread, so
 * every UI effect (toasts, the success and failure dialogs) is posted to the current activity's UI
 * thread, and game-state changes are posted to the Cocos2d-x GL thread. Events are reported
 * through NativeUtil.reportTabshowOfShare at showing, at clicking and at each outcome.
 */
package com.ixvotec.tile2.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.SignUtil;
import com.ixvotec.util.ShareRequests;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.async.BackgroundExecutor;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Context is kept for network checks, string lookup and the toasts and dialogs built later
 * from worker-thread callbacks; codeInput is read again by submitCode after the dialog is
 * dismissed.
 */
public class GiftConvertDialog extends Dialog implements View.OnClickListener {
	private Context context;
    EditText codeInput;
	public GiftConvertDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
		// Clears the window background so only the layout's own drawable shows behind the content.
		getWindow().getDecorView().getRootView().setBackgroundResource(android.R.color.transparent);
		setContentView(R.layout.dialog_show_gift_convert);
		setCanceledOnTouchOutside(false);
		initViews();

		// Width is set to 90% of the display width, so a 1080 px screen gives a 972 px dialog;
		// with no current activity the style's default width stays.
		Window win = this.getWindow();
        Activity activity = AppActivity.getCurrentActivity();
		if (activity != null) {
			Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
			WindowManager.LayoutParams p = win.getAttributes();
			p.width = (int) (d.getWidth() * 0.9);
			win.setAttributes(p);
		}
	}

	/**
	 * Does nothing when no activity is current, so callers need no null check of their own.
	 */
	public static void showGiftDialog() {
		Activity activity = AppActivity.getCurrentActivity();
		if (activity != null) {
			new GiftConvertDialog(activity).show();
		}
	}

	void initViews() {
		MsgTextView tvTitle = findViewById(R.id.title_textview);
		tvTitle.setText(R.string.input_convert_code_title);
		tvTitle.setTextSize(22);
		ImageView ivClose = findViewById(R.id.close_button);
		final Button btnOk = findViewById(R.id.btn_ok);
		codeInput = findViewById(R.id.edt_convert_code);

		ivClose.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		// The button starts disabled and half transparent; the watcher below is what enables it.
		btnOk.setEnabled(false);
		btnOk.setAlpha(0.5f);
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// TextUtils.isEmpty tests only null or zero length, so a code made of spaces still
				// enables the button.
				String txt = codeInput.getText().toString();
				if (!TextUtils.isEmpty(txt)) {
					btnOk.setEnabled(true);
					btnOk.setAlpha(1f);
				} else {
					btnOk.setEnabled(false);
					btnOk.setAlpha(0.5f);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.close_button:
			dismiss();
			break;
		// The click event is reported first, before the network check decides between the
		// no-network path and submitting.
		case R.id.btn_ok:
			BackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					NativeUtil.reportTabshowOfShare(500, 5007, 2);
				}
			});
			if (!NetworkUtil.isNetworkAvailable(context)) {
				dismiss();
				showToast(R.string.share_fb_have_no_network);
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						NativeUtil.reportTabshowOfShare(500, 5008, 4);
					}
				});
			} else {
				// The dialog is dismissed before the request starts, so the result is shown
				// through toasts or separate dialogs rather than in this one.
				dismiss();
				submitCode();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void show() {
		// Each showing reports an event once the dialog is on screen.
		super.show();
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				NativeUtil.reportTabshowOfShare(500, 5007, 1);
			}
		});
	}

	private void submitCode() {
		// Runs on a plain thread because the request blocks; handleResponse therefore also runs
		// off the UI thread.
		new Thread() {
			@Override
			public void run() {
				// The code is URI-encoded before it goes into the query. The signature is then
				// computed over the full URL, query included, and appended as the last parameter.
				String giftUrl = String.format("http://gift.example/api/cdkeys?cdkey=%s", Uri.encode(codeInput.getText().toString()));
				giftUrl += "&sig=" + SignUtil.sign(SignUtil.SignType.PUT, giftUrl);
				String result = ShareRequests.sendRequest(SignUtil.SignType.PUT, giftUrl);
				Log.d("CFCF", "gift:" + result);
				// A null or empty reply is treated as a network failure: a toast is shown and the
				// failure event is reported.
				if (TextUtils.isEmpty(result)) {
					showToast(R.string.convert_code_check_net_error);
					BackgroundExecutor.execute(new Runnable() {
						@Override
						public void run() {
							NativeUtil.reportTabshowOfShare(500, 5008, 4);
						}
					});
				} else {
					// A false result (rejected code, zero-value grant path aside, or unparsable
					// reply) reports the same failure event as an empty reply.
					if (!handleResponse(result)) {
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                NativeUtil.reportTabshowOfShare(500, 5008, 4);
                            }
                        });
                    }
				}
			}
		}.start();
	}

	/**
	 * Returns true only when the code exists, is unused, unexpired and started. Each failing check
	 * shows its own failure dialog and returns false, checked in that order. A missing "exists"
	 * counts as false, and a missing "started" counts as true.
	 */
	private boolean handleResponse(String response) {
		boolean isSuccess = false;
		try {
			JSONObject holder = new JSONObject(response);
			boolean isExists = holder.optBoolean("exists", false);
			if (isExists) {
                boolean isUsed = holder.optBoolean("used", false);
				if (isUsed) {
					showFailureMessage(context.getString(R.string.reuse_convert_code));
                } else {
                    boolean isExpired = holder.optBoolean("expired", false);
                    if (isExpired) {
                        showFailureMessage(context.getString(R.string.convert_code_out_date));
                    } else {
                        boolean isStarted = holder.optBoolean("started", true);
                        if (!isStarted) {
                            showFailureMessage(context.getString(R.string.invalid_convert_code));
                        } else {
                            // Each reward is applied on the GL thread only when its amount is
                            // positive. For example {"exists":true,"coins":50} passes every check
                            // and grants just 50 coins.
                            final int energies = holder.optInt("energies", 0);
                            if (energies > 0) {
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NativeUtil.modifyEnergy(true, energies);
                                    }
                                });
                            }

                            final int coins = holder.optInt("coins", 0);

                            if (coins > 0) {
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NativeUtil.modifyGold(true, coins, "gold_source_gift_convert");
                                    }
                                });
                            }

                            final int diamonds = holder.optInt("diamonds", 0);
                            if (diamonds > 0) {
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NativeUtil.addDiamonds(1507, diamonds);
                                    }
                                });
                            }

                            // The success event and dialog need at least one positive reward. A
                            // valid code whose rewards are all zero still returns true but shows
                            // nothing.
                            if (diamonds + coins + energies > 0) {
                                context.getString(R.string.convert_success);

                                BackgroundExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        NativeUtil.reportTabshowOfShare(500, 5008, 3);
                                    }
                                });
                                Activity activity = AppActivity.getCurrentActivity();
                                // Without a current activity the success dialog cannot be shown,
                                // yet the rewards were already posted and the event reported, so
                                // the method still returns true.
                                if (activity == null) {
                                    return true;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSuccessDialog(diamonds, coins, energies);
                                    }
                                });
                            }
                            isSuccess = true;
                        }
                    }
                }
				return isSuccess;
			} else {
				showFailureMessage(context.getString(R.string.invalid_convert_code));
				return isSuccess;
			}
		} catch (JSONException e) {
			// A reply that is not valid JSON gets the same network-error toast as an empty reply
			// and returns false.
			e.printStackTrace();
			showToast(R.string.convert_code_check_net_error);
		}
		return isSuccess;
	}

	/**
	 * Posts to the current activity's UI thread because callers may be on the worker thread;
	 * without a current activity the message is dropped.
	 */
	private void showToast(final int msgId) {
        Activity activity = AppActivity.getCurrentActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Same threading as showToast, but shows a failure dialog with the given text.
	 */
	private void showFailureMessage(final String message) {
        Activity activity = AppActivity.getCurrentActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showFailDialog(message);
				}
			});
		}
	}

	/**
	 * Must run on the UI thread. Builds a separate dialog whose reward rows are removed (GONE)
	 * when their amount is not positive, so {coins:50} shows only "x50" on the coins row.
	 */
	private void showSuccessDialog(int diamonds, int coins, int energy) {
        Activity activity = AppActivity.getCurrentActivity();
		if (activity != null) {
            final Dialog dialog = new Dialog(context, R.style.dialog);
            dialog.getWindow().getDecorView().getRootView().setBackgroundResource(android.R.color.transparent);
            dialog.setContentView(R.layout.dialog_convert_success);
            dialog.setCanceledOnTouchOutside(false);

            Window win = dialog.getWindow();
            Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams p = win.getAttributes();
            p.width = (int) (d.getWidth() * 0.9);
            win.setAttributes(p);

            TextView tvDiamonds = dialog.findViewById(R.id.txt_add_diamonds);
            TextView tvCoins = dialog.findViewById(R.id.txt_add_coins);
            TextView tvEnergy = dialog.findViewById(R.id.txt_add_energy);
            if (diamonds > 0) {
                tvDiamonds.setText("x" + diamonds);
            } else {
                tvDiamonds.setVisibility(View.GONE);
            }
            if (coins > 0) {
                tvCoins.setText("x" + coins);
            } else {
                tvCoins.setVisibility(View.GONE);
            }
            if (energy > 0) {
                tvEnergy.setText("x" + energy);
            } else {
                tvEnergy.setVisibility(View.GONE);
            }

            MsgTextView tvTitle = dialog.findViewById(R.id.title_textview);
            tvTitle.setText(R.string.convert_success);
            ImageView ivClose = dialog.findViewById(R.id.close_button);
            // The close icon is hidden, which together with setCanceledOnTouchOutside(false)
            // leaves the OK button as the only on-screen way to dismiss.
            ivClose.setVisibility(View.INVISIBLE);
            Button btnOk = dialog.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
		}
	}

	/**
	 * Must run on the UI thread; like the success dialog, but 85% of the display width and showing
	 * the given message under a fixed failure title.
	 */
	private void showFailDialog(String msg) {
        Activity activity = AppActivity.getCurrentActivity();
		if (activity != null) {
            final Dialog dialog = new Dialog(context, R.style.dialog);
            dialog.getWindow().getDecorView().getRootView().setBackgroundResource(android.R.color.transparent);
            dialog.setContentView(R.layout.dialog_show_msg);
            dialog.setCanceledOnTouchOutside(false);

            Window win = dialog.getWindow();
            Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams p = win.getAttributes();
            p.width = (int) (d.getWidth() * 0.85);
            win.setAttributes(p);

            MsgTextView tvTitle = dialog.findViewById(R.id.title_textview);
            tvTitle.setText(R.string.convert_fail);
            ImageView ivClose = dialog.findViewById(R.id.close_button);
            ivClose.setVisibility(View.INVISIBLE);
            TextView tvMsg = dialog.findViewById(R.id.txt_msg);
            tvMsg.setText(msg);
            Button btnOk = dialog.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
		}
	}
}
