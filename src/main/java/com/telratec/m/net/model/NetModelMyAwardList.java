/*
 * Gson target that wraps a NetModelMyAwardListInfo page under the data key.
 */
package com.telratec.m.net.model;

import java.io.Serializable;

public class NetModelMyAwardList implements Serializable {
    public NetModelMyAwardListInfo data;
}
