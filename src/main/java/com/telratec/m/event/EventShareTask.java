/*
 * Field-less marker event, where the type itself is the only signal.
 */
package com.telratec.m.event;

public class EventShareTask {
}
