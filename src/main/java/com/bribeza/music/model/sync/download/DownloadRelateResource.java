/*
 * Holds one related download resource and maps its seven fields to and from a numbered Struct
 * through the StructBean hooks. createStruct declares the field table with ids 1 to 7, serializeTo
 * writes each field under the same id and name, and parseFrom reads the fields back by id alone.
 * The ids must therefore stay aligned across all three methods, or a value would come back in the
 * wrong field.
 */
package com.bribeza.music.model.sync.download;

import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.data.struct.Struct;
import com.bribeza.base.data.struct.bean.StructBean;

public final class DownloadRelateResource extends StructBean {
   private String downloadCount;
   private String downloadUrl;
   /**
    * genuine is the only int field, written with putInt and read with getInt under id 2, while
    * every other field is a String.
    */
   private int genuine;
   private String referer;
   private String sourceId;
   private String tags;
   private String updateTime;


   @Override
   protected final Struct createStruct() {
      // The struct is named and numbered here with its field table. The names passed to the
      // setters in serializeTo must match these entries, including "source_id" for the sourceId
      // field.
      Struct struct = new Struct("DownloadRelateResource", 50);
      struct.addField(1, "downloadUrl", 2, 12);
      struct.addField(2, "genuine", 1, 4);
      struct.addField(3, "tags", 1, 12);
      struct.addField(4, "updateTime", 1, 12);
      struct.addField(5, "downloadCount", 1, 12);
      struct.addField(6, "referer", 1, 12);
      struct.addField(7, "source_id", 1, 12);
      return struct;
   }

   @Override
   protected final boolean serializeTo(Struct struct) {
      struct.putString(1, "downloadUrl", this.downloadUrl);
      struct.putInt(2, "genuine", this.genuine);
      struct.putString(3, "tags", this.tags);
      struct.putString(4, "updateTime", this.updateTime);
      struct.putString(5, "downloadCount", this.downloadCount);
      struct.putString(6, "referer", this.referer);
      struct.putString(7, "source_id", this.sourceId);
      return true;
   }

   /**
    * On a null struct, no field is touched and the method still returns true, so the instance
    * keeps its earlier values.
    */
   @Override
   protected final boolean parseFrom(Struct struct) {
      if(struct != null) {
         this.downloadUrl = struct.getString(1);
         this.genuine = struct.getInt(2);
         this.tags = struct.getString(3);
         this.updateTime = struct.getString(4);
         this.downloadCount = struct.getString(5);
         this.referer = struct.getString(6);
         this.sourceId = struct.getString(7);
      }

      return true;
   }

   /**
    * Ignores id and always returns a fresh, empty instance, which parseFrom can then fill.
    */
   @Override
   protected final StructRecord createInstance(int id) {
      return new DownloadRelateResource();
   }
}
