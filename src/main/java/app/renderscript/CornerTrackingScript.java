/*
 * Wraps a tracking script with two kernels that map an I32_2 allocation to an I16_4 allocation of
 * the same shape. The kernels are reached through two launchers that run identical checks. Setters
 * bind six allocations and push three packed globals (one U8, two U16) and one int global. Every
 * setter is synchronized on the script object and writes the script global before updating its
 * Java copy. Globals therefore have to be set before the launch that reads them.
 */
package app.renderscript;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;
import android.renderscript.Type;

public class CornerTrackingScript extends ScriptC {
    private Allocation histogram;
    private Allocation previousHistogram;
    private Allocation leftBounds;
    private Allocation rightBounds;
    private Allocation previousPoints;
    private Allocation output;
    private Element allocationElement;
    private int maxPoints;
    private Element u16Element;
    private int noMatchValue;
    private int previousCount;
    private Element intElement;
    private short speedLimit;
    private Element u8Element;
    private Element int2Element;
    private Element short4Element;
    private FieldPacker u8Packer;
    private FieldPacker u16Packer;

    /**
     * These are Java copies only. The constructor calls no setVar, so the script's globals keep
     * their own initial values until the matching setter runs.
     */
    public CornerTrackingScript(RenderScript rs) {
        super(rs, "cornertracking", CornerTrackingBitcode.getBitCode32(), CornerTrackingBitcode.getBitCode64());
        allocationElement = Element.ALLOCATION(rs);
        maxPoints = 200;
        u16Element = Element.U16(rs);
        noMatchValue = 201;
        previousCount = 0;
        intElement = Element.I32(rs);
        speedLimit = 59;
        u8Element = Element.U8(rs);
        int2Element = Element.I32_2(rs);
        short4Element = Element.I16_4(rs);
    }

    public void forEachTrackRotated(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(int2Element)) {
            throw new RSRuntimeException("Type mismatch with I32_2!");
        }
        if (!aout.getType().getElement().isCompatible(short4Element)) {
            throw new RSRuntimeException("Type mismatch with I16_4!");
        }
        Type inputType = ain.getType();
        Type outputType = aout.getType();
        // Every dimension must match. For example, a 200x1 I32_2 input with a 100x1 I16_4 output
        // throws here before any kernel runs.
        if (inputType.getCount() != outputType.getCount() || inputType.getX() != outputType.getX() || inputType.getY() != outputType.getY() || inputType.getZ() != outputType.getZ() || inputType.hasFaces() != outputType.hasFaces() || inputType.hasMipmaps() != outputType.hasMipmaps()) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(2, ain, aout, null, sc);
    }

    /**
     * Same checks as forEachTrackRotated but launches kernel slot 1; keep both in step if element types
     * change.
     */
    public void forEachTrack(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(int2Element)) {
            throw new RSRuntimeException("Type mismatch with I32_2!");
        }
        if (!aout.getType().getElement().isCompatible(short4Element)) {
            throw new RSRuntimeException("Type mismatch with I16_4!");
        }
        Type inputType = ain.getType();
        Type outputType = aout.getType();
        if (inputType.getCount() != outputType.getCount() || inputType.getX() != outputType.getX() || inputType.getY() != outputType.getY() || inputType.getZ() != outputType.getZ() || inputType.hasFaces() != outputType.hasFaces() || inputType.hasMipmaps() != outputType.hasMipmaps()) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(1, ain, aout, null, sc);
    }

    public synchronized void setRightBounds(Allocation v) {
        setVar(3, v);
        this.rightBounds = v;
    }

    public synchronized void setLeftBounds(Allocation v) {
        setVar(2, v);
        this.leftBounds = v;
    }

    public synchronized void setOutput(Allocation v) {
        setVar(5, v);
        this.output = v;
    }

    /**
     * The allocation setters bind globals 0 to 5. Rebinding replaces the script's reference at
     * once, so a later launch sees the new allocation.
     */
    public synchronized void setPreviousPoints(Allocation v) {
        setVar(4, v);
        this.previousPoints = v;
    }

    /**
     * The parameter is a short because U8 spans 0 to 255, which a Java byte cannot hold. The
     * one-byte packer is reset on reuse so each call packs only this value before it is sent to
     * global 9.
     */
    public synchronized void setSpeedLimit(short v) {
        if (u8Packer != null) {
            u8Packer.reset();
        } else {
            u8Packer = new FieldPacker(1);
        }
        u8Packer.addU8(v);
        setVar(9, u8Packer);
        this.speedLimit = v;
    }

    public synchronized void setNoMatchValue(int v) {
        // setMaxPoints and setNoMatchValue share this 2-byte packer. Both are synchronized on this
        // object, so one cannot reset it while the other is filling it.
        if (u16Packer != null) {
            u16Packer.reset();
        } else {
            u16Packer = new FieldPacker(2);
        }
        u16Packer.addU16(v);
        setVar(7, u16Packer);
        this.noMatchValue = v;
    }

    public synchronized void setPreviousHistogram(Allocation v) {
        setVar(1, v);
        this.previousHistogram = v;
    }

    public synchronized void setHistogram(Allocation v) {
        setVar(0, v);
        this.histogram = v;
    }

    /**
     * Sent as a 4-byte int through the plain setVar overload. Its Java copy starts at 0.
     */
    public synchronized void setPreviousCount(int v) {
        setVar(8, v);
        this.previousCount = v;
    }

    /**
     * Writes global 6 through the same packer that setNoMatchValue uses for global 7. The int is
     * packed as U16, so it must lie between 0 and 65535.
     */
    public synchronized void setMaxPoints(int v) {
        if (u16Packer != null) {
            u16Packer.reset();
        } else {
            u16Packer = new FieldPacker(2);
        }
        u16Packer.addU16(v);
        setVar(6, u16Packer);
        this.maxPoints = v;
    }
}
