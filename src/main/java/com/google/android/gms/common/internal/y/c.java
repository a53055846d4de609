/*
 * Writes typed fields into a Parcel as header-tagged records. Each header int holds the field id
 * in its low 16 bits and the payload size in its high 16 bits, or 0xFFFF there followed by a
 * separate size int. A caller opens an object with a(), writes fields by id with the typed
 * writers, then closes it with b(), passing a()'s return value. Fixed-size values get a short
 * header carrying their known size, while variable data gets a long header whose size is
 * backpatched after the payload. A nullable writer skips a null value, or writes a zero-size
 * header when its boolean is true.
 */
package com.google.android.gms.common.internal.y;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.math.BigDecimal;
import java.util.List;

public class c {
    /**
     * start is the payload start returned by beginVariableData. Backpatches the size int just
     * before start with the bytes written since start, then restores the write position.
     */
    private static void finishVariableData(final Parcel parcel, final int start) {
        final int dataPosition = parcel.dataPosition();
        // start - 4 is the placeholder size int written by beginVariableData; e.g. start 108 and a
        // position of 140 after the payload store 32 at offset 104.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(dataPosition - start);
        // Restoring the end position lets the next field append after this payload instead of
        // overwriting it.
        parcel.setDataPosition(dataPosition);
    }
    
    private static void writeHeader(final Parcel parcel, final int id, final int size) {
        // 0xFFFF in the high half marks the long form, so a size of exactly 65535 needs it too.
        if (size >= 65535) {
            parcel.writeInt(id | 0xFFFF0000);
            parcel.writeInt(size);
            return;
        }
        // E.g. id 3 and size 4 give 0x00040003; the id must fit in 16 bits or it would spill into
        // the size bits.
        parcel.writeInt(id | size << 16);
    }
    
    public static int a(final Parcel parcel) {
        // Opens the enclosing object under the fixed id 20293; the returned position must be
        // handed to b() after all fields are written.
        return beginVariableData(parcel, 20293);
    }
    
    public static void b(final Parcel parcel, final int n) {
        // n must be the value a() returned for this same parcel, or the backpatch overwrites an
        // unrelated int.
        finishVariableData(parcel, n);
    }
    
    public static void c(final Parcel parcel, final int n, final BigDecimal bigDecimal, final boolean flag) {
        // The payload is the two's-complement bytes of the unscaled value, then the scale; e.g.
        // 12.34 writes {0x04, 0xD2} and then 2.
        if (bigDecimal != null) {
            final int start = beginVariableData(parcel, n);
            parcel.writeByteArray(bigDecimal.unscaledValue().toByteArray());
            parcel.writeInt(bigDecimal.scale());
            finishVariableData(parcel, start);
            return;
        }
        if (flag) {
            writeHeader(parcel, n, 0);
        }
    }
    
    public static void d(final Parcel parcel, final int n, final boolean b) {
        writeHeader(parcel, n, 4);
        // Booleans take a full 4-byte int, either 1 or 0.
        parcel.writeInt(b ? 1 : 0);
    }
    
    public static void e(final Parcel parcel, final int n, final Bundle bundle, final boolean b) {
        if (bundle != null) {
            final int start = beginVariableData(parcel, n);
            parcel.writeBundle(bundle);
            finishVariableData(parcel, start);
            return;
        }
        if (b) {
            writeHeader(parcel, n, 0);
        }
    }
    
    public static void f(final Parcel parcel, final int n, final byte b) {
        writeHeader(parcel, n, 4);
        // The byte is sign-extended, so -1 is stored as 0xFFFFFFFF.
        parcel.writeInt(b);
    }
    
    public static void g(final Parcel parcel, final int n, final byte[] array, final boolean b) {
        if (array != null) {
            final int start = beginVariableData(parcel, n);
            parcel.writeByteArray(array);
            finishVariableData(parcel, start);
            return;
        }
        if (b) {
            writeHeader(parcel, n, 0);
        }
    }
    
    public static void h(final Parcel parcel, final int n, final byte[][] array, final boolean b) {
        if (array != null) {
            final int start = beginVariableData(parcel, n);
            final int length = array.length;
            // The element count comes first, then each inner array with its own length prefix from
            // writeByteArray.
            parcel.writeInt(length);
            for (int i = 0; i < length; ++i) {
                parcel.writeByteArray(array[i]);
            }
            finishVariableData(parcel, start);
            return;
        }
        if (b) {
            writeHeader(parcel, n, 0);
        }
    }
    
    public static void i(final Parcel parcel, final int n, final double n2) {
        // Doubles and longs use size 8; the other fixed-size writers use 4.
        writeHeader(parcel, n, 8);
        parcel.writeDouble(n2);
    }
    
    public static void j(final Parcel parcel, final int n, final float n2) {
        writeHeader(parcel, n, 4);
        parcel.writeFloat(n2);
    }
    
    public static void k(final Parcel parcel, final int n, final Float n2, final boolean b) {
        if (n2 == null) {
            if (b) {
                writeHeader(parcel, n, 0);
            }
            return;
        }
        // A present Float is written exactly like the primitive float writer.
        writeHeader(parcel, n, 4);
        parcel.writeFloat(n2);
    }
    
    public static void l(final Parcel parcel, final int n, final IBinder binder, final boolean b) {
        if (binder != null) {
            final int start = beginVariableData(parcel, n);
            parcel.writeStrongBinder(binder);
            finishVariableData(parcel, start);
            return;
        }
        if (b) {
            writeHeader(parcel, n, 0);
        }
    }
    
    public static void m(final Parcel parcel, final int n, final int n2) {
        writeHeader(parcel, n, 4);
        parcel.writeInt(n2);
    }
    
