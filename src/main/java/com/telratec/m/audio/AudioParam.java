/*
 * Plain holder for sample rate, channel configuration and sample encoding.
 */
package com.telratec.m.audio;

public class AudioParam {
	public int mFrequency;
	public int mChannel;
	public int mSampBit;
}
