/*
 * Copies a toolbox product into the bridge's fields, which Gson reads and writes under the same
 * names, with goodsId held as text and price as the product amount.
 */
package com.galvarel.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.milefen.gaming.toolbox.CommonResponseDataProduct;

public class GalnovioBridgeProductInfo {

	@Expose
	@SerializedName(value = "goodsId")
	public String goodsId;
	@Expose
	@SerializedName(value = "goodsName")
	public String goodsName;
	@Expose
	@SerializedName(value = "item")
	public String item;
	@Expose
	@SerializedName(value = "price")
	public Integer price;
	@Expose
	@SerializedName(value = "detail")
	public String detail;

	public GalnovioBridgeProductInfo(CommonResponseDataProduct product) {
		// Concatenating with "" turns the product id into its string form, whatever type
		// getProductId returns.
		this.goodsId = "" + product.getProductId();
		this.goodsName = product.getName();
		this.item = product.getItem();
		this.price = product.getAmount();
		this.detail = product.getDetail();
	}

	public String getGoodsId() {
		return goodsId;
	}
}
