/*
 * Stand-in (stubs/) for androidx.appcompat.app.AlertDialog, as PayTools, UpdateManager and VerifyName use it.
 * The served appcompat needs a Theme.AppCompat activity, whose resources this build does not merge.
 * The Builder hands every call on to android.app.AlertDialog.Builder, and create() wraps the
 * android.app.AlertDialog it builds, so Robolectric's ShadowAlertDialog.getLatestAlertDialog()
 * finds the shown dialog (title, message, buttons) and its buttons can be clicked.
 * Recording: the android.app.AlertDialog itself holds what it was given.
 */
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Unlike appcompat's AlertDialog, which is a Dialog, this class extends nothing and offers only
 * show(): no dismiss(), isShowing() or getButton().
 */
public class AlertDialog {

    private final android.app.AlertDialog dialog;

    AlertDialog(android.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNeutralButton(text, listener);
            return this;
        }

        public AlertDialog create() {
            return new AlertDialog(builder.create());
        }
    }
}
