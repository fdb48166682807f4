/*
 * Runs a fixed external command chosen from SHELL_CMD and collects its standard output as a list
 * of lines. runCommand starts the process with the enum constant's argument array, reads stdout to
 * end of stream, then destroys the process.
 */
package com.solvira.timberbrowser.activity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

class ExecShell {

    private static String className = ExecShell.class.getName();

    public static enum SHELL_CMD {
        /**
         * Each constant holds the argv handed straight to Runtime.exec, so element 0 is the
         * program path and no shell parses the rest.
         */
        check_su_binary(new String[] { "/system/xbin/which", "su" });;

        String[] args;

        SHELL_CMD(String[] args) {
            this.args = args;
        }
    }

    public ArrayList<String> runCommand(SHELL_CMD cmd) {
        ArrayList<String> stdout = new ArrayList<String>();

        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd.args);
        } catch (Exception e) {
            // Returning null, not an empty list, lets callers tell a failed launch apart from a
            // command that printed nothing.
            return null;
        }

        BufferedWriter os = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
        BufferedReader osRes = new BufferedReader(new InputStreamReader(process.getInputStream()));

        // Grab the results
        String line = null;
        try {
            // Blocks until the process closes its stdout; on a read error the lines gathered so
            // far are still returned.
            while ((line = osRes.readLine()) != null) {
                stdout.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Ends the process and closes its streams.
        process.destroy();

        return stdout;
    }
}
