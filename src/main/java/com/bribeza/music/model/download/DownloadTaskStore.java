/*
 * Saves and restores the download queue through DataStore under two keys. "downloadtasks" holds a
 * DownloadTaskList of full DownloadTaskRecords plus a category value. "downloadingtasks" holds a
 * DownloadProgressList of lighter snapshots: downloaded bytes and the remaining segment ranges.
 * saveTasks turns each DownloadTask and its MusicItem owner into a record, and
 * saveDownloadingTasks writes only the snapshots. loadTasks rebuilds tasks and owners from the
 * full records, then lets a snapshot with more downloaded bytes take over the progress. Errors are
 * logged and not thrown, so a failed load simply returns fewer tasks.
 */
package com.bribeza.music.model.download;

import com.bribeza.base.util.ExceptionUtils;
import com.bribeza.download.DownloadPart;
import com.bribeza.download.DownloadTask;
import com.bribeza.framework.DataStore;
import com.bribeza.music.model.sync.download.DownloadRelateResource;
import com.bribeza.music.model.library.item.AlbumItem;
import com.bribeza.music.model.playlist.MusicItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class DownloadTaskStore {
    private DataStore storage;
    /**
     * The list last read or written. Each load and each full save replaces it.
     */
    private DownloadTaskList taskRecords;
    /**
     * Returned by loadTasks. Only index 0 is ever set, from the saved list's category, and the
     * same array comes back on every call.
     */
    private int[] counts;
    private static DownloadTaskStore instance;

    public static DownloadTaskStore getInstance() {
        // Created lazily on the first call. Later calls return the same instance and its
        // DataStore.
        if(instance == null) {
            instance = new DownloadTaskStore();
        }
        return instance;
    }

    private DownloadTaskStore() {
        storage = null;
        taskRecords = null;
        counts = new int[3];
        // Created here, and again by any method that finds it null.
        storage = DataStore.create();
    }

    /**
     * Appends one DownloadTask per saved record to tasks. With a null tasks, results go to a local
     * Vector and only counts reaches the caller.
     */
    public final int[] loadTasks(Vector tasks) {
        try {
            if(storage == null) {
                storage = DataStore.create();
            }
            if(tasks == null) {
                tasks = new Vector();
            }
            taskRecords = new DownloadTaskList();
            // If the main list cannot be read, no task is added and counts keeps its earlier
            // values.
            if(storage.read("downloadtasks", "data", taskRecords)) {
                DownloadProgressList progressList = new DownloadProgressList();
                // Its return value is not checked, so loading goes on with whatever this read
                // yields.
                storage.read("downloadingtasks", "data", progressList);
                ArrayList progressItems=progressList.getItems();
                counts[0]= taskRecords.getCategory();

                ArrayList items =taskRecords.getItems();
                for(int i=0;i<items.size();i++) {
                    DownloadTaskRecord record=(DownloadTaskRecord)items.get(i);

                    // The stored int is cast back to the short seq that saveTasks took from
                    // getSeq.
                    short taskId= (short) record.getTaskId();
                    String requestUrl=record.getRequestUrl();
                    String cookie=record.getCookie(),method=record.getMethod(),referrer=record.getReferrer(),
                            saveDir=record.getSaveDir(),fileName=record.getFileName();
                    // Both were bytes widened to int on save, so the casts restore them exactly;
                    // for example, -1 stays -1.
                    byte state= (byte) record.getState(),errorHandleType= (byte) record.getErrorHandleType();
                    long fileSize=record.getFileSize();
                    String contentType=record.getContentType();
                    byte[] extraData=record.getExtraData();
                    long downloadedBytes=record.getDownloadedBytes();
                    // Booleans were stored as 1 or 0, and any value other than 1 loads as false.
                    boolean forceRun=record.getForceRun()==1;
                    long lastActiveTime=record.getLastActiveTime();
                    boolean silent=record.getSilent()==1;
                    int segmentCount=record.getSegmentCount();
                    ArrayList attachments=record.getAttachments();
                    String userAgent=record.getUserAgent();
                    String title=record.getTitle(),artist=record.getArtist(),musicId=record.getMusicId(),
                            downloadUrl=record.getDownloadUrl(),albumName=record.getAlbumName(),albumArt=record.getAlbumArt(),
                            album=record.getAlbum(),streamUrl=record.getStreamUrl(),coverHqUrl=record.getCoverHqUrl(),
                            coverHqPath=record.getCoverHqPath();

                    List metas= record.getMetas();

                    DownloadTask dt=new DownloadTask(taskId, requestUrl, cookie, referrer, saveDir, fileName, method, segmentCount, extraData, contentType);
                    dt.setFileSize(fileSize);
                    dt.setErrorHandleType(errorHandleType);
                    dt.setForceRun(forceRun);
                    dt.lastActiveTime = lastActiveTime;
                    dt.silent = silent;
                    dt.setState(state);
                    dt.setDownloadedBytes(downloadedBytes);
                    dt.setSegmentCount(segmentCount);
                    // Arrays are sized by the saved segmentCount. Slots beyond the saved attachments
                    // stay 0. More attachments than segmentCount throws, which ends the whole load
                    // through the outer catch.
                    long segmentStarts[]=new long[segmentCount],segmentEnds[]=new long[segmentCount];
                    for(int j=0;j<attachments.size();j++) {
                        SegmentRange range=(SegmentRange)attachments.get(j);
                        segmentStarts[j]=range.getStart();
                        segmentEnds[j]=range.getEnd();
                    }
                    dt.setSegmentStarts(segmentStarts);
                    dt.setSegmentEnds(segmentEnds);
                    dt.setUserAgent(userAgent);
                    dt.setResumable(record.getResumable()==1);
                    dt.setResponseCode(record.getResponseCode());
                    dt.setHttpState((byte) record.getHttpState());
                    dt.setResolvedUrl(record.getResolvedUrl());
                    dt.setRetryCount(record.getRetryCount());
                    // The record's flags field carries the network type, and extraFlags below
                    // carries the task's own flags.
                    dt.setNetworkType((byte) record.getFlags());
                    dt.setTotalRunTime(record.getTotalRunTime());
                    dt.setSmoothedBytes(record.getSmoothedBytes());
                    // Last downloaded comes from the full record, and a progress snapshot below
                    // does not change it.
                    dt.setLastDownloaded(record.getDownloadedBytes());
                    dt.setFlags(record.getExtraFlags());
                    dt.setSuccessCount(record.getSuccessCount());
                    dt.setFailureCount(record.getFailureCount());
                    dt.setNextRetryTime(record.getNextRetryTime());

                    // A MusicItem is rebuilt even when the task had no owner at save time; its
                    // fields are then null.
                    MusicItem musicItem=new MusicItem();
                    musicItem.setTitle(title);
                    musicItem.setArtist(artist);
                    musicItem.setMusicId(musicId);
                    musicItem.setDownloadUrl(downloadUrl);
                    musicItem.setAlbumName(albumName);
                    musicItem.setAlbumArt(albumArt);
                    musicItem.setAlbumId(album);
                    musicItem.setStreamUrl(streamUrl);
                    if (metas != null) {
                        Iterator iterator = metas.iterator();
                        while(iterator.hasNext()) {
                            DownloadRelateResource resource = (DownloadRelateResource)iterator.next();
                            musicItem.addRelateResource(resource);
                        }
                    }

                    // An AlbumItem is always attached, with album reused as its webId.
                    AlbumItem extra=new AlbumItem();
                    extra.webId=album;
                    extra.coverHqUrl=coverHqUrl;
                    extra.coverHqPath=coverHqPath;
                    musicItem.setAlbumItem(extra);
                    dt.setOwnerModel(musicItem);

                    // restore the newer progress saved for tasks that were still downloading
                    if(errorHandleType != 0 && errorHandleType != -1) {
                        for(int j=0;j<progressItems.size();j++) {
                            DownloadProgress progress=(DownloadProgress)progressItems.get(j);
                            // The snapshot's downloaded bytes win only when they
                            // exceed the full record, e.g. 800000 over 500000. Its ranges
                            // overwrite the same segmentCount-sized arrays.
                            if(taskId == progress.getTaskId() && downloadedBytes < progress.getDownloadedBytes()) {
                                dt.setDownloadedBytes(progress.getDownloadedBytes());
                                ArrayList ranges=progress.getRanges();
                                // More snapshot ranges than segmentCount throws out of the whole
                                // load. Tasks already added stay in the Vector.
                                for(int k=0;k<ranges.size();k++) {
                                    SegmentRange range=(SegmentRange)ranges.get(k);
                                    segmentStarts[k]=range.getStart();
                                    segmentEnds[k]=range.getEnd();
                                }
                                dt.setSegmentStarts(segmentStarts);
                                dt.setSegmentEnds(segmentEnds);
                            }
                        }
                    }
                    // Tasks are added one at a time, so a failure on a later record leaves the
                    // earlier ones in place.
                    tasks.add(dt);
                }
            }
        } catch(Exception e) {
            ExceptionUtils.logError(e);
        }
        return counts;
    }

    /**
     * Rewrites the full task list. Null tasks returns at once. Category 0 with an empty Vector
     * writes nothing and leaves the stored list as it was, while category 2 with no tasks writes
     * an empty list.
     */
    public final void saveTasks(Vector tasks, int taskCategory) {
        try {
            if(storage == null) {
                storage = DataStore.create();
            }
            if(tasks == null) {
                return;
            }
            if(taskCategory != 0 || tasks.size() != 0) {
                taskRecords = new DownloadTaskList();
                taskRecords.setCategory(taskCategory);
                for(int i = 0; i < tasks.size(); i++) {
                    DownloadTask t = (DownloadTask)tasks.get(i);
                    DownloadTaskRecord taskRecord=new DownloadTaskRecord();
                    // getSeq returns a short, widened here to int.
                    taskRecord.setTaskId(t.getSeq());
                    taskRecord.setRequestUrl(t.getRequestUrl());
                    taskRecord.setCookie(t.getCookie());
                    taskRecord.setMethod(t.getMethod());
                    taskRecord.setReferrer(t.getReferrer());
                    taskRecord.setSaveDir(t.getSaveDir());
                    taskRecord.setFileName(t.getFileName());
                    taskRecord.setState(t.getState());
                    byte errorHandleType=t.getErrorHandleType();
                    taskRecord.setErrorHandleType(errorHandleType);
                    taskRecord.setFileSize(t.getFileSize());
                    String contentType=t.getContentType();
                    // A null content type is stored as an empty string, so it loads back as "" rather
                    // than null.
                    if(contentType==null) {
                        contentType="";
                    }
                    taskRecord.setContentType(contentType);
                    taskRecord.setExtraData(t.getExtraData());
                    taskRecord.setDownloadedBytes(t.getDownloadedBytes());
                    // Stored as 1 or 0, matching the == 1 test in loadTasks; silent and resumable
                    // follow the same rule.
                    taskRecord.setForceRun(t.isForceRun()?1:0);
                    taskRecord.setLastActiveTime(t.lastActiveTime);
                    taskRecord.setSilent(t.silent?1:0);
                    // Segment count and ranges are saved only for these error-handle types. Other tasks
                    // keep segmentCount 0 and load with empty range arrays.
                    if(errorHandleType != 0 && errorHandleType != -1) {
                        // Failures while reading segments are logged here, so the task is still
                        // saved, possibly with fewer ranges.
                        try {
                            byte segmentCount=t.getSegmentCount();
                            taskRecord.setSegmentCount(segmentCount);
                            DownloadPart segments[] = t.getSegments();
                            // Live segments are used when their count equals segmentCount. Otherwise
                            // the saved arrays are used, but only if both have exactly segmentCount
                            // entries; if not, no ranges are stored.
                            if(segments == null || segments.length != segmentCount) {
                                long segmentStarts[]=t.getSegmentStarts();
                                long segmentEnds[]=t.getSegmentEnds();
                                if(segmentStarts != null && segmentStarts.length == segmentCount && segmentEnds != null && segmentEnds.length == segmentCount) {
                                    for(int j = 0; j < segmentCount; j++) {
                                        SegmentRange range=new SegmentRange();
                                        range.setStart(segmentStarts[j]);
                                        range.setEnd(segmentEnds[j]);
                                        taskRecord.addAttachment(range);
                                    }
                                }
                            } else {
                                for(int j = 0; j < segmentCount; j++) {
                                    // Null segments are skipped, so the attachment count can be
                                    // below segmentCount.
                                    if(segments[j] != null) {
                                        SegmentRange range=new SegmentRange();
                                        // The saved start is the point where the segment resumes.
                                        // With startOffset 1000 and 250 bytes downloaded, it
                                        // stores 1250.
                                        range.setStart(segments[j].getStartOffset() + segments[j].getDownloaded());
                                        range.setEnd(segments[j].getEnd());
                                        taskRecord.addAttachment(range);
                                    }
                                }
                            }
                        } catch(Exception e) {
                            ExceptionUtils.logError(e);
                        }
                    }
                    taskRecord.setUserAgent(t.getUserAgent());
                    taskRecord.setResumable(t.isResumable()?1:0);
                    taskRecord.setResponseCode(t.getResponseCode());
                    taskRecord.setHttpState(t.getHttpState());
                    taskRecord.setResolvedUrl(t.getResolvedUrl());
                    taskRecord.setRetryCount(t.getRetryCount());
                    taskRecord.setTotalRunTime(t.getTotalRunTime());
                    // Network type goes into flags and the task's flags into extraFlags, the same
                    // pairing loadTasks reads back.
                    taskRecord.setFlags(t.getNetworkType());
                    taskRecord.setSmoothedBytes(t.getSmoothedBytes());
                    taskRecord.setExtraFlags(t.getFlags());
                    taskRecord.setSuccessCount(t.getSuccessCount());
                    taskRecord.setFailureCount(t.getFailureCount());
                    taskRecord.setNextRetryTime(t.getNextRetryTime());
                    // Without an owner, every music field stays null and metas keeps its initial
                    // empty list.
                    if(t.getOwnerModel() != null) {
                        MusicItem ownerModel=t.getOwnerModel();
                        taskRecord.setTitle(ownerModel.getTitle());
                        taskRecord.setArtist(ownerModel.getArtist());
                        taskRecord.setMusicId(ownerModel.getMusicId());
                        taskRecord.setDownloadUrl(ownerModel.getDownloadUrl());
                        taskRecord.setAlbumName(ownerModel.getAlbumName());
                        taskRecord.setAlbumArt(ownerModel.getAlbumArt());
                        taskRecord.setStreamUrl(ownerModel.getStreamUrl());
                        if (ownerModel.getRelateResources() != null) {
                            // Copied so that later changes to the owner's resource list do not alter
                            // the record.
                            taskRecord.setMetas(new ArrayList(ownerModel.getRelateResources()));
                        }
                        // Album, cover URL and cover path are stored only when an AlbumItem is
                        // attached.
                        if(ownerModel.getAlbumItem()!=null) {
                            AlbumItem disc=ownerModel.getAlbumItem();
                            taskRecord.setAlbum(disc.webId);
                            taskRecord.setCoverHqUrl(disc.coverHqUrl);
                            taskRecord.setCoverHqPath(disc.coverHqPath);
                        }
                    }
                    taskRecords.addItem(taskRecord);
                }
                // Replaces everything stored under this key with the new list.
                storage.write("downloadtasks", "data", taskRecords);
            }
        } catch(Exception e) {
            ExceptionUtils.logError(e);
        }
    }

    /**
     * Writes a snapshot for every task and replaces the previous snapshot list. Unlike saveTasks,
     * an empty Vector still writes an empty list, while a null one writes nothing.
     */
    public final void saveDownloadingTasks(Vector tasks) {
        try {
            if(storage == null) {
                storage = DataStore.create();
            }
            if(tasks == null) {
                return;
            }
            DownloadProgressList taskRecords = new DownloadProgressList();
            for(int i = 0; i < tasks.size(); i++) {
                DownloadTask task = (DownloadTask)tasks.get(i);
                DownloadProgress record=new DownloadProgress();
                record.setTaskId(task.getSeq());
                byte segmentCount=task.getSegmentCount();
                record.setSegmentCount(segmentCount);
                // Downloaded bytes are recorded even when no ranges are.
                record.setDownloadedBytes(task.getDownloadedBytes());
                DownloadPart segments[] = task.getSegments();
                if(segments == null || segments.length != segmentCount) {
                    // Count is reset to 0 when live segments cannot supply segmentCount ranges, and no
                    // ranges are stored.
                    record.setSegmentCount(0);
                } else {
                    for(int j = 0; j < segmentCount; j++) {
                        if(segments[j] != null) {
                            SegmentRange range=new SegmentRange();
                            // Uses the same resume-point formula as saveTasks: start offset plus
                            // bytes already downloaded.
                            range.setStart(segments[j].getStartOffset() + segments[j].getDownloaded());
                            range.setEnd(segments[j].getEnd());
                            record.addRange(range);
                        }
                    }
                }
                taskRecords.addItem(record);
            }
            storage.write("downloadingtasks", "data", taskRecords);
        } catch(Exception e) {
            ExceptionUtils.logError(e);
        }
    }
}
