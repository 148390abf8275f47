/*
 * Gson target for a response whose data field holds one ModelARAward.
 */
package com.telratec.m.net.model;

import com.telratec.m.model.ModelARAward;

import java.io.Serializable;

public class NetModelGetAward implements Serializable {
    public ModelARAward data;
}
