/*
 * Returns a DPLsResponse parsed from a JSON string kept by ConfigManager and holds it in a static
 * field, so later calls return the same object without parsing again.
 */
package com.lorvirex.analytics.dpl;

import com.lorvirex.common.util.JsonUtil;
import com.lorvirex.common.util.StringUtil;
import com.lorvirex.common.util.ConfigManager;
import com.lorvirex.mlink.domain.DPLsResponse;

import org.json.JSONObject;

public final class DplResponseCache {

	private static DPLsResponse cachedResponse = null ;
    
    public static DPLsResponse getCachedResponse() {
    	
    	if (null != cachedResponse) {
    		return cachedResponse;
    	} else {
    		
    		String cachedDplsResponseJsonStr = ConfigManager.getInstance().getCachedDplsResponse();
    		
    		if (StringUtil.isNotEmpty(cachedDplsResponseJsonStr)) {
    			
    			try {
    				
    				JSONObject dplsResponseJson = new JSONObject(cachedDplsResponseJsonStr);
    				// The field is assigned only after parsing gets this far, so an empty string
    				// or a parse that throws returns null and the next call reads the config
    				// string again.
    				cachedResponse = JsonUtil.fromJson(dplsResponseJson, DPLsResponse.class);
    				
    				return cachedResponse;
    				
    				
    			} catch (Exception e) {
    				
    				e.printStackTrace();
    				
    			}
    		}
    	}
    	
    	return null;
    }
}
