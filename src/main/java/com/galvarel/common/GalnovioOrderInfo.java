/*
 * Plain order record for Gson. The JSON keys equal the field names, and @Expose keeps each field
 * when the Gson instance excludes unexposed fields.
 */
package com.galvarel.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GalnovioOrderInfo {

	@Expose
	@SerializedName(value = "orderId")
	public String orderId;
	@Expose
	@SerializedName(value = "goodsId")
	public String goodsId;
	@Expose
	@SerializedName(value = "payExtand")
	public String payExtand;
	@Expose
	@SerializedName(value = "item")
	public String item;
}
