package com.milefen.gaming.toolbox.payment;

import android.content.DialogInterface;

import com.milefen.gaming.toolbox.GalnovioException;

class PayTools$5$2 implements DialogInterface.OnClickListener {

    final PayTools$5 parent;

    PayTools$5$2(PayTools$5 parent) {
        this.parent = parent;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.listener.onPayFailure(new GalnovioException("-1"));
    }

}
