/*
 * Holds one download's request data, byte counters and speed and retry bookkeeping. startTask and
 * stopTask move it between states. The two AtomicLong counters are exposed to workers.
 * SpeedTimerTask periodically calls updateSpeedSample and then updateSmoothedSpeed. acquireAttempt
 * and canAttempt gate retries through the attempt count and timestamps.
 */
package com.bribeza.download;

import com.bribeza.base.http.NetworkUtils;
import com.bribeza.music.model.playlist.MusicItem;

import java.util.Random;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A single download. equals and hashCode use only requestUrl, saveDir and fileName, so tasks with the
 * same three values match whatever their state. stopTask and the speed sampler treat states 0 and
 * 101 as active.
 */
@SuppressWarnings({"unused", "rawtypes"})
public final class DownloadTask {

	private static final String TAG = DownloadTask.class.getSimpleName();

	private short seq;

	private String requestUrl;

	private String cookie;

	private String referrer;

	// Values set in this class are -1 (new), 101 (startTask) and 1 (stopTask). trySetFileName acts
	// only at 2.
	private byte state;

	private long fileSize;

	private long lastDownloaded;

	private String saveDir;

	private String fileName;

	private String method = "GET";

	private byte segmentCount;

	private int maxSpeed;// bytes/seconds

	private int estimatedSpeed; // Estimate Speed

	private long smoothedBytes; // Estimate downloaded bytes

	private byte errorHandleType;

	private int retryCount;

	// Read by getDownloadedBytes and getAverageSpeed, while bytesCounter feeds the speed samples.
	// Being AtomicLong, both can be updated from other threads through their getters.
	private AtomicLong downloadedCounter;

	private AtomicLong bytesCounter;

	private DownloadPart[] segments;

	private boolean forceRun;

	private String contentType;

	private byte[] extraData;

	private long lastBytes;

	private long lastSampleTime;

	// Rolling window of up to HISTORY_SIZE speeds in bytes per second. historyCount says how many
	// slots hold real samples.
	private int[] speedHistory;
	private int historyCount;
	private int responseCode;
	private String responseMessage;
	private String userAgent;
	private long runStartTime;
	private long totalRunTime;
	private long timeoutAt;
	public long lastActiveTime;
	private long firstAttemptTime;
	private long lastAttemptTime;
	private long nextRetryTime;
	// Attempts made so far; firstAttemptTime and lastAttemptTime are -1 while no attempt is
	// recorded.
	private int attempts;
	private Object timerTask;
	private long[] segmentStarts;
	private long[] segmentEnds;
	private boolean resumable;
	private int errorCount;
	public boolean silent;
	private byte httpState;
	private byte networkType;
	private String resolvedUrl;

	private boolean cancelRequested;
	private boolean interrupted;
	private boolean autoRetry;
	private int successCount;
	private int failureCount;

	// Set by cancelTimerTask and cleared by resetAttempts; volatile, so a write on one thread is
	// seen by others.
	public volatile boolean cancelled;

	private boolean waiting;

	private int flags;

	private MusicItem ownerModel;
	private boolean resumeEnabled;
	private boolean prepared;
	// Window length; the array is sized from it once in the constructor.
	private static int HISTORY_SIZE = 10;
	private boolean done = false;
	private final Random random = new Random();

	private DownloadPart currentSegment;

	// Comma-separated record of every state set, starting from "-1"; for example, start then stop
	// gives "-1,101,1".
	private StringBuilder stateLog;

