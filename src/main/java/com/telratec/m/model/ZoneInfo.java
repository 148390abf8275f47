/*
 * Serializable zone record whose snake_case fields are reached through camelCase accessors; for
 * example, getZoneId reads zone_id.
 */
package com.telratec.m.model;

import java.io.Serializable;

public class ZoneInfo implements Serializable {

    /**
     * A fixed id keeps serialized instances compatible while the fields stay the same.
     */
    private static final long serialVersionUID = -1898808834257129537L;
    private String zone_id;
    private String zone;
    private String game_id;

    public String getZoneId() {
        return zone_id;
    }

    public void setZoneId(String zoneId) {
        this.zone_id = zoneId;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getGameId() {
        return game_id;
    }

    public void setGameId(String gameId) {
        this.game_id = gameId;
    }
}
