package com.milefen.gaming.toolbox.payment;

import androidx.appcompat.app.AlertDialog;

class PayTools$5  implements Runnable {
    final PayTools payTools;
    final Integer productId;
    final PayTools.NativePayListener listener;
    final int amount;
    PayTools$5(PayTools payTools, Integer productId, PayTools.NativePayListener listener, int amount) {
        this.payTools = payTools;
        this.productId = productId;
        this.listener = listener;
        this.amount = amount;

    }
    @Override
    public void run() {
        PayTools.logger.infoLog("context: " + this.payTools.context);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.payTools.context);
        alertDialog.setTitle("test mode")
                .setCancelable(false)
                .setMessage("Please choose result of purchase")
                .setPositiveButton("success", new PayTools$5$3(this))
                .setNegativeButton("fail", new PayTools$5$2(this))
                .setNeutralButton("missorder", new PayTools$5$1(this));

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

}
