/*
 * Holds every stored attribute of one download task and converts it to and from a Struct.
 * serializeTo writes each field under its tag; tags 20 and 41 repeat once per SegmentRange and
 * DownloadRelateResource, in list order. parseFrom reads the same tags back after moving along the
 * record chain to the entry whose typeId equals classId. createStruct and createInstance also key
 * on classId. DownloadTaskStore fills one record per task when saving and rebuilds the task from
 * it when loading; there forceRun, silent and resumable hold 1 or 0 for booleans.
 */
package com.bribeza.music.model.download;

import com.bribeza.base.data.struct.bean.StructBean;
import com.bribeza.base.data.struct.ByteString;
import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import com.bribeza.music.model.sync.download.DownloadRelateResource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Storable form of one download task. The numbers 1 to 43 are field tags: parseFrom and
 * serializeTo must use the same tag for each field, and renumbering one makes previously stored
 * records read into the wrong fields. String fields are held as ByteString, and null stays null in
 * both directions.
 */
public final class DownloadTaskRecord extends StructBean {

    public DownloadTaskRecord() {

    }

    /**
     * Holds the task's short seq widened to int. DownloadTaskStore narrows it back with a (short)
     * cast.
     */
    private int taskId;
    private ByteString requestUrl;
    /**
     * A byte state widened to int. Loading casts it back to byte, so -1 is stored as -1 and
     * restored as -1.
     */
    private int state;
    private int errorCode;
    private long fileSize;
    /**
     * DownloadTaskStore copies these two into DownloadTask, where showDownloaded joins them into
     * the finished file's Uri.
     */
    private ByteString saveDir;
    private ByteString fileName;
    private ByteString cookie;
    private ByteString referrer;
    private ByteString method;
    private ByteString extraData;
    private ByteString contentType;
    /**
     * DownloadTaskStore writes 1 for true and 0 for false, and on load only 1 counts as true;
     * silent and resumable follow the same rule.
     */
    private int forceRun;
    /**
     * Restored both as downloaded bytes and as last downloaded bytes. A larger progress snapshot
     * replaces only the former.
     */
    private long downloadedBytes;
    private long lastActiveTime;
    /**
     * When this is 0 or -1, DownloadTaskStore neither saves segment ranges nor applies a progress
     * snapshot for the task.
     */
    private int errorHandleType;
    private int silent;
    private ByteString userAgent;
    /**
     * Number of segments. DownloadTaskStore sizes its start and end arrays by this count, so
     * attachments must not outnumber it.
     */
    private int segmentCount;
    /**
     * Starts non-null so addAttachment never needs a null check. parseFrom clears it before
     * refilling.
     */
    private ArrayList attachments = new ArrayList();
    private int resumable;
    private int responseCode;
    /**
     * A byte widened to int; loading casts it back with (byte).
     */
    private int httpState;
    private ByteString resolvedUrl;
    private int retryCount;
    /**
     * Filled from DownloadTask.getNetworkType and restored through setNetworkType as a byte.
     */
    private int flags;
    private long totalRunTime;
    private long smoothedBytes;
    /**
     * Filled from DownloadTask.getFlags and restored through DownloadTask.setFlags.
     */
    private int extraFlags;
    private int successCount;
    private int failureCount;
    private long nextRetryTime;
    private ByteString title;
    private ByteString artist;
    private ByteString musicId;
    private ByteString downloadUrl;
    private ByteString albumName;
    private ByteString albumArt;
    /**
     * Holds AlbumItem.webId. On load it becomes both the MusicItem album id and the rebuilt
     * AlbumItem's webId.
     */
    private ByteString album;
    private ByteString streamUrl;
    /**
     * Like album, both cover fields come from the owner's AlbumItem and go back into a new one on
     * load.
     */
    private ByteString coverHqUrl;
    private ByteString coverHqPath;

    /**
     * setMetas may replace this with null; serializeTo checks for that.
     */
    private List metas = new ArrayList();

    public final void setTaskId(int value) {
        taskId = value;
    }

    public final int getTaskId() {
        return taskId;
    }

    public final void setRequestUrl(String value) {
        // setRequestUrl(null) leaves the field null, so serializeTo writes nothing under tag 2.
        // The other guarded strings behave the same way.
        requestUrl = value == null ? null : ByteString.fromString(value);
    }

    public final String getRequestUrl() {
        return requestUrl == null ? null : requestUrl.toString();
    }

    public final void setState(int value) {
        state = value;
    }

    public final int getState() {
        return state;
    }

    public final void setFileSize(long value) {
        fileSize = value;
    }

    public final long getFileSize() {
        return fileSize;
    }

