package com.cynotro.rf.code.Data.XML;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Root of the project file: the saved projects by id, and the purchase flags of the packs.
 */
public class ApplicationXMLData {
	/**
	 * Appended to ViewHelper.GetApplicationDataPath(), so it starts with "/".
	 */
	public static String fileName = "/projects.dat";

	public Map<String, Boolean> _ack = new HashMap<String, Boolean>();
	public boolean _f = false;
	public boolean _p = false;

	/**
	 * Insertion-ordered, so a re-save under an existing id keeps its place in getIds.
	 */
	private LinkedHashMap<Integer, HostelViewData> projects = new LinkedHashMap<Integer, HostelViewData>();

	/**
	 * The highest stored id, or 0 when no project is stored.
	 */
	public int getLastId() {
		// Starting at 0 means negative ids never raise the result. For example, ids 3 and 7 give
		// 7.
		int last = 0;
		for (Integer id : projects.keySet()) {
			last = Math.max(last, id);
		}
		return last;
	}

	public int getSise() {
		return projects.size();
	}

	/**
	 * Stores the project under id, replacing a project stored under the same id.
	 */
	public void add(int id, HostelViewData data) {
		projects.put(id, data);
	}

	public HostelViewData get(int id) {
		return projects.get(id);
	}

	public void remove(int id) {
		projects.remove(id);
	}

	/**
	 * The stored ids, in the order the projects were first saved.
	 */
	public List<Integer> getIds() {
		// A copy, so changing the list does not touch the stored projects.
		return new ArrayList<Integer>(projects.keySet());
	}

	/**
	 * True when no project is stored under id.
	 */
	public boolean checkForNewId(int id) {
		return !projects.containsKey(id);
	}
}
