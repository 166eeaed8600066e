package com.evtator.plsy.device.sdk;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Runs command lines through the shell.
 */
public class Shell {

    /**
     * Runs cmd with sh -c in the foreground and waits for it, at most timeoutSec seconds when that
     * is above 0.
     *
     * @return the command's exit code, or -1 when it is still running at the timeout
     */
    public static int exec_cmd_forground(String cmd, int timeoutSec) throws IOException {
        Process process = new ProcessBuilder("sh", "-c", cmd).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            if (timeoutSec > 0) {
                if (!process.waitFor(timeoutSec, TimeUnit.SECONDS)) {
                    process.destroy();
                    return -1;
                }
                return process.exitValue();
            }
            return process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
            throw new IOException(e);
        }
    }
}
