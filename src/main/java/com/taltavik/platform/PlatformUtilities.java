/*
 * Contract for the platform services that shared game code calls without knowing the platform:
 * analytics, in-app billing, leaderboards and achievements, sharing, dialogs, advertisements and
 * device details. PlatformService reaches it through GameGDX.instance.platformUtilities for the
 * device model and the device UID. The two nested classes carry billing data between an
 * implementation and its callers.
 */
package com.taltavik.platform;

import com.taltavik.stub.AdManager;

public interface PlatformUtilities {

	/**
	 * Record of one store product, in the form getProductInfoById returns it; purchases holds a
	 * single IAPPurchase, and toString prints it through IAPPurchase.toString, or as "null" when
	 * it is unset.
	 */
	public class IAPProduct{
		public String name;
		public String productId; 
		public String description;
		public String price; 
		public IAPPurchase purchases; 
		
		public IAPProduct( String name, String productId, String description,  String price, IAPPurchase purchase ) {
			this.name = name;
			this.productId=productId; 
			this.description=description;
			this.price=price;
			this.purchases=purchase;
		}

		@Override
		public String toString() {
			return "IAPProduct [name=" + name + ", productId=" + productId
					+ ", description=" + description + ", price=" + price
					+ ", purchases=" + purchases + "]";
		}
 
	}
	
	/**
	 * One purchase, the type purchaseProduct returns and consume takes; the constructor stores all
	 * seven fields as given, and toString lists each of them.
	 */
	public class IAPPurchase{
		public String orderId;
		public String productId;
		public long time;
		public int state;
		public String payload;
		public String token;
		public String originalData;
		
		public IAPPurchase( String orderId, String productId, long time,  int state, String payload, String token, String originalData ) {
			this.orderId = orderId;
			this.productId = productId;
			this.time = time;
			this.state = state;
			this.payload= payload;
			this.token = token;
			this.originalData=originalData;
		}

		@Override
		public String toString() {
			return "IAPPurchase [orderId=" + orderId + ", productId="
					+ productId + ", time=" + time + ", state=" + state
					+ ", payload=" + payload + ", token=" + token
					+ ", originalData=" + originalData + "]";
		} 
	}
 
	

	void startAnalyticsSession();
	void endAnalyticsSession();
	
	void logAnalyticsEvent(String key , DictionaryKeyValue hashMap,  boolean timed );
	void endTimedAnalyticsEvent(String key);
	
	void showGooglePlusButton(int x, int y); 
	void hideGooglePlusButton(); 
	

	int connect();
	void disconnect();
	boolean isConnected();
	int consume(PlatformUtilities.IAPPurchase purchase);
	
	PlatformUtilities.IAPPurchase purchaseProduct(String sku, String client_id);
	PlatformUtilities.IAPProduct[] getProductInfoById(String[] skuProducts);
	int getReponseCode();
	

	void rateApp(); 
	void showLeaderBoard(String leaderBoardId);
	void showAllLeaderboards(); 
	void submitScore(String leaderBoardId, long score); 
	
	void unlockAchievement(String achievementId); 
	void incrementAchievement(String achievementId, int count);
	void showAchievements(); 

	void shareOnWhatsApp(String message);
	void shareOnFacebook(String message, String text, String link, String url);
	
	void showOptionDialog(String title, String message, String [] options);
	void getUserInput(String msg);
	
	/**
	 * The ad methods below each take a type string; PlatformService.exit uses the type "end"
	 * through AdManager.
	 */
	void setListener(AdManager.AdManagerEvents listener);
	void showAdvertisement(String type);
	void showAdvertisementOnCache(String type);
	void downloadAdvertisement(String type);
	boolean isDownloadingAdvertisement(String type);
	boolean isDownloadedAdvertisement(String type); 
	
	String getAppName(); 
	String getAppVersion(); 
	String getDeviceModel(); 
	void showFeedbackForm(); 
	String getDeviceUID();
}
