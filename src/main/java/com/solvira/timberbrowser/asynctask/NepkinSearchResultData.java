/*
 * A plain holder with public fields that are filled and read elsewhere; it has no behavior of its
 * own.
 */
package com.solvira.timberbrowser.asynctask;

/**
 * One partner entry of the server's nepkin list: its ad id, the URL part it matches and its name.
 */
public class NepkinSearchResultData {
    public String adid;
    public String matchUrl;
    public String name;
}
