/*
 * Serializable bean describing an available update: version string, link, release notes, a forced
 * flag, build and minimum numbers, a force-update tip and a patch directory. Every field is
 * private and is read or written only through its paired getter and setter.
 */
package com.telratec.m.model;

import java.io.Serializable;

public class UpdateVersionInfo implements Serializable{

	private String version;
	private String trackViewUrl;
	private String releaseNotes;
	private boolean idForced;
	private int buildnumber;
	private int minnumber;
	private String forceupdatetip;
	private String patchDir;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTrackViewUrl() {
		return trackViewUrl;
	}

	public void setTrackViewUrl(String trackViewUrl) {
		this.trackViewUrl = trackViewUrl;
	}

	public String getReleaseNotes() {
		return releaseNotes;
	}

	public void setReleaseNotes(String releaseNotes) {
		this.releaseNotes = releaseNotes;
	}

	/**
	 * The boolean getter uses the is- prefix, so bean-style readers see the property as idForced.
	 */
	public boolean isIdForced() {
		return idForced;
	}

	public void setIdForced(boolean idForced) {
		this.idForced = idForced;
	}


	public int getBuildnumber() {
		return buildnumber;
	}

	public void setBuildnumber(int buildnumber) {
		this.buildnumber = buildnumber;
	}

	public int getMinnumber() {
		return minnumber;
	}

	public void setMinnumber(int minnumber) {
		this.minnumber = minnumber;
	}

	public String getForceupdatetip() {
		return forceupdatetip;
	}

	public void setForceupdatetip(String forceupdatetip) {
		this.forceupdatetip = forceupdatetip;
	}

	public String getPatchDir() {
		return patchDir;
	}

	public void setPatchDir(String patchDir) {
		this.patchDir = patchDir;
	}
}