    public static void n(final Parcel parcel, final int n, final int[] array, final boolean b) {
        if (array != null) {
            final int start = beginVariableData(parcel, n);
            parcel.writeIntArray(array);
            finishVariableData(parcel, start);
            return;
        }
        if (b) {
            writeHeader(parcel, n, 0);
        }
    }
    
    public static void o(final Parcel parcel, final int n, final Integer n2, final boolean b) {
        if (n2 == null) {
            if (b) {
                writeHeader(parcel, n, 0);
            }
            return;
        }
        writeHeader(parcel, n, 4);
        parcel.writeInt(n2);
    }
    
    public static void p(final Parcel parcel, final int n, final List list, final boolean b) {
        if (list != null) {
            final int start = beginVariableData(parcel, n);
            parcel.writeList(list);
            finishVariableData(parcel, start);
            return;
        }
        if (b) {
            writeHeader(parcel, n, 0);
        }
    }
    
    public static void q(final Parcel parcel, final int n, final long n2) {
        writeHeader(parcel, n, 8);
        parcel.writeLong(n2);
    }
    
    public static void r(final Parcel parcel, final int n, final Parcelable parcelable, final int n2, final boolean b) {
        if (parcelable != null) {
            final int start = beginVariableData(parcel, n);
            // The nested object writes its own content, so its length is known only after this
            // call; the flags pass through unchanged.
            parcelable.writeToParcel(parcel, n2);
            finishVariableData(parcel, start);
            return;
        }
        if (b) {
            writeHeader(parcel, n, 0);
        }
    }
    
    public static void s(final Parcel parcel, final int n, final String s, final boolean b) {
        if (s != null) {
            final int start = beginVariableData(parcel, n);
            parcel.writeString(s);
            finishVariableData(parcel, start);
            return;
        }
        if (b) {
            writeHeader(parcel, n, 0);
        }
    }
    
    public static void t(final Parcel parcel, final int n, final String[] array, final boolean b) {
        if (array != null) {
            final int start = beginVariableData(parcel, n);
            parcel.writeStringArray(array);
            finishVariableData(parcel, start);
            return;
        }
        if (b) {
            writeHeader(parcel, n, 0);
        }
    }
    
    public static void u(final Parcel parcel, final int n, final List<String> list, final boolean b) {
        if (list != null) {
            final int start = beginVariableData(parcel, n);
            parcel.writeStringList(list);
            finishVariableData(parcel, start);
            return;
        }
        if (b) {
            writeHeader(parcel, n, 0);
        }
    }
    
    public static void v(final Parcel parcel, final int n, final SparseArray<String> sparseArray, final boolean b) {
        if (sparseArray != null) {
            final int start = beginVariableData(parcel, n);
            final int size = sparseArray.size();
            // The count comes first, then key/value pairs in the SparseArray's index order.
            parcel.writeInt(size);
            for (int i = 0; i < size; ++i) {
                parcel.writeInt(sparseArray.keyAt(i));
                parcel.writeString(sparseArray.valueAt(i));
            }
            finishVariableData(parcel, start);
            return;
        }
        if (b) {
            writeHeader(parcel, n, 0);
        }
    }
    
    /**
     * Writes the count, then for each element either 0 for null or a size-prefixed payload from
     * writeTypedItemWithSize.
     */
    public static <T extends Parcelable> void w(final Parcel parcel, final int n, final T[] array, final int n2, final boolean b) {
        if (array != null) {
            final int start = beginVariableData(parcel, n);
            final int length = array.length;
            parcel.writeInt(length);
            for (int i = 0; i < length; ++i) {
                final Parcelable parcelable = array[i];
                if (parcelable == null) {
                    parcel.writeInt(0);
                }
                else {
                    writeTypedItemWithSize(parcel, parcelable, n2);
                }
            }
            finishVariableData(parcel, start);
            return;
        }
        if (b) {
            writeHeader(parcel, n, 0);
        }
    }
    
    public static <T extends Parcelable> void x(final Parcel parcel, final int n, final List<T> list, final boolean b) {
        if (list != null) {
            final int start = beginVariableData(parcel, n);
            final int size = list.size();
            parcel.writeInt(size);
            for (int i = 0; i < size; ++i) {
                final Parcelable parcelable = list.get(i);
                if (parcelable == null) {
                    parcel.writeInt(0);
                }
                else {
                    // List items are always written with flags 0, whereas w() passes its flags to
                    // every element.
                    writeTypedItemWithSize(parcel, parcelable, 0);
                }
            }
            finishVariableData(parcel, start);
            return;
        }
        if (b) {
            writeHeader(parcel, n, 0);
        }
    }
    
    /**
     * Writes a long-form header with a placeholder size of 0. Returns the payload start, which
     * finishVariableData needs to fill in the size.
     */
    private static int beginVariableData(final Parcel parcel, final int id) {
        // The long form is used even for small payloads because the size is unknown until the
        // payload has been written.
        parcel.writeInt(id | 0xFFFF0000);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }
    
    private static <T extends Parcelable> void writeTypedItemWithSize(final Parcel parcel, final T item, final int flags) {
        final int sizePosition = parcel.dataPosition();
        // Placeholder that is overwritten below with the item's byte length, which excludes this
        // size int itself.
        parcel.writeInt(1);
        final int startPosition = parcel.dataPosition();
        item.writeToParcel(parcel, flags);
        final int endPosition = parcel.dataPosition();
        // Seeks back to patch the size, then returns to the end so later writes follow the item.
        parcel.setDataPosition(sizePosition);
        parcel.writeInt(endPosition - startPosition);
        parcel.setDataPosition(endPosition);
    }
}