	// Starts in state -1, with fileSize 1 until setFileSize runs. A null method keeps "GET".
	// The segment count is cast to byte, so values outside -128..127 wrap.
	public DownloadTask(short seq, String requestUrl, String cookie,
			String referrer, String saveDir, String fileName, String method,
			int segmentCount, byte[] extraData, String contentType) {
		this.resumable = true;
		this.fileSize = 1l;
		this.method = "GET";
		this.state = -1;
		this.errorHandleType = 0;
		this.attempts = 0;
		this.retryCount = 0;
		this.firstAttemptTime = -1l;
		this.lastAttemptTime = -1l;
		this.cancelled = false;
		this.timerTask = null;
		this.segments = null;
		this.forceRun = false;
		this.done = false;
		this.extraData = null;
		this.contentType = null;
		this.lastBytes = 0l;
		this.lastSampleTime = 0l;
		this.speedHistory = new int[HISTORY_SIZE];
		this.historyCount = 0;
		this.responseCode = 0;
		this.runStartTime = 0l;
		this.totalRunTime = 0l;
		this.timeoutAt = 0l;
		this.lastActiveTime = 0l;
		this.nextRetryTime = 0l;
		this.errorCount = 0;
		this.silent = false;
		this.waiting = false;
		this.resumeEnabled = true;
		this.prepared = false;
		this.httpState = 0;
		this.networkType = 0;
		this.resolvedUrl = null;
		this.cancelRequested = false;
		this.interrupted = false;
		this.autoRetry = true;
		this.flags = 0;
		this.successCount = 0;
		this.failureCount = 0;
		this.currentSegment = null;
		this.stateLog = new StringBuilder(String.valueOf(this.state));
		this.seq = seq;
		this.requestUrl = requestUrl;
		this.cookie = cookie;
		this.referrer = referrer;
		this.saveDir = saveDir;
		this.fileName = fileName;
		if (method != null) {
			this.method = method;
		}
		this.segmentCount = (byte) segmentCount;
		this.downloadedCounter = new AtomicLong(0L);
		this.bytesCounter = new AtomicLong(0L);
		this.extraData = extraData;
		this.contentType = contentType;
	}

	public final void markActive() {
		this.lastActiveTime = System.currentTimeMillis();
	}

	public final void setWaiting(boolean val) {
		this.waiting = val;
	}

	public final boolean isWaiting() {
		return this.waiting;
	}

	// True when segments is null, or when no non-null segment reports isAlive. It returns false at
	// the first live one.
	public final boolean allSegmentsDone() {
		boolean val = false;
		if (segments != null) {
			for (int i = 0; i < segments.length; i++) {
				if (segments[i] != null) {
					if (segments[i].isAlive()) {
						return val;
					}
				}
			}
		}
		return true;
	}

	public final void markDone() {
		this.done = true;
	}

	public final boolean isDone() {
		return this.done;
	}

	// With 3 attempts and both times set to 1, isRetryAllowed fails both branches for any time, so
	// no further attempt is granted until resetAttempts.
	public final void markAttemptsExhausted() {
		this.attempts = 3;
		this.firstAttemptTime = 1;
		this.lastAttemptTime = 1;
	}

	// Segment threads are stopped and run time is added only from the active states 0 and 101.
	// This keeps a second stop from counting the same time twice. currentSegment is stopped in
	// every state.
	public final void stopTask() {
		if (this.state == 0 || this.state == 101) {
			if (segments != null) {
				for (int i = 0; i < segments.length; i++) {
					if (segments[i] != null) {
						segments[i].stopThread();
					}
				}
			}
			accumulateRunTime();
		}
		if (currentSegment != null) {
			currentSegment.stopThread();
		}
		setState((byte) 1);
	}

	// With forceRun set, the counters are kept so a resumed download continues from its byte
	// count. Otherwise the counters, flag bit 0 and the estimates all restart at zero.
	public final void startTask() {
		this.responseCode = 0;
		setState((byte) 101);
		if (!forceRun) {
			this.downloadedCounter.set(0l);
			this.bytesCounter.set(0l);
			clearFlagBit();
			resetEstimates();
		}
	}

	public final short getSeq() {
		return seq;
	}

	public final String getRequestUrl() {
		return requestUrl;
	}

	public final String getCookie() {
		return cookie;
	}

	public final String getReferrer() {
		return referrer;
	}

	public final byte getState() {
		return state;
	}

	public final long getDownloadedBytes() {
		return downloadedCounter.get();
	}

	public final long getFileSize() {
		return fileSize;
	}

	public final String getSaveDir() {
		return saveDir;
	}

	public final String getFileName() {
		return fileName;
	}

	public final byte getSegmentCount() {
		return segmentCount;
	}

	public final int getMaxSpeed() {
		return this.maxSpeed;
	}

	public final void resetMaxSpeed() {
		this.maxSpeed = 0;
	}

	// Bytes per second over the accumulated run time in milliseconds; for example, 2,000,000 bytes
	// over 4,000 ms gives 500,000. It is 0 before any run time is accumulated.
	public final int getAverageSpeed() {
		if (totalRunTime > 0l) {
			return (int) ((this.downloadedCounter.get() * 1000L) / totalRunTime);
		}
		return 0;
	}

