/*
 * Callbacks that ExtensionManager forwards to each registered listener for pause, resume, exit,
 * back key and activity results.
 */
package com.taltavik;

public interface LifeCycleEventListener {
    
    public void onPause(Object activity);
    
    public void onResume(Object activity);
    
    public void onExit(Object activity);
    
    public void onBackKey(Object activity);
    
    public void onActivityResult(int requestCode, int resultCode, Object data);
}
