/*
 * Serializes one download's progress to and from a Struct: the task id in field 1, the downloaded
 * bytes as a long in field 2, the segment count in field 3, and each SegmentRange as a repeated
 * field 4. serializeTo and parseFrom must agree on these numbers and types. parseFrom first walks
 * the struct chain to this type's id, then overwrites every field, and createInstance builds a
 * DownloadProgress only for that same id.
 */
package com.bribeza.music.model.download;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.data.struct.bean.StructBean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds a task id, the downloaded bytes, a segment count and repeated SegmentRange entries. The
 * segment count is written as set and is not derived from the number of ranges.
 */
public final class DownloadProgress extends StructBean {
   /**
    * Resolved per instance from the constant; createStruct, parseFrom and createInstance all use
    * or compare against it.
    */
   protected final int typeId = resolveTypeId(-321042721);
   private int segmentCount;
   private int taskId;
   /**
    * Starts empty, so a new record writes no field 4 entries.
    */
   private ArrayList ranges = new ArrayList();
   private long downloadedBytes;


   public final void setTaskId(int taskId) {
      this.taskId = taskId;
   }

   public final int getTaskId() {
      return this.taskId;
   }

   public final void setDownloadedBytes(long downloadedBytes) {
      this.downloadedBytes = downloadedBytes;
   }

   public final long getDownloadedBytes() {
      return this.downloadedBytes;
   }

   public final void setSegmentCount(int segmentCount) {
      this.segmentCount = segmentCount;
   }

   public final void addRange(SegmentRange range) {
      this.ranges.add(range);
   }

   public final ArrayList getRanges() {
      return this.ranges;
   }

   @Override
   protected final Struct createStruct() {
      return new Struct("", this.typeId);
   }

   @Override
   protected final boolean serializeTo(Struct struct) {
      struct.putInt(1, "", this.taskId);
      // The downloaded bytes use putLong and getLong on field 2, so both sides must keep a long.
      struct.putLong(2, "", this.downloadedBytes);
      struct.putInt(3, "", this.segmentCount);
      if(this.ranges != null) {
         Iterator iterator = this.ranges.iterator();

         while(iterator.hasNext()) {
            SegmentRange range = (SegmentRange)iterator.next();
            // Ranges are written in list order, and parseFrom reads them back by index in that
            // same order.
            struct.addStruct(4, range);
         }
      }

      return true;
   }

   @Override
   protected final boolean parseFrom(Struct struct) {
      // Ends false only when the chain runs out before a matching id.
      boolean result = false;
      // A null struct counts as success and keeps the current values.
      if(struct == null) {
         result = true;
      } else {
         // skip ahead to the struct that carries this type's id
         if(struct.typeId > this.typeId) {
            // Walks the chain through next(). If it ends before a matching id, this returns false
            // and no field changes. A struct whose id is not above typeId is read without an id
            // check.
            do {
               struct = struct.next();
               if(struct == null) {
                  return result;
               }
            } while(struct.typeId != this.typeId);
         }

         this.taskId = struct.getInt(1);
         this.downloadedBytes = struct.getLong(2);
         this.segmentCount = struct.getInt(3);
         // Clearing before refilling keeps ranges from an earlier read out of this one.
         this.ranges.clear();
         // getCount(4) gives how many ranges to read; zero leaves the list empty.
         int rangeCount = struct.getCount(4);

         for(int i = 0; i < rangeCount; ++i) {
            // Each entry is read into a fresh SegmentRange handed to getStruct, and the result is
            // cast back.
            this.ranges.add((SegmentRange)struct.getStruct(4, i, new SegmentRange()));
         }

         result = true;
      }

      return result;
   }

   @Override
   protected final StructRecord createInstance(int id) {
      // Only typeCategory 1 with an exact typeId match creates a DownloadProgress. Everything else
      // falls through to null.
      switch(typeCategory(id)) {
      case 1:
         if(id == this.typeId) {
            return new DownloadProgress();
         }
      default:
         return null;
      }
   }
}
