/*
 * Measures download throughput by fetching one file over HTTP with OkHttp and reporting progress
 * through the SpeedTestRunner that created the thread. On network level 2, run() makes no request.
 * Otherwise it calls runDownloadTest, and calls it a second time when the first call returns
 * false; this second call is how a failure on the first URL moves on to the second URL. Each
 * request is guarded by a TimeoutWatcher thread that can report a timeout while this thread is
 * working. The two threads coordinate through the cancelled, aborted and timedOut flags and lock
 * the shared SpeedInfo while changing it. Progress, failures and timeouts reach observers through
 * listener.notifyListeners, called from this thread, the watcher thread or a Timer thread.
 */
package com.jalvavo.speedtest.netmaster.speed.download;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.speed.SpeedInfo;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.utils.NetworkUtils2;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class DownloadThread extends Thread {


    /**
     * Set by cancel() from another thread. It is checked before each round, after the response
     * arrives and after every chunk is read.
     */
    boolean cancelled;
    /**
     * Set when the read time limit passes or a request fails. It stops the read loop and keeps the
     * watcher from reporting a timeout.
     */
    boolean aborted;
    /**
     * Set by the watcher when its sleep completes, or here on an unknown host. Once it is true, a
     * late response is dropped and an unknown host is not reported again.
     */
    boolean timedOut;

    private final int timeoutMillis = 5000;

    /**
     * Progress record sent to observers. It also serves as the lock shared by this thread and the
     * watcher.
     */
    SpeedInfo speedInfo;

    /**
     * Use first URL as default.
     */
    private boolean useFirstUrl = true;

    private final String speedIdKey = "speedId";
    private final String valueKey = "value";

    /**
     * Reference to listener.
     */
    SpeedTestRunner listener;

    /**
     * The current watcher. Each startTimeoutThread replaces it, and stopTimeoutThread sets it to
     * null after interrupting it.
     */
    private Thread timeoutThread = null;

    private DownloadThread() {
    }

    public DownloadThread(SpeedTestRunner listener) {
        this.listener = listener;
        this.speedInfo = new SpeedInfo();
    }

    /**
     * Sets the state of the task into cancel state.
     *
     * @param cancel , Determines whether the task is going to be canceled proactively
     *               by an operation.
     */
    public void cancel(boolean cancel) {
        AppLogger.verbose("setCancel cancelManual =" + cancel);
        this.cancelled = cancel;
        // Interrupting the watcher ends its sleep with InterruptedException, so it reports no
        // timeout after the cancel.
        stopTimeoutThread();
        interrupt();
    }

    @Override
    public void run() {
        // On network level 2 no request is made, and status -5 is reported at once.
        if(NetworkUtils2.getNetworkTypeLevel(BoosterApplication.getAppContext())==2) {
            speedInfo.status = -5;
            this.listener.notifyListeners(this.speedInfo);
        } else {
            AppLogger.verbose("DownloadThread thread id = "+Thread.currentThread().getId());
            // A false return covers cases such as the first URL failing after useFirstUrl was
            // switched, so the second call runs against the second URL. A true return means the
            // run was cancelled, timed out or finished reading.
            if(!runDownloadTest()) {
                runDownloadTest();
            }
        }
    }

    private boolean runDownloadTest() {
        long start = 0L;
        try {
            aborted = false;
            AppLogger.verbose("Download thread run , speedInfo.total = "+speedInfo.totalBytes);

            // Reset the total completed size.
            speedInfo.downloadedBytes = 0;
            speedInfo.status = 0;

            // Retry the download, 2 rounds are allowed
            int round = 0;
            // Each round resets the byte count and status and starts a new watcher. A null body, a
            // null stream or a read IOException sets status -3 and moves on to the next round, so
            // each call tries at most two reads.
            connectionRetry:
            for (; round < 2; round++) {
                if (this.cancelled == true) {
                    break;
                }
                speedInfo.downloadedBytes = 0;
                speedInfo.status = 0;

                // The watcher starts before the request is sent, so slow connecting or slow
                // headers also count against the 5000 ms limit.
                startTimeoutThread(timeoutMillis);
                start = System.currentTimeMillis();
                Response response = new OkHttpClient.Builder()
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(5, TimeUnit.SECONDS)
                        .build()
                        .newCall(new Request.Builder()
                                .url(BoosterApplication.getAppContext().getString(useFirstUrl ? R.string.speed_download_url : R.string.speed_download_url2))
                                .build()).execute();

                if (useFirstUrl) {
                    EventTracker.track("speedtest_response_1", "code", response.code());
                    // Response time is tracked in whole seconds. The cast applies before the
                    // division, so 2300 ms is tracked as 2.
                    EventTracker.track("speedtest_response_time1", "code", (int) (System.currentTimeMillis() - start) / 1000);
                } else {
                    EventTracker.track("speedtest_response_2", "code", response.code());
                    EventTracker.track("speedtest_response_time2", "code", (int) (System.currentTimeMillis() - start) / 1000);
                }
                // The watcher already fired while the request was in flight, so this response is
                // dropped without any further report.
                if (timedOut) {
                    return true;
                }

                stopTimeoutThread();
                if (this.cancelled == true) {
                    return true;
                }
                // On an HTTP error status, the first URL is abandoned for the second and false is
                // returned so that run() tries again. If the second URL also fails, status becomes
                // -2 and a RetryTask notifies observers one second later on a Timer thread.
                if (response.isSuccessful() == false) {
                    if (!cancelled) {
                        synchronized (speedInfo) {
                            aborted = true;
                            EventTracker.track(speedIdKey, valueKey, useFirstUrl ? 2 : 3);
                            if (useFirstUrl) {
                                useFirstUrl = false;
                            } else {
                                speedInfo.status = -2;
                                Timer timer = new Timer();
                                timer.schedule(new RetryTask(this), 1000);
                            }
                        }
                    }
                    response.close();
                    return false;
                }

                // Data is read in 4096-byte chunks. readStart is taken after the response arrives,
                // so the speed covers only the body transfer.
                byte data[] = new byte[4096];
                int count;
                int updateCount = 0;
                long readStart = System.currentTimeMillis();
                if (response.body() == null) {
                    if (useFirstUrl) {
                        EventTracker.track("speedtest_read", "code", 0);
                    } else {
                        EventTracker.track("speedtest_read", "code", 1);
                    }
                    speedInfo.status = -3;
                    continue connectionRetry;
                }

                // OkHttp reports -1 when the length is unknown; in that case the 100% check below
                // never matches.
                speedInfo.totalBytes = response.body().contentLength();

                InputStream stream = response.body().byteStream();
                if (stream == null) {
                    if (useFirstUrl) {
                        EventTracker.track("speedtest_read", "code", 2);
                    } else {
                        EventTracker.track("speedtest_read", "code", 3);
                    }
                    speedInfo.status = -3;
                    continue connectionRetry;
                }
                try {
                    while ((count = stream.read(data)) != -1) {
                        // The flags are checked only after a read returns, so a cancel or abort
                        // takes effect once the current read completes.
                        if (this.cancelled == true || aborted) {
                            break;
                        }
                        speedInfo.downloadedBytes += count;
                        long takenTimeSoFar = System.currentTimeMillis() - readStart;

                        // Stop reading once the time limit has passed
                        if (takenTimeSoFar > timeoutMillis) {
                            // After more than 5000 ms of reading, the sample is marked finished
                            // and aborted. This chunk still triggers a final update below, and the
                            // next iteration exits the loop.
                            synchronized (speedInfo) {
                                speedInfo.finished = true;
                                aborted = true;
                            }
                        }
                        // The rate is not computed while no time has passed, which avoids dividing
                        // by zero. updateCount still grows, so the every-fifth-chunk rule keeps
                        // its pace.
                        if (takenTimeSoFar == 0) {
                            updateCount++;
                            continue;
                        }

                        // Update every 5 counts or it's finished
                        if (updateCount % 5 == 0
                                || speedInfo.finished // finished or not
                                || speedInfo.downloadedBytes == speedInfo.totalBytes) { // manage 100%.
                            synchronized (speedInfo) {
                                // Rate in bytes per second. For example, 2,000,000 bytes after 500
                                // ms gives 2,000,000 / 500 × 1000 = 4,000,000.
                                speedInfo.speed = (speedInfo.downloadedBytes / takenTimeSoFar) * 1000;
                                this.listener.notifyListeners(speedInfo);
                            }
                        }

                        updateCount++;
                    }
                } catch (IOException e) {
                    speedInfo.status = -3;
                    if (useFirstUrl) {
                        EventTracker.track("speedtest_read", "code", 4);
                    } else {
                        EventTracker.track("speedtest_read", "code", 5);
                    }
                    continue connectionRetry;
                } finally {
                    // A failure while closing the stream is swallowed and does not change the
                    // result.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception e) {
                        }
                    }
                }

                // A cancel that arrives before the time limit ends the run with no final
                // notification and no success tracking.
                if (cancelled && !speedInfo.finished) {
                    return true;
                }
                // Success is tracked per URL only if at least one byte arrived.
                if (speedInfo.downloadedBytes > 0) {
                    EventTracker.track(speedIdKey, valueKey, useFirstUrl ? 0 : 1);
                }
                return true;
            }

            // Reached when both rounds ended with continue, or when the loop broke on cancel
            // before any round ran. If no speed was measured and the run was not cancelled,
            // observers receive the current SpeedInfo, which carries status -3 from the failed
            // read.
            if (round > 0) {
                if (speedInfo.speed <= 0.0 && !cancelled) {
                    this.listener.notifyListeners(speedInfo);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            AppLogger.verbose("connection or read exception = "+e.getMessage());
            int failureReason = 8;
            // An unknown host is reported once, as status 1, and ends the run. There is no switch
            // to the second URL in this case.
            if (e instanceof UnknownHostException) { // For example, no Internet access
                if (useFirstUrl) {
                    EventTracker.track("speedtest_exception11", "code", (int)(System.currentTimeMillis() - start)/1000);
                    EventTracker.track("speedtest_catch1", "code", 7);
                } else {
                    EventTracker.track("speedtest_exception21", "code", (int)(System.currentTimeMillis() - start)/1000);
                    EventTracker.track("speedtest_catch2", "code", 7);
                }
                if (!timedOut) {
                    timedOut = true;
                    stopTimeoutThread();
                    speedInfo.status = 1;
                    this.listener.notifyListeners(speedInfo);
                }
                return true;
            } else {
                // IOException is tested last because the four exceptions before it are its
                // subclasses. Any other exception keeps reason 8.
                if (e instanceof MalformedURLException) {
                    failureReason = 1;
                } else if (e instanceof ProtocolException) {
                    failureReason = 2;
                } else if (e instanceof SocketException) {
                    failureReason = 3;
                } else if (e instanceof UnknownServiceException) {
                    failureReason = 4;
                } else if (e instanceof SecurityException) {
                    failureReason = 5;
                } else if (e instanceof IOException) {
                    failureReason = 6;
                }
                if (useFirstUrl) {
                    EventTracker.track("speedtest_exception12", "code", (int)(System.currentTimeMillis() - start)/1000);
                    EventTracker.track("speedtest_catch1", "code", failureReason);
                } else {
                    EventTracker.track("speedtest_exception22", "code", (int)(System.currentTimeMillis() - start)/1000);
                    EventTracker.track("speedtest_catch2", "code", failureReason);
                }
                // Same URL switch as for an HTTP error. A failure on the first URL returns false
                // so that run() tries the second; a failure on the second sets status -2 and
                // schedules ExceptionRetryTask to notify after one second. This is skipped if the
                // run was cancelled or has already timed out.
                if (!cancelled && !timedOut) {
                    synchronized (speedInfo) {
                        aborted = true;
                        EventTracker.track(speedIdKey, valueKey, useFirstUrl ? 2 : 3);
                        stopTimeoutThread();
                        if (useFirstUrl) {
                            useFirstUrl = false;
                        } else {
                            speedInfo.status = -2;
                            Timer timer = new Timer();
                            timer.schedule(new ExceptionRetryTask(this), 1000);
                        }
                    }
                }
            }

            e.printStackTrace();
            return false;
        }
    }

    private void startTimeoutThread(long millis) {
        // timedOut is cleared before the new watcher starts, so a flag left from an earlier round
        // does not end this one.
        timedOut = false;
        timeoutThread = new Thread(new TimeoutWatcher(this, millis));
        timeoutThread.setName("timeOutThread" + System.currentTimeMillis());
        timeoutThread.start();
    }

    private void stopTimeoutThread() {
        if (timeoutThread != null) {
            try {
                // The interrupt ends the watcher's sleep early, so it neither sets timedOut nor
                // reports. It has this effect only if it arrives before the sleep finishes.
                timeoutThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            timeoutThread = null;
        }
    }

}