    public final void setSaveDir(String value) {
        saveDir = value == null ? null : ByteString.fromString(value);
    }

    public final String getSaveDir() {
        return saveDir == null ? null : saveDir.toString();
    }

    public final void setFileName(String value) {
        fileName = value == null ? null : ByteString.fromString(value);
    }

    public final String getFileName() {
        return fileName == null ? null : fileName.toString();
    }

    public final void setCookie(String value) {
        cookie = value == null ? null : ByteString.fromString(value);
    }

    public final String getCookie() {
        return cookie == null ? null : cookie.toString();
    }

    public final void setReferrer(String value) {
        referrer = value == null ? null : ByteString.fromString(value);
    }

    public final String getReferrer() {
        return referrer == null ? null : referrer.toString();
    }

    public final void setMethod(String value) {
        method = value == null ? null : ByteString.fromString(value);
    }

    public final String getMethod() {
        return method == null ? null : method.toString();
    }

    public final void setExtraData(byte[] value) {
        // Raw bytes go in through fromBytes and come out through toBytes, with no character
        // conversion.
        extraData = value == null ? null : ByteString.fromBytes(value);
    }

    public final byte[] getExtraData() {
        return extraData == null ? null : extraData.toBytes();
    }

    public final void setContentType(String value) {
        contentType = value == null ? null : ByteString.fromString(value);
    }

    public final String getContentType() {
        return contentType == null ? null : contentType.toString();
    }

    public final void setForceRun(int value) {
        forceRun = value;
    }

    public final int getForceRun() {
        return forceRun;
    }

    public final void setDownloadedBytes(long value) {
        downloadedBytes = value;
    }

    public final long getDownloadedBytes() {
        return downloadedBytes;
    }

    public final void setLastActiveTime(long value) {
        lastActiveTime = value;
    }

    public final long getLastActiveTime() {
        return lastActiveTime;
    }

    public final void setErrorHandleType(int value) {
        errorHandleType = value;
    }

    public final int getErrorHandleType() {
        return errorHandleType;
    }

    public final void setSilent(int value) {
        silent = value;
    }

    public final int getSilent() {
        return silent;
    }

    public final void setUserAgent(String value) {
        userAgent = value == null ? null : ByteString.fromString(value);
    }

    public final String getUserAgent() {
        return userAgent == null ? null : userAgent.toString();
    }

    public final void setSegmentCount(int value) {
        segmentCount = value;
    }

    public final int getSegmentCount() {
        return segmentCount;
    }

    public final void addAttachment(SegmentRange value) {
        // Appends in call order. serializeTo writes ranges in this order, and DownloadTaskStore
        // maps entry j to segment j.
        attachments.add(value);
    }

    public final ArrayList getAttachments() {
        // Returns the record's own list, so any change the caller makes changes what serializeTo
        // writes.
        return attachments;
    }

    public final void setResumable(int value) {
        resumable = value;
    }

    public final int getResumable() {
        return resumable;
    }

    public final void setResponseCode(int value) {
        responseCode = value;
    }

    public final int getResponseCode() {
        return responseCode;
    }

    public final void setHttpState(int value) {
        httpState = value;
    }

    public final int getHttpState() {
        return httpState;
    }

    public final void setResolvedUrl(String value) {
        resolvedUrl = value == null ? null : ByteString.fromString(value);
    }

    public final String getResolvedUrl() {
        return resolvedUrl == null ? null : resolvedUrl.toString();
    }

