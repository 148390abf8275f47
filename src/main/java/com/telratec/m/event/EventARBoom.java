/*
 * Event carrying one ModelARAward as its payload, in a public field.
 */
package com.telratec.m.event;

import com.telratec.m.model.ModelARAward;

public class EventARBoom {

    public ModelARAward shareAD;

    public EventARBoom(ModelARAward shareAD) {
        this.shareAD = shareAD;
    }

}
