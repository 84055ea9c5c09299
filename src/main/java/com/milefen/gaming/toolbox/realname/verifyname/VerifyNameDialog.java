/*
 * Real-name entry form drawn as an overlay: the view inflates its layout and attaches itself to
 * the host Activity's decor view as soon as it is constructed, so the context must be an Activity.
 * Confirm validates the name and ID number locally, then hands them to NameVerifier and shows
 * progress, failure or success text. Success stores the birth date, marks VerifyName verified and
 * closes the form after a second. Cancel reports an event, notifies the listener and closes the
 * form. VerifyName.showDialog tracks whether the form is on screen: it is set on construction and
 * cleared in dismiss.
 */
package com.milefen.gaming.toolbox.realname.verifyname;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milefen.gaming.GameSDK;
import com.milefen.gaming.R;
import com.milefen.gaming.storage.LocalConfigManager;

public class VerifyNameDialog extends RelativeLayout {
    /**
     * True while a verification request is outstanding; it blocks further submissions until a
     * callback resets it.
     */
    boolean verifying = false;
    Context context;
    ViewGroup decorView;
    DialogListener listener;
    EditText nameInput;
    EditText idCardInput;
    TextView messageView;
    Button confirmButton;
    Button cancelButton;

    public VerifyNameDialog(Context context, DialogListener listener) {
        super(context);
        this.context = context;
        inflate(context, R.layout.layout_verify_dialog, this);
        this.listener = listener;
        // Window root that the form is added to and removed from; the cast throws
        // ClassCastException if the context is not an Activity.
        decorView = (ViewGroup) (((Activity) this.context).getWindow().getDecorView());
        nameInput = findViewById(R.id.name_ev);
        idCardInput = findViewById(R.id.id_card_ev);
        messageView = findViewById(R.id.msg_tv);
        confirmButton = findViewById(R.id.certain_btn);
        cancelButton = findViewById(R.id.cancel_btn);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener hears onCertain on every confirm tap, before validation, whether or
                // not a request is sent.
                if (VerifyNameDialog.this.listener != null) {
                    VerifyNameDialog.this.listener.onCertain();
                }
                String idCard = idCardInput.getText().toString();
                String name = nameInput.getText().toString().trim();
                boolean validIdCard = false;
                // Test mode only checks for 18 characters; otherwise IdCardValidator decides.
                if (GameSDK.isTestIap()) {
                    if (idCard.length() == 18) {
                        validIdCard = true;
                    }
                } else {
                    validIdCard = IdCardValidator.isValid(idCard);
                }
                // Checks run in order: empty name, invalid ID, request already running. The first
                // two show a message, and the third silently ignores the tap.
                if (name.isEmpty()) {
                    messageView.setText("请输入姓名");
                } else if (!validIdCard) {
                    messageView.setText("请输入正确的身份证号");
                } else if (!verifying) {
                    verifying = true;
                    messageView.setText("正在认证，请稍后");
                    NameVerifier.verify(nameInput.getText().toString(), idCardInput.getText().toString(), new NameVerifier.VerifyCallback() {
                        @Override
                        public void onVerifyFailed() {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    messageView.setText("实名认证失败");
                                    VerifyName.sendVerifyEvent("verify_failed");
                                }
                            });
                            // Clearing the flag lets the user correct the fields and submit again.
                            verifying = false;
                        }

                        @Override
                        public void onVerifySuccess() {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    messageView.setText("实名认证成功");
                                    // characters 7-14 of the ID card number hold the birth date
                                    String birthDate = idCardInput.getText().toString().substring(6, 14);
                                    LocalConfigManager.getInstance().setBirthDate(birthDate);
                                    VerifyName.getInstance().setVerified();
                                }
                            });
                            // This second post runs one second later, keeping the success text on
                            // screen before the form is removed and the listener is told.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    verifying = false;
                                    dismiss();
                                    VerifyNameDialog.this.listener.onVerifySuccess();
                                }
                            }, 1000);
                        }
                    });
                }
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                VerifyName.sendVerifyEvent("cancel");
                if (VerifyNameDialog.this.listener != null) {
                    VerifyNameDialog.this.listener.onCancel();
                }
                // Dismissal is posted to the main looper, so it runs after onCancel returns.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        });
        // Attaching in the constructor means that creating the object shows it; call dismiss to
        // remove it.
        decorView.addView(this);
        VerifyName.getInstance().showDialog = true;
    }

    public void dismiss() {
        VerifyName.getInstance().showDialog = false;
        decorView.removeView(this);
    }

    public interface DialogListener {
        void onCancel();

        void onCertain();

        void onVerifySuccess();
    }
}
