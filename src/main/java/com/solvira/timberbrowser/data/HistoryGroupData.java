/*
 * Pairs a group number with the list of ContentValues rows belonging to that group, both held in
 * public, mutable fields.
 */
package com.solvira.timberbrowser.data;

import android.content.ContentValues;

import java.util.ArrayList;

public class HistoryGroupData {
	public int Group;
	public ArrayList<ContentValues> HistoryValues;
	
	public HistoryGroupData(int Group, ArrayList<ContentValues> HistoryValues) {
		this.Group = Group;
		this.HistoryValues = HistoryValues;
	}
}
