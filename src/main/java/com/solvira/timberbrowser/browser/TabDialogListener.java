package com.solvira.timberbrowser.browser;

/**
 * Listener type of CustomDialog's full-size constructor. No member of it is called.
 */
public interface TabDialogListener {
}
