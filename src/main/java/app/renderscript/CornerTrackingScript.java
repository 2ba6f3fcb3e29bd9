package app.renderscript;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;
import android.renderscript.Type;

/**
 * Java binding for the "cornertracking" script. Kernel slots 1 and 2 take the same input and
 * output shapes.
 */
public class CornerTrackingScript extends ScriptC {
    private Allocation sourceAllocation;
    private Allocation trackedAllocation;
    private Allocation lineAllocation;
    private Allocation scratchAllocation;
    private Allocation indexAllocation;
    private Allocation resultAllocation;
    private Element allocationElement;
    private int minCount;
    private Element u16Element;
    /**
     * int because the global is U16 (0 to 65535), which a Java short cannot hold.
     */
    private int maxCount;
    private int threshold;
    private Element intElement;
    /**
     * short because the global is U8 (0 to 255), which a signed Java byte cannot hold.
     */
    private short flag;
    private Element u8Element;
    private Element int2Element;
    private Element short4Element;
    private FieldPacker u8Packer;
    private FieldPacker u16Packer;

    public CornerTrackingScript(RenderScript rs) {
        super(rs, "cornertracking", CornerTrackingBitcode.getBitCode32(), CornerTrackingBitcode.getBitCode64());
        allocationElement = Element.ALLOCATION(rs);
        minCount = 200;
        u16Element = Element.U16(rs);
        maxCount = 201;
        threshold = 0;
        intElement = Element.I32(rs);
        flag = 59;
        u8Element = Element.U8(rs);
        int2Element = Element.I32_2(rs);
        short4Element = Element.I16_4(rs);
    }

    /**
     * Launches kernel slot 2. Input must be I32_2 and output I16_4, with identical dimensions.
     */
    public void runWithOptions(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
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
        forEach(2, ain, aout, null, sc);
    }

    /**
     * Same checks as runWithOptions but launches kernel slot 1; keep both in step if element types
     * change.
     */
    public void runTracking(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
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

    public synchronized void setScratchAllocation(Allocation v) {
        setVar(3, v);
        this.scratchAllocation = v;
    }

    public synchronized void setLineAllocation(Allocation v) {
        setVar(2, v);
        this.lineAllocation = v;
    }

    public synchronized void setResultAllocation(Allocation v) {
        setVar(5, v);
        this.resultAllocation = v;
    }

    public synchronized void setIndexAllocation(Allocation v) {
        setVar(4, v);
        this.indexAllocation = v;
    }

    public synchronized void setFlag(short v) {
        // One-byte packer reused across calls; reset makes each call send exactly one byte.
        if (u8Packer != null) {
            u8Packer.reset();
        } else {
            u8Packer = new FieldPacker(1);
        }
        // addU8 accepts only 0 to 255.
        u8Packer.addU8(v);
        setVar(9, u8Packer);
        this.flag = v;
    }

    public synchronized void setMaxCount(int v) {
        // setMinCount and setMaxCount share this 2-byte packer. Both are synchronized on this
        // object, so one cannot reset it while the other is filling it.
        if (u16Packer != null) {
            u16Packer.reset();
        } else {
            u16Packer = new FieldPacker(2);
        }
        // addU16 accepts only 0 to 65535.
        u16Packer.addU16(v);
        setVar(7, u16Packer);
        this.maxCount = v;
    }

    public synchronized void setTrackedAllocation(Allocation v) {
        setVar(1, v);
        this.trackedAllocation = v;
    }

    public synchronized void setSourceAllocation(Allocation v) {
        setVar(0, v);
        this.sourceAllocation = v;
    }

    /**
     * Plain I32 global, so it is set directly without a packer.
     */
    public synchronized void setThreshold(int v) {
        setVar(8, v);
        this.threshold = v;
    }

    public synchronized void setMinCount(int v) {
        if (u16Packer != null) {
            u16Packer.reset();
        } else {
            u16Packer = new FieldPacker(2);
        }
        u16Packer.addU16(v);
        setVar(6, u16Packer);
        this.minCount = v;
    }
}
