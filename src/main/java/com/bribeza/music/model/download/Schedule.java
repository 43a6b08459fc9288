package com.bribeza.music.model.download;

import com.bribeza.base.data.struct.MusicSource;
import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.data.struct.bean.ResultCallback;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds an id, a long timestamp, a count and repeated TimeRange entries. The count is written as
 * set and is not derived from the number of ranges.
 */
public final class Schedule extends ResultCallback {
   protected final int typeId = resolveTypeId(-321042721);
   private int count;
   private int id;
   private ArrayList ranges = new ArrayList();
   private long timestamp;


   public final void setId(int id) {
      this.id = id;
   }

   public final int getId() {
      return this.id;
   }

   public final void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }

   public final long getTimestamp() {
      return this.timestamp;
   }

   public final void setCount(int count) {
      this.count = count;
   }

   public final void addRange(TimeRange range) {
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
      struct.putInt(1, "", this.id);
      // The timestamp uses setLong and getLong on field 2, so it must stay a long on both sides.
      struct.putLong(2, "", this.timestamp);
      struct.putInt(3, "", this.count);
      if(this.ranges != null) {
         Iterator iterator = this.ranges.iterator();

         while(iterator.hasNext()) {
            TimeRange range = (TimeRange)iterator.next();
            struct.addStruct(4, range);
         }
      }

      return true;
   }

   @Override
   protected final boolean parseFrom(Struct struct) {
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

         this.id = struct.getInt(1);
         this.timestamp = struct.getLong(2);
         this.count = struct.getInt(3);
         // Clearing before refilling keeps ranges from an earlier read out of this one.
         this.ranges.clear();
         int rangeCount = struct.getCount(4);

         for(int i = 0; i < rangeCount; ++i) {
            this.ranges.add((TimeRange)struct.getStruct(4, i, new TimeRange()));
         }

         result = true;
      }

      return result;
   }

   @Override
   protected final MusicSource createInstance(int id) {
      // Only typeCategory 1 with an exact typeId match creates a Schedule. Everything else falls
      // through to null.
      switch(typeCategory(id)) {
      case 1:
         if(id == this.typeId) {
            return new Schedule();
         }
      default:
         return null;
      }
   }
}
