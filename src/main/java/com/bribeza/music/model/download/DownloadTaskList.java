/*
 * Carries a category, two paging ints and a list of DownloadTaskRecord children through the
 * StructBean framework. serializeTo writes them into a Struct under fixed field numbers 1 to 4,
 * and parseFrom reads the same numbers back after walking a chain of structs to the one tagged
 * with this class's type id. createStruct, parseFrom and createInstance all key on the same typeId
 * field, so the id a struct is built with is the id later looked for.
 */
package com.bribeza.music.model.download;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.data.struct.bean.StructBean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds a category, offset, limit and a repeated list of DownloadTaskRecord. Only parseFrom sets
 * offset and limit, so on a new instance they are written as 0.
 */
public final class DownloadTaskList extends StructBean {
   /**
    * Computed once per instance from the constant. Every struct this bean creates, and every id it
    * accepts on parse or in createInstance, is compared with this value.
    */
   protected final int typeId = resolveTypeId(-1890158453);
   private int category;
   /**
    * Starts empty rather than null, so addItem needs no null check. parseFrom clears and refills
    * this same list object instead of replacing it.
    */
   private ArrayList items = new ArrayList();
   private int limit;
   private int offset;


   public final void setCategory(int category) {
      this.category = category;
   }

   public final int getCategory() {
      return this.category;
   }

   public final void addItem(DownloadTaskRecord item) {
      this.items.add(item);
   }

   /**
    * Returns the live list, not a copy, so caller changes are what serializeTo emits.
    */
   public final ArrayList getItems() {
      return this.items;
   }

   @Override
   protected final Struct createStruct() {
      return new Struct("", this.typeId);
   }

   @Override
   protected final boolean serializeTo(Struct struct) {
      // Field numbers must match parseFrom. Items go out as repeated field 4, one entry per
      // element, in list order.
      struct.putInt(1, "", this.category);
      struct.putInt(2, "", this.offset);
      struct.putInt(3, "", this.limit);
      if(this.items != null) {
         Iterator iterator = this.items.iterator();

         while(iterator.hasNext()) {
            DownloadTaskRecord item = (DownloadTaskRecord)iterator.next();
            struct.addStruct(4, item);
         }
      }

      return true;
   }

   @Override
   protected final boolean parseFrom(Struct struct) {
      // Stays false on the path where the chain runs out, so that early return reports failure. A
      // null struct instead counts as success with nothing read.
      boolean result = false;
      if(struct == null) {
         result = true;
      } else {
         // skip ahead to the struct that carries this type's id
         if(struct.typeId > this.typeId) {
            // Follows the chain through next(). If the chain ends before the id matches, this
            // returns false and leaves every field unchanged. A struct whose id is not above
            // typeId is read as given, with no id check.
            do {
               struct = struct.next();
               if(struct == null) {
                  return result;
               }
            } while(struct.typeId != this.typeId);
         }

         this.category = struct.getInt(1);
         this.offset = struct.getInt(2);
         this.limit = struct.getInt(3);
         // Clearing first means a reused instance holds only this struct's items and does not
         // append them to earlier ones.
         this.items.clear();
         int count = struct.getCount(4);

         for(int i = 0; i < count; ++i) {
            // Each entry is read into a fresh DownloadTaskRecord. For example, a struct with three
            // field-4 entries yields a list of three, read at indexes 0, 1 and 2.
            this.items.add((DownloadTaskRecord)struct.getStruct(4, i, new DownloadTaskRecord()));
         }

         result = true;
      }

      return result;
   }

   @Override
   protected final StructRecord createInstance(int id) {
      // Case 1 falls through to default, so any id other than this typeId yields null.
      switch(typeCategory(id)) {
      case 1:
         if(id == this.typeId) {
            return new DownloadTaskList();
         }
      default:
         return null;
      }
   }
}
