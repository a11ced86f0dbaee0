/*
 * Plain data holder for one billing purchase, copied field by field from the billing Purchase by
 * IAP.getProductInfoById and IAP.purchaseProduct; toString prints all seven fields.
 */
package com.taltavik.iap;

public class IAPPurchase {
	
	public String orderId;
	public String productId;
	/**
	 * Purchase time as the billing Purchase reports it.
	 */
	public long time;
	public int state;
	public String payload;
	/**
	 * IAP.consume sends only this token to the billing service.
	 */
	public String token;
	public String originalData;
		
	public IAPPurchase(String orderId, String productId, long time,
			int state, String payload, String token, String originalData) {
		super();
		this.orderId = orderId;
		this.productId = productId;
		this.time = time;
		this.state = state;
		this.payload = payload;
		this.token = token;
		this.originalData = originalData;
	}
	
	
	@Override
	public String toString() {
		return "IAPPurchase [orderId=" + orderId + ", productId=" + productId
				+ ", time=" + time + ", state=" + state + ", payload="
				+ payload + ", token=" + token + ", originalData="
				+ originalData + "]";
	}


	public void toJSONString() 
	{
		
	}
	
	public static IAPPurchase parseJSON(String jsonString) 
	{
		
		return null;
	}

}
