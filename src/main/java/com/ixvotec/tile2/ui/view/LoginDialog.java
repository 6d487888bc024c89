/*
 * Shows the phone login dialog, which sends a verification code and then submits the phone number
 * and code to native code on worker threads. A per-day send count is stored in shared prefs as
 * "dayIndex#count". It caps sends at five per local day, and a 60-second Timer countdown locks the
 * send button between sends. The loading spinner that createLoadingDialog builds stays up until a
 * caller invokes dismissLoading. Closing the dialog notifies native code, and onStop cancels the
 * timer.
 */
package com.ixvotec.tile2.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.ThreadUtil;

import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class LoginDialog extends Dialog {

    private final Activity activity;
    Button sendCodeButton;
    /**
     * Daemon timer created in initViews that drives the send-button countdown; onStop cancels it
     * and sets it to null.
     */
    private Timer timer;
    /**
     * Seconds left on the send button, set to 60 by startCountdown and decremented only on the UI
     * thread by CountdownTask.
     */
    private int countdownSeconds;
    /**
     * Spinner shown while a login request runs; dismissLoading closes it.
     */
    private Dialog loadingDialog;

    public LoginDialog(Activity activity) {
        super(activity, R.style.dialog);
        this.activity = activity;
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().getRootView().setBackgroundResource(android.R.color.transparent);
        setContentView(R.layout.lay_login_dialog);
        setCanceledOnTouchOutside(false);
        initViews();

        // Width comes from the current activity's display when there is one; otherwise the width
        // from the dialog style is kept.
        Activity curActivity = AppActivity.getCurrentActivity();
        if (null != curActivity) {
            Display display = curActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            lp.width = (int) (display.getWidth() * 0.9); // 宽度为屏幕宽度的90%
            dialogWindow.setAttributes(lp);
        }
    }

    private void initViews() {
        final EditText phoneInput = findViewById(R.id.edt_phone_num);
        final EditText codeInput = findViewById(R.id.edt_verify_code);
        // Passing true makes the timer thread a daemon, so it does not keep the JVM alive.
        timer = new Timer(true);
        sendCodeButton = findViewById(R.id.btn_get_verifycode);
        // If five codes were already sent today, the button starts disabled when the dialog opens.
        if(isDailyLimitReached()) {
            sendCodeButton.setEnabled(false);
        }
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = phoneInput.getText().toString();

                if(TextUtils.isEmpty(phone)) {
                    Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return ;
                }

                if(!isValidPhone(phone)) {
                    Toast.makeText(activity, "您输入的手机号格式有误", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The count is recorded and the countdown started before the request is queued, so
                // the check below already sees this send. For example, the fifth send moves the
                // count from 4 to 5 and disables the button at once.
                incrementDailyCount();
                startCountdown();
                ThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        NativeUtil.getPhoneCode(phone);
                    }
                });

                if(isDailyLimitReached()) {
                    sendCodeButton.setEnabled(false);
                    Toast.makeText(activity, "今日验证已达上限", Toast.LENGTH_SHORT).show();
                }
            }

        });

        Button okbutton = findViewById(R.id.btn_ok);
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String code = codeInput.getText().toString();
                final String phone = phoneInput.getText().toString();
                if(TextUtils.isEmpty(code)) {
                    Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return ;
                }

                // The code must be exactly four characters. The phone number is checked again
                // because the field may have changed since the code was sent.
                if(code.length() != 4) {
                    Toast.makeText(activity, "请输入四位验证码", Toast.LENGTH_SHORT).show();
                    return ;
                }

                if(TextUtils.isEmpty(phone)) {
                    Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return ;
                }

                if(!isValidPhone(phone)) {
                    Toast.makeText(activity, "您输入的手机号格式有误", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The spinner stays visible after this handler returns, because the login result
                // is not handled here; dismissLoading must be called to remove it.
                loadingDialog = createLoadingDialog(activity);
                loadingDialog.show();
                ThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        NativeUtil.mobileLogin(phone, code);
                    }
                });
            }

        });

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        codeInput.addTextChangedListener(new PhoneTextWatcher(codeInput));
        phoneInput.addTextChangedListener(new PhoneTextWatcher(phoneInput));
    }

    /**
     * The native side is told about the close on a worker thread, after the window has already
     * gone.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                NativeUtil.mobileLoginDialogClose();
            }
        });
    }

    /**
     * Returns true only when the stored day equals today and its count is 5 or more. A missing
     * value, a value without exactly one "#", an earlier day or a non-numeric count all give
     * false.
     */
    private boolean isDailyLimitReached() {

        boolean ret = false;
        String phoneCountStr = SharedPrefs.getString("key_day_phone_message_count", null);
        if(!TextUtils.isEmpty(phoneCountStr)) {
            // The local day number counts days since the epoch, shifted by the zone's raw offset,
            // which ignores daylight saving. For example, 1700000000000 ms plus an offset of
            // 28800000 gives 1700028800000 / 86400000 = 19676.
            long dayIndex = (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / (1000 * 3600 * 24);
            if( phoneCountStr.contains("#")) {
                String strs[] = phoneCountStr.split("#");
                if(strs.length == 2) {
                    if(strs[0].equals(String.valueOf(dayIndex))) {
                        try {
                            int count = Integer.parseInt(strs[1]);
                            if(count >= 5) {
                                ret  = true;
                            }
                        } catch (NumberFormatException e) {
                            Log.d("LoginDialog", "error int data");
                        }
                    }
                }
            }
        }
        return ret;

    }

    /**
     * Adds one send for today. A value from the same day goes from "19676#2" to "19676#3". Any
     * other stored value, whether from an earlier day, malformed or missing, is replaced with
     * "today#1".
     */
    private void incrementDailyCount() {
        String phoneCountStr = SharedPrefs.getString("key_day_phone_message_count", null);
        long dayIndex = (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / (1000 * 3600 * 24);
        boolean created = false;
        if(!TextUtils.isEmpty(phoneCountStr)) {
            if(phoneCountStr.contains("#")) {
                String strs[] = phoneCountStr.split("#");
                if(strs.length == 2) {
                    if(strs[0].equals(String.valueOf(dayIndex))) {
                        try {
                            int count = Integer.parseInt(strs[1]);
                            count ++;
                            SharedPrefs.putString("key_day_phone_message_count", String.valueOf(dayIndex)+"#"+String.valueOf(count));
                            created = true;
                        } catch (NumberFormatException e) {
                            Log.d("LoginDialog", "error int data");
                        }
                    }
                }
            }
        }
        if(!created) {
            SharedPrefs.putString("key_day_phone_message_count", String.valueOf(dayIndex)+"#"+String.valueOf(1));
        }

    }
    /**
     * Accepts exactly eleven digits starting with 1. A leading "+" or a country prefix fails.
     */
    private boolean isValidPhone(String phone) {
        String regex = "^1\\d{10}$";
        return phone.matches(regex);
    }

    private void startCountdown() {
        countdownSeconds = 60;
        // The first tick runs immediately, then one runs every second on the timer thread.
        timer.schedule(new CountdownTask(), 0, 1000);
    }

    private void setSendEnabled(boolean v) {
        if(v) {
            sendCodeButton.setEnabled(true);
        } else {
            sendCodeButton.setEnabled(false);
        }
    }

    /**
     * Each tick moves to the UI thread. Starting from 60, ticks 1 to 59 show 59 down to 1. Tick 60
     * restores the label, re-enables the button only if today's limit is not reached, and cancels
     * this task. The Runnable has no cancel method of its own, so the call resolves to
     * CountdownTask's.
     */
    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(countdownSeconds > 1) {
                        setSendEnabled(false);
                        sendCodeButton.setText("再次获取("+ --countdownSeconds+")");
                    } else {
                        setSendEnabled(!isDailyLimitReached());
                        sendCodeButton.setText("获取验证码");
                        cancel();
                    }
                }
            });

        }
    }

    /**
     * Attached to both the phone and code fields. The text is 14 when a field is empty and 18 once
     * it has content.
     */
    class PhoneTextWatcher implements TextWatcher {

        private EditText editText;

        PhoneTextWatcher(EditText edt) {
            editText = edt;

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if(charSequence.length() == 0) {
                editText.setTextSize(14);
            } else {
                editText.setTextSize(18);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Does nothing if no login has been started since the dialog was created.
     */
    public void dismissLoading() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Stopping here means no countdown ticks touch the button after the dialog is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Builds the rotating spinner dialog but does not show it. It cannot be cancelled, so back
     * presses leave it up until dismissLoading runs.
     */
    public Dialog createLoadingDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.login_dialog_loading, null);
        ImageView imageView = v.findViewById(R.id.img_loading);
        Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        imageView.startAnimation(rotateAnim);
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setCancelable(false);
        dialog.setContentView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return dialog;
    }
}
