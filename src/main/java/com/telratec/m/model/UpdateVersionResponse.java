/*
 * Serializable wrapper around a list of UpdateVersionInfo results.
 */
package com.telratec.m.model;

import java.io.Serializable;
import java.util.List;

public class UpdateVersionResponse implements Serializable{

	/**
	 * A fixed id keeps earlier serialized forms readable as long as the class shape stays
	 * compatible.
	 */
	private static final long serialVersionUID = 6399921443509182441L;

	private List<UpdateVersionInfo> results;

	public List<UpdateVersionInfo> getResults() {
		return results;
	}

	public void setResults(List<UpdateVersionInfo> results) {
		this.results = results;
	}
	
}
