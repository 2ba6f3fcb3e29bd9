/*
 * Wraps a multi-stage line-tracking script. It has seven kernel launchers (runKernel1 takes U8
 * input, the others U32), two invokable functions, and setters that bind ten allocations and push
 * seven scalar parameters. Kernel slots and invokable slots are numbered separately, so invoke(0)
 * and forEach(1) address different functions. No launcher passes an output allocation, so the
 * kernels' effects go through bound globals; allocations and parameters must be set before the
 * stage that uses them. The U16 setters share one packer, and all setters are synchronized on this
 * object.
 */
package app.renderscript;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class LineTrackerScript extends ScriptC {
    private Allocation inputAllocation;
    private Allocation edgeAllocation;
    private Allocation horizontalAllocation;
    private Allocation verticalAllocation;
    private Allocation diagonalAllocation;
    private Allocation lineAllocation;
    private Allocation pointAllocation;
    private Allocation cornerAllocation;
    private Allocation trackAllocation;
    private Allocation resultAllocation;
    private Element allocationElement;
    private int windowSize;
    private Element u16Element;
    private int minLength;
    private int maxLength;
    private int maxGap;
    private Element i16Element;
    private short minScore;
    private Element intElement;
    private int threshold;
    private int lineCount;
    private int maxLines;
    private long trackedCount;
    private Element u32Element;
    private Element u8Element;
    private FieldPacker u16Packer;
    private FieldPacker i16Packer;

    /**
     * These assignments are Java copies, and the constructor calls no setVar. For instance, after
     * construction the maxGap field holds 320, but nothing has been written to global 14.
     */
    public LineTrackerScript(RenderScript rs) {
        super(rs, "linetracker", LineTrackerBitcode.getBitCode32(), LineTrackerBitcode.getBitCode64());
        allocationElement = Element.ALLOCATION(rs);
        windowSize = 4;
        u16Element = Element.U16(rs);
        minLength = 10;
        maxLength = 240;
        maxGap = 320;
        minScore = 80;
        i16Element = Element.I16(rs);
        threshold = 450;
        intElement = Element.I32(rs);
        maxLines = 160;
        lineCount = 4;
        trackedCount = 16777215L;
        u32Element = Element.U32(rs);
        u8Element = Element.U8(rs);
    }

    public synchronized void setLineAllocation(Allocation v) {
        setVar(6, v);
        this.lineAllocation = v;
    }

    public synchronized void setEdgeAllocation(Allocation v) {
        setVar(1, v);
        this.edgeAllocation = v;
    }

    /**
     * Every runKernel method follows this pattern: check only the element type, then launch slot N
     * with ain as input and no output. A null sc covers all of ain.
     */
    public void runKernel2(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(u32Element)) {
            throw new RSRuntimeException("Type mismatch with U32!");
        }
        forEach(2, ain, null, null, sc);
    }

    public void runKernel3(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(u32Element)) {
            throw new RSRuntimeException("Type mismatch with U32!");
        }
        forEach(3, ain, null, null, sc);
    }

    /**
     * This is the only launcher that expects U8. Passing a U32 allocation here throws before the
     * launch.
     */
    public void runKernel1(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(u8Element)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        forEach(1, ain, null, null, sc);
    }

    public void runKernel4(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(u32Element)) {
            throw new RSRuntimeException("Type mismatch with U32!");
        }
        forEach(4, ain, null, null, sc);
    }

    public void runKernel6(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(u32Element)) {
            throw new RSRuntimeException("Type mismatch with U32!");
        }
        forEach(6, ain, null, null, sc);
    }

    public void runKernel7(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(u32Element)) {
            throw new RSRuntimeException("Type mismatch with U32!");
        }
        forEach(7, ain, null, null, sc);
    }

    public void runKernel5(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(u32Element)) {
            throw new RSRuntimeException("Type mismatch with U32!");
        }
        forEach(5, ain, null, null, sc);
    }

    public long getTrackedCount() {
        return this.trackedCount;
    }

    public int getLineCount() {
        return this.lineCount;
    }

    /**
     * invoke slot 0 names an invokable function, not kernel slot 0, and passes it no arguments.
     */
    public void runFirstStage() {
        invoke(0);
    }

    public void runSecondStage() {
        invoke(1);
    }

    /**
     * windowSize, minLength, maxLength and maxGap are U16 globals 11 to 14 and share this 2-byte
     * packer. synchronized stops one setter from resetting it while another fills it, and reset
     * keeps each send to a single value in the range 0 to 65535.
     */
    public synchronized void setWindowSize(int v) {
        if (u16Packer != null) {
            u16Packer.reset();
        } else {
            u16Packer = new FieldPacker(2);
        }
        u16Packer.addU16(v);
        setVar(11, u16Packer);
        this.windowSize = v;
    }

    public synchronized void setPointAllocation(Allocation v) {
        setVar(7, v);
        this.pointAllocation = v;
    }

    public synchronized void setCornerAllocation(Allocation v) {
        setVar(10, v);
        this.cornerAllocation = v;
    }

    public synchronized void setInputAllocation(Allocation v) {
        setVar(0, v);
        this.inputAllocation = v;
    }

    public synchronized void setMaxLength(int v) {
        if (u16Packer != null) {
            u16Packer.reset();
        } else {
            u16Packer = new FieldPacker(2);
        }
        u16Packer.addU16(v);
        setVar(13, u16Packer);
        this.maxLength = v;
    }

    public synchronized void setMaxGap(int v) {
        if (u16Packer != null) {
            u16Packer.reset();
        } else {
            u16Packer = new FieldPacker(2);
        }
        u16Packer.addU16(v);
        setVar(14, u16Packer);
        this.maxGap = v;
    }

    public synchronized void setResultAllocation(Allocation v) {
        setVar(8, v);
        this.resultAllocation = v;
    }

    /**
     * maxLines and threshold are sent as 4-byte ints through the plain setVar overload, so they
     * need no packer.
     */
    public synchronized void setMaxLines(int v) {
        setVar(17, v);
        this.maxLines = v;
    }

    public synchronized void setMinLength(int v) {
        if (u16Packer != null) {
            u16Packer.reset();
        } else {
            u16Packer = new FieldPacker(2);
        }
        u16Packer.addU16(v);
        setVar(12, u16Packer);
        this.minLength = v;
    }

    /**
     * minScore is signed 16-bit, so it has its own I16 packer. For example, -5 is a valid value
     * here but would be out of range for the U16 setters.
     */
    public synchronized void setMinScore(short v) {
        if (i16Packer != null) {
            i16Packer.reset();
        } else {
            i16Packer = new FieldPacker(2);
        }
        i16Packer.addI16(v);
        setVar(15, i16Packer);
        this.minScore = v;
    }

    public synchronized void setThreshold(int v) {
        setVar(16, v);
        this.threshold = v;
    }

    public synchronized void setHorizontalAllocation(Allocation v) {
        setVar(3, v);
        this.horizontalAllocation = v;
    }

    public synchronized void setVerticalAllocation(Allocation v) {
        setVar(4, v);
        this.verticalAllocation = v;
    }

    public synchronized void setDiagonalAllocation(Allocation v) {
        setVar(5, v);
        this.diagonalAllocation = v;
    }

    /**
     * Rebinding replaces the script's reference immediately, so swapping an allocation between
     * stages changes what later launches and invokes see.
     */
    public synchronized void setTrackAllocation(Allocation v) {
        setVar(9, v);
        this.trackAllocation = v;
    }
}
