/*
 * A serializable beacon region keyed by an identifier built from uuid, major and minor. That
 * identifier drives equality and hashing, and the region collects the listen ids tied to it.
 */
package com.evnevo.beacon;

import java.io.Serializable;
import java.util.ArrayList;

public class Region implements Serializable{

	private static final long serialVersionUID = 1L;
	public String uuid;
	public Integer major;
	public Integer minor;
	private String identifier;
	private ArrayList<Integer> listenIds = new ArrayList<Integer>();

	public String getIdentifier() {

		// The identifier is computed once and cached. Changing uuid, major or minor after the
		// first call leaves the identifier and hashCode unchanged.
		if (identifier == null)
			identifier = BeaconUtil.getIdentifier(uuid, major, minor);

		return identifier;
	}

	/**
	 * Returns the live list, so any edits a caller makes change this region.
	 */
	public ArrayList<Integer> getListenIds(){
		return listenIds;
	}

	public void addListenID(Integer listenId){
		// Skips ids already present, so each listen id appears once.
		if(!listenIds.contains(listenId))
			listenIds.add(listenId);
	}

	public boolean isMatching(final Beacon beacon) {
		return true;
	}
	
	@Override
	public int hashCode() {
		return getIdentifier().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (!(o instanceof Region))
			return false;

		return getIdentifier().equals(((Region) o).getIdentifier());
	}
}
