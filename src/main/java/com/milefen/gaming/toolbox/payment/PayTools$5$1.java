package com.milefen.gaming.toolbox.payment;

import android.content.DialogInterface;

import com.google.gson.Gson;
import com.milefen.gaming.storage.LocalConfigManager;

import java.util.HashMap;
import java.util.Map;

class PayTools$5$1 implements DialogInterface.OnClickListener {

    final PayTools$5 parent;

    PayTools$5$1(PayTools$5 parent) {
        this.parent = parent;

    }


    @Override
    public void onClick(DialogInterface dialog, int which) {

        String purchase;
        Map<String, Object> message = new HashMap<>();
        message.put("goodsId", "" + parent.productId);
        // also generate a fake payMessage
        message.put("orderId", "0");
        purchase = this.parent.payTools.getProductItem(this.parent.productId);
        if (purchase != null) {
            message.put("item", purchase);
        }
        if (this.parent.amount != 0) {
            message.put("amount", this.parent.amount);
        }
        purchase = new Gson().toJson(message, Map.class);
        PayTools.logger.infoLog(purchase);

        LocalConfigManager.getInstance().setPayMessage(purchase);
        return;
    }
}
