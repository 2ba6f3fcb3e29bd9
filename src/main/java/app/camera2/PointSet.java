/*
 * Parcelable bundle of float arrays and scalars, in which points is read and written in blocks of
 * eight floats selected by index. writeToParcel and the Parcel constructor must keep the same
 * field order, because the parcel is read back by position. Setters store the given arrays without
 * copying and getters return the stored arrays, so callers share them with this object. equals
 * compares every array element-wise along with the scalars.
 */
package app.camera2;

import android.os.Parcel;
import android.os.Parcelable;

public class PointSet implements Parcelable {
    private float strength;
    private boolean[] flags;
    private float alpha;
    private float[] points;
    private float[] weights;
    private float[] scales;
    private float[] rotations;
    private float[] offsets;
    /**
     * Selects the block of eight floats in points that getPointsAtIndex and setPointValue address.
     */
    private int index;

    /**
     * Leaves every array null; the package's setters must fill them before equals or point access
     * is used.
     */
    PointSet() {
    }

    /**
     * Walks a1's length only, so a2 must be at least as long as a1.
     */
    private boolean arraysEqual(float[] a1, float[] a2) {
        for (int i = 0; i < a1.length; i++) {
            if (a1[i] != a2[i]) {
                return false;
            }
        }
        return true;
    }

    private boolean booleansEqual(boolean[] a1, boolean[] a2) {
        for (int i = 0; i < a1.length; i++) {
            if (a1[i] != a2[i]) {
                return false;
            }
        }
        return true;
    }

    public int getIndex() {
        return this.index;
    }

    public float[] getPointsAtIndex() {
        float[] output = new float[8];
        // Block index 2 copies points[16] through points[23]; points needs at least index*8+8
        // entries.
        System.arraycopy(this.points, this.index * 8, output, 0, 8);
        return output;
    }

    public int describeContents() {
        return 0;
    }

    public float[] getWeights() {
        return this.weights;
    }

    /**
     * Arrays compare element-wise and scalars compare with ==, so a NaN strength or alpha never
     * compares equal.
     */
    public boolean equals(Object object) {
        if (!(object instanceof PointSet)) {
            return false;
        }
        PointSet pointSet = (PointSet) object;
        return arraysEqual(this.points, pointSet.getPoints()) && arraysEqual(this.offsets, pointSet.getOffsets()) && arraysEqual(this.scales, pointSet.getScales()) && arraysEqual(this.rotations, pointSet.getRotations()) && arraysEqual(this.weights, pointSet.getWeights()) && booleansEqual(this.flags, pointSet.getFlags()) && this.strength == pointSet.getStrength() && this.alpha == pointSet.getAlpha() && this.index == pointSet.getIndex();
    }

    public float getAlpha() {
        return this.alpha;
    }

    boolean[] getFlags() {
        return this.flags;
    }

    float[] getPoints() {
        return this.points;
    }

    public float[] getOffsets() {
        return this.offsets;
    }

    public float[] getScales() {
        return this.scales;
    }

    float[] getRotations() {
        return this.rotations;
    }

    float getStrength() {
        return this.strength;
    }

    public void setIndex(int i) {
        this.index = i;
    }

    public void setPointValue(float f, int i) {
        // i is the offset 0–7 inside the current block: with index 1, i 3 writes points[11].
        this.points[(this.index * 8) + i] = f;
    }

    public void setWeightAt(float f, int i) {
        this.weights[i] = f;
    }

    void setWeights(float[] fArr) {
        this.weights = fArr;
    }

    public void setAlpha(float f) {
        this.alpha = f;
    }

    void setFlags(boolean[] zArr) {
        this.flags = zArr;
    }

    void setPoints(float[] fArr) {
        this.points = fArr;
    }

    void setOffsets(float[] fArr) {
        this.offsets = fArr;
    }

    void setScales(float[] fArr) {
        this.scales = fArr;
    }

    /**
     * The field order here must mirror the Parcel constructor, which reads the values back by
     * position.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloatArray(this.points);
        parcel.writeFloatArray(this.offsets);
        parcel.writeFloatArray(this.scales);
        parcel.writeFloatArray(this.rotations);
        parcel.writeFloat(this.strength);
        parcel.writeFloatArray(this.weights);
        parcel.writeFloat(this.alpha);
        parcel.writeInt(this.index);
        parcel.writeBooleanArray(this.flags);
    }

    void setRotations(float[] fArr) {
        this.rotations = fArr;
    }

    void setStrength(float f) {
        this.strength = f;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    protected PointSet(Parcel parcel) {
        this.points = parcel.createFloatArray();
        this.offsets = parcel.createFloatArray();
        this.scales = parcel.createFloatArray();
        this.rotations = parcel.createFloatArray();
        this.strength = parcel.readFloat();
        this.weights = parcel.createFloatArray();
        this.alpha = parcel.readFloat();
        this.index = parcel.readInt();
        this.flags = parcel.createBooleanArray();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<PointSet> CREATOR = new Creator<PointSet>() {
        public PointSet createFromParcel(Parcel parcel) {
            return new PointSet(parcel);
        }

        public PointSet[] newArray(int i) {
            return new PointSet[i];
        }
    };
}
