/*
 * Pool of pre-created instances, keyed by class, each list filled through the class's no-argument
 * constructor.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class ObjectPool {
    private DictionaryKeyValue objects = new DictionaryKeyValue();

    public void addToPool(Class cl, int nObjects) throws Exception {
        create(cl, nObjects);
    }

    @SuppressWarnings("unchecked")
    private void create(Class cl) throws Exception {
        // Needs an accessible no-argument constructor; if it throws, the exception propagates to
        // addToPool.
        Object o = cl.newInstance();
        if (objects.get(cl) == null) {
            objects.put(cl, new ArrayList());
        }
        ((ArrayList) objects.get(cl)).addElement(o);

    }

    private void create(Class cl, int nObj) throws Exception {
        for (int i = 0; i < nObj; i++) {
            create(cl);
        }
    }

    /**
     * Hands out the first pooled instance and removes it from the list; returns null when the
     * class was never pooled or its list is empty.
     */
    public Object newObject(Class cl) {
        Object o = null;
        if (objects.get(cl) != null) {
            ArrayList ar = (ArrayList) objects.get(cl);
            if (ar.size() != 0) {
                o = ar.elementAt(0);
                ((ArrayList) objects.get(cl)).removeElementAt(0);
            }
        }
        return o;
    }

    @SuppressWarnings("unchecked")
    public void reclaimObject(Object go) {
        Class cl = go.getClass();
        if (objects.get(cl) != null) {
            ((ArrayList) objects.get(cl)).addElement(go);
        }
    }

    @SuppressWarnings("unchecked")
    public void emptyPool() {
        ArrayList array[] = (ArrayList[]) objects.getAllValues();
        for (int i = 0; i < array.length; i++) {
            array[i].removeAllElements();
            array[i] = null;
        }
    }

}
