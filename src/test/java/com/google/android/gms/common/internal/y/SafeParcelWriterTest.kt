/*
 * Writes fields into an android.os.Parcel through c and reads the raw ints back to check the
 * layout the test expects. Each header int holds the field id in its low 16 bits. The upper 16
 * bits hold either the size or 0xFFFF, and 0xFFFF is followed by a separate size int. Object sizes
 * are filled in once the end is known.
 */
package com.google.android.gms.common.internal.y

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SafeParcelWriterTest {
    @Test
    fun writesObjectWithBackPatchedSizes() {
        val p = Parcel.obtain()
        val start = c.a(p)
        c.s(p, 2, "x", false)
        c.b(p, start)
        val end = p.dataPosition()
        p.setDataPosition(0)
        // 0xFFFF in the upper half, then the size of everything after these 8 bytes; the string
        // field's size likewise excludes both 8-byte headers, hence end-16.
        assertEquals(0xFFFF0000.toInt() or 20293, p.readInt())
        assertEquals(end - 8, p.readInt())
        assertEquals(0xFFFF0002.toInt(), p.readInt())
        assertEquals(end - 16, p.readInt())
        assertEquals("x", p.readString())
        assertEquals(end, p.dataPosition())
        p.recycle()
    }

    @Test
    fun shortAndLongHeaders() {
        val p = Parcel.obtain()
        c.m(p, 3, 9)
        c.o(p, 5, null, true)
        c.o(p, 6, null, false)
        c.g(p, 4, ByteArray(70000), false)
        p.setDataPosition(0)
        // Upper half 4, lower half 3: a 4-byte value for field 3, then the value itself.
        assertEquals(0x00040003, p.readInt())
        assertEquals(9, p.readInt())
        // Field 5 leaves only a header with size 0, while field 6 leaves nothing, as the next read
        // shows.
        assertEquals(5, p.readInt())
        assertEquals(0xFFFF0004.toInt(), p.readInt())
        // 70004 is the 70000 array bytes plus the 4-byte length int, too large for the upper half.
        assertEquals(70004, p.readInt())
        assertEquals(70000, p.createByteArray()!!.size)
        assertEquals(p.dataSize(), p.dataPosition())
        p.recycle()
    }
}
