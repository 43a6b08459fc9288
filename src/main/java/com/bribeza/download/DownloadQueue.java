/*
 * Keeps download tasks in six lists (active, queued, idle, completed, stopped, scheduled) and
 * moves them between lists as their state and httpState codes change. Public methods such as
 * startDownload, pauseAll and removeTask go through dispatch. Dispatch is a synchronized switch on
 * action codes that edits the lists, usually calls refreshQueues to retire finished tasks and
 * start waiting ones, and then persists running tasks with saveQueue. Segment threads report
 * through onSegmentProgress and onSegmentError, which set task state and hand off to
 * onTaskChanged; that method schedules retries on a Timer or pauses groups of tasks by type.
 * onTaskChanged does nothing until setCallback installs a listener.
 */
package com.bribeza.download;

import android.content.Context;
import android.os.Handler;

import com.bribeza.base.http.HttpHelper;
import com.bribeza.base.http.HttpResult;
import com.bribeza.base.http.NetworkUtils;
import com.bribeza.base.platform.StoragePaths;
import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.base.util.FileUtils;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.music.model.download.DownloadTaskStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadQueue implements DownloadObserver{
	
	/**
	 * Upper bound on segments across started tasks; in startTask's fresh-start branch a task on a
	 * high-speed network gets at most three segments and no more than maxConcurrent minus
	 * activeSlots, with one as the floor.
	 */
	private int maxConcurrent = 9; 
	/**
	 * Most tasks refreshQueues keeps in activeTasks when promoting from queuedTasks; stopped and
	 * scheduled tasks are started without counting against it.
	 */
	private int maxRunning = 3;
	
	/**
	 * Tasks promoted and started by refreshQueues, which moves them out again once their state is
	 * 2 (to completedTasks) or 3 (to idleTasks).
	 */
	@SuppressWarnings("unchecked")
    List activeTasks;
	/**
	 * FIFO of tasks in state -1 waiting for room in activeTasks; refreshQueues always takes index
	 * 0 first.
	 */
	@SuppressWarnings("unchecked")
    private List queuedTasks;
	/**
	 * Tasks in state 2; restoreFailed can pull one back into queuedTasks for a fresh download.
	 */
	@SuppressWarnings("unchecked")
    private List completedTasks;
	/**
	 * Paused, cancelled and failed tasks, including failed ones waiting on a retry timer in state
	 * 102; resumeByType and moveToQueue pull tasks back out.
	 */
	@SuppressWarnings("unchecked")
    private List idleTasks;
	/**
	 * Tasks whose httpState is neither 0 nor 3 (prepareFile sends those with 1 here);
	 * refreshQueues starts any in state -1 directly, outside the maxRunning limit.
	 */
	@SuppressWarnings("unchecked")
    private List stoppedTasks;
	/**
	 * Tasks with httpState 3; like stoppedTasks they start from state -1 without the maxRunning
	 * limit, and completeTask drops one once its retry count passes 5.
	 */
	@SuppressWarnings("unchecked")
    private List scheduledTasks;

    /**
     * Sum of the segment counts (getSegmentCount) of started tasks. startTask adds to it; finishing,
     * erroring, pausing and removing a task take it back out.
     */
    private AtomicInteger activeSlots = new AtomicInteger();
	/**
	 * Null until setCallback; onTaskChanged skips all handling while it is null.
	 */
	DownloadListenerWrapper dispatcher = null;
	private short sequenceNumber = 0;
    /**
     * Drives SpeedTimerTask every 500 ms; created when a task enters state 101 and cancelled by
     * stopProgressTimer once no active task is in state 0 or 101.
     */
    private Timer checkTimer = null;
	private Timer scheduleTimer = null;
	private Context context = null;
	/**
	 * True while saveState writes the lists; CheckQueueRunnable and IdleCheckTask read it from
	 * other threads and hold off reporting the queue as stopped.
	 */
	volatile boolean busy = false;
	private static boolean onMobileNetwork = false;
	
	public static boolean autoStart = false;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the queue, so create
	 * must run on a thread that has a Looper.
	 */
	Handler handler = new Handler();
	Runnable checkRunnable = new CheckQueueRunnable(this);
    /**
     * Set when a task reports state 0; the next failure handled in onTaskChanged then calls
     * markActive to reset idleTicks and the task's attempts, and clears it.
     */
    boolean needsCleanup = false;
	
	/**
	 * Pre-increment, so the first call after a restore returns the saved number plus one; the
	 * short wraps from 32767 to -32768.
	 */
	public final short nextSequence() {
        return ++sequenceNumber;
    }


    public static DownloadQueue create(Context context) {
		return new DownloadQueue(context); 
	}

	@SuppressWarnings("unchecked")
	private DownloadQueue(Context context) {
		super();
		this.context = context;
		// CopyOnWriteArrayList iterators work on a snapshot, so loops such as those in
		// refreshQueues can start or move tasks mid-iteration without
		// ConcurrentModificationException.
		activeTasks = new CopyOnWriteArrayList();
		queuedTasks = new CopyOnWriteArrayList();
		completedTasks = new CopyOnWriteArrayList();
		idleTasks = new CopyOnWriteArrayList();
		stoppedTasks = new CopyOnWriteArrayList();
		scheduledTasks = new CopyOnWriteArrayList();
	}

	@SuppressWarnings("unchecked")
    public final void restoreTasks(){
		
		byte bType =  DownloadStartFlags.readStartFlag(context);
		if(bType == 3)
		{
			onMobileNetwork = true;
		}
		
		DownloadStartFlags.writeStartFlag(context);
		
		DownloadTaskStore store = DownloadTaskStore.getInstance();
		Vector tasks = new Vector();
		// Element 0 of the returned array is the saved sequence counter, narrowed to short.
		sequenceNumber = (short) store.loadTasks(tasks)[0];
		DownloadTask task;
		for (Iterator i = tasks.iterator(); i.hasNext(); ){
			task = (DownloadTask)i.next();
			byte httpState = task.getHttpState();
			byte errorHandleType = task.getErrorHandleType();
			// Tasks with an errorHandleType other than 0 and -1 get their segments rebuilt from
			// the saved offsets so startTask can resume them; if either offset array's length
			// differs from segmentCount, the array stays full of nulls.
			if (errorHandleType != 0 && errorHandleType != -1) {

				int segmentCount = task.getSegmentCount();
                // Any state except 3 becomes 1, so a task that was running when saved comes back
                // paused rather than appearing to run.
                task.setState(task.getState() == 3 ? (byte) 3 : (byte) 1);
				
				DownloadPart[] jobs; 
				
				jobs = new DownloadPart[segmentCount];
				long[] segmentStarts = task.getSegmentStarts();
				long[] segmentEnds = task.getSegmentEnds();
				if(segmentStarts.length ==  segmentCount && segmentEnds.length == segmentCount)
				{	
					for(int j = 0; j < segmentCount; j ++)
					{
						jobs[j] = new DownloadPart(this, task, j, segmentStarts[j], segmentEnds[j], 0);
					}
				}
				
				task.setSegments(jobs);
				// httpState picks the list: 0 goes to idleTasks, 3 to scheduledTasks, anything
				// else to stoppedTasks; the same routing repeats for the other two cases.
				if(httpState == 0)
				{
					idleTasks.add(task);
				}
				else if(httpState == 3)
					scheduledTasks.add(task);
				else
					stoppedTasks.add(task);
				continue;
								
			}
			
			if (task.getState() == 2)
			{
				task.setDownloadedBytes(task.getFileSize());
				if(httpState == 0)
				{
					completedTasks.add(task);
				}
				else if(httpState == 3)
					scheduledTasks.add(task);
				else
					stoppedTasks.add(task);
				continue;
			}

            task.setState(task.getState() == 3 ? (byte) 3 : (byte) 1);
			if(httpState == 0)
			{
				idleTasks.add(task);
			}
			else if(httpState == 3)
				scheduledTasks.add(task);
			else
				stoppedTasks.add(task);
		}
	}
	
	public final void setCallback(DownloadListener callback) {
		dispatcher = new DownloadListenerWrapper(context, callback);
	}

	public final void setMaxRunning(int max) {
		// Only an increase runs dispatch action 0 so refreshQueues can promote more queued tasks;
		// lowering the limit stops nothing, it only limits later promotions. Example: going from 3
		// to 5 with three running and four queued promotes two.
		boolean needRefresh = max > maxRunning;
		maxRunning = max;
		if (needRefresh) {
		    dispatch(null, false, 0);
		}
	}
	
	/**
	 * Retires finished or failed tasks from activeTasks, fills activeTasks from the head of
	 * queuedTasks up to maxRunning, starts every stopped or scheduled task in state -1, then saves
	 * all lists.
	 */
	private void refreshQueues() {
	    
	    int activeNum = 0;
	    int i = 0;
	    while (i < activeTasks.size())
	    {
	    	DownloadTask t = (DownloadTask)activeTasks.get(i);
	    	byte taskState = t.getState();
	    	// i advances only when nothing is removed, because removal shifts the next task into
	    	// index i.
	    	if(taskState == 2)
	    	{
	    		completedTasks.add(t);
				activeTasks.remove(i);
	    	}
	    	else if(taskState == 3)
	    	{
	    		idleTasks.add(t);
				activeTasks.remove(i);
	    	}
	    	else
	    	{
	    		i ++;
	    	}
	    }
	    
		while (activeTasks.size() < maxRunning && queuedTasks.size() > 0) {
			DownloadTask task = (DownloadTask) queuedTasks.get(0);
			queuedTasks.remove(0);
			activeTasks.add(task);
			startTask(task);
			
			
			if (dispatcher != null) {
				dispatcher.onTaskProgress(task);
			}
		}
	    // activeNum counts stopped tasks in any state other than -1 and 102; waitingNum counts
	    // those in state -1.
	    int waitingNum = 0;
		for (Iterator it = stoppedTasks.iterator(); it.hasNext(); ){
			DownloadTask t = (DownloadTask) it.next();
			if (t.getState() == -1)
				waitingNum ++;
			else if (t.getState() != 102)
				activeNum ++;
    	}
		for (Iterator it = stoppedTasks.iterator(); it.hasNext(); ){
			DownloadTask task = (DownloadTask) it.next();
			// Every task in state -1 gets started; the counters only end the loop early. Example:
			// two waiting and one running give waitingNum 2, so both start before it reaches 0 and
			// the break fires.
			if (activeNum > 0 && waitingNum <= 0)
				break;
			if (task.getState() == -1)
			{
				startTask(task);
				activeNum ++;
				waitingNum --;
			}
    	}
		for (Iterator it = scheduledTasks.iterator(); it.hasNext(); ){
			DownloadTask t = (DownloadTask) it.next();
			byte taskState = t.getState();
			// Only scheduled tasks in state -1 are started.
			if(taskState == -1)
				startTask(t);
    	}
		
		saveState();
	}
	
	@SuppressWarnings("unchecked")
    private int pauseByType(byte pauseType){
		Vector tmpTasks = new Vector();
		int tCount = 0;
		int beginIndex = 0;
		// Walks from the end; beginIndex counts tasks skipped at the tail, so the next index is
		// size-1-beginIndex. Example: queued [A,B,C] with only B skipped visits C (removed), B
		// (beginIndex 1), then A at index 0.
		while(queuedTasks.size() - beginIndex > 0){
			int index = queuedTasks.size()-1 - beginIndex;
			DownloadTask task = (DownloadTask) queuedTasks.get(index);
			if(pauseTask(pauseType, task, true))
			{
				queuedTasks.remove(index);
				tmpTasks.add(task);
				tCount ++;
			}
			else
				beginIndex ++;
		}
		
		beginIndex = 0;
		
		while(activeTasks.size() - beginIndex > 0){
			int index = activeTasks.size()-1 - beginIndex;
			DownloadTask task = (DownloadTask) activeTasks.get(index);
			if(pauseTask(pauseType, task, true))
			{
				// An active task gives its segment count back to activeSlots before it leaves the
				// list.
				activeSlots.addAndGet(-task.getSegmentCount());
				activeTasks.remove(index);
				tmpTasks.add(task);
				tCount ++;
			}
			else
				beginIndex ++;
		}
		
		for (int i = idleTasks.size()-1; i >= 0 ; i --){
			DownloadTask task = (DownloadTask) idleTasks.get(i);
			if (task.getState() == 102)
			{
                // Passing false keeps pauseTask from adding a task that is already in idleTasks a
                // second time.
                if (pauseTask(pauseType, task, false)) {

                    tmpTasks.add(task);
                    tCount ++;
                    task.setState((byte) 1);
				}
				
			}
		}
		
		if(this.dispatcher != null)
			this.dispatcher.onTasksRemoved(tmpTasks);
		
		return tCount;
	}

	/**
	 * Type 2 only touches tasks whose save dir equals pendingDirectory; when no directory has been
	 * recorded it pauses nothing. The type is stored as the task's network type, which
	 * resumeByType matches later (14↔1, 16↔2, 18↔3).
	 */
	private boolean pauseTask(byte bNetworkType, DownloadTask task, boolean bChangeQueue){
		if (bNetworkType == 2 && !task.getSaveDir().equals(pendingDirectory)) 
		{				
			return false;
		} 
		else
		{
			// A task waiting in state 102 has its retry timer cancelled so it cannot restart after
			// being paused.
			if (task.getState() == 102)	
				task.cancelTimerTask();
			task.setNetworkType(bNetworkType);
			task.stopTask();
			if (bChangeQueue) 
				idleTasks.add(task);
		}
		return true;
	}
	
	@Override
	public final void onTaskChanged(DownloadTask task) {
		if (dispatcher != null) {
			switch (task.getState()) {
				case 0 :
					// State 0 only records that a task is downloading, with no listener call.
					needsCleanup = true;
					return;

				case 1 :
					stopProgressTimer();
					break;

				case 2 :
					// Completion order: fix the file extension, clear resumable, stamp the retry
					// time, then refresh so the next queued task starts.
					assignMimeName(task);
					task.setResumable(false);
					task.setNextRetryTime(System.currentTimeMillis());
					dispatch(null, false, 0);
					
					if (task != null) {
						// Timeout is 10 to 40 percent of total run time divided by 1000, since
						// nextInt(31)+10 spans 10..40. Example: run time 120000 with factor 25
						// gives 120000*25/100/1000 = 30.
						task.setTimeoutAt(task.getTotalRunTime() * (new Random().nextInt(31) + 10) / 100L / 1000L);
					}
					
					stopProgressTimer();
					dispatcher.onTaskPrepared(task);
					return;
					
				case 3 :
					// Failure handling in priority order: no network pauses everything with type
					// 1; response 701 pauses tasks in the same save dir with type 2; a task with
					// attempts left is retried after a delay; an unreachable public host pauses
					// with type 3; anything else ends in completeTask.
					task.accumulateRunTime();
					
					stopProgressTimer();
					
					if(!NetworkUtils.isNetworkAvailable())
					{
						dispatch(null, false, 13);
						return;
					}
					
					if(task.getResponseCode() == 701){
						pendingDirectory = task.getSaveDir();
						dispatch(null, false, 15);
						return;
					}
					
					if (needsCleanup) {
						// After a download was seen running, a new failure resets idleTicks and
						// the task's attempt count.
						markActive(task, true);
						needsCleanup = false;
					}
				   if(task.canAttempt())
				   {
					    // State 102 is set before the timer is scheduled, and the timer task is
					    // stored on the task so pause, cancel and remove paths can cancel it.
					    dispatch(task, false, 10);
						long delayMillis = task.getRetryDelay();
						
						Runnable retryRunnable =  new TaskRetryRunnable(this, task);
		                if (scheduleTimer == null) {
		                    scheduleTimer = new Timer();
		                }
		                ActionTimerTask t = new ActionTimerTask(this, retryRunnable);
		                // Timer.schedule takes getRetryDelay as milliseconds; TaskRetryRunnable
		                // then restarts the task or completes it as failed.
		                scheduleTimer.schedule(t, delayMillis);
		                task.setTimerTask(t);
		                return;
				   }
				   // Client and server errors skip the reachability probe and go straight to
				   // completeTask.
				   if(!task.isHttpClientError() && !task.isServerError() && !HttpHelper.isReachable("http://m.facebook.com"))
				   {
					   dispatch(null, false, 17);
					   return;
				   }
				   completeTask(task);
				   return;
 
				case 101 :
					// Starting a download resets speed samples and creates the 500 ms speed timer
					// only if none is running yet.
					task.resetSpeedHistory();
					task.recordSampleTime();
                    if (checkTimer == null) {
                        checkTimer = new Timer();
						SpeedTimerTask timerTask = new SpeedTimerTask(this);
						timerTask.lastCheckTime = 0L;
						checkTimer.schedule(timerTask, 500L, 500L);
					}
					if (task.getErrorHandleType() != -2)
						dispatcher.onTaskResumed(task);
					break;

				default :
					return;
			}
			dispatcher.onTaskRetrying(task);
		}
	}
	
	/**
	 * Inserts before the first task with a lower seq, so the vector stays in descending seq order
	 * and equal seqs keep arrival order; null entries are passed over. Example: [9, 5, 2] plus 6
	 * stops at index 1 and gives [9, 6, 5, 2].
	 */
	private static void insertSorted(Vector target, DownloadTask newTask) {
		if (newTask != null) {
			DownloadTask t = null;
			int size = target.size();
			int idx;
			for (idx = 0; idx < size; idx++){
				t = (DownloadTask) target.get(idx);
				if (t != null && t.getSeq() < newTask.getSeq()) 
				{
					break;
				}
			}
	
			target.insertElementAt(newTask, idx);
		}
	}

	@SuppressWarnings("unchecked")
    private synchronized void saveState() {
		busy = true;
		DownloadTaskStore store = DownloadTaskStore.getInstance();
		Vector tasks = new Vector();
		tasks.addAll(activeTasks);
		tasks.addAll(this.queuedTasks);
		tasks.addAll(this.idleTasks);
		tasks.addAll(this.completedTasks);
		tasks.addAll(this.stoppedTasks);
		tasks.addAll(this.scheduledTasks);
		
		store.saveTasks(tasks, sequenceNumber);
		busy = false;
	}
	
	@SuppressWarnings("unchecked")
    final synchronized void saveQueue() {
		DownloadTaskStore store = DownloadTaskStore.getInstance();
		Vector tasks = new Vector();
		tasks.addAll(this.activeTasks);
		tasks.addAll(this.queuedTasks);
		for (Iterator i = stoppedTasks.iterator(); i.hasNext(); )
		{
			DownloadTask task = (DownloadTask) i.next();
			if(task.getState() == 0 || task.getState() == 101)
				tasks.add(task);
		}
		for (Iterator i = scheduledTasks.iterator(); i.hasNext(); )
		{
			DownloadTask task = (DownloadTask) i.next();
			if(task.getState() == 0 || task.getState() == 101)
				tasks.add(task);
		}
		store.saveDownloadingTasks(tasks);
	}
	
	public final void startDownload(DownloadTask newTask) {
		dispatch(newTask, false, 1);
	}

	// Returns 2 when queued as is, 3 when the file had to be renamed, 4 when already complete.
	@SuppressWarnings("unchecked")
    private int prepareFile(DownloadTask task){
		int ret = 2;
		// A silent task whose fileSize is already positive counts as fully downloaded and goes
		// straight to completedTasks with result 4.
		if(task.silent && task.getFileSize() > 0)
		{
			task.setState((byte) 2);
			this.completedTasks.add(task);
			ret = 4;
		}
		else
		{
			if(task.getHttpState() != 3)
				task.setFileSize(1L);
			File directory = new File(task.getSaveDir());
			if (!directory.exists()) {
				directory.mkdirs();
			}
			

			// The path is saveDir and fileName joined as strings, so saveDir needs its own
			// trailing separator.
			File file = new File(task.getSaveDir() + task.getFileName());
			if (file.exists()) 
			{
				// Tries numbered names until one is free: "song.mp3" becomes "song[1].mp3", then
				// "song[2].mp3"; a name without a dot gets the suffix appended.
				int idx = 0;
				while(true)
				{
					idx ++;
					StringBuffer sb = new StringBuffer(task.getSaveDir() + task.getFileName());
					int pos = sb.lastIndexOf(".");
					if(pos != -1)
					{
						sb.insert(pos, "["+idx+"]");
					}
					else
					{
						sb.append("[").append(idx).append("]");
					}
					file = new File(sb.toString());
					if (!file.exists()) 
					{
						try {
							file.createNewFile();
						} catch (Exception e) {
		                    ExceptionUtils.logException(e);
						}
						task.setFileName(file.getName());
						file = null;
						ret = 3;
						break;
					}
					file = null;
				}
			} 
			else 
			{
				try {
					file.createNewFile();
				} catch (IOException e) {
		            ExceptionUtils.logException(e);
				}
			}
			// State -1 means ready to start; httpState 1 goes to stoppedTasks, 3 to scheduledTasks
			// and any other value to queuedTasks.
			task.setState((byte) -1);
			if (task.getHttpState() == 1)
				this.stoppedTasks.add(task);
			else if(task.getHttpState() == 3)
				this.scheduledTasks.add(task);
			else
				this.queuedTasks.add(task);
		}
		return ret;
	}
	
	/**
	 * With flg true, action 3 stops an active task whether or not it is force-run and parks it in
	 * idleTasks in state 103; the file is kept.
	 */
	public final void cancelTask(DownloadTask task) {
		dispatch(task, true, 3);
	}

	/**
	 * Pause type 0 covers every queued and active task and every idle task waiting on a retry
	 * timer.
	 */
	public final void pauseAll() {
		dispatch(null, false, 7);
	}

	/**
	 * Like pauseAll but records network type 4, which none of the network-type checks in
	 * resumeByType (1, 2, 3) match.
	 */
	public final void suspendAll() {
		dispatch(null, false, 19);
	}

	@SuppressWarnings("unchecked")
    private boolean resumeByType(byte resumeType){
	    
	    Vector tmpTasks = new Vector();
	    boolean bRefresh = false;
	    DownloadTask task;
                
		for (int beginIndex = 0; idleTasks.size()-beginIndex > 0 ; ){
			int index = idleTasks.size()-1 - beginIndex;
	        task = (DownloadTask) idleTasks.get(index);
			if(resumeType == 8 && task.getState() == 3)
			{
			    // requestCancel runs before requeueing a failed task, whether or not moveToQueue
			    // then accepts it.
			    task.requestCancel();
                boolean r = moveToQueue(task);
                // A task left in idleTasks bumps beginIndex so the scan moves left past it; a
                // moved task leaves the list, so the same formula reaches the next one.
                if(!r)
                    beginIndex ++;
                else
                    tmpTasks.add(task);
                bRefresh |= r;
				markActive(task, true);
			} 
			else if(resumeType == 14
					&& task.getState() == 1
					&& task.getNetworkType() == 1)
			{
				boolean r = moveToQueue(task);
				if(!r)
					beginIndex ++;
				else
					tmpTasks.add(task);
				bRefresh |= r;
				markActive(task, true);
			}
			else if(resumeType == 16
					&& task.getState() == 1
					&& task.getNetworkType() == 2
					&& StoragePaths.getAvailableBytes(task.getSaveDir()) > 0L)
            {
                boolean r = moveToQueue(task);
                if(!r)
                    beginIndex ++;
                else
                    tmpTasks.add(task);
                bRefresh |= r;
                markActive(task, true);
		    }
            else if(resumeType == 18
					&& task.getState() == 1
					&& task.getNetworkType() == 3)
			{
				boolean r = moveToQueue(task);
				if(!r)
					beginIndex ++;
				else
					tmpTasks.add(task);
				bRefresh |= r;
				markActive(task, false);
			}
			else
				beginIndex ++;
		}

		if(NetworkUtils.isDirectNetwork())
		{
			for (Iterator i = stoppedTasks.iterator(); i.hasNext(); ){
				task = (DownloadTask) i.next();
				if(task.getState() == 1 || task.getState() == 3)
				{
					task.setState((byte) -1);
					task.setWaiting(false);
					bRefresh |= true;
				}
			}
		}
		
		for (Iterator i = scheduledTasks.iterator(); i.hasNext(); ){
			task = (DownloadTask) i.next();
			if(task.getState() == 1 || task.getState() == 3)
			{
				task.setState((byte) -1);
				task.setWaiting(false);
				bRefresh |= true;
			}
		}
		
		if(this.dispatcher != null)
			this.dispatcher.onTasksAdded(tmpTasks);
		
		return bRefresh;
	}

	private void releaseSlots(int paramInt) {
		this.activeSlots.addAndGet(-paramInt);
	}

	/**
	 * Action 20 matches no idle task in resumeByType, so only the stopped and scheduled resets
	 * apply.
	 */
	public final void resumeWaiting() {
		dispatch(null, false, 20);
	}

	public final void resumeIdleTasks() {
		dispatch(null, false, 14);
	}

	/**
	 * Resumes tasks paused because the public host was unreachable (type 3); IdleCheckTask calls
	 * it once the host answers.
	 */
	public final void reloadAll() {
		dispatch(null, false, 18);
	}

	/**
	 * Action 4 requeues the task unless its network type still blocks it: type 1 with no network,
	 * or type 2 with storage status -2.
	 */
	public final void updateTask(DownloadTask task) {
		this.dispatch(task, true, 4);
	}

	/**
	 * Action 5 restarts the download from zero through restoreFailed; lastDownloaded keeps the
	 * bytes reached so far when the task has an owner model.
	 */
	public final void retryFailed(DownloadTask task) {
		task.silent = false;
		task.setResumable(false);
		if (task.getOwnerModel() != null)
			task.setLastDownloaded(task.getDownloadedBytes());
		dispatch(task, false, 5);
	}

	/**
	 * An idle task moves to the tail of queuedTasks in state -1 only when allSegmentsDone() is
	 * true. Stopped and scheduled tasks are not moved here; true for them just means their state
	 * is not 1, 2 or 3, so a refresh may start them.
	 */
	private boolean moveToQueue(DownloadTask task){
	    boolean move = false;
	    int index = -1;
        index = idleTasks.indexOf(task); 
		if ( index >= 0 && index < idleTasks.size() && task.allSegmentsDone()) 
				{
			idleTasks.remove(index);
			move = true;
				}
		if (move) {
			queuedTasks.add(task);
			task.setState((byte) -1);
			task.setWaiting(false);
			return true;
		} else {
			index = -1;
            index = stoppedTasks.indexOf(task);
			if (index >= 0
					&& index < stoppedTasks.size()
					&& task.getState() != 2
					&& task.getState() != 1
					&& task.getState() != 3) {
				return true;
			}
			
			index = -1;
            index = scheduledTasks.indexOf(task);
			if (index >= 0
					&& index < scheduledTasks.size()
					&& task.getState() != 2
					&& task.getState() != 1
					&& task.getState() != 3) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Resets a task for a fresh download and queues it: from completedTasks it also clears
	 * counters and deletes the file; from idleTasks it sets errorHandleType -1 so startTask takes
	 * its fresh-start branch; a queued task is reset in place. Returns false otherwise.
	 */
	private boolean restoreFailed(DownloadTask task) {
	    int index = -1;
        index = completedTasks.indexOf(task);
		if (-1 != index) {
			completedTasks.remove(index);
			task.setState((byte) -1);
			task.setDownloadedBytes(0L);
			task.resetBytesCounter();
			task.resetEstimates();
			task.setWaiting(false);
			
			FileUtils.deleteAndNotify(new File (task.getSaveDir() + task.getFileName()));
			File file = new File(task.getSaveDir() + task.getFileName());
			// When the old file survives deletion, a numbered name is chosen as in prepareFile,
			// starting at [1].
			if(file.exists()) {
				int i=1;
				while (file.exists()){
					StringBuffer sb = new StringBuffer(task.getSaveDir() + task.getFileName());
					int pos = sb.lastIndexOf(".");
					if(pos != -1)
					{
						sb.insert(pos, "["+i+"]");
						i ++;
					}
					else
					{
						sb.append("[").append(i).append("]");
						i ++;
					}
					file = new File(sb.toString());
				}
				
				try {
					file.createNewFile();
				} catch (Exception e) {
		            ExceptionUtils.logException(e);
				}
				task.setFileName(file.getName());
				file = null;
			}
			
			queuedTasks.add(task);
			return true;
		} else {
			index = -1;
            index = idleTasks.indexOf(task);
			if (-1 != index) {
				idleTasks.remove(index);
				task.setState((byte) -1);
				task.setErrorHandleType((byte) -1);
				task.setDownloadedBytes(0L);
				task.setWaiting(false);
				queuedTasks.add(task);
				return true;
			} else if (-1 != queuedTasks.indexOf(task)) {
				task.setState((byte) -1);
				task.setErrorHandleType((byte) -1);
				task.setDownloadedBytes(0L);
				task.setWaiting(false);
				return true;
			}
		}
		return false;
	}

	@Override
	public final void onTaskFinished(DownloadTask task) {
		task.setState((byte) 3);
		releaseSlots(task.getSegmentCount());
		onTaskChanged(task);
		task.setWaiting(true);
		saveState();
	}

	@Override
	public final void onTaskUpdated(DownloadTask task) {
		removeTask(task, true);
	}

	public final List getActiveTasks() {
		return activeTasks;
	}

	public final List getQueuedTasks() {
		return queuedTasks;
	}

	public final List getCompletedTasks() {
		return completedTasks;
	}

	/**
	 * Merges active, queued, idle and completed tasks in descending seq order; stopped and
	 * scheduled tasks are left out.
	 */
	public final Vector<DownloadTask> collectTasks() {
		Vector combined = new Vector();
		for (Iterator i = activeTasks.iterator(); i.hasNext(); )
			insertSorted(combined, (DownloadTask)i.next());
		for (Iterator i = queuedTasks.iterator(); i.hasNext(); )
			insertSorted(combined, (DownloadTask)i.next());
		for (Iterator i = idleTasks.iterator(); i.hasNext(); )
			insertSorted(combined, (DownloadTask)i.next());
		for (Iterator i = completedTasks.iterator(); i.hasNext(); )
			insertSorted(combined, (DownloadTask)i.next());
		return combined;
	}

	public final List<DownloadTask> getIdleTasks() {
		return idleTasks;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
    public final List getWaitingTasks() {
		List tasks = new ArrayList();
		for (Iterator i = stoppedTasks.iterator(); i.hasNext(); ){
			DownloadTask t =(DownloadTask) i.next();
			if(t.getState() == 100 
					|| t.getState() == 101
					|| t.getState() == 0
					|| t.getState() == 102)
			tasks.add(t);
		}
		return tasks;
	}

	/**
	 * Clears speed history on every active task, then cancels the speed timer only if no active
	 * task is still in state 0 or 101; the next state 101 creates a new one.
	 */
	private void stopProgressTimer() {
		boolean hasActive = false;
		
		if (activeTasks != null) {
		    int n = 0;
		    while (n < activeTasks.size()) {
		        DownloadTask t = (DownloadTask)activeTasks.get(n);
		        if (t != null) 
		        	t.resetSpeedHistory();
		    	
		        if (t != null 
		            && (t.getState() == 0 
		                || t.getState() == 101)) {
		            
		            hasActive = true;
		        }
		        n ++;
		    }
		}
		
		if (this.checkTimer != null && !hasActive) {
			this.checkTimer.cancel();
			this.checkTimer = null;
		}
	}

	/**
	 * With reset true it zeroes idleTicks, restarting IdleCheckTask's ten-tick limit; a non-null
	 * task always has its attempts reset.
	 */
	private void markActive(DownloadTask task, boolean reset) {
	    if (reset && idleTicks > 0) 
	        idleTicks = 0;
	    if (null != task) 
	        task.resetAttempts();
		
	}

	/**
	 * Removes each task without per-task callbacks, reports the whole list in one onTasksRemoved
	 * call and refreshes once; flag deletes each file.
	 */
	public synchronized final void removeAll(List tasks, boolean flag) {
	    if (tasks != null) {
			int cnt = tasks.size();
            for(int i = 0; i < cnt; i ++) {
				removeTaskFromLists((DownloadTask) tasks.get(i), flag);
            }
			if(this.dispatcher != null) {
				this.dispatcher.onTasksRemoved(tasks);
			}
			refreshQueues();
		}
	}

    /**
     * Works only on completed tasks. Anything at the new path is deleted before renaming; on
     * success the file's modified time is set to now, the name updated, the listener told and the
     * lists saved. A failed rename only reports a stats event.
     */
    public synchronized final void renameTask(DownloadTask task, String newName) {
        if ((task != null) && (task.getState() == 2)) {
            String oldPath = task.getSaveDir() + task.getFileName();
            String newPath = task.getSaveDir() + newName;
            File second = new File(oldPath);
            File first = new File(newPath);
            
            if (first.exists())
                FileUtils.deleteRecursively(first);
            
            if (second.renameTo(first)) {
                first.setLastModified(System.currentTimeMillis());
                task.trySetFileName(newName);
                dispatcher.onTaskRetrying(task);
                saveState();
            } else {
                StatsReporter.reportDownloadEvent("rename_fail");
            }
        }
    }

	/**
	 * Marks the task failed and picks one error code, later checks overriding earlier ones: the
	 * task's code, then 709 if interrupted, then 701 or 704 from the path status, then 802 with no
	 * network. Example: an interrupted task with path status -1 while online ends with 704.
	 */
	final void completeTask(DownloadTask task) {
		task.setState((byte) 3);
		int errNo = task.getResponseCode();
		
		if (task.isInterrupted()) {
			errNo = 709;
			task.setInterrupted(false);
		}
		int bRet = StoragePaths.checkPathStatus(task.getSaveDir());
		if (bRet == -2) {
			errNo = 701;
		} else if (bRet == -1) {
			errNo = 704;
		}
		
		if (!NetworkUtils.isNetworkAvailable())
			errNo = 802;
		
		task.setResponseCode(errNo);

		
		if (dispatcher != null) {
			dispatcher.onTaskError(task);
		}
		
		// Refreshing after the error report moves this state-3 task to idleTasks and lets the next
		// queued task take its place.
		dispatch(null, false, 0);
		
		// Scheduled tasks (httpState 3) count failures; once the count passes 5 the task is
		// removed and its file deleted.
		if (task.getHttpState() == 3) {
			task.incrementRetryCount();
			if (task.getRetryCount() > 5) {
				removeTask(task, true);
			}
		}
		
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
    final boolean hasPendingWork() {
	    if (activeTasks.size() > 0)
	        return true; 
		else if (queuedTasks.size() > 0)
		    return true;
		
	    else if (stoppedTasks.size() > 0) {
	        for (Iterator i = stoppedTasks.iterator(); i.hasNext(); ) {
	            DownloadTask t = (DownloadTask) i.next();
	            if (t.getState() == 0 
	                || t.getState() == 101 
	                || t.getState() == 102 
	                || t.getState() == 100) {
	                
	                return true;
                }
	        }
	    } else if (scheduledTasks.size() > 0) {
	        for (Iterator i = scheduledTasks.iterator(); i.hasNext(); ) {
	            DownloadTask t = (DownloadTask) i.next();
	            if (t.getState() == 0 
	                || t.getState() == 101 
	                || t.getState() == 102
	                || t.getState() == 100)
	                return true;
            }
		} else {

            for (int i = idleTasks.size() - 1; i >= 0; i--) {
                DownloadTask t = (DownloadTask)idleTasks.get(i);
                if (t.getState() == 102) {
                    return true;
                }
            }
		}

		return false;
	}
	
	// Gives the file the extension matching its mime type, unless it already has one.
	private void assignMimeName(DownloadTask task)
	{
		String fileName = task.getFileName();
		String mimeType = task.getContentType();
		if(mimeType == null || mimeType.trim().length() == 0)
			return;
		mimeType = mimeType.trim();
		for (int i = 0; i < mimeExtensions.length; ++i) {
			String mime = mimeExtensions[i][0];
			if (mimeType.equalsIgnoreCase(mime)) {
		
				for (int j = 1; j < mimeExtensions[i].length; ++j) { 
					String ext = mimeExtensions[i][j];
					// An ends-with test: "a.JPEG" lowercased has ".jpeg" at 1, and 1 + 5 equals
					// its length 6.
					if (fileName.toLowerCase().lastIndexOf(ext) 
							+ ext.length() == fileName.length()) {
						return;
					}
				}
				try {
					// A trailing numeric suffix such as "photo[2]" is cut back to "photo" so the
					// collision loop below can number the new name afresh.
					int leftBraceIndex = fileName.lastIndexOf('[');
					int rightBraceIndex = fileName.lastIndexOf(']');
					if (leftBraceIndex != -1 && rightBraceIndex != -1 &&
							leftBraceIndex < rightBraceIndex && rightBraceIndex == 
							(fileName.length() - 1)) {
						String indexString = fileName.substring(
								leftBraceIndex + 1, rightBraceIndex);
						boolean check = false;
						try {
							Integer.parseInt(indexString);
							check = true;
						} catch (Exception ex) {
							check = false;
						}
						if (check) {
							fileName = fileName.substring(0, leftBraceIndex);
						}
					}

					// Everything after the last dot is replaced with the type's first listed
					// extension. Example: "clip.bin" with "image/png" becomes "clip.png", or
					// "clip[1].png" if that exists.
					int extIndex = fileName.lastIndexOf('.');
					String rest = ""; 
					if (extIndex != -1) {
						rest = fileName.substring(0, extIndex);
					} else {
						rest = fileName;
					}
					rest = rest + mimeExtensions[i][1];
					File oldFile = new File(task.getSaveDir() + task.getFileName());
					File newFile = new File(task.getSaveDir() + rest);
					int idx = 1;
					while (newFile.exists()) {
						StringBuffer newName = new StringBuffer(task.getSaveDir() + rest);
						int pos = newName.lastIndexOf(".");
						if (pos != -1) {
							newName.insert(pos, "[" + idx + "]");
							idx++;
						} else {
							newName.append("[").append(idx).append("]");
							idx++;
						}
						newFile = new File(newName.toString());
					}
					oldFile.renameTo(newFile);
					oldFile = null;
					task.setFileName(newFile.getName());
					newFile = null;
					return;
				} catch (Exception e) {
					return;
				}
			}
		}
	}

	/**
	 * Each row is a MIME type followed by its accepted extensions; the first extension is the one
	 * used when renaming.
	 */
	public final String[][] mimeExtensions = {
        {"image/jpeg", ".jpg", ".jpeg", ".jpe", ".jfif"},
        {"image/png", ".png"},
        {"image/gif", ".gif"},
        {"audio/mp3", ".mp3"},
        {"audio/x-mpeg", ".mp3", ".mp2", ".mpga"},
        {"audio/mpeg", ".mp3", ".mp2", ".mpga"},
        {"audio/midi", ".mid", ".midi"},
        {"audio/x-wav", ".wav"},
        {"audio/wav", ".wav"}
	};

    /**
     * Replaces the task's current segment with a new DownloadPart built from the observer and
     * task, then starts it; startTask uses this for fresh downloads.
     */
    public static void startTaskThread(DownloadObserver observer, DownloadTask task)
    {
    	task.setCurrentSegment(new DownloadPart(observer, task));
        task.getCurrentSegment().start();
    }
    
    
    /**
     * Timer for IdleCheckTask, created by action 17 and cancelled and nulled by IdleCheckTask.
     */
    Timer periodicTimer = null;
    /**
     * Counts IdleCheckTask runs; it gives up at 10, and action 17 and markActive reset the count.
     */
    int idleTicks = 0;

    
    /**
     * Stays true between unsuccessful IdleCheckTask probes, which stops CheckQueueRunnable from
     * reporting the queue as stopped.
     */
    boolean suspended = false;
    
    /**
     * Save dir of the last task that failed with response 701; pause type 2 targets tasks saved
     * there.
     */
    private String pendingDirectory;

	
	@Override
	public final synchronized void onSegmentProgress(DownloadTask task, DownloadPart job, int errorCode) {
	    
		synchronized (task) {
			if (task.getState() == 1) {
				if (task.isDone()) {
                    FileUtils.deleteAndNotify(new File(task.getSaveDir() + task.getFileName()));
					
				}
				onTaskChanged(task);
			} else if (job.getDownloadState() != DownloadState.Stopped) {
			  try {
    
				if (job.getDownloadState() == DownloadState.Finished) {
					byte jobCount = task.getSegmentCount();
					DownloadPart[] jobs = task.getSegments();

                    final long cnt = task.getFileSize();
                    final long dlBytes = task.getDownloadedBytes();
                    long fileSize = new File(task.getSaveDir() + task.getFileName()).length();
				
                    // The task completes only when fileSize is at most the counted bytes and the
                    // file on disk is exactly that long; a negative fileSize is then replaced with
                    // the counted bytes.
                    if (cnt <= dlBytes && fileSize == dlBytes)
					{
					if(cnt < 0)
					{
						task.setFileSize(dlBytes);
					}
					
	                 task.setWaiting(true);
	                 task.accumulateRunTime();
					
					// This check keeps two segments that finish together from completing the task
					// and releasing slots twice.
					if (task.getState() != 2) {
    
						task.setState((byte) 2);
						task.setErrorHandleType((byte) 0);
                         releaseSlots(jobCount);
    
						onTaskChanged(task);
					}
					
					}
				else
				{
                     // If the sizes disagree, the task fails once no other segment is running,
                     // with 607 when no code was set.
                     boolean b = anySegmentActive(jobCount, jobs);
					if (!b)
					{
						task.setState((byte) 3);
                         if (task.isForceRun()) {
                             // errorHandleType -2 makes the next startTask resume the saved
                             // segments; -1 makes it start over.
                             task.setErrorHandleType((byte) -2);
						}
						else
							task.setErrorHandleType((byte) -1);

                        if (task.getResponseCode() == 0) {
                            task.setResponseCode(607);
						}

                        releaseSlots(jobCount);
						
						onTaskChanged(task);
					} 
				}
    
			} else if (job.getDownloadState() == DownloadState.下载中) {
				
				task.setState((byte) 0);
				onTaskChanged(task);
			} else {
                 byte jobCount = task.getSegmentCount();
                 DownloadPart[] jobs = task.getSegments();

				task.setResponseCode(errorCode);
				
				// 701 and 705 exhaust the attempts before onTaskChanged decides whether to retry.
				if (task.getResponseCode() == 701 || task.getResponseCode() == 705)
				{
					task.markAttemptsExhausted();
				}
				
                 // Without force-run, any segment error fails the whole task at once.
                 if (!task.isForceRun()) {

                    task.setState((byte) 3);
                    task.setErrorHandleType((byte) -1);
					task.setWaiting(true);

                    releaseSlots(jobCount);
					
					onTaskChanged(task);
				} else {

                     // Under force-run, 608 or 416 while another segment is still running is
                     // treated as this segment being finished, and the code is cleared.
                     if (task.getResponseCode() == 608 || task.getResponseCode() == 416) {

                        boolean peerActive = anySegmentActive(jobCount, jobs);
						if (peerActive) {
							job.setState(DownloadState.Finished);
							
							task.setResponseCode(0);
							return;
						}
						else
						{
                            task.markAttemptsExhausted();
						}
					}

                     byte idx = job.getThreadId();
                     DownloadPart runningJob = jobs[idx];

                     // A segment is retried at most twice, from where it stopped. Example: start
                     // 1000, 400 bytes downloaded, end 5000, retry count 1 gives a new part from
                     // 1400 to 5000 with count 2, which is not retried again.
                     if (runningJob.getRetryCount() < 2 && runningJob.getDownloadState() == DownloadState.SomeError) {
						
                        DownloadPart newJob = new DownloadPart(
                				this, task, idx,
                                runningJob.getStartOffset() + runningJob.getDownloaded(),
                                runningJob.getEnd(),
                                 runningJob.getRetryCount() + 1);

                        newJob.setCookie(job.getCookie());
    
                        jobs[idx] = null;
                        jobs[idx] = newJob;
                         newJob.start();
					} else {
                        boolean peerActive = anySegmentActive(jobCount, jobs);
    
						if (!peerActive) {
							task.setState((byte) 3);
							task.setErrorHandleType((byte) -2);
    
							// The waiting flag lets only one segment's failure release the slots
							// and report the task.
							if (!task.isWaiting()) {
								task.setWaiting(true);
								
                                releaseSlots(jobCount);
								
								onTaskChanged(task);
							}
						}
					}
				}
			}
			  } catch (Exception e) { 
			    ExceptionUtils.logError(e);
			  }
			}
		}
    }

	/**
	 * True when any of the first count parts is in state 下载中 or CreatingHttp; count must not
	 * exceed the array length and those entries must be non-null.
	 */
	private static boolean anySegmentActive(int count, DownloadPart[] jobs) {
		boolean active = false;
		for (int i = 0; i < count; i++) {
			if (jobs[i].getDownloadState() == DownloadState.下载中 || jobs[i].getDownloadState() == DownloadState.CreatingHttp) {
				active = true;
				break;
			}
		}
		return active;
	}

	@Override
	public final synchronized void onSegmentError(DownloadTask task, HttpResult result, boolean start) {
		synchronized (task) {
			int count = task.getSegmentCount();
			if (count != 1) {
				task.setSegmentCount(1);
			}
			DownloadPart[] jobs = new DownloadPart[task.getSegmentCount()];
			DownloadPart job = jobs[0] = new DownloadPart(this, task, task.getFileSize() - 1L, result);
			task.setSegments(jobs);
			if (count != 1) {
				count--;
				releaseSlots(count);
			}
			if (start) {
				job.start();
			}
			saveState();
		}
	}
	
	@SuppressWarnings("unchecked")
    final void startTask(DownloadTask task) {
		boolean done = true;
		byte bType = task.getErrorHandleType();
		if (bType != 0 && bType != -1) {
			// If the directory or file cannot be made, the task fails at once with its attempts
			// exhausted.
			if (!prepareTarget(task)) {
				task.setRunStartTime(System.currentTimeMillis());
	            task.markAttemptsExhausted();
				task.setState((byte) 3);
				onTaskChanged(task);
			}
			else
			{
				task.setWaiting(false);
				task.startTask();
				
				onTaskChanged(task);
				task.setRunStartTime(System.currentTimeMillis());
				
				byte jobCount = task.getSegmentCount();
				int blockSize = DownloadStartFlags.getBufferSize(task);
				
				activeSlots.addAndGet(jobCount);
				
				DownloadPart jobs[] = task.getSegments();
				DownloadPart newJob;
				for (int i=0; i<jobCount; i++) {
					
					// With nothing downloaded yet, each segment's range start becomes blockSize
					// times its index. Example: blockSize 1048576 and three segments start at 0,
					// 1048576 and 2097152.
					if (task.getDownloadedBytes() == 0L)
					{

						jobs[i].setRangeStart(blockSize * i);
						jobs[i].resetBytesWritten();
					}

					// A segment whose start plus downloaded bytes has reached a positive end is
					// already done; any other is replaced by a new part resuming from that offset.
					if(jobs[i].getStartOffset()+jobs[i].getDownloaded() >= jobs[i].getEnd()
							&& jobs[i].getEnd() > 0L
							)
					{
						jobs[i].setState(DownloadState.Finished);
					}
					else
					{
						newJob = new DownloadPart(
	                        this, task, i, jobs[i].getStartOffset()
	                        + jobs[i].getDownloaded(), jobs[i].getEnd(), 0);
						
						jobs[i] = null;
						jobs[i] = newJob;
						newJob.start();		
						done = false;
					}
				}
				
				// When every segment was already done, the task completes here and gives its slots
				// back.
				if (done)
				{

					task.setState((byte) 2);

					task.setErrorHandleType((byte) 0);
					releaseSlots(jobCount);
					
					onTaskChanged(task);
				}
			}
		}
		else
		{
			if(task.getHttpState() == 0)
			{
                // The old segment count is released first so a restart does not count it twice.
                releaseSlots(task.getSegmentCount());

                if (NetworkUtils.isHighSpeedNetwork()
                        && task.getSegmentCount() == 0) {

                    // On a high-speed network with no count set, the task gets min(3, free slots),
                    // or 1 when none are free. Example: maxConcurrent 9 with activeSlots 7 leaves
                    // 2, so two segments.
                    int freeSlots = maxConcurrent - activeSlots.get();
                    if (freeSlots > 3) {
						task.setSegmentCount(3);
                        activeSlots.addAndGet(3);
                    } else if (freeSlots > 0) {
						task.setSegmentCount(freeSlots);
                        activeSlots.addAndGet(freeSlots);
                    } else {
						task.setSegmentCount(1);
                        activeSlots.addAndGet(1);
					}

                } else {
                    if (task.getSegmentCount() == 0)
				task.setSegmentCount(1);
			
                    activeSlots.addAndGet(1);
                }
            }
			else
                task.setSegmentCount(1);
			
			task.setDownloadedBytes(0L);
			
			task.resetBytesCounter();
			task.resetEstimates();
			
			task.clearFlagBit();
			task.setResponseCode(0);
			task.setState((byte) 100);

			startTaskThread(this, task);
		}
	}

    /**
     * Makes the save dir (702 on failure) and an empty target file (703 with the exception message
     * on failure); a newly created file resets the byte counters. Returns true when both exist.
     */
    private static boolean prepareTarget(DownloadTask task) {
        File directory = new File(task.getSaveDir());

        if (!directory.exists()) {
            if (directory.mkdirs() == false) {
                task.setResponseCode(702);
                return false;
            }
		}

        File file = new File(task.getSaveDir() + task.getFileName());
        if (!file.exists()) {
            try {
                file.createNewFile();
                task.setDownloadedBytes(0L);
				task.resetBytesCounter();
				task.resetEstimates();
            } catch (Exception e) {
				task.setResponseCode(703);
				StringBuffer sb = new StringBuffer();
				sb.append(e.getMessage()).append(";").append("filename=").append(task.getFileName());
				task.setResponseMessage(sb.toString());
                return false;
            }
        }
        return true;
    }

	@SuppressWarnings("unchecked")
    private boolean removeTaskFromLists(DownloadTask task, boolean flg) {

	    boolean bResult = false;

	    int index = -1;

        index = activeTasks.indexOf(task);
        if (-1 != index) {
            task.markDone();
            if (task.getState() == 102)
            	task.cancelTimerTask();
            task.stopTask();
            activeSlots.addAndGet(-task.getSegmentCount());
			activeTasks.remove(index);
			bResult = true;
			
            if (flg) {
                FileUtils.deleteAndNotify(new File (task.getSaveDir() + task.getFileName()));
            }
        } else {

            index = -1;
            index = queuedTasks.indexOf(task);
			if (-1 != index) {
				queuedTasks.remove(index);
				bResult = true;
                if (flg) {
                    FileUtils.deleteAndNotify(new File(task.getSaveDir() + task.getFileName()));
				}
			} else {
				index = -1;
                index = idleTasks.indexOf(task);
				if (-1 != index) {
					idleTasks.remove(index);
					bResult = true;
                        if (flg) {
                            FileUtils.deleteAndNotify(new File(task.getSaveDir() + task
                                    .getFileName()));
					}
				} else {
					index = -1;
                    index = completedTasks.indexOf(task);
					if (-1 != index) {
						completedTasks.remove(index);
						bResult = true;
                            if (flg) {
                                FileUtils.deleteAndNotify(new File(task.getSaveDir() + task
                                        .getFileName()));
						}
					} else {
						index = -1;
						index = stoppedTasks.indexOf(task);
						if (-1 != index) {
							stoppedTasks.remove(index);
							bResult = true;
							if (flg) {
                                FileUtils.deleteAndNotify(new File(task.getSaveDir() + task
                                        .getFileName()));
							}
						}
						else 
						{
							
							index = -1;
							index = scheduledTasks.indexOf(task);
							if (-1 != index) {
								scheduledTasks.remove(index);
								bResult = true;
								if (flg) {
                                    FileUtils.deleteAndNotify(new File(task.getSaveDir() + task
                                            .getFileName()));
								}
							}
						}
					}
				}
			}
		}
		
		return bResult;
	}

	
	public final void removeTask(DownloadTask task, boolean flg) {
		dispatch(task, flg, 2);
	}

	/**
	 * Finds a stopped task by seq rather than identity, sets httpState 0 and moves it: state 2 to
	 * completedTasks, states 0 and 101 straight into activeTasks, anything else to queuedTasks.
	 */
	private boolean promotePaused(DownloadTask task) {
	    int i = 0;
		while (i < stoppedTasks.size()) {
			DownloadTask tmp = (DownloadTask) stoppedTasks.get(i);
			if (tmp.getSeq() == task.getSeq())
			{
				task.setHttpState((byte) 0);
				
				if(task.getState() == 2)
					completedTasks.add(task);
				else if(task.getState() != 0 
						&& task.getState() != 101)
					queuedTasks.add(task);
				else
					activeTasks.add(task);
                stoppedTasks.remove(i);
				return true;
			}
			
			i++;
		}

		return false;
	}

	/**
	 * Synchronized, so actions run one at a time on this queue; saveQueue runs after every action,
	 * even the default. Only the pause actions (7, 13, 15, 17, 19) return a count; all others
	 * return 0.
	 */
	private synchronized int dispatch(DownloadTask task, boolean flg, int action) {

	    boolean changed = true;
	    int bRet;
		switch (action) {
		    
            case 0:
                refreshQueues();
                bRet = 0;
                break;

            // prepareFile returns 2, 3 or 4, so the queues always refresh here; an
            // already-complete task (4) is reported as prepared, any other as paused and then
            // created.
            case 1: {
				task.markActive();
                int result = prepareFile(task);
				if (result > 1) {
                    if (result == 4) {
						task.setResumable(false);
					}
					refreshQueues();
				}

				if (dispatcher != null) {
                    if (result == 4) {
						dispatcher.onTaskPrepared(task);
                    } else {
						dispatcher.onTaskPaused(task);
						dispatcher.onTaskCreated(task);
					}
				}
				bRet = 0;
                break;
            }

            case 2:
                if (removeTaskFromLists(task, flg)) {
				    refreshQueues();
				    if (dispatcher != null)
					    dispatcher.onTaskStopped(task);
			    }
                bRet = 0;
                break;

            // Action 3 pauses rather than removes: an active task stops only with flg or force-run
            // and moves to idleTasks in state 103; an idle task in state 102 loses its timer and
            // becomes state 1; a queued task moves to idleTasks without a refresh; stopped and
            // scheduled tasks stop in place.
            case 3: {
                int i = activeTasks.indexOf(task);
                if (-1 != i) {
                    if (flg || task.isForceRun()) {
                        if (task.getState() == 102)
                            task.cancelTimerTask();
                        task.setNetworkType((byte) 0);
                        task.stopTask();
                        task.setState((byte) 103);
                        activeSlots.addAndGet(-task.getSegmentCount());
                        activeTasks.remove(i);
                        idleTasks.add(task);
					} else {
                        changed = false;
                    }
                } else if (-1 != idleTasks.indexOf(task)) {
                    if (task.getState() == 102) {
                        task.cancelTimerTask();
                        task.setNetworkType((byte) 0);
                        task.stopTask();
                        task.setState((byte) 1);
                    } else {
                        changed = false;
                    }
                } else {
                    int queuedIndex = queuedTasks.indexOf(task);
                    if (-1 != queuedIndex) {
                        task.setNetworkType((byte) 0);
                        task.stopTask();
                        queuedTasks.remove(queuedIndex);
                        idleTasks.add(task);
                        changed = false;
                    } else if (-1 != stoppedTasks.indexOf(task)) {
                        if (task.getState() == 102) {
                            task.cancelTimerTask();
                            task.stopTask();
                        } else if (task.getState() == 0
                                || task.getState() == 101
                                || task.getState() == 100) {
                            task.stopTask();
					    } else {
                            changed = false;
                        }
				    }
                    else if(-1 != scheduledTasks.indexOf(task))
				    {
					    if (task.getState() == 102) {
						    task.cancelTimerTask();
						    task.stopTask();
					    } else if (task.getState() == 0
                                || task.getState() == 101
                                || task.getState() == 100) {
						    task.stopTask();
					    } else {
                            changed = false;
                        }
				    } else {
                        changed = false;
                    }
                }
				if (changed) {

					refreshQueues();
					}
				if (dispatcher != null) {
					dispatcher.onTaskCompleted(task);
				}
                bRet = 0;
                break;
            }

            case 4:
				if (task.getNetworkType() == 1
						&& !NetworkUtils.isNetworkAvailable()){
                    changed = false;
				}
				else if(task.getNetworkType() == 2
                     && StoragePaths.checkPathStatus(task.getSaveDir()) == -2)
				{
                    changed = false;
				}
					
                if (changed && moveToQueue(task)) {

                    refreshQueues();
					if (dispatcher != null)
						dispatcher.onTaskFailed(task);
					}
				markActive(task, true);
                bRet = 0;
                break;

            case 5:
                if (restoreFailed(task)) {
					refreshQueues();
					if (dispatcher != null)
						dispatcher.onTaskStarted(task);
				}
				markActive(task, true);
				bRet = 0;
				break;

            // Empties the active, queued, idle and completed lists from the end, leaving stopped
            // and scheduled tasks alone; flg also marks each task done and deletes its file.
            case 6:
                while (activeTasks.size() > 0) {
					int i = activeTasks.size()-1;
	        	    DownloadTask t = (DownloadTask)activeTasks.get(i);
					if(t.getState() == 102)
						t.cancelTimerTask();
                    t.stopTask();
					if (flg) {
					    t.markDone();
                        FileUtils.deleteAndNotify(new File(t.getSaveDir() + t.getFileName()));
					}
                    activeSlots.addAndGet(-t.getSegmentCount());
					activeTasks.remove(i);
				}
                while (queuedTasks.size() > 0) {
					int i = queuedTasks.size()-1;
	        	    DownloadTask t = (DownloadTask)queuedTasks.get(i);
					if (flg) {
					    t.markDone();
                        FileUtils.deleteAndNotify(new File(t.getSaveDir() + t.getFileName()));
					}
					queuedTasks.remove(i);
				}
                while (idleTasks.size() > 0) {
					int i = idleTasks.size()-1;
	        	    DownloadTask t = (DownloadTask)idleTasks.get(i);
					if (flg) {
					    t.markDone();
                        FileUtils.deleteAndNotify(new File(t.getSaveDir() + t.getFileName()));
					}
					idleTasks.remove(i);
				}
                while (completedTasks.size() > 0) {
					int i = completedTasks.size()-1;
	        	    DownloadTask t = (DownloadTask)completedTasks.get(i);
					if (flg) {
					    t.markDone();
                        FileUtils.deleteAndNotify(new File(t.getSaveDir() + t.getFileName()));
					}
					completedTasks.remove(i);
				}
				
				saveState();
				if(dispatcher != null)
					dispatcher.onQueueStopped();
                bRet = 0;
                break;

            case 7:
                bRet = pauseByType((byte) 0);
                saveState();
                break;

            case 8:
                if (resumeByType((byte) 8)) {
			        refreshQueues();
                    if (dispatcher != null) {
                        for (Iterator i = queuedTasks.iterator(); i.hasNext(); )
                            ((DownloadTask)i.next()).getSeq();
					}
				}
                bRet = 0;
                break;

            // Requeues a task waiting on its retry timer; any other task, or one moveToQueue
            // refuses, is reported as an error.
            case 9:
                if (task.getState() == 102 && moveToQueue(task)) {
					refreshQueues();
				} else {
					dispatcher.onTaskError(task);
				}
				bRet = 0;
				break;

            // State 102 marks a pending retry timer; the pause, cancel and remove paths check it
            // to cancel the timer.
            case 10:
                task.setState((byte) 102);
				if (dispatcher != null) {
					dispatcher.onTaskRetrying(task);
					dispatcher.onTaskProgress(task);
				}
                bRet = 0;
                break;

            case 11:
                task.setState((byte) 3);
                if (dispatcher != null) {
                    dispatcher.onTaskRetrying(task);
                }
                bRet = 0;
                break;

            case 12:
                if (promotePaused(task)) {
                    refreshQueues();
                    if (dispatcher != null) {
                        dispatcher.onTaskCancelled(task);
                    }
                }
                bRet = 0;
                break;

            case 13:
                bRet = pauseByType((byte) 1);
                saveState();
                break;

            case 14:
                if (resumeByType((byte) 14)) {
			        refreshQueues();
                    if (dispatcher != null) {
                        for (Iterator i = queuedTasks.iterator(); i.hasNext(); )
                            ((DownloadTask)i.next()).getSeq();
					}
				}
                bRet = 0;
                break;

            case 15:
                bRet = pauseByType((byte) 2);
				// Refreshes only when at least one task was paused.
				if (bRet > 0)
                    refreshQueues();
                saveState();
                break;

            case 16:
                if (resumeByType((byte) 16)) {
			        refreshQueues();
                    if (dispatcher != null) {
                        for (Iterator i = queuedTasks.iterator(); i.hasNext(); )
                            ((DownloadTask)i.next()).getSeq();
					}
				}
                bRet = 0;
                break;

            case 17:
                bRet = pauseByType((byte) 3);
			    if (bRet > 0) {
				    // The idle check is created only once: first after 300000 ms, then every
				    // 300000 ms, until IdleCheckTask cancels it.
				    if ((periodicTimer == null)) {
						idleTicks = 0;
						periodicTimer = new Timer();
                        periodicTimer.schedule(new IdleCheckTask(this), 300000L, 300000L);
					}
                    refreshQueues();
				}
                saveState();
                break;

            case 18:
                if (resumeByType((byte) 18)) {
			        refreshQueues();
                    if (dispatcher != null) {
                        for (Iterator i = queuedTasks.iterator(); i.hasNext(); )
                            ((DownloadTask)i.next()).getSeq();
					}
				}
                bRet = 0;
                break;

            case 19:
                bRet = pauseByType((byte) 4);
                saveState();
                break;

            case 20:
                if (resumeByType((byte) 20)) {
			        refreshQueues();
                    for (Iterator i = queuedTasks.iterator(); i.hasNext(); )
                        ((DownloadTask)i.next()).getSeq();
				}
                bRet = 0;
                break;

			default:
				bRet = 0;
				break;
			}

		saveQueue();
        return bRet;
    }
}
