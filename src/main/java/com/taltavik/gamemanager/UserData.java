/*
 * Bundles a name, a property dictionary, body images and a culled flag; its package-private
 * constructor limits creation to this package.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class UserData
{
    public String                     name;
    public DictionaryKeyValue customProperties;
    public ArrayList                  bodyImageList = new ArrayList();
    public boolean isCulled = false;

    UserData(String name, DictionaryKeyValue dict)
    {
        this.name             =  name;
        this.customProperties =  dict;
    }
}
