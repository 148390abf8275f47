/*
 * Builds addresses for static version-check, keyword and game-configuration files and parses their
 * JSON without any status check. In debug mode getURL sends some actions to fixed addresses on the
 * release host and everything else to the debug base. parseBase marks any non-null parse as
 * success.
 */
package com.telratec.m.net.api;

import com.google.gson.Gson;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;

public class UPDataAPI extends BaseAPI {
	/** 调试域名 */
	public static final String DEBUG_URL = "http://10.20.104.195:8082/";

	/** 正式域名 */
	public static final String URL = "http://static.example/";
	/** 新版本检查接口 */
	public static final String CHECK_UPDATE_URL = "appversion.php?platform=andriod";

    public static final String APP_API = "appapi.php";

    /** 获取用户的关键字列表 */
    public static final String GET_USER_KEYWORDS = "userkeyword.php?";

	/** 游戏列表接口 */
	public static final String GET_GAME_LIST = "gamecfg/gamelist.php";

	/** 游戏工具列表接口 */
	public static final String GET_TOOL_LIST = "gamecfg/gametools.php?";

	@Override
	public String getURL(String action) {
		if (GlobalData.DEBUG) {
		    // The checks run in order and the first match wins. This one needs an exact match, and
		    // the next two need only a substring.
		    if(action.equals(CHECK_UPDATE_URL)){
		        return "http://static.example/appversion_d.php?platform=andriod";
		    }else if(action.contains(GET_GAME_LIST)){
		        return "http://static.example/gamecfg_d/gamelist.php";
		    }else if(action.contains("gamecfg_d/gametools.php")){
		        return "http://static.example/"+ action;
		    }
			return DEBUG_URL + action;
		} else {
			return URL + action;
		}
	}

	@Override
	public int getMethod(String action) {
		return 0;
	}

	@Override
	public BaseModel parseBase(String action, String json) {
	    LogUtils.d("parseBase url:"+action);
        BaseModel baseModel = null;
        try {
            baseModel = new Gson().fromJson(json, BaseModel.class);
            // Gson returns null for empty input, and then null is returned to the caller rather
            // than an error model.
            if (baseModel != null) {
                baseModel.isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            baseModel = new BaseModel();
            baseModel.isSuccess = false;
            baseModel.xsjNetError = new XSJNetError(0, "数据解析出错");
        }
        return baseModel;
	}

}
