/*
 * Plain data holder that IAP.getProductInfoById fills from one product id's billing details, with
 * purchases set only when the inventory holds a purchase for that id, else null; toString prints
 * all five fields.
 */
package com.taltavik.iap;

public class IAPProduct {

	public String name;
	public String productId;
	public String description;
	public String price;
	public IAPPurchase purchases;
	
	public IAPProduct(String name, String productId, String description,String price, IAPPurchase purchases) {
		super();
		this.name = name;
		this.productId = productId;
		this.description = description;
		this.price = price;
		this.purchases = purchases;
	}
	@Override
	public String toString() {
		return "IAPProduct [name=" + name + ", productId=" + productId
				+ ", description=" + description + ", price=" + price
				+ ", purchases=" + purchases + "]";
	}
	
}
