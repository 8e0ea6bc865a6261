/*
 * Runs a native binary from the app's lib directory, passing the profile's config file path as its
 * argument. The process's stdout and stderr are read line by line into a static buffer, which
 * drainOutput hands out and empties. run() starts the process through runProcess, and stopProcess
 * interrupts the read loop and destroys the process. Once this object is registered with EventBus,
 * onEvent starts a ProcessRestartThread for any VpnEvent whose type isn't EMPTY. That thread calls
 * runProcess again on this same object, and onEvent then unregisters so that only one event is
 * acted on.
 */
package com.valdetor.lib.openvpn;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valdetor.lib.event.VpnEvent;
import com.valdetor.lib.server.ProfileType;
import com.valdetor.lib.server.VpnProfile;
import com.valdetor.lib.utils.StringDecoder;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OpenVpnProcessThread extends Thread {

    private Process process = null;
    private Context context = null;
    VpnProfile profileConfig = null;

    /**
     * Decoded once in the static block below; selectBinaryName picks one of the two by API level.
     */
    private static String binaryNameLegacy = "";
    private static String binaryNameModern = "";
    private static String libraryPathVar = "";
    /**
     * Static, so shared by every instance: once appending throws, captureOutput stays false for
     * later runs as well, and those runs skip reading the output entirely.
     */
    private static boolean captureOutput = true;
    private static StringBuilder outputBuffer = null;
    static {
        binaryNameLegacy = StringDecoder.decode(binaryNameLegacy);
        binaryNameModern = StringDecoder.decode(binaryNameModern);
        libraryPathVar = StringDecoder.decode(libraryPathVar);
    }

    public OpenVpnProcessThread(OpenVpnService service) {
        context = service.getApplicationContext();
        this.setName(OpenVpnProcessThread.class.getSimpleName());

        profileConfig = VpnProfile.getForType(context, ProfileType.PROFILE_NORMAL);

        // Each new thread replaces the static buffer, discarding any output not yet drained from
        // an earlier instance.
        outputBuffer = new StringBuilder();
    }

    @Override
    public void run() {
        // profileConfig is set in the constructor, and ProcessRestartThread reads the same config
        // path again.
        String configFilePath = profileConfig.getConfigFile();

        try {
            runProcess(configFilePath);
        } catch (InterruptedException e) {
            handleError(e.getMessage());
        }
    }

    @Subscribe
    public void onEvent(VpnEvent event) {
        // only restart process on error
        if (event.type != VpnEvent.EMPTY)
            new ProcessRestartThread(this).start();

        EventBus.getDefault().unregister(this);
    }

    final void runProcess(String path) throws InterruptedException {
        // prepare openvpn process;
        BufferedReader processReader = null;
        // The binary path is the lib directory concatenated directly with selectBinaryName's
        // result, with no separator added in between.
        String dataDir = context.getFilesDir().getParentFile().getAbsolutePath();
        String libraryPath = dataDir + "/lib";
        String binaryPath = libraryPath + selectBinaryName();

        // add library path
        ProcessBuilder processBuilder = new ProcessBuilder(binaryPath, path);
        // The lib directory is combined with whatever the inherited environment already holds
        // under the decoded variable name, or used alone when that variable is unset.
        String ldLibraryPath = processBuilder.environment().get(libraryPathVar);
        if (ldLibraryPath == null) ldLibraryPath = libraryPath;
        else ldLibraryPath = ldLibraryPath + "" + libraryPath;
        processBuilder.environment().put(libraryPathVar, ldLibraryPath);

        // With stderr merged into stdout, the single reader below sees both streams and the
        // process cannot stall on an unread error pipe.
        processBuilder.redirectErrorStream(true);

        try {
            process = processBuilder.start();
            // Closing stdin at once means the process gets no input from this side.
            process.getOutputStream().close();

            String line = null;
            if (captureOutput) {
                processReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                // interrupted() is static: it tests and clears the flag of the calling thread.
                // That is this thread when run() calls it, but the ProcessRestartThread when that
                // thread calls runProcess, and stopProcess interrupts only this object.
                while (!this.interrupted()) {
                    // readLine blocks, so the loop notices an interrupt only after the next line
                    // or the end of the stream arrives.
                    line = processReader.readLine();
                    // the process has ended and closed its output
                    if (line == null) break;

                    // Empty lines are skipped, and so is any line that starts with a space, which
                    // includes the recursive-routing message.
                    if (!TextUtils.isEmpty(line)) {
                        // drop some irrelevant messages
                        if (line.startsWith(" Recursive routing detected") || line.startsWith(" "))
                            continue;

                        // collect the process output
                        try {
                            if (outputBuffer != null) {
                                outputBuffer.append(line);
                                // readLine strips line terminators, so a newline is added after
                                // each stored line.
                                if (!line.endsWith("\n")) outputBuffer.append("\n");
                            }
                        } catch (Exception | Error e) {
                            // If appending fails, for example with an OutOfMemoryError on a huge
                            // buffer, capture is switched off and the buffer dropped; the
                            // remaining lines are still read but discarded.
                            captureOutput = false;
                            outputBuffer = null;
                        }
                    }
                }
            }

        } catch (Exception e) {
        } finally {
            // The reader is closed whether or not start or reading failed. Exceptions from start()
            // land in the empty catch above, so runProcess returns normally in that case.
            if (processReader != null) {
                try {
                    processReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void stopProcess() {
        try {
            // interrupt() sets this thread's flag for the read loop, and destroy() ends the
            // process. If process is null, because start failed or stopProcess already ran, the
            // resulting exception is caught and printed.
            interrupt();
            process.destroy();
            process = null;

        } catch (Exception e) {
            // no problem when stopping failed
            e.printStackTrace();
        }
    }

    final void handleError(String errorString) {
    }

    /**
     * Returns the collected text and nulls the buffer. Until a new OpenVpnProcessThread is
     * constructed, further lines are not stored and later calls return an empty string.
     */
    public static String drainOutput() {
        if (outputBuffer == null) return "";
        // purge scroll buffer and return it as string
        String buffer = outputBuffer.toString();
        outputBuffer = null;
        return buffer;
    }

    private String selectBinaryName() {
        // JELLY_BEAN is API 16: from it onward the modern name is used, and below it the legacy
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            return binaryNameModern;
        return binaryNameLegacy;
    }

}
