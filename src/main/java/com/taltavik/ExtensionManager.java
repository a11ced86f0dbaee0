/*
 * Holds process-wide static state for the extensions and forwards activity lifecycle events to
 * them. init must run first. It stores the context and the credentials dictionary, draws a session
 * id, increments a persisted launch counter, creates the listener list and then starts each
 * extension in turn. Each on* method walks the listeners list in insertion order and forwards the
 * event. These methods do nothing before init has created the list or while it is empty. onExit
 * also raises the isExit flag, which ad downloads poll so they can stop early.
 */
package com.taltavik;

import com.taltavik.admanager.AdManager;
import com.taltavik.analytics.AnalyticsManager;
import com.taltavik.gpgs.GPGS;
import com.taltavik.iap.IAP;
import com.taltavik.share.Share;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.utilities.Utility;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public class ExtensionManager {

    /** @brief The context is activity context to use inside adapters */
    public static Object         context       = null;
    /** @brief all credentials of different extensions  */
    public static DictionaryKeyValue       idsDictionary = null;
    /** @brief unique session id for this apprun */
    public static int            SESSION_ID    = -1;
    
    public static ArrayList<LifeCycleEventListener> listeners = null;
    public static int SHOW_AD_TIMEOUT_MS= 5000;
    /**
     * Set by onExit and cleared by init; AdManager's waterfall and timeout loops read it to
     * abandon pending downloads.
     */
    public static boolean isExit = false;
    
    /**
     * @description The main static constructor, initializes all static varaibles and calls init of all the static extension classes
     * 
     * @param contextObject the application context to be used by adapters
     * @param idsDict the dictionary containing keys of different extensions 
     */
    public static void init(Object contextObject, DictionaryKeyValue idsDict)
    {
        // Throws before any state changes, so a rejected call leaves the previous context and
        // dictionary in place.
        if(idsDict == null){
            throw new InvalidParameterException("ExtensionManager-> idsDict can not be null");
        }
        
        ExtensionManager.context = contextObject;
        ExtensionManager.idsDictionary = idsDict;
        ExtensionManager.SESSION_ID = Utility.nextInt();
        
        listeners = new ArrayList<LifeCycleEventListener>();
        isExit    = false;
        
        // On the first launch nothing is stored, so "0" is written, read back, incremented and
        // saved as "1"; the next launch saves "2". A non-numeric stored value makes parseInt throw
        // out of init before any extension starts.
        if(Utility.readData("launchCount")==null)
        {
            Utility.saveData("launchCount", "0");
        }
        
        int lauchCount = Integer.parseInt(Utility.readData("launchCount"));
        lauchCount++;
        Utility.saveData("launchCount", lauchCount+"");
        
        try
        {
            // Class.forName loads and statically initializes the class on the calling thread; any
            // Throwable, including the class being absent, is ignored.
            Class.forName("android.os.AsyncTask");
        }
        catch(Throwable e)
        {
        }
        
        // The extensions start only after context, idsDictionary and listeners are assigned; a
        // throw from one of them stops the rest from starting.
        AnalyticsManager.init();
        Share.init();
        AdManager.init();
        IAP.init();
        GPGS.init();
    }
    
    /*
     * ON PAUSE
     */
    public static void onPause(Object activity)
    {
        if(listeners == null || listeners.size() == 0) return;
        // One try wraps the whole loop, so a listener that throws stops delivery to every listener
        // after it; the other dispatchers behave the same way.
        try{
            for(int i=0; i<listeners.size(); i++)
            {
                LifeCycleEventListener nextListener = listeners.get(i);
                nextListener.onPause(activity);
            }
        }catch(Throwable t)
        {
        	t.printStackTrace();
        }
    }
    
    /*
     * ON RESUME
     */
    public static void onResume(Object activity)
    {
        if(listeners == null || listeners.size() == 0) return;
        try{
            for(int i=0; i<listeners.size(); i++)
            {
                LifeCycleEventListener nextListener = listeners.get(i);
                nextListener.onResume(activity);
            }
        }catch(Throwable t)
        {
        	t.printStackTrace();
        }
    }
    
    /*
     * ON EXIT
     */
    public static void onExit(Object activity)
    {
        // Set before the empty check so the flag is raised even when no listeners are registered.
        isExit=true;
        if(listeners == null || listeners.size() == 0) return;
        try{
            for(int i=0; i<listeners.size(); i++)
            {
                LifeCycleEventListener nextListener = listeners.get(i);
                nextListener.onExit(activity);
            }
        }catch(Throwable t)
        {
        	t.printStackTrace();
        }
    }
    
    /*
     * ON BACK KEY
     */
    public static void onBackKey(Object activity)
    {
        if(listeners == null || listeners.size() == 0) return;
        try{
            for(int i=0; i<listeners.size(); i++)
            {
                LifeCycleEventListener nextListener = listeners.get(i);
                nextListener.onBackKey(activity);
            }
        }catch(Throwable t)
        {
        	t.printStackTrace();
        }
    }
    
    /*
     * ON ACTIVITY RESULT
     */
    public static void onActivityResult(int requestCode, int resultCode, Object data)
    {
        if(listeners == null || listeners.size() == 0) return;
        try{
            for(int i=0; i<listeners.size(); i++)
            {
                LifeCycleEventListener nextListener = listeners.get(i);
                nextListener.onActivityResult(requestCode, resultCode, data);
            }
        }catch(Throwable t)
        {
        	t.printStackTrace();
        }
    }

}
