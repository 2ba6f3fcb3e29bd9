package app.renderscript;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class ExtractImageScript extends ScriptC {
    private Allocation inputAllocation;
    private Allocation outputAllocation;
    private Allocation tempAllocation;
    private Element allocationElement;
    /**
     * width, top and bottom are long because their globals are U32. width has no default here, so
     * its Java copy is 0 until setWidth runs.
     */
    private long width;
    private Element u32Element;
    private long top;
    private long bottom;
    private Element u8Element;
    private FieldPacker u32Packer;

    public ExtractImageScript(RenderScript rs) {
        super(rs, "extractimageco", ExtractImageBitcode.getBitCode32(), ExtractImageBitcode.getBitCode64());
        allocationElement = Element.ALLOCATION(rs);
        u32Element = Element.U32(rs);
        // Java-side copies only; setTop and setBottom are what send values to the script.
        top = 3L;
        bottom = 316L;
        u8Element = Element.U8(rs);
    }

    /**
     * Input cells must be U8. Kernel slot 1 runs with no output allocation.
     */
    public void run(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(u8Element)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        forEach(1, ain, null, null, sc);
    }

    public synchronized void setOutputAllocation(Allocation v) {
        setVar(1, v);
        this.outputAllocation = v;
    }

    public synchronized void setWidth(long v) {
        // setWidth, setTop and setBottom share one 4-byte packer. reset keeps each call to a
        // single value, and synchronized stops two setters from interleaving.
        if (u32Packer != null) {
            u32Packer.reset();
        } else {
            u32Packer = new FieldPacker(4);
        }
        u32Packer.addU32(v);
        setVar(3, u32Packer);
        this.width = v;
    }

    public synchronized void setTempAllocation(Allocation v) {
        setVar(2, v);
        this.tempAllocation = v;
    }

    public synchronized void setInputAllocation(Allocation v) {
        setVar(0, v);
        this.inputAllocation = v;
    }

    public synchronized void setBottom(long v) {
        if (u32Packer != null) {
            u32Packer.reset();
        } else {
            u32Packer = new FieldPacker(4);
        }
        u32Packer.addU32(v);
        setVar(6, u32Packer);
        this.bottom = v;
    }

    public synchronized void setTop(long v) {
        if (u32Packer != null) {
            u32Packer.reset();
        } else {
            u32Packer = new FieldPacker(4);
        }
        u32Packer.addU32(v);
        setVar(5, u32Packer);
        this.top = v;
    }
}
