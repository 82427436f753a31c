/*
 * Holds an alter-table request and converts it to and from the protobuf wire format: a required
 * table path, a required ignore-if-missing flag, and five repeated lists of config, add, drop,
 * rename and modify changes. Setters record presence in a bit field and reset a cached byte size.
 * totalSize() computes that size from the same fields, in the same order, that writeTo() emits.
 * parseFrom() first clears the message, then reads tagged fields until its byte budget is used up.
 * Child objects and list slots are kept across clear() so that a reused instance can be refilled.
 */
package org.apache.fluss.rpc.messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.fluss.record.send.ByteBufWritableOutput;
import org.apache.fluss.record.send.WritableOutput;
import org.apache.fluss.shaded.netty4.io.netty.buffer.ByteBuf;
import org.apache.fluss.shaded.netty4.io.netty.buffer.Unpooled;
import org.apache.fluss.utils.ProtoCodecUtils;

/**
 * Implements ApiMessage so the RPC layer can size, serialize and parse the request through one
 * interface; instances are mutable and carry their own size cache.
 */
public final class AlterTableRequest implements ApiMessage {
    /**
     * The path of the table to alter.
     */
    private PbTablePath tablePath;
    private static final int _TABLE_PATH_FIELD_NUMBER = 1;
    // field 1, length-delimited
    private static final int _TABLE_PATH_TAG = 10;
    /**
     * A tag below 128 fits in one varint byte, so this evaluates to 1; totalSize() adds it once
     * per table path.
     */
    private static final int _TABLE_PATH_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
    /**
     * Bit 0x1 of _bitField0 records that the table path is present; it is also part of
     * _REQUIRED_FIELDS_MASK0.
     */
    private static final int _TABLE_PATH_MASK = 0x1;

    /**
     * Check if 'table_path' is set
     */
    public boolean hasTablePath() {
        return (_bitField0 & _TABLE_PATH_MASK) != 0;
    }

    /**
     * Gets the field 'table_path'
     */
    public PbTablePath getTablePath() {
        // An unset path throws instead of returning null, so callers must check hasTablePath() on
        // messages whose fields may be absent.
        if (!hasTablePath()) {
            throw new IllegalStateException("Field 'table_path' is not set");
        }
        return tablePath;
    }

    /**
     * Gets the field 'table_path' for mutation
     */
    public PbTablePath setTablePath() {
        // Reuses the existing child object when there is one, so after clear() or clearTablePath()
        // the same instance is refilled instead of a new one being allocated.
        if (tablePath == null) {
            tablePath = new PbTablePath();
        }
        _bitField0 |= _TABLE_PATH_MASK;
        // Any change to the contents invalidates the cached size; -1 makes the next totalSize()
        // recompute it.
        _cachedSize = -1;
        return tablePath;
    }

    /**
     * Sets 'table_path'
     */
    public AlterTableRequest setTablePath(PbTablePath tablePath) {
        // Stores the caller's instance itself, so later edits made through that reference change
        // this request too.
        this.tablePath = tablePath;
        _bitField0 |= _TABLE_PATH_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears 'table_path'
     */
    public AlterTableRequest clearTablePath() {
        // Only the child's contents are cleared; the object stays referenced so that
        // setTablePath() can reuse it.
        if (hasTablePath()) {
            tablePath.clear();
        }
        _bitField0 &= (~_TABLE_PATH_MASK);
        return this;
    }

    /**
     * Whether to ignore if the table does not exist.
     */
    private boolean ignoreIfNotExists;
    private static final int _IGNORE_IF_NOT_EXISTS_FIELD_NUMBER = 2;
    // field 2, varint
    private static final int _IGNORE_IF_NOT_EXISTS_TAG = 16;
    /**
     * Tag 16 is field 2 with wire type 0 (varint), which is how protobuf encodes a bool; it also
     * fits in one byte.
     */
    private static final int _IGNORE_IF_NOT_EXISTS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_IGNORE_IF_NOT_EXISTS_TAG);
    /**
     * Bit 0x2 marks the flag as present; together with 0x1 it forms the required mask 0x3.
     */
    private static final int _IGNORE_IF_NOT_EXISTS_MASK = 0x2;

    /**
     * Check if 'ignore_if_not_exists' is set
     */
    public boolean hasIgnoreIfNotExists() {
        return (_bitField0 & _IGNORE_IF_NOT_EXISTS_MASK) != 0;
    }

