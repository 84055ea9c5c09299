package com.milefen.gaming.toolbox.payment;

import android.content.DialogInterface;

class PayTools$5$3 implements DialogInterface.OnClickListener {

    final PayTools$5 parent;

    PayTools$5$3(PayTools$5 parent) {
        this.parent = parent;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.payTools.completeNativePayLocally(parent.productId, parent.listener);
    }

}
