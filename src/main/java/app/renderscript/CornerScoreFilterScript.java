/*
 * Wraps a script with one filter kernel and one invokable function. The kernel turns a U32
 * allocation into a U8 allocation of the same shape. Setters bind four allocations and two scalar
 * globals, and each takes effect on the script at once, so values must be set before the launch or
 * invoke that should use them. forEachFilter validates element types and every dimension before
 * launching. run calls invokable slot 0, which is numbered apart from the kernel slots.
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

public class CornerScoreFilterScript extends ScriptC {
    private Allocation scores;
    private Allocation columnSums;
    private Allocation rowSums;
    private Allocation count;
    private Element allocationElement;
    private int smoothFactor;
    private Element intElement;
    private long height;
    private Element u32Element;
    private Element u8Element;
    private FieldPacker u32Packer;

    public CornerScoreFilterScript(RenderScript rs) {
        super(rs, "cornerscorefilter", CornerScoreFilterBitcode.getBitCode32(), CornerScoreFilterBitcode.getBitCode64());
        allocationElement = Element.ALLOCATION(rs);
        smoothFactor = 10;
        intElement = Element.I32(rs);
        height = 240L;
        u32Element = Element.U32(rs);
        u8Element = Element.U8(rs);
    }

    public void forEachFilter(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(u32Element)) {
            throw new RSRuntimeException("Type mismatch with U32!");
        }
        if (!aout.getType().getElement().isCompatible(u8Element)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        Type inputType = ain.getType();
        Type outputType = aout.getType();
        // Input and output must agree in count, X, Y, Z, faces and mipmaps. For example, a 320x240
        // U32 input needs a 320x240 U8 output; a 320x241 output throws here instead of failing
        // inside the runtime.
        if (inputType.getCount() != outputType.getCount() || inputType.getX() != outputType.getX() || inputType.getY() != outputType.getY() || inputType.getZ() != outputType.getZ() || inputType.hasFaces() != outputType.hasFaces() || inputType.hasMipmaps() != outputType.hasMipmaps()) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(1, ain, aout, null, sc);
    }

    public void run() {
        invoke(0);
    }

    public synchronized void setColumnSums(Allocation v) {
        setVar(1, v);
        this.columnSums = v;
    }

    public synchronized void setScores(Allocation v) {
        setVar(0, v);
        this.scores = v;
    }

    public synchronized void setRowSums(Allocation v) {
        setVar(2, v);
        this.rowSums = v;
    }

    public synchronized void setCount(Allocation v) {
        setVar(3, v);
        this.count = v;
    }

    /**
     * The value is a long because the global is U32, whose range of 0 to 4294967295 does not fit a
     * Java int. The 4-byte packer is created on first use and reset on later calls, so it holds
     * exactly one value each time. Without the reset, a second call would write past its 4 bytes.
     */
    public synchronized void setHeight(long v) {
        if (u32Packer != null) {
            u32Packer.reset();
        } else {
            u32Packer = new FieldPacker(4);
        }
        u32Packer.addU32(v);
        setVar(5, u32Packer);
        this.height = v;
    }

    public synchronized void setSmoothFactor(int v) {
        // The int overload of setVar sends the 4 bytes directly, so no packer is needed.
        setVar(4, v);
        this.smoothFactor = v;
    }
}
