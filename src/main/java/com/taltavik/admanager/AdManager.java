/*
 * Fetches and shows ads for named spots through a waterfall of providers. init fills in the
 * default provider orders and binds provider names to classes. A background thread then replaces
 * those orders with ones from the server and marks the manager initialized. downloadAd marks a
 * spot as downloading and, once the manager is initialized, tries each provider in that spot's
 * order with a per-provider timeout, keeping the first cached Ad. showAd and showAdOnCache take
 * the stored Ad out, show it on the UI thread and report back through the AdManagerEvents
 * listener. The static dictionaries are shared between the main thread and several worker threads.
 */
package com.taltavik.admanager;

import android.app.Activity;
import android.os.Looper;

import com.taltavik.ExtensionManager;
import com.taltavik.admanager.implementations.AdmobAd;
import com.taltavik.admanager.implementations.FacebookAd;
import com.taltavik.admanager.implementations.ServersideAd;
import com.taltavik.admanager.implementations.UnityAd;
import com.taltavik.admanager.implementations.UnityVideoAd;
import com.taltavik.platform.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager{
    
    /**
     * Set true by the init thread whether the server fetch succeeds or fails; download threads
     * poll it once per second before they start.
     */
    private static volatile boolean isInitialized;
    /**
     * Per-spot state: no entry means idle, a String placeholder means a download is in flight, and
     * an Ad means it is ready to show.
     */
    private static DictionaryKeyValue  adsDictionary;
    /**
     * Maps a spot name to its AdServerProperties[] provider order; defaults come from initOrders
     * and are overwritten per spot by the server response.
     */
    private static DictionaryKeyValue  orderDictionary;
    /**
     * Maps a provider name to the Ad subclass that downloadAdByName instantiates reflectively.
     */
    private static DictionaryKeyValue  bindingDictionary;
    /**
     * Order used for every spot whose name starts with "video", in place of orderDictionary.
     */
    private static AdServerProperties[] videoAdsOrder;
    
    private static AdManagerEvents listener;
    
    /*
     * Init
     * this is called on the mainthread
     * so must be fast :(
     */
    public static void init()
    {
        try{
            // initStatics must come first, because initOrders and setBindings write into the
            // dictionaries it creates.
            initStatics();
            initOrders();
            initAdLibraries();
            setBindings();
            
            //fetch the ad orders from the server in the background
            new Thread(){
                public void run() {
                    try
                    {
                    getOrdersFromServer();
                    isInitialized = true;
                    }
                    catch(Exception e)
                    {
                        // Marked as initialized even on failure, so waiting downloads go ahead
                        // with the default orders.
                        isInitialized = true;
                        Debug.printException("AdManager->init->thread", e);
                        Utility.reportError("AdManager->init->thread",e);
                    }
                }
            }.start();
        }
        catch(Exception e)
        {
            Debug.printException("AdManager->init", e);
            Utility.reportError("AdManager->init",e);
        }
    }
    
    /*
     * 
     * This is called using main thread
     */
    public static void downloadAd(final String spot)
    {
        if(isDownloaded(spot))
        {
            Debug.print("Ad at spot "+spot+" is already downloaded, returning...");
            return;
        }
        else if(isDownloading(spot))
        {
            Debug.print("Ad at spot "+spot+" is already downloading, returning...");
            return;
        }
        
        try
        {
            // The placeholder is stored synchronously, before the thread starts, so a second call
            // made right after this one already sees isDownloading and returns.
            adsDictionary.put(spot, "");
            new Thread(){
                public void run() {
                    try{
                       
                        if(!isInitialized)
                        {
                            Debug.print("Admanager:"+spot+": (waiting for init to finish)");
                        }
                        while(!isInitialized)
                        {
                            Utility.sleepThread(1000);
                        }
                        
                        Debug.print("Admanager:"+spot+": (starting download)");
                        
                        Ad ad;
                        // A spot such as "videoReward" uses videoAdsOrder; any other spot uses its
                        // own entry in orderDictionary.
                        if(spot.startsWith("video"))
                        {
                            ad = downloadAdByOrder(spot, videoAdsOrder);
                        }
                        else
                        {
                            ad = downloadAdByOrder(spot, (AdServerProperties[])orderDictionary.get(spot));
                        }
                        
                        if(ad!=null)
                        {
                            adsDictionary.put(spot, ad);
                        }
                        else
                        {
                            // Removing the placeholder frees the spot for another downloadAd and
                            // ends the wait loop in showAdOnCache.
                            adsDictionary.remove(spot);
                            Debug.print("Admanager:"+spot+": (download failed!!!)");
                        }
                    }
                    catch(Exception e)
                    {
                        // The same cleanup runs on an exception, so the spot does not stay marked
                        // as downloading.
                        if(adsDictionary.get(spot)!=null)
                        {adsDictionary.remove(spot);}
                        Debug.printException("AdManager->downloadAd->thread:"+ spot, e);
                        Utility.reportError("AdManager->downloadAd->thread:"+spot,e);
                    }
                }
            }.start();
        }
        catch(Exception e)
        {
            if(adsDictionary.get(spot)!=null)
            {adsDictionary.remove(spot);}
            Debug.printException("AdManager->downloadAd:"+spot, e);
            Utility.reportError("AdManager->downloadAd"+spot,e);
        }
        
    }
    
    /*
     * Call on main thread
     */
    public static void showAdOnCache(final String spot)
    {
        try
        {
            //this part would be async to enhance speed
            new Thread(){
                public void run() {
                    try{
                        if(adsDictionary.get(spot) instanceof String)
                        {
                            Debug.print("Admanager:"+spot+": (waiting for download to finish)");
                        }
                        // Polls once per second while the placeholder is present. The loop ends
                        // only when the entry becomes an Ad or is removed, so a non-null entry
                        // after it is an Ad.
                        while(adsDictionary.get(spot)!=null && adsDictionary.get(spot) instanceof String)
                        {
                            Utility.sleepThread(1000);
                        }
                        
                        if(adsDictionary.get(spot)!=null)
                        {
                            showAd_callMeOnAnyThread(spot);
                        }
                        else
                        {
                            // When there is no ad for the spot, the return callback still fires,
                            // here on this worker thread, so the caller is not left waiting.
                            onReturnFromAd();
                        }
                    }
                    catch(Exception e)
                    {
                        onReturnFromAd();
                        Debug.printException("AdManager->showAd->thread:"+ spot, e);
                        Utility.reportError("AdManager->showAd->thread:"+ spot,e);
                    }
                }
            }.start();
        }
        catch(Exception e)
        {
            Debug.printException("AdManager->showAd->Dispatcher:"+spot,e);
            Utility.reportError("AdManager->showAd->Dispatcher:"+spot,e);
        }
    }
    
    public static void showAd(final String spot)
    {
        try
        {
            // Shows only an ad that is already downloaded; an idle or still-downloading spot
            // returns with no callback, unlike showAdOnCache.
            if(!(adsDictionary.get(spot) instanceof String) && adsDictionary.get(spot)!=null)
            {
                showAd_callMeOnAnyThread(spot);
            }
        }
        catch(Exception e)
        {
            onReturnFromAd();
            Debug.printException("AdManager->showAd->thread:"+ spot, e);
            Utility.reportError("AdManager->showAd->thread:"+ spot,e);
        }
    }
    
    /*
     * call on main thread
     */
    public static boolean isDownloading(String spot){
        return  (adsDictionary.get(spot) !=null && adsDictionary.get(spot) instanceof String );
    }
    
    /*
     * call on main thread
     */
    public static boolean isDownloaded(String spot){
        return  (adsDictionary.get(spot)!=null && adsDictionary.get(spot) instanceof Ad);
    }
    
    /*
     * Set the listener
     */
    public static void setListener(AdManagerEvents adListener)
    {
        listener = adListener;
    }
    
    /*
     * On return from ad
     */
    public static void onReturnFromAd()
    {
        // This can run on a worker thread (from showAdOnCache and from the show check thread), so
        // listener callbacks can arrive off the UI thread.
        if(listener!=null)
        {
            Debug.print("onReturnFromAdEvent");
            listener.onReturnFromAdEvent();
        }
        else
        {
            Debug.print("Admanager listener not set!!! AdManager events will not be received");
        }
    }
    /*
     * on ad shown
     */
    public static void onAdShown()
    {
        if(listener!=null)
        {
            Debug.print("onAdShownEvent");
            listener.onAdShownEvent();
        }
        else
        {
            Debug.print("Admanager listener not set!!! AdManager events will not be received");
        }
    }
    
    /*
     * on video ad user reward
     */
    public static void onRewardUser()
    {
        if(listener!=null)
        {
            Debug.print("onRewardUserEvent");
            listener.onRewardUserEvent();
        }
        else
        {
            Debug.print("Admanager listener not set!!! AdManager events will not be received");
        }
    }
    
    /*
     * on video ad user skip
     */
    public static void onSkipUser()
    {
        if(listener!=null)
        {
            Debug.print("onSkipUserEvent");
            listener.onSkipUserEvent();
        }
        else
        {
            Debug.print("Admanager listener not set!!! AdManager events will not be received");
        }
    }
    /*
     * PRIVATE METHODS
     * 
     */
    private static void initStatics()
    {
        isInitialized = false;
        adsDictionary = new DictionaryKeyValue();
        orderDictionary = new DictionaryKeyValue();
        bindingDictionary = new DictionaryKeyValue();
    }
    
    private static void initOrders()
    {
        // Default waterfall for start, middle and end: admob, unity and facebook at 60 s each,
        // then serverside at 300 s. A spot where every provider times out therefore waits up to
        // 60+60+60+300 = 480 s.
        orderDictionary.put("start", new AdServerProperties[]{
                new AdServerProperties("admob", 60 ), 
                new AdServerProperties("unity", 60 ),
                new AdServerProperties("facebook", 60 ),
                new AdServerProperties("serverside", 300 ),
                });
        
        orderDictionary.put("middle", new AdServerProperties[]{
                new AdServerProperties("admob", 60 ), 
                new AdServerProperties("unity", 60 ),
                new AdServerProperties("facebook", 60 ),
                new AdServerProperties("serverside", 300 ),
                });
        
        orderDictionary.put("end", new AdServerProperties[]{
                new AdServerProperties("admob", 60 ), 
                new AdServerProperties("unity", 60 ),
                new AdServerProperties("facebook", 60 ),
                new AdServerProperties("serverside", 300 ),
                });
        
        videoAdsOrder = new AdServerProperties[]{
                new AdServerProperties("unityVideo", 60 ), 
                };
    }
    
    private static void initAdLibraries()
    {
        AdmobAd.init();
        ServersideAd.init();
        FacebookAd.init();
        UnityAd.init();
        UnityVideoAd.init();
    }
    
    private static void setBindings()
    {
        // These keys are matched against AdServerProperties.name; an order entry with an unbound
        // name is logged and falls through to the next provider.
        bindingDictionary.put("admob", AdmobAd.class);
        bindingDictionary.put("serverside", ServersideAd.class );
        bindingDictionary.put("facebook", FacebookAd.class);
        bindingDictionary.put("unity", UnityAd.class);
        bindingDictionary.put("unityVideo", UnityVideoAd.class);
    }
    
    private static void showAd_callMeOnAnyThread(final String spot){
        // On the main looper the ad is shown directly; otherwise the show is posted to the UI
        // thread through ExtensionManager.context, which must then be an Activity.
        if(Looper.myLooper() == Looper.getMainLooper())
        {
            showAd_callMeOnUIThread(spot);
        }
        else
        {
            ((Activity)(ExtensionManager.context)).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAd_callMeOnUIThread(spot);
                } 
            });
        }
    }
    
    private static void showAd_callMeOnUIThread(final String spot)
    {
        try
        {
            final Ad ad = (Ad)adsDictionary.get(spot);
            if(ad!=null)
            {
                Debug.print("Show "+ad.getClass().getName()+" Ad: spot = "+spot);
                // The entry is removed before showing, so the same Ad cannot be shown twice and
                // the spot can be downloaded again at once.
                adsDictionary.remove(spot);
                ad.showAd();
                
                //create a new thread
                //to cancel the ad and return
                //if it has not been shown
                
                new Thread(){
                    public void run() {
                        try{
                            // Checks isShown on a new thread; if the ad reports it was not shown,
                            // the ad is cancelled and the return callback fires on that thread.
                            if(ad!=null && !ad.isShown())
                            {
                                Debug.print(spot+": AD FAILED TO SHOW (Time out) !!!!!");
                                ad.cancelAd();
                                onReturnFromAd();
                            }
                        }
                        catch(Exception e)
                        {
                            Debug.printException("AdManager->ad.isShown:"+spot, e);
                            Utility.reportError("AdManager->ad.isShown:"+spot, e);
                        }
                    }
                }.start();
            }
            else
            {
                // If the entry is missing, the method still reports a return so the caller can
                // continue.
                onReturnFromAd();
            }
        }
        catch(Throwable t)
        {
            onReturnFromAd();
            Debug.printException("AdManager->showAd:"+spot,t);
            Utility.reportError("AdManager->showAd:"+spot,t);
        }
    }
    
    /**
     * Expects an "ads" array of objects, each with a "spot" and an "order" array of name and
     * timeout entries, plus an optional "videoAds" array of name and timeout entries. A malformed
     * response throws out to the init thread, and spots parsed before the failure keep their new
     * orders.
     */
    private static void getOrdersFromServer() throws Exception
    {
        String url = "https://www.adserver.example/adManager/adapi2.php" ;
        String parameters = Utility.getParametersAsString(Utility.getRequestParameters());
        String response = Utility.getStringResponseFromServer(url, parameters);
    
        JSONObject jAds = new JSONObject(response);
        
        JSONArray ads = jAds.getJSONArray("ads");
        //for each ad
        for(int j=0;j<ads.length();j++)
        {
            JSONObject ad = ads.getJSONObject(j);
            //get spotName
            String spotName = ad.getString("spot");
            
            //create ad properties inside order array
            JSONArray items = ad.getJSONArray("order");
            AdServerProperties order[] = new AdServerProperties[items.length()];
            
            //for each properties
            for(int i=0; i<order.length; i++){
                String name         = items.getJSONObject(i).getString("name");
                // timeout is read as a string and parsed, so "60" gives 60 one-second polls in
                // downloadAdByNameNewThread.
                int    timeoutSecs  = Integer.parseInt(items.getJSONObject(i).getString("timeout"));
                order[i] = new AdServerProperties(name, timeoutSecs);
            }
            
            // Replaces that spot's default order; spots absent from the response keep the defaults
            // from initOrders.
            orderDictionary.put(spotName, order);
        }
        
        //if video ads exist
        if(jAds.has("videoAds")){
            ads = jAds.getJSONArray("videoAds");
            videoAdsOrder = new AdServerProperties[ads.length()];
            for(int j=0;j<ads.length();j++)
            {
                //create ad properties inside order array
                String name         = ads.getJSONObject(j).getString("name");
                int    timeoutSecs  = Integer.parseInt(ads.getJSONObject(j).getString("timeout"));
                videoAdsOrder[j] = new AdServerProperties(name, timeoutSecs);
            }
        }
    }
    
    /**
     * Tries providers in array order and returns the first cached Ad, or null when every provider
     * fails or the app has exited; isExit is checked only after a provider fails.
     */
    private static Ad downloadAdByOrder(final String spot, final AdServerProperties[] order) 
    {
        for (int i = 0; i < order.length; i++)
        {
            Ad ad = downloadAdByNameNewThread(spot, order[i]);
            if (ad != null)
                return ad;
            if(ExtensionManager.isExit)
            {
                Debug.print("App exited. Cancelling ad download for:"+spot);
                break;
            }
        }
        return null;
    }
    
    private static Ad downloadAdByNameNewThread(final String spot, final AdServerProperties adProvider)
    {
        // Shared with the worker thread, which sets w.ad early so a timed-out ad can be cancelled,
        // then sets w.ad to the final result and sets isFinished.
        final DownloadResult w = new DownloadResult();
        new Thread(){
            public void run() {
                w.ad= downloadAdByName(spot, adProvider, w);
                w.isFinished = true;
            }
        }.start();
        
        // Polls once per second up to timeoutSecs, so a 60 s provider waits about 60 s at most,
        // and even an instant result costs one sleep. With a timeout of 0 the loop is skipped, and
        // the result counts only if the worker has already finished.
        for(int i=0; i< adProvider.timeoutSecs; i++)
        {
            Utility.sleepThread(1000);
            if(w.isFinished)
            {
                break;
            }
            else if(ExtensionManager.isExit)
            {
                break;
            }
        }
        
        // On timeout or exit, the partly built ad is cancelled and null is returned; the worker
        // thread itself keeps running.
        if(!w.isFinished)
        {
            Debug.print("Time out:"+adProvider.name+":"+spot);
            if(w.ad!=null)
            {
                w.ad.cancelAd();
            }
            return null;
        }
        else
        {
            return w.ad;
        }
      }
    
    private static Ad downloadAdByName(final String spot, final AdServerProperties adProvider, DownloadResult w)
    {
        Object adClass = bindingDictionary.get(adProvider.name);
        if (adClass == null)
        {
            Debug.print("Ad implementation class not found for: " + adProvider.name);
            return null;
        }
        else
        {
            try
            {
                // Needs a public no-argument constructor; any Throwable here or in cacheAd yields
                // null, so the waterfall moves on to the next provider.
                Ad ad = (Ad)((Class)adClass).newInstance();
                // Stored before caching so a caller that times out can still reach and cancel this
                // instance.
                w.ad = ad;
                
                Debug.print("Caching " + adProvider.name + " ad with spot = " + spot);
                if (ad.cacheAd(spot))
                {
                    Debug.print("Ad loaded : " + adProvider.name+" : "+spot);
                    return ad;
                }
                else
                {
                    Debug.print("Ad caching failed for:"+adProvider.name);
                }
            }
            catch(Throwable e)
            {
                Debug.print("Ad caching failed with exception for:"+adProvider.name);
                Debug.printException("adManager->downloadbyName",e);
            }
        }
        
        return null;
    }
    
}
