/*
 * Event carrying the GameInfo chosen from the user-guide game list.
 */
package com.telratec.m.event;

import com.telratec.m.model.GameInfo;

/**
 * 用户指引游戏列表选择
 */
public class EventUserGuideGame {

    public GameInfo gameInfo;

    public EventUserGuideGame(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

}
