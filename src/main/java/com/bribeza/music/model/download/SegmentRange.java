/*
 * Moves a start and end pair of longs between this bean and a Struct. serializeTo writes them as
 * fields 1 and 2, and parseFrom reads the same fields back after searching the struct chain for
 * this class's type id. createInstance builds a new SegmentRange only for that same id.
 */
package com.bribeza.music.model.download;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.data.struct.bean.StructBean;

/**
 * A pair of longs, start at field 1 and end at field 2.
 */
public final class SegmentRange extends StructBean {
   /**
    * Resolved once per instance. createStruct tags new structs with it, and parseFrom and
    * createInstance match incoming ids against it.
    */
   protected final int typeId = resolveTypeId(808174685);
   private long end;
   private long start;


   public final void setStart(long start) {
      this.start = start;
   }

   public final long getStart() {
      return this.start;
   }

   public final void setEnd(long end) {
      this.end = end;
   }

   public final long getEnd() {
      return this.end;
   }

   @Override
   protected final Struct createStruct() {
      return new Struct("", this.typeId);
   }

   @Override
   protected final boolean serializeTo(Struct struct) {
      // These field numbers must stay equal to the ones parseFrom reads, or a round trip swaps or
      // drops values.
      struct.putLong(1, "", this.start);
      struct.putLong(2, "", this.end);
      return true;
   }

   @Override
   protected final boolean parseFrom(Struct struct) {
      boolean result = false;
      // A null struct is treated as success with no fields changed.
      if(struct == null) {
         result = true;
      } else {
         // skip ahead to the struct that carries this type's id
         if(struct.typeId > this.typeId) {
            // Walks the chain through next(). If no struct carries typeId, this returns false and
            // start and end keep their values. A struct whose id is not above typeId is read as
            // given.
            do {
               struct = struct.next();
               if(struct == null) {
                  return result;
               }
            } while(struct.typeId != this.typeId);
         }

         // Reading happens only after any chain walk, so these getters see either the matching
         // struct or the one passed in.
         this.start = struct.getLong(1);
         this.end = struct.getLong(2);
         result = true;
      }

      return result;
   }

   @Override
   protected final StructRecord createInstance(int id) {
      // Case 1 falls through to default, so non-matching ids give null.
      switch(typeCategory(id)) {
      case 1:
         if(id == this.typeId) {
            return new SegmentRange();
         }
      default:
         return null;
      }
   }
}
