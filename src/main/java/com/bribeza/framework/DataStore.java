/*
 * Saves, loads and deletes StructRecord data through a StorageDao, keyed by a schema and an id.
 * Writes pass through the chosen packer before they reach storage. Reads check whether the stored
 * bytes form a packet and decode packets whose key version is M8 with XorPacker.decodeXorAt. The
 * result is then wrapped, with Packet.peekVersion of the stored bytes, in an EncodedRecord for the
 * record's onRecord. The constructors are private, so instances come only from create, which sets
 * up a single-file store under a "user" folder.
 */
package com.bribeza.framework;

import com.bribeza.base.MediaFolders;
import com.bribeza.base.codec.AbstractPacker;
import com.bribeza.base.codec.DefaultPacker;
import com.bribeza.base.codec.Level;
import com.bribeza.base.codec.Packet;
import com.bribeza.base.codec.Version;
import com.bribeza.base.codec.XorPacker;
import com.bribeza.base.data.struct.StructRecord;
import com.bribeza.base.storage.StorageDao;
import com.bribeza.base.storage.StorageDaoFactory;
import com.bribeza.base.storage.StorageRequest;
import com.bribeza.base.storage.StorageType;
import com.bribeza.base.util.StringUtils;

import java.io.File;

/**
 * 数据管理者
 * <p>
 */
public final class DataStore {

    private StorageRequest config = null;

    private StorageDao dao = null;

    private AbstractPacker codec = null;

    private final String serviceName = "DataService";

    private DataStore(StorageRequest config) {
        this.config = config;
        this.dao = StorageDaoFactory.create(this.config);
    }

    /**
     * The level picks the packer: M8 selects XorPacker, and null, NONE or any other level falls
     * back to DefaultPacker.
     */
    private DataStore(StorageRequest config, Level level) {
        this(config);
        if (level == null || level == Level.NONE) {
            codec = new DefaultPacker();
        } else if (level == Level.M8) {
            codec = new XorPacker();
        } else {
            codec = new DefaultPacker();
        }
    }

    public static final DataStore create() {
        StorageRequest config = new StorageRequest();
        config.type = StorageType.SINGLE_FILE_ACCESS_DAO;
        config.basePath = StringUtils.concat(new CharSequence[]{
                MediaFolders.currentFolder,
                File.separator,
                "user"});

        // Every store made here uses Level.M8, so its writes go through XorPacker.
        return new DataStore(config, Level.M8);
    }

    private boolean writeEncoded(String schema, String id, byte tag,
                                 byte[] data) {
        boolean res = false;
        // Any failure while packing or writing, errors included, is swallowed and reported as
        // false.
        try {
            Packet packet = codec.pack(tag, data);
            res = dao.write(schema, id, packet.getVersion(), packet.toBytes(),
                    packet.getPayload(), false);
        } catch (Throwable ignored) {
            // ignored
        }
        return res;
    }

    public final boolean write(String schema, String id, StructRecord deliver) {
        // A null record writes nothing and returns false.
        if (deliver == null) {
            return false;
        }

        return writeEncoded(schema, id, deliver.getType(), deliver.toBytes());
    }

    public final boolean read(String schema, String id, StructRecord source) {
        byte[] bytes = dao.read(schema, id);
        EncodedRecord en = null;

        AbstractPacker codec = this.codec;
        // A missing entry leaves the record null, so read returns false without calling onRecord.
        if (bytes != null) {
            byte[] rb = bytes;
            // Bytes that are not a packet, or a packet whose key version is not M8, reach onRecord
            // unchanged.
            if (Packet.isPacket(bytes)) {
                Version ver = Packet.peekKeyVersion(bytes);
                switch (ver) {
                    case M8:
                        rb = XorPacker.decodeXorAt(bytes, 16, Packet
                                .peekKeyScope(bytes).getKeys());
                        break;
                    default:
                        break;
                }
            }
            if (rb != null) {
                en = new EncodedRecord(Packet.peekVersion(bytes), rb);
            }
        }

        return (en == null) ? false : source.onRecord(en);
    }

    public final boolean remove(String schema, String id) {
        return dao.delete(schema, id);
    }
}