	// Synchronized, so the state change and its stateLog entry happen together when several
	// threads change the state.
	public final synchronized void setState(byte newState) {
		this.state = newState;
		this.stateLog.append(",").append(newState);
	}

	public final void setDownloadedBytes(long val) {
		downloadedCounter.set(val);
	}

	public final void resetBytesCounter() {
		bytesCounter.set(0l);
	}

	public final void setSegments(DownloadPart[] segments) {
		this.segments = segments;
	}

	public final DownloadPart[] getSegments() {
		return segments;
	}

	public final void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public final AtomicLong getDownloadedCounter() {
		return this.downloadedCounter;
	}

	public final AtomicLong getBytesCounter() {
		return this.bytesCounter;
	}

	public final String getMethod() {
		return method;
	}

	public final void setSegmentCount(int val) {
		this.segmentCount = (byte) val;
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	// Accepts the name only in state 2 and only when it is non-null. The return value tells the
	// caller whether it took effect.
	public final boolean trySetFileName(String fileName) {
		if (state == 2 && fileName != null) {
			if (fileName != null) {
				this.fileName = fileName;
			}
			return true;
		}
		return false;
	}

	public final boolean isForceRun() {
		return this.forceRun;
	}

	// Also sets resumeEnabled, so both flags that open isRetryAllowed change together.
	public final void setForceRun(boolean val) {
		this.forceRun = val;
		this.resumeEnabled = val;
	}

	public final String getContentType() {
		return this.contentType;
	}

	public final void setContentType(String val) {
		this.contentType = val;
	}

	public final byte[] getExtraData() {
		return this.extraData;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj != null && getClass() == obj.getClass()) {
			final DownloadTask other = (DownloadTask) obj;
			if ((this.requestUrl == null ? other.requestUrl == null : this.requestUrl
					.equals(other.requestUrl))
					&& (this.saveDir == null ? other.saveDir == null : this.saveDir
							.equals(other.saveDir))
					&& (this.fileName == null ? other.fileName == null
							: this.fileName.equals(other.fileName))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// Uses the same three fields as equals, each null counting as 0, so equal tasks always
		// hash alike.
		int hash = 7;
		hash = (61 * hash) + ((this.requestUrl != null) ? this.requestUrl.hashCode() : 0);
		hash = (61 * hash) + ((this.saveDir != null) ? this.saveDir.hashCode() : 0);
		hash = (61 * hash) + ((this.fileName != null) ? this.fileName.hashCode() : 0);
		return hash;
	}

	@Override
	public final String toString() {
		return "DownloadTask [seq=" + this.seq + ", fileName="
				+ this.fileName + ", taskState=" + this.state
				+ ", errorHandleType=" + this.errorHandleType + "]";
	}

	public final byte getErrorHandleType() {
		return errorHandleType;
	}

	public final void setErrorHandleType(byte errorHandleType) {
		this.errorHandleType = errorHandleType;
	}

	// Turns the bytesCounter growth since the last sample into bytes per second; for example,
	// 51,200 bytes in 500 ms gives 102,400. It keeps the result in the window and sets maxSpeed to
	// the window's largest value.
	public final void updateSpeedSample() {
		if (speedHistory != null) {
			long now = System.currentTimeMillis();
			long elapsed = now - lastSampleTime;
			if (elapsed > 0l) {
				long delta = bytesCounter.get() - lastBytes;
				int speed = (int) ((delta * 1000L) / elapsed);
				// A counter reset below lastBytes would make the delta negative, so it is clamped
				// to 0.
				if (speed < 0) {
					speed = 0;
				}
				if (historyCount < HISTORY_SIZE) {
					speedHistory[historyCount++] = speed;
				} else {
					// Once the window is full, the oldest sample is dropped by shifting left, and
					// the newest goes in the last slot.
					for (int i = 0; i < (HISTORY_SIZE - 1); i++) {
						speedHistory[i] = speedHistory[i + 1];
					}
					speedHistory[HISTORY_SIZE - 1] = speed;
				}
				if (historyCount > 0) {
					maxSpeed = speedHistory[0];
					for (int i = 0; i < historyCount; i++) {
						if (maxSpeed < speedHistory[i]) {
							maxSpeed = speedHistory[i];
						}
					}
				}
				// Time and byte baselines move together only after a sample is taken. A call in
				// the same millisecond (elapsed 0) keeps the old baseline.
				this.recordSampleTime();
				lastBytes = bytesCounter.get();
			}
		}
	}

	// Scales maxSpeed and the newly downloaded bytes by a random percentage. That percentage
	// ranges over 60 to 85 for network category 1, 55 to 80 for categories 4 and 5, and 55 to 90
	// otherwise. It relies on updateSpeedSample having refreshed maxSpeed first.
	public final void updateSmoothedSpeed() {
		int weight = 0;
		switch (NetworkUtils
				.getNetworkCategory()) {
		case 1:
			weight = 60 + random.nextInt(26);
			break;
		case 2:
		case 3:
			weight = 55 + random.nextInt(36);
			break;
		case 4:
		case 5:
			weight = 55 + random.nextInt(26);
			break;
		default:
			weight = 55 + random.nextInt(36);
			break;
		}
		this.estimatedSpeed = (this.maxSpeed * weight) / 100;
		long current = this.downloadedCounter.get();
		// For example, with weight 70 and 10,000 new bytes since the last call, smoothedBytes
		// grows by 7,000.
		long delta = (current - this.lastDownloaded) * weight;
		this.smoothedBytes += (delta / 100L);
		this.lastDownloaded = current;
	}

	public final void resetEstimates() {
		this.estimatedSpeed = 0;
		this.smoothedBytes = 0l;
		this.lastDownloaded = 0l;
	}

	public final long getSmoothedBytes() {
		return this.smoothedBytes;
	}

	public final void setSmoothedBytes(long val) {
		this.smoothedBytes = val;
	}

	public final void setLastDownloaded(long val) {
		this.lastDownloaded = val;
	}

	// Empties the window; the next sample measures its delta from the lastBytes set here.
	public final void resetSpeedHistory() {
		this.historyCount = 0;
		this.lastBytes = downloadedCounter.get();
		if (speedHistory != null) {
			for (int i = 0; i < speedHistory.length; i++) {
				speedHistory[i] = 0;
			}
		}
	}

	public final void setRequestUrl(String val) {
		this.requestUrl = val;
	}

	public final int getResponseCode() {
		return this.responseCode;
	}

	public final String getResponseMessage() {
		return this.responseMessage;
	}

	// at most 3 attempts, spaced at least 10 seconds apart
	private boolean isRetryAllowed(long time) {
		// Requires forceRun or resumeEnabled. With no attempt yet recorded, it always allows one.
		// After that, it allows fewer than 3 attempts, and at least 10,000 ms after the last one.
		// For example, last at 5,000 allows 15,000 but not 14,000.
		if (this.forceRun || this.resumeEnabled) {
			if (this.attempts > 0
					&& this.firstAttemptTime != -1
					&& this.lastAttemptTime != -1) {
				// A time of -1, as passed by canAttempt, skips the spacing check and tests only
				// the count.
				if (time == -1 && this.attempts < 3) {
					return true;
				} else if (this.attempts < 3
						&& (time - this.lastAttemptTime) >= 10000L) {
					return true;
				} else {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	// Records the attempt only when allowed. The first attempt also fixes firstAttemptTime, so
	// callers should pass a real clock time here rather than -1.
	public final boolean acquireAttempt(long time) {
		if (!this.isRetryAllowed(time)) {
			return false;
		}
		this.attempts += 1;
		if (this.attempts == 1) {
			this.firstAttemptTime = time;
		}
		this.successCount += 1;
		this.lastAttemptTime = time;
		return true;
	}

	// Tells whether an attempt is still available under the count limit, without waiting for the
	// 10-second spacing.
	public final boolean canAttempt() {
		return this.isRetryAllowed(-1);
	}

	public final void resetAttempts() {
		this.firstAttemptTime = -1;
		this.lastAttemptTime = -1;
		this.attempts = 0;
		this.cancelled = false;
	}

	public final int getAttempts() {
		return this.attempts;
	}

	public final int getRetryCount() {
		return this.retryCount;
	}

	public final void setRetryCount(int val) {
		this.retryCount = val;
	}

	public final void incrementRetryCount() {
		this.retryCount += 1;
	}

	// 10,000 ms normally, and 20,000 ms once attempts exceeds 6.
	public final long getRetryDelay() {
		if (this.attempts > 6) {
			return 20000L;
		}
		return 10000L;
	}

	public final void setTimerTask(Object val) {
		this.timerTask = val;
	}

	public final void setResponseCode(int val) {
		this.responseCode = val;
	}

	public final void setResponseMessage(String val) {
		this.responseMessage = val;
	}

	// Adds the milliseconds since setRunStartTime, so setRunStartTime must be called when a run
	// begins.
	public final void accumulateRunTime() {
		this.totalRunTime += (System.currentTimeMillis() - this.runStartTime);
	}

	public final void recordSampleTime() {
		this.lastSampleTime = System.currentTimeMillis();
	}

	public final void setRunStartTime(long val) {
		this.runStartTime = val;
	}

	public final void setTotalRunTime(long val) {
		this.totalRunTime = val;
	}

	public final long getTotalRunTime() {
		return this.totalRunTime;
	}

	public final void setTimeoutAt(long val) {
		this.timeoutAt = val;
	}

	public final String getUserAgent() {
		return this.userAgent;
	}

	public final void setUserAgent(String val) {
		this.userAgent = val;
	}

	public final long[] getSegmentStarts() {
		return this.segmentStarts;
	}

	public final void setSegmentStarts(long[] val) {
		this.segmentStarts = val;
	}

	public final long[] getSegmentEnds() {
		return this.segmentEnds;
	}

	public final void setSegmentEnds(long[] val) {
		this.segmentEnds = val;
	}

	public final boolean isResumable() {
		return this.resumable;
	}

	public final void setResumable(boolean val) {
		this.resumable = val;
	}

	public final byte getHttpState() {
		return this.httpState;
	}

	public final void setHttpState(byte val) {
		this.httpState = val;
	}

	public final String getResolvedUrl() {
		return this.resolvedUrl;
	}

	public final void setResolvedUrl(String val) {
		this.resolvedUrl = val;
	}

	public final void requestCancel() {
		this.cancelRequested = true;
	}

	public final boolean isInterrupted() {
		return this.interrupted;
	}

	public final void setInterrupted(boolean val) {
		this.interrupted = val;
	}

	public final boolean isAutoRetry() {
		return this.autoRetry;
	}

	public final void setAutoRetry(boolean val) {
		this.autoRetry = val;
	}

	public final byte getNetworkType() {
		return this.networkType;
	}

	public final void setNetworkType(byte val) {
		this.networkType = val;
	}

	// Clears only bit 0; for example, flags 5 becomes 4.
	public final void clearFlagBit() {
		this.flags &= ~1;
	}

	// setTimerTask accepts any Object, but this cast requires a TimerTask or null. cancelled is
	// set only when a timer was present.
	public final void cancelTimerTask() {
		TimerTask timerTask = (TimerTask) this.timerTask;
		if (timerTask != null) {
			timerTask.cancel();
			this.cancelled = true;
			this.timerTask = null;
		}
	}

	// Any 4xx code, plus the two specific codes 608 and 709.
	public final boolean isHttpClientError() {
		return (this.responseCode >= 400 && this.responseCode < 500)
				|| this.responseCode == 608 || this.responseCode == 709;
	}

	public final boolean isServerError() {
		return this.responseCode >= 500 && this.responseCode < 600;
	}

	public final int getFlags() {
		return this.flags;
	}

	public final void setFlags(int flags) {
		this.flags = flags;
	}

	public final DownloadPart getCurrentSegment() {
		return this.currentSegment;
	}

	public final void setCurrentSegment(DownloadPart val) {
		this.currentSegment = val;
	}

	public final int getSuccessCount() {
		return this.successCount;
	}

	public final void setSuccessCount(int val) {
		this.successCount = val;
	}

	public final int getFailureCount() {
		return this.failureCount;
	}

	public final void setFailureCount(int val) {
		this.failureCount = val;
	}

	public final long getNextRetryTime() {
		return this.nextRetryTime;
	}

	public final void setNextRetryTime(long val) {
		this.nextRetryTime = val;
	}

	public final int getErrorCount() {
		return this.errorCount;
	}

	public final void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public final MusicItem getOwnerModel() {
		return ownerModel;
	}

	public final void setOwnerModel(MusicItem model) {
		this.ownerModel = model;
	}

	public final boolean isPrepared() {
		return this.prepared;
	}

	public final void markPrepared() {
		this.prepared = true;
	}

}
