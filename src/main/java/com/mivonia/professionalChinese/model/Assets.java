/*
 * Gson-mapped pair of an asset's type label and its URL; the URL accessors use the name URL while
 * the field itself is Url.
 */
package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

@SuppressWarnings("serial")
public class Assets {
    
    @Expose
    private String Type;
    
    @Expose
    private String Url;
    
    public String getURL() {
        return Url;
    }
    
    public void setURL(String URL) {
        this.Url = URL;
    }
    
    public String getType() {
        return Type;
    }
    
    public void setType(String type) {
        this.Type = type;
    }
    
}
