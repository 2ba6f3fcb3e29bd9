/*
 * Fills every cell of a RenderScript Allocation with one value, or with zeros, by building a Java
 * array sized to the allocation and copying it in with copyFrom. Both methods pick the array type
 * from the element's data type, and a data type outside the four handled groups leaves the
 * allocation unchanged.
 */
package app.math;

import android.renderscript.Allocation;

import java.util.Arrays;

public abstract class AllocationUtils {
    public static void fillAllocation(Allocation alloc, int value) {
        int elementsCount = alloc.getType().getCount(); // общее количество элементов

        switch (alloc.getElement().getDataType()) {
            case SIGNED_8:
            case UNSIGNED_8: {
                // Array length is cells times bytes per element, so vector elements get one entry
                // per component; e.g. 100 cells of a 4-byte element give 400 bytes.
                byte[] buffer = new byte[elementsCount * alloc.getType().getElement().getBytesSize()];
                // Stores the absolute value capped at 127, so -5 becomes 5 and 300 becomes 127.
                Arrays.fill(buffer, (byte) Math.min(Math.abs(value), 127));
                alloc.copyFrom(buffer);
                break;
            }
            case SIGNED_16:
            case UNSIGNED_16: {
                // Bytes per element divided by 2 gives the component count for 16-bit types; the
                // 32-bit cases below divide by 4 the same way.
                short[] buffer = new short[elementsCount * (alloc.getType().getElement().getBytesSize() / 2)];
                Arrays.fill(buffer, (short) Math.min(Math.abs(value), Short.MAX_VALUE));
                alloc.copyFrom(buffer);
                break;
            }
            case SIGNED_32:
            case UNSIGNED_32: {
                int[] buffer = new int[elementsCount * (alloc.getType().getElement().getBytesSize() / 4)];
                Arrays.fill(buffer, Math.min(Math.abs(value), Integer.MAX_VALUE));
                alloc.copyFrom(buffer);
                break;
            }
            case FLOAT_32: {
                float[] buffer = new float[elementsCount * (alloc.getType().getElement().getBytesSize() / 4)];
                // Float cells take value as is, sign included, unlike the integer cases.
                Arrays.fill(buffer, value);
                alloc.copyFrom(buffer);
                break;
            }
        }
    }

    public static void clearAllocation(Allocation alloc) {
        int elementsCount = alloc.getType().getCount(); // общее количество элементов

        switch (alloc.getElement().getDataType()) {
            case SIGNED_8:
            case UNSIGNED_8: {
                // New Java arrays start at zero, so copying the fresh buffer zeroes the
                // allocation.
                byte[] buffer = new byte[elementsCount * alloc.getType().getElement().getBytesSize()];
                alloc.copyFrom(buffer);
                break;
            }
            case SIGNED_16:
            case UNSIGNED_16: {
                short[] buffer = new short[elementsCount * (alloc.getType().getElement().getBytesSize() / 2)];
                alloc.copyFrom(buffer);
                break;
            }
            case SIGNED_32:
            case UNSIGNED_32: {
                int[] buffer = new int[elementsCount * (alloc.getType().getElement().getBytesSize() / 4)];
                alloc.copyFrom(buffer);
                break;
            }
            case FLOAT_32: {
                float[] buffer = new float[elementsCount * (alloc.getType().getElement().getBytesSize() / 4)];
                alloc.copyFrom(buffer);
                break;
            }
        }
    }


}
