/*
 * Serializes a list of DownloadProgress records as one Struct, writing each in repeated field 1
 * and reading them back in the same order. parseFrom finds this type's id along the chain before
 * it reads and replaces the whole list on success. createInstance answers only for its own id.
 */
package com.bribeza.music.model.download;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.data.struct.bean.StructBean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This wrapper's only field is repeated field 1, one DownloadProgress per entry, in list order.
 */
public final class DownloadProgressList extends StructBean {
   /**
    * parseFrom and createInstance compare struct ids against this value.
    */
   protected final int typeId = resolveTypeId(490005533);
   /**
    * Starts empty, so a list with no items writes no field 1 entries.
    */
   private ArrayList items = new ArrayList();


   public final void addItem(DownloadProgress progress) {
      this.items.add(progress);
   }

   public final ArrayList getItems() {
      return this.items;
   }

   @Override
   protected final Struct createStruct() {
      return new Struct("", this.typeId);
   }

   @Override
   protected final boolean serializeTo(Struct struct) {
      if(this.items != null) {
         Iterator iterator = this.items.iterator();

         while(iterator.hasNext()) {
            DownloadProgress progress = (DownloadProgress)iterator.next();
            // Each item is added under field 1 in list order.
            struct.addStruct(1, progress);
         }
      }

      return true;
   }

   @Override
   protected final boolean parseFrom(Struct struct) {
      boolean result = false;
      if(struct == null) {
         // A null struct returns true and keeps the existing items.
         result = true;
      } else {
         // skip ahead to the struct that carries this type's id
         if(struct.typeId > this.typeId) {
            // Walks the chain through next() until the id matches. Running out returns false with
            // the list untouched. A struct whose id is not above typeId is read as given.
            do {
               struct = struct.next();
               if(struct == null) {
                  return result;
               }
            } while(struct.typeId != this.typeId);
         }

         // Clearing first means a second read replaces the list and does not extend it.
         this.items.clear();
         // A count of zero leaves the list empty after the clear.
         int count = struct.getCount(1);

         for(int i = 0; i < count; ++i) {
            // Entries are read by index from 0 to count - 1, which keeps the order serializeTo
            // wrote.
            this.items.add((DownloadProgress)struct.getStruct(1, i, new DownloadProgress()));
         }

         result = true;
      }

      return result;
   }

   @Override
   protected final StructRecord createInstance(int id) {
      // Returns null unless typeCategory(id) is 1 and id equals typeId.
      switch(typeCategory(id)) {
      case 1:
         if(id == this.typeId) {
            return new DownloadProgressList();
         }
      default:
         return null;
      }
   }
}
