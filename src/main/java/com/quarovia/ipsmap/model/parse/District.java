/*
 * Parse record of class "District" whose one accessor returns the name field, read under the key
 * NAME.
 */
package com.quarovia.ipsmap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("District")
public class District extends ParseObject {

    public static final String NAME = "name";

    public District() {

    }

    /**
     * 名称
     */
    public String getName() {
        return getString(NAME);
    }
}
