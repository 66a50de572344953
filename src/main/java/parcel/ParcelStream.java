/*
 * Implements ParcelBase over an android.os.Parcel, writing and reading values at the parcel's
 * current position and grouping them into keyed records. Each record begins with a two-int header:
 * a size placeholder and the key. finishRecord back-patches the size once the content is written,
 * and each writeRecordHeader calls it to close the previous record. Readers call seekToKey, which
 * hops from header to header by those sizes up to endPosition, then read the record's values in
 * write order.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import app.common.util.CommonUtils;
import collection.ArrayMap;

import java.lang.reflect.Method;

public class ParcelStream extends ParcelBase {
    public final int endPosition;
    public int pendingKey;
    public final Parcel parcel;
    /**
     * Maps each written key to the parcel offset of its header, which finishRecord uses to patch
     * the size.
     */
    public final SparseIntArray positions;
    public int readPosition;
    public int recordKey;
    public final int startPosition;
    public final String indent;

    @Override // parcel.ParcelBase
    public void writeRecordHeader(int key) {
        // Closes the record still pending before starting this one; the zero written next is the
        // size slot filled in later.
        finishRecord();
        this.pendingKey = key;
        this.positions.put(key, this.parcel.dataPosition());
        this.parcel.writeInt(0);
        this.parcel.writeInt(key);
    }

    public ParcelStream(Parcel in) {
        this(in, in.dataPosition(), in.dataSize(), "", new ArrayMap<String, Method>(), new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    public ParcelStream(Parcel parcel2, int startPosition2, int endPosition2, String indent, ArrayMap<String, Method> readers, ArrayMap<String, Method> writers, ArrayMap<String, Class> types) {
        super(readers, writers, types);
        this.positions = new SparseIntArray();
        this.pendingKey = -1;
        this.recordKey = -1;
        this.readPosition = 0;
        this.parcel = parcel2;
        this.startPosition = startPosition2;
        this.endPosition = endPosition2;
        this.readPosition = startPosition2;
        this.indent = indent;
    }

    @Override // parcel.ParcelBase
    public void finishRecord() {
        int i = this.pendingKey;
        if (i >= 0) {
            int offset = this.positions.get(i);
            int position = this.parcel.dataPosition();
            this.parcel.setDataPosition(offset);
            // The size includes the 8-byte header. A header at 100 followed by 12 bytes of content
            // leaves the position at 120 and stores 20, which is exactly what seekToKey adds to
            // move from one header to the next.
            this.parcel.writeInt(position - offset);
            this.parcel.setDataPosition(position);
        }
    }

    @Override // parcel.ParcelBase
    public ParcelBase copy() {
        // The child starts at the current position. It ends at endPosition if nothing has been
        // read yet, otherwise at readPosition, which after a seek is the end of the current
        // record.
        return new ParcelStream(this.parcel, this.parcel.dataPosition(), this.readPosition == this.startPosition ? this.endPosition : this.readPosition, CommonUtils.appendTwo(new StringBuilder(), this.indent, "  "), this.readers, this.writers, this.types);
    }

    @Override // parcel.ParcelBase
    public boolean readBoolean() {
        return this.parcel.readInt() != 0;
    }

    @Override // parcel.ParcelBase
    public byte[] readByteArray() {
        int length = this.parcel.readInt();
        // -1 is the marker writeByteArray writes for a null array.
        if (length < 0) {
            return null;
        }
        byte[] array = new byte[length];
        this.parcel.readByteArray(array);
        return array;
    }

    @Override // parcel.ParcelBase
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.parcel);
    }

    @Override // parcel.ParcelBase
    public boolean seekToKey(int key) {
        while (true) {
            int i = this.readPosition;
            if (i >= this.endPosition) {
                return this.recordKey == key;
            }
            int i2 = this.recordKey;
            if (i2 == key) {
                return true;
            }
            // Keys compare as decimal strings, so records are expected in that order. Seeking 12
            // while at 5 stops here at once, because "5" sorts after "12".
            if (String.valueOf(i2).compareTo(String.valueOf(key)) > 0) {
                return false;
            }
            // When a header is read in this call, the parcel is left just past it, ready for the
            // record's content.
            this.parcel.setDataPosition(this.readPosition);
            int recordSize = this.parcel.readInt();
            this.recordKey = this.parcel.readInt();
            this.readPosition += recordSize;
        }
    }

    @Override // parcel.ParcelBase
    public int readInt() {
        return this.parcel.readInt();
    }

    @Override // parcel.ParcelBase
    public <T extends Parcelable> T readParcelable() {
        return this.parcel.readParcelable(ParcelStream.class.getClassLoader());
    }

    @Override // parcel.ParcelBase
    public String readString() {
        return this.parcel.readString();
    }

    @Override // parcel.ParcelBase
    public void writeBoolean(boolean z) {
        this.parcel.writeInt(z ? 1 : 0);
    }

    @Override // parcel.ParcelBase
    public void writeByteArray(byte[] bArr) {
        if (bArr != null) {
            this.parcel.writeInt(bArr.length);
            this.parcel.writeByteArray(bArr);
            return;
        }
        this.parcel.writeInt(-1);
    }

    @Override // parcel.ParcelBase
    public void writeCharSequence(CharSequence s) {
        TextUtils.writeToParcel(s, this.parcel, 0);
    }

    @Override // parcel.ParcelBase
    public void writeInt(int val) {
        this.parcel.writeInt(val);
    }

    @Override // parcel.ParcelBase
    public void writeParcelable(Parcelable val) {
        this.parcel.writeParcelable(val, 0);
    }

    @Override // parcel.ParcelBase
    public void writeString(String val) {
        this.parcel.writeString(val);
    }
}