    public final void setRetryCount(int value) {
        retryCount = value;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    public final void setFlags(int value) {
        flags = value;
    }

    public final int getFlags() {
        return flags;
    }

    public final void setTotalRunTime(long value) {
        totalRunTime = value;
    }

    public final long getTotalRunTime() {
        return totalRunTime;
    }

    public final void setSmoothedBytes(long value) {
        smoothedBytes = value;
    }

    public final long getSmoothedBytes() {
        return smoothedBytes;
    }

    public final void setExtraFlags(int value) {
        extraFlags = value;
    }

    public final int getExtraFlags() {
        return extraFlags;
    }

    public final void setSuccessCount(int value) {
        successCount = value;
    }

    public final int getSuccessCount() {
        return successCount;
    }

    public final void setFailureCount(int value) {
        failureCount = value;
    }

    public final int getFailureCount() {
        return failureCount;
    }

    public final void setNextRetryTime(long value) {
        nextRetryTime = value;
    }

    public final long getNextRetryTime() {
        return nextRetryTime;
    }

    public final void setMusicId(String value) {
        musicId = value == null ? null : ByteString.fromString(value);
    }

    public final String getMusicId() {
        return musicId == null ? null : musicId.toString();
    }

    public final void setTitle(String value) {
        title = value == null ? null : ByteString.fromString(value);
    }

    public final String getTitle() {
        return title == null ? null : title.toString();
    }

    public final void setArtist(String value) {
        artist = value == null ? null : ByteString.fromString(value);
    }

    public final String getArtist() {
        return artist == null ? null : artist.toString();
    }

    public final void setDownloadUrl(String value) {
        downloadUrl = value == null ? null : ByteString.fromString(value);
    }

    public final String getDownloadUrl() {
        return downloadUrl == null ? null : downloadUrl.toString();
    }

    public final void setAlbumName(String value) {
        albumName = value == null ? null : ByteString.fromString(value);
    }

    public final String getAlbumName() {
        return albumName == null ? null : albumName.toString();
    }

    public final void setAlbumArt(String value) {
        albumArt =  value == null ? null : ByteString.fromString(value);
    }

    public final String getAlbumArt() {
        return albumArt == null ? null : albumArt.toString();
    }

    public final void setAlbum(String value) {
        album = value == null ? null : ByteString.fromString(value);
    }

    public final String getAlbum() {
        return album == null ? null : album.toString();
    }

    public final void setStreamUrl(String value) {
        streamUrl = value == null ? null : ByteString.fromString(value);
    }

    public final String getStreamUrl() {
        return streamUrl == null ? null : streamUrl.toString();
    }

    public final void setCoverHqUrl(String value) {
        coverHqUrl = value == null ? null : ByteString.fromString(value);
    }

    public final String getCoverHqUrl() {
        return coverHqUrl == null ? null : coverHqUrl.toString();
    }

    public final void setCoverHqPath(String value) {
        coverHqPath = value == null ? null : ByteString.fromString(value);
    }

    public final String getCoverHqPath() {
        return coverHqPath == null ? null : coverHqPath.toString();
    }

    public final void setMetas(List metas) {
        // Keeps the given list itself, not a copy; DownloadTaskStore passes a copy. A null
        // argument makes serializeTo write no tag 41 entries.
        this.metas = metas;
    }

    public final List getMetas() {
        // Returns the live list, the same one parseFrom appends to.
        return metas;
    }

    @Override
    protected final Struct createStruct() {
        // Empty name, with classId marking the struct as this type.
        return new Struct("", classId);
    }

    /**
     * Computed per instance from resolveTypeId. createStruct, parseFrom and createInstance all
     * compare against it.
     */
    protected final int classId = resolveTypeId(1273381453);

    @Override
    protected final boolean parseFrom(Struct record) {
        boolean result= false;
        // A null record returns true and leaves every field unchanged.
        if (record == null) {
            result = true;
        } else {
            // skip forward to the record that belongs to this class
            if(record.typeId > classId) {
                // Walks the chain with next() until typeId equals classId. Reaching the end
                // returns false before any field is read. A record whose typeId is at or below
                // classId is read as it is.
                for(;;) {
                    record = record.next();
                    if(record == null) {
                        return result;
                    }
                    if(record.typeId == classId) {
                        break;
                    }
                }
            }
            taskId = record.getInt(1);
            requestUrl = record.getByteString(2);
            state = record.getInt(3);
            errorCode = record.getInt(4);
            fileSize = record.getLong(5);
            saveDir = record.getByteString(6);
            fileName = record.getByteString(7);
            cookie = record.getByteString(8);
            referrer = record.getByteString(9);
            method = record.getByteString(10);
            extraData = record.getByteString(11);
            contentType = record.getByteString(12);
            forceRun = record.getInt(13);
            downloadedBytes = record.getLong(14);
            lastActiveTime = record.getLong(15);
            errorHandleType = record.getInt(16);
            silent = record.getInt(17);
            userAgent = record.getByteString(18);
            segmentCount = record.getInt(19);
            attachments.clear();
            // Tag 20 is repeated: getCount gives the number of entries, and each entry is read
            // into a fresh SegmentRange.
            int len = record.getCount(20);
            for(int i = 0; i < len; i++) {
                SegmentRange range=new SegmentRange();
                // getStruct fills the new range for entry i of tag 20, and its result is cast back
                // to SegmentRange.
                attachments.add((SegmentRange)record.getStruct(20, i, range));
            }
            resumable = record.getInt(21);
            responseCode = record.getInt(22);
            httpState = record.getInt(23);
            resolvedUrl = record.getByteString(24);
            retryCount = record.getInt(25);
            flags = record.getInt(26);
            totalRunTime = record.getLong(27);
            smoothedBytes = record.getLong(28);
            extraFlags = record.getInt(29);
            successCount = record.getInt(30);
            failureCount = record.getInt(31);
            nextRetryTime = record.getLong(32);
            title = record.getByteString(33);
            artist = record.getByteString(34);
            musicId = record.getByteString(35);
            downloadUrl= record.getByteString(36);
            albumName = record.getByteString(37);
            albumArt = record.getByteString(38);
            album = record.getByteString(39);
            streamUrl = record.getByteString(40);
            // Tag 41 is read the same way as tag 20: each entry goes into a new
            // DownloadRelateResource, which is appended to metas.
            int len2 = record.getCount(41);
            for(int j = 0; j < len2; j++) {
                DownloadRelateResource resource=new DownloadRelateResource();
                metas.add((DownloadRelateResource)record.getStruct(41, j, resource));
            }
            coverHqUrl = record.getByteString(42);
            coverHqPath= record.getByteString(43);
            // result turns true only after every tag has been read.
            result = true;
        }
        return result;
    }

    @Override
    protected final StructRecord createInstance(int recordClsId) {

        DownloadTaskRecord r = null;
        // Only category 1 ids are considered, and of those only classId yields a new record. Any
        // other id returns null.
        switch (typeCategory(recordClsId)) {
            case 1:
                if (recordClsId == classId) {
                    r = new DownloadTaskRecord();
                }
                break;
        }

        return r;
    }

    @Override
    protected final boolean serializeTo(Struct record) {
        // Number fields are written unconditionally, so a zero value still gets an entry under its
        // tag.
        record.putInt(1, "", taskId);
        // Strings under tags 2, 6 to 12, 18 and 24 are written only when non-null, so a null one
        // leaves no entry.
        if(requestUrl != null) {
            record.putByteString(2, "", requestUrl);
        }
        record.putInt(3, "", state);
        record.putInt(4, "", errorCode);
        record.putLong(5, "", fileSize);
        if(saveDir != null) {
            record.putByteString(6, "", saveDir);
        }
        if(fileName != null) {
            record.putByteString(7, "", fileName);
        }
        if(cookie != null) {
            record.putByteString(8, "", cookie);
        }
        if(referrer != null) {
            record.putByteString(9, "", referrer);
        }
        if(method != null) {
            record.putByteString(10, "", method);
        }
        if(extraData != null) {
            record.putByteString(11, "", extraData);
        }
        if(contentType != null) {
            record.putByteString(12, "", contentType);
        }
        record.putInt(13, "", forceRun);
        record.putLong(14, "", downloadedBytes);
        record.putLong(15, "", lastActiveTime);
        record.putInt(16, "", errorHandleType);
        record.putInt(17, "", silent);
        if(userAgent != null) {
            record.putByteString(18, "", userAgent);
        }
        record.putInt(19, "", segmentCount);
        if(attachments != null) {
            Iterator iterator = attachments.iterator();
            while(iterator.hasNext()) {
                SegmentRange range = (SegmentRange)iterator.next();
                // addStruct appends one entry per range under tag 20, keeping list order; the put
                // writers store a single value.
                record.addStruct(20, range);
            }

        }
        record.putInt(21, "", resumable);
        record.putInt(22, "", responseCode);
        record.putInt(23, "", httpState);
        if(resolvedUrl!= null) {
            record.putByteString(24, "", resolvedUrl);
        }
        record.putInt(25, "", retryCount);
        record.putInt(26, "", flags);
        record.putLong(27, "", totalRunTime);
        record.putLong(28, "", smoothedBytes);
        record.putInt(29, "", extraFlags);
        record.putInt(30, "", successCount);
        record.putInt(31, "", failureCount);
        record.putLong(32, "", nextRetryTime);
        // Tags 33 to 43 are passed to putByteString even when null, unlike the guarded strings above.
        record.putByteString(33, "", title);
        record.putByteString(34, "", artist);
        record.putByteString(35, "", musicId);
        record.putByteString(36, "", downloadUrl);
        record.putByteString(37, "", albumName);
        record.putByteString(38, "", albumArt);
        record.putByteString(39, "", album);
        record.putByteString(40, "", streamUrl);
        // Null or empty metas add no tag 41 entries.
        if (metas != null) {
            Iterator iterator2 = metas.iterator();
            while (iterator2.hasNext()) {
                DownloadRelateResource resource = (DownloadRelateResource) iterator2.next();
                record.addStruct(41, resource);
            }
        }
        record.putByteString(42, "", coverHqUrl);
        record.putByteString(43, "", coverHqPath);

        // Reports success once every tag has been handed to the record.
        return true;
    }


}