    /**
     * Gets the field 'ignore_if_not_exists'
     */
    public boolean isIgnoreIfNotExists() {
        if (!hasIgnoreIfNotExists()) {
            throw new IllegalStateException("Field 'ignore_if_not_exists' is not set");
        }
        return ignoreIfNotExists;
    }

    /**
     * Sets 'ignore_if_not_exists'
     */
    public AlterTableRequest setIgnoreIfNotExists(boolean ignoreIfNotExists) {
        this.ignoreIfNotExists = ignoreIfNotExists;
        _bitField0 |= _IGNORE_IF_NOT_EXISTS_MASK;
        _cachedSize = -1;
        return this;
    }

    /**
     * Clears 'ignore_if_not_exists'
     */
    public AlterTableRequest clearIgnoreIfNotExists() {
        // Only the presence bit is dropped; the stored boolean keeps its value but can no longer
        // be read through isIgnoreIfNotExists().
        _bitField0 &= (~_IGNORE_IF_NOT_EXISTS_MASK);
        return this;
    }

    /**
     * The table property changes of the table.
     */
    private List<PbAlterConfig> configChanges = null;
    /**
     * The logical length of the list. It can be smaller than configChanges.size() because cleared
     * entries are left in the list and are overwritten by later adds.
     */
    private int _configChangesCount = 0;
    private static final int _CONFIG_CHANGES_FIELD_NUMBER = 3;
    // field 3, length-delimited
    private static final int _CONFIG_CHANGES_TAG = 26;
    /**
     * Tag 26 is field 3 with wire type 2 (length-delimited); one byte is counted for each entry in
     * totalSize().
     */
    private static final int _CONFIG_CHANGES_TAG_SIZE =  ProtoCodecUtils.computeVarIntSize(_CONFIG_CHANGES_TAG);

    /**
     * Gets the count of 'config_changes'
     */
    public int getConfigChangesCount() {
        return _configChangesCount;
    }

    /**
     * Gets an indexed entry of 'config_changes'
     */
    public PbAlterConfig getConfigChangeAt(int idx) {
        // Bounds are checked against the logical count, not the list size, so stale slots left
        // after a clear are never returned.
        if (idx >= 0 && idx < _configChangesCount) {
            return configChanges.get(idx);
        }
        throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _configChangesCount + ") for field 'config_changes'");
    }

    /**
     * Gets the list of 'config_changes'
     */
    public List<PbAlterConfig> getConfigChangesList() {
        if (_configChangesCount == 0) {
            return Collections.emptyList();
        }
        // Returns a subList view backed by the internal list, limited to the live entries;
        // structural changes to the backing list through other paths invalidate the view.
        return configChanges.subList(0, _configChangesCount);
    }

    /**
     * Add an instance of 'config_changes'
     */
    public PbAlterConfig addConfigChange() {
        // Always allocates a fresh child; the private overload decides whether it takes a free
        // slot or is appended.
        return addConfigChange(new PbAlterConfig());
    }

    private PbAlterConfig addConfigChange(PbAlterConfig configChange) {
        if (configChanges == null) {
            configChanges = new ArrayList<>();
        }
        // While no cleared slots remain the count equals the list size and the entry is appended;
        // otherwise the slot at the count is overwritten. Example: after a clear on a list of 3,
        // count is 0, so the next add sets index 0 and count becomes 1.
        if (configChanges.size() == _configChangesCount) {
            configChanges.add(configChange);
        } else {
            configChanges.set(_configChangesCount, configChange);
        }
        _cachedSize = -1;
        // The post-increment returns the entry just placed at the old count and then grows the
        // logical length by one.
        return configChanges.get(_configChangesCount++);
    }

    /**
     * Add all instances of 'config_changes'
     */
    public AlterTableRequest addAllConfigChanges(Collection<PbAlterConfig> configChanges) {
        if (this.configChanges == null) {
            // On first use an ArrayList argument is taken over as the backing list instead of
            // being copied. The caller's list then belongs to this message, and its whole size
            // becomes the count.
            if (configChanges instanceof ArrayList) {
                this.configChanges = (ArrayList<PbAlterConfig>) configChanges;
                this._configChangesCount = configChanges.size();
                this._cachedSize = -1;
                return this;
            }
            // Other collection types are copied into a list presized to the incoming count, one
            // entry at a time through the private add.
            this.configChanges = new ArrayList<>(configChanges.size());
        }
        // When the list already exists, the new entries are appended after the current live
        // entries, using free slots first.
        for (PbAlterConfig _o : configChanges) {
            addConfigChange(_o);
        }
        return this;
    }

    /**
     * Clears 'config_changes' without releasing its child messages, if any.
     */
    public AlterTableRequest clearConfigChanges() {
        // Each live child is cleared in place and left in the list, so later adds can take over
        // those slots.
        for (int i = 0; i < _configChangesCount; i++) {
            configChanges.get(i).clear();
        }
        _configChangesCount = 0;
        _cachedSize = -1;
        return this;
    }

    /**
     * The add columns of the table.
     */
    private List<PbAddColumn> addColumns = null;
    /**
     * Counts the live add-column entries and follows the same slot-reuse rules as the config
     * changes count.
     */
    private int _addColumnsCount = 0;
    private static final int _ADD_COLUMNS_FIELD_NUMBER = 4;
    // field 4, length-delimited
    private static final int _ADD_COLUMNS_TAG = 34;
    private static final int _ADD_COLUMNS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_ADD_COLUMNS_TAG);

    /**
     * Gets the count of 'add_columns'
     */
    public int getAddColumnsCount() {
        return _addColumnsCount;
    }

    /**
     * Gets an indexed entry of 'add_columns'
     */
    public PbAddColumn getAddColumnAt(int idx) {
        if (idx >= 0 && idx < _addColumnsCount) {
            return addColumns.get(idx);
        }
        throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _addColumnsCount + ") for field 'add_columns'");
    }

    /**
     * Gets the list of 'add_columns'
     */
    public List<PbAddColumn> getAddColumnsList() {
        if (_addColumnsCount == 0) {
            return Collections.emptyList();
        }
        return addColumns.subList(0, _addColumnsCount);
    }

    /**
     * Add an instance of 'add_columns'
     */
    public PbAddColumn addAddColumn() {
        return addAddColumn(new PbAddColumn());
    }

    private PbAddColumn addAddColumn(PbAddColumn addColumn) {
        if (addColumns == null) {
            addColumns = new ArrayList<>();
        }
        // Same slot rule as for config changes: overwrite a slot left by a clear, otherwise
        // append; the count never exceeds the list size.
        if (_addColumnsCount < addColumns.size()) {
            addColumns.set(_addColumnsCount, addColumn);
        } else {
            addColumns.add(addColumn);
        }
        _cachedSize = -1;
        return addColumns.get(_addColumnsCount++);
    }

    /**
     * Add all instances of 'add_columns'
     */
    public AlterTableRequest addAllAddColumns(Collection<PbAddColumn> addColumns) {
        if (this.addColumns == null) {
            // Adopts an ArrayList argument as the backing list when no list exists yet, so the
            // caller's list is shared, not copied.
            if (addColumns instanceof ArrayList) {
                this.addColumns = (ArrayList<PbAddColumn>) addColumns;
                this._addColumnsCount = addColumns.size();
                this._cachedSize = -1;
                return this;
            }
            this.addColumns = new ArrayList<>(addColumns.size());
        }
        for (PbAddColumn _o : addColumns) {
            addAddColumn(_o);
        }
        return this;
    }

    /**
     * Clears 'add_columns' without releasing its child messages, if any.
     */
    public AlterTableRequest clearAddColumns() {
        // Clears each live add-column child but keeps it in the list; only the count drops to
        // zero.
        for (int i = 0; i < _addColumnsCount; i++) {
            addColumns.get(i).clear();
        }
        _addColumnsCount = 0;
        _cachedSize = -1;
        return this;
    }

    /**
     * The drop columns of the table.
     */
    private List<PbDropColumn> dropColumns = null;
    private int _dropColumnsCount = 0;
    private static final int _DROP_COLUMNS_FIELD_NUMBER = 5;
    // field 5, length-delimited
    private static final int _DROP_COLUMNS_TAG = 42;
    /**
     * Tag 42 is field 5 with wire type 2; each drop-column entry costs this one tag byte plus a
     * length prefix.
     */
    private static final int _DROP_COLUMNS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_DROP_COLUMNS_TAG);

    /**
     * Gets the count of 'drop_columns'
     */
    public int getDropColumnsCount() {
        return _dropColumnsCount;
    }

    /**
     * Gets an indexed entry of 'drop_columns'
     */
    public PbDropColumn getDropColumnAt(int idx) {
        if (idx >= 0 && idx < _dropColumnsCount) {
            return dropColumns.get(idx);
        }
        throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _dropColumnsCount + ") for field 'drop_columns'");
    }

    /**
     * Gets the list of 'drop_columns'
     */
    public List<PbDropColumn> getDropColumnsList() {
        if (_dropColumnsCount == 0) {
            return Collections.emptyList();
        }
        return dropColumns.subList(0, _dropColumnsCount);
    }

    /**
     * Add an instance of 'drop_columns'
     */
    public PbDropColumn addDropColumn() {
        return addDropColumn(new PbDropColumn());
    }

    private PbDropColumn addDropColumn(PbDropColumn dropColumn) {
        if (dropColumns == null) {
            dropColumns = new ArrayList<>();
        }
        // Overwrites the slot at the count when a clear has left one free, otherwise grows the
        // list.
        if (_dropColumnsCount < dropColumns.size()) {
            dropColumns.set(_dropColumnsCount, dropColumn);
        } else {
            dropColumns.add(dropColumn);
        }
        _cachedSize = -1;
        return dropColumns.get(_dropColumnsCount++);
    }

    /**
     * Add all instances of 'drop_columns'
     */
    public AlterTableRequest addAllDropColumns(Collection<PbDropColumn> dropColumns) {
        if (this.dropColumns == null) {
            // The first bulk add may take over the caller's ArrayList directly as the drop-columns
            // backing list.
            if (dropColumns instanceof ArrayList) {
                this.dropColumns = (ArrayList<PbDropColumn>) dropColumns;
                this._dropColumnsCount = dropColumns.size();
                this._cachedSize = -1;
                return this;
            }
            this.dropColumns = new ArrayList<>(dropColumns.size());
        }
        for (PbDropColumn _o : dropColumns) {
            addDropColumn(_o);
        }
        return this;
    }

    /**
     * Clears 'drop_columns' without releasing its child messages, if any.
     */
    public AlterTableRequest clearDropColumns() {
        for (int i = 0; i < _dropColumnsCount; i++) {
            dropColumns.get(i).clear();
        }
        _dropColumnsCount = 0;
        _cachedSize = -1;
        return this;
    }

    /**
     * The rename columns of the table.
     */
    private List<PbRenameColumn> renameColumns = null;
    private int _renameColumnsCount = 0;
    private static final int _RENAME_COLUMNS_FIELD_NUMBER = 6;
    // field 6, length-delimited
    private static final int _RENAME_COLUMNS_TAG = 50;
    /**
     * Tag 50 is field 6 with wire type 2, so rename entries are sent as length-delimited
     * submessages.
     */
    private static final int _RENAME_COLUMNS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_RENAME_COLUMNS_TAG);

    /**
     * Gets the count of 'rename_columns'
     */
    public int getRenameColumnsCount() {
        return _renameColumnsCount;
    }

    /**
     * Gets an indexed entry of 'rename_columns'
     */
    public PbRenameColumn getRenameColumnAt(int idx) {
        if (idx >= 0 && idx < _renameColumnsCount) {
            return renameColumns.get(idx);
        }
        throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _renameColumnsCount + ") for field 'rename_columns'");
    }

    /**
     * Gets the list of 'rename_columns'
     */
    public List<PbRenameColumn> getRenameColumnsList() {
        if (_renameColumnsCount == 0) {
            return Collections.emptyList();
        }
        return renameColumns.subList(0, _renameColumnsCount);
    }

    /**
     * Add an instance of 'rename_columns'
     */
    public PbRenameColumn addRenameColumn() {
        return addRenameColumn(new PbRenameColumn());
    }

    private PbRenameColumn addRenameColumn(PbRenameColumn renameColumn) {
        if (renameColumns == null) {
            renameColumns = new ArrayList<>();
        }
        // Reuses a slot freed by a clear before it appends a new rename entry.
        if (_renameColumnsCount < renameColumns.size()) {
            renameColumns.set(_renameColumnsCount, renameColumn);
        } else {
            renameColumns.add(renameColumn);
        }
        _cachedSize = -1;
        return renameColumns.get(_renameColumnsCount++);
    }

    /**
     * Add all instances of 'rename_columns'
     */
    public AlterTableRequest addAllRenameColumns(Collection<PbRenameColumn> renameColumns) {
        if (this.renameColumns == null) {
            // On first use an ArrayList argument becomes the backing list of rename entries and
            // its size becomes the count.
            if (renameColumns instanceof ArrayList) {
                this.renameColumns = (ArrayList<PbRenameColumn>) renameColumns;
                this._renameColumnsCount = renameColumns.size();
                this._cachedSize = -1;
                return this;
            }
            this.renameColumns = new ArrayList<>(renameColumns.size());
        }
        for (PbRenameColumn _o : renameColumns) {
            addRenameColumn(_o);
        }
        return this;
    }

    /**
     * Clears 'rename_columns' without releasing its child messages, if any.
     */
    public AlterTableRequest clearRenameColumns() {
        for (int i = 0; i < _renameColumnsCount; i++) {
            renameColumns.get(i).clear();
        }
        _renameColumnsCount = 0;
        _cachedSize = -1;
        return this;
    }

    /**
     * The modify columns of the table.
     */
    private List<PbModifyColumn> modifyColumns = null;
    private int _modifyColumnsCount = 0;
    private static final int _MODIFY_COLUMNS_FIELD_NUMBER = 7;
    // field 7, length-delimited
    private static final int _MODIFY_COLUMNS_TAG = 58;
    /**
     * Tag 58 is field 7 with wire type 2, the last field written by writeTo().
     */
    private static final int _MODIFY_COLUMNS_TAG_SIZE = ProtoCodecUtils.computeVarIntSize(_MODIFY_COLUMNS_TAG);

    /**
     * Gets the count of 'modify_columns'
     */
    public int getModifyColumnsCount() {
        return _modifyColumnsCount;
    }

    /**
     * Gets an indexed entry of 'modify_columns'
     */
    public PbModifyColumn getModifyColumnAt(int idx) {
        if (idx >= 0 && idx < _modifyColumnsCount) {
            return modifyColumns.get(idx);
        }
        throw new IndexOutOfBoundsException("Index " + idx + " is out of the list size (" + _modifyColumnsCount + ") for field 'modify_columns'");
    }

    /**
     * Gets the list of 'modify_columns'
     */
    public List<PbModifyColumn> getModifyColumnsList() {
        if (_modifyColumnsCount == 0) {
            return Collections.emptyList();
        }
        return modifyColumns.subList(0, _modifyColumnsCount);
    }

    /**
     * Add an instance of 'modify_columns'
     */
    public PbModifyColumn addModifyColumn() {
        return addModifyColumn(new PbModifyColumn());
    }

    private PbModifyColumn addModifyColumn(PbModifyColumn modifyColumn) {
        if (modifyColumns == null) {
            modifyColumns = new ArrayList<>();
        }
        // Same overwrite-or-append choice as the other repeated fields; the returned entry is the
        // one at the old count.
        if (_modifyColumnsCount < modifyColumns.size()) {
            modifyColumns.set(_modifyColumnsCount, modifyColumn);
        } else {
            modifyColumns.add(modifyColumn);
        }
        _cachedSize = -1;
        return modifyColumns.get(_modifyColumnsCount++);
    }

    /**
     * Add all instances of 'modify_columns'
     */
    public AlterTableRequest addAllModifyColumns(Collection<PbModifyColumn> modifyColumns) {
        if (this.modifyColumns == null) {
            // An ArrayList argument is adopted without copying when no modify list exists yet.
            if (modifyColumns instanceof ArrayList) {
                this.modifyColumns = (ArrayList<PbModifyColumn>) modifyColumns;
                this._modifyColumnsCount = modifyColumns.size();
                this._cachedSize = -1;
                return this;
            }
            this.modifyColumns = new ArrayList<>(modifyColumns.size());
        }
        for (PbModifyColumn _o : modifyColumns) {
            addModifyColumn(_o);
        }
        return this;
    }

    /**
     * Clears 'modify_columns' without releasing its child messages, if any.
     */
    public AlterTableRequest clearModifyColumns() {
        // Modify entries are cleared in place, which keeps the list's capacity for the next fill.
        for (int i = 0; i < _modifyColumnsCount; i++) {
            modifyColumns.get(i).clear();
        }
        _modifyColumnsCount = 0;
        _cachedSize = -1;
        return this;
    }

    /**
     * Presence bits for the two singular fields only: 0x1 is the table path and 0x2 is the flag.
     * Repeated fields are tracked by their counts instead.
     */
    private int _bitField0;
    /**
     * Both bits must be set before the message can be sized, written or accepted after parsing.
     */
    private static final int _REQUIRED_FIELDS_MASK0 = 0x3;

    @Override
    public int writeTo(ByteBuf _b) {
        // Records the writer index before writing, so the return value is exactly the number of
        // bytes this message appended to the buffer.
        int _writeIdx = _b.writerIndex();
        ByteBufWritableOutput _w = new ByteBufWritableOutput(_b);
        writeTo(_w);
        return _b.writerIndex() - _writeIdx;
    }

    @Override
    public void writeTo(WritableOutput _w) {
        // Fails before any byte is written if either required field is missing, so a partial
        // message never reaches the output.
        checkRequiredFields();
        // The table path is written as tag, length and body; the length comes from the child's
        // totalSize(), which must match what the child then writes.
        _w.writeVarInt(_TABLE_PATH_TAG);
        _w.writeVarInt(tablePath.totalSize());
        tablePath.writeTo(_w);
        // The bool is written right after its varint tag; totalSize() counts it as 1 byte.
        _w.writeVarInt(_IGNORE_IF_NOT_EXISTS_TAG);
        _w.writeBoolean(ignoreIfNotExists);
        // Repeated entries are written in list order, one tag-length-body record each, and only
        // the first count entries are written.
        for (int i = 0; i < _configChangesCount; i++) {
            PbAlterConfig _item = configChanges.get(i);
            _w.writeVarInt(_CONFIG_CHANGES_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
        for (int i = 0; i < _addColumnsCount; i++) {
            PbAddColumn _item = addColumns.get(i);
            _w.writeVarInt(_ADD_COLUMNS_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
        for (int i = 0; i < _dropColumnsCount; i++) {
            PbDropColumn _item = dropColumns.get(i);
            _w.writeVarInt(_DROP_COLUMNS_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
        for (int i = 0; i < _renameColumnsCount; i++) {
            PbRenameColumn _item = renameColumns.get(i);
            _w.writeVarInt(_RENAME_COLUMNS_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
        for (int i = 0; i < _modifyColumnsCount; i++) {
            PbModifyColumn _item = modifyColumns.get(i);
            _w.writeVarInt(_MODIFY_COLUMNS_TAG);
            _w.writeVarInt(_item.totalSize());
            _item.writeTo(_w);
        }
    }

    @Override
    public int totalSize() {
        // Required fields are checked even when a cached size exists, so sizing an incomplete
        // message always throws.
        checkRequiredFields();
        // A cached value of 0 or more is trusted; setters and adders reset it to -1 whenever the
        // encoded form could change.
        if (_cachedSize > -1) {
            return _cachedSize;
        }

        int _size = 0;
        // Example with a 20-byte table path and no list entries: 1 tag byte + 1 length byte + 20 +
        // 1 flag tag byte + 1 flag byte = 24.
        _size += ProtoCodecUtils.computeVarIntSize(_TABLE_PATH_TAG);
        int MsgsizeTablePath = tablePath.totalSize();
        _size += ProtoCodecUtils.computeVarIntSize(MsgsizeTablePath) + MsgsizeTablePath;
        _size += _IGNORE_IF_NOT_EXISTS_TAG_SIZE;
        // A bool always encodes as a single varint byte, 0 or 1.
        _size += 1;
        // Each entry adds its tag byte, the varint size of its length and its body; a 200-byte
        // entry costs 1 + 2 + 200 = 203, since 200 needs two varint bytes.
        for (int i = 0; i < _configChangesCount; i++) {
            PbAlterConfig _item = configChanges.get(i);
            _size += _CONFIG_CHANGES_TAG_SIZE;
            int MsgsizeConfigChanges = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeConfigChanges) + MsgsizeConfigChanges;
        }
        for (int i = 0; i < _addColumnsCount; i++) {
            PbAddColumn _item = addColumns.get(i);
            _size += _ADD_COLUMNS_TAG_SIZE;
            int MsgsizeAddColumns = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeAddColumns) + MsgsizeAddColumns;
        }
        for (int i = 0; i < _dropColumnsCount; i++) {
            PbDropColumn _item = dropColumns.get(i);
            _size += _DROP_COLUMNS_TAG_SIZE;
            int MsgsizeDropColumns = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeDropColumns) + MsgsizeDropColumns;
        }
        for (int i = 0; i < _renameColumnsCount; i++) {
            PbRenameColumn _item = renameColumns.get(i);
            _size += _RENAME_COLUMNS_TAG_SIZE;
            int MsgsizeRenameColumns = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeRenameColumns) + MsgsizeRenameColumns;
        }
        for (int i = 0; i < _modifyColumnsCount; i++) {
            PbModifyColumn _item = modifyColumns.get(i);
            _size += _MODIFY_COLUMNS_TAG_SIZE;
            int MsgsizeModifyColumns = _item.totalSize();
            _size += ProtoCodecUtils.computeVarIntSize(MsgsizeModifyColumns) + MsgsizeModifyColumns;
        }
        // Caches the result for later calls until a mutator resets it; clearIgnoreIfNotExists()
        // and clearTablePath() leave the cache unchanged.
        _cachedSize = _size;
        return _size;
    }

    @Override
    public int zeroCopySize() {
        // Adds up only what the children report; this message has no fields of its own that add to
        // the sum.
        int _size = 0;
        // Unlike totalSize(), this checks presence instead of requiring the table path, so it
        // works on incomplete messages.
        if (hasTablePath()) {
            _size += tablePath.zeroCopySize();
        }
        for (int i = 0; i < _configChangesCount; i++) {
            PbAlterConfig _item = configChanges.get(i);
            _size += _item.zeroCopySize();
        }
        for (int i = 0; i < _addColumnsCount; i++) {
            PbAddColumn _item = addColumns.get(i);
            _size += _item.zeroCopySize();
        }
        for (int i = 0; i < _dropColumnsCount; i++) {
            PbDropColumn _item = dropColumns.get(i);
            _size += _item.zeroCopySize();
        }
        for (int i = 0; i < _renameColumnsCount; i++) {
            PbRenameColumn _item = renameColumns.get(i);
            _size += _item.zeroCopySize();
        }
        for (int i = 0; i < _modifyColumnsCount; i++) {
            PbModifyColumn _item = modifyColumns.get(i);
            _size += _item.zeroCopySize();
        }
        return _size;
    }

    @Override
    public void parseFrom(ByteBuf _buffer, int _size) {
        // Resets all fields first, so parsing into a reused instance never mixes old and new
        // values; cleared child objects are refilled where they can be.
        clear();
        // The message ends at the reader index plus the given size, which lets it be embedded
        // inside a larger buffer.
        int _endIdx = _buffer.readerIndex() + _size;
        while (_buffer.readerIndex() < _endIdx) {
            int _tag = ProtoCodecUtils.readVarInt(_buffer);
            switch (_tag) {
                case _TABLE_PATH_TAG: {
                    // Sets the presence bit before the nested parse, although setTablePath() sets
                    // it as well.
                    _bitField0 |= _TABLE_PATH_MASK;
                    int tablePathSize = ProtoCodecUtils.readVarInt(_buffer);
                    setTablePath().parseFrom(_buffer, tablePathSize);
                    break;
                }
                case _IGNORE_IF_NOT_EXISTS_TAG: {
                    _bitField0 |= _IGNORE_IF_NOT_EXISTS_MASK;
                    // Any varint value other than 1 decodes as false.
                    ignoreIfNotExists = ProtoCodecUtils.readVarInt(_buffer) == 1;
                    break;
                }
                case _CONFIG_CHANGES_TAG: {
                    // Each occurrence of a repeated tag appends one entry, and the child parses
                    // exactly the number of bytes given by its length prefix.
                    int _configChangesSize = ProtoCodecUtils.readVarInt(_buffer);
                    addConfigChange().parseFrom(_buffer, _configChangesSize);
                    break;
                }
                case _ADD_COLUMNS_TAG: {
                    int _addColumnsSize = ProtoCodecUtils.readVarInt(_buffer);
                    addAddColumn().parseFrom(_buffer, _addColumnsSize);
                    break;
                }
                case _DROP_COLUMNS_TAG: {
                    int _dropColumnsSize = ProtoCodecUtils.readVarInt(_buffer);
                    addDropColumn().parseFrom(_buffer, _dropColumnsSize);
                    break;
                }
                case _RENAME_COLUMNS_TAG: {
                    int _renameColumnsSize = ProtoCodecUtils.readVarInt(_buffer);
                    addRenameColumn().parseFrom(_buffer, _renameColumnsSize);
                    break;
                }
                case _MODIFY_COLUMNS_TAG: {
                    int _modifyColumnsSize = ProtoCodecUtils.readVarInt(_buffer);
                    addModifyColumn().parseFrom(_buffer, _modifyColumnsSize);
                    break;
                }
                // Tags this message does not know are skipped by ProtoCodecUtils, so fields added
                // by newer senders do not stop the parse.
                default: {
                    ProtoCodecUtils.skipUnknownField(_tag, _buffer);
                }
            }
        }
        // Throws after reading if the input lacked the table path or the flag, so an incomplete
        // message is rejected.
        checkRequiredFields();
        // Keeps a reference to the source buffer; it is dropped again by clear().
        _parsedBuffer = _buffer;
    }

    @Override
    public boolean isLazilyParsed() {
        // Every field is decoded during parseFrom(), so nothing is read from the buffer later.
        return false;
    }

    @Override
    public ByteBuf getParsedByteBuf() {
        // Returns the buffer given to the last parseFrom(), or null if the message was never
        // parsed or has been cleared since.
        return _parsedBuffer;
    }

    private void checkRequiredFields() {
        // Checks both required bits at once: with only the table path set the masked value is 0x1,
        // not 0x3, so the call throws.
        if ((_bitField0 & _REQUIRED_FIELDS_MASK0) != _REQUIRED_FIELDS_MASK0) {
            throw new IllegalStateException("Some required fields are missing");
        }
    }

    public AlterTableRequest clear() {
        // Children are cleared rather than dropped, so their objects and the list slots stay
        // available to the next parse or add.
        if (hasTablePath()) {
            tablePath.clear();
        }
        for (int i = 0; i < _configChangesCount; i++) {
            configChanges.get(i).clear();
        }
        _configChangesCount = 0;
        for (int i = 0; i < _addColumnsCount; i++) {
            addColumns.get(i).clear();
        }
        _addColumnsCount = 0;
        for (int i = 0; i < _dropColumnsCount; i++) {
            dropColumns.get(i).clear();
        }
        _dropColumnsCount = 0;
        for (int i = 0; i < _renameColumnsCount; i++) {
            renameColumns.get(i).clear();
        }
        _renameColumnsCount = 0;
        for (int i = 0; i < _modifyColumnsCount; i++) {
            modifyColumns.get(i).clear();
        }
        _modifyColumnsCount = 0;
        // The presence bits, cache and parsed buffer are reset last, after every child has been
        // cleared.
        _parsedBuffer = null;
        _cachedSize = -1;
        _bitField0 = 0;
        return this;
    }

    public AlterTableRequest copyFrom(AlterTableRequest _other) {
        // The cache is invalidated up front because copying can add entries and set fields.
        _cachedSize = -1;
        // The source's table path is deep-copied into this message's own child, not shared by
        // reference.
        if (_other.hasTablePath()) {
            setTablePath().copyFrom(_other.tablePath);
        }
        if (_other.hasIgnoreIfNotExists()) {
            setIgnoreIfNotExists(_other.ignoreIfNotExists);
        }
        // Entries are appended after any already present and are not replaced, so calling clear()
        // first gives an exact copy; each source entry is copied into a newly allocated child.
        for (int i = 0; i < _other.getConfigChangesCount(); i++) {
            addConfigChange().copyFrom(_other.getConfigChangeAt(i));
        }
        for (int i = 0; i < _other.getAddColumnsCount(); i++) {
            addAddColumn().copyFrom(_other.getAddColumnAt(i));
        }
        for (int i = 0; i < _other.getDropColumnsCount(); i++) {
            addDropColumn().copyFrom(_other.getDropColumnAt(i));
        }
        for (int i = 0; i < _other.getRenameColumnsCount(); i++) {
            addRenameColumn().copyFrom(_other.getRenameColumnAt(i));
        }
        for (int i = 0; i < _other.getModifyColumnsCount(); i++) {
            addModifyColumn().copyFrom(_other.getModifyColumnAt(i));
        }
        return this;
    }

    @Override
    public byte[] toByteArray() {
        // totalSize() runs first, so a message missing required fields throws before any array is
        // allocated.
        byte[] bytes = new byte[totalSize()];
        // The wrapping buffer starts with its writer index at the array end, so it is reset to 0
        // to write from the start and fill exactly the computed size.
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes).writerIndex(0);
        writeTo(buffer);
        return bytes;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // The whole array is parsed as one message, using its full readable length as the size.
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes);
        parseFrom(buffer, buffer.readableBytes());
    }

    /**
     * -1 means the size is unknown; any value of 0 or more is the cached result of totalSize().
     */
    private int _cachedSize = -1;
    /**
     * Set by parseFrom() and cleared by clear(); getParsedByteBuf() returns it.
     */
    private ByteBuf _parsedBuffer;
}
