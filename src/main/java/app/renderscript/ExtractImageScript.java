package app.renderscript;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class ExtractImageScript extends ScriptC {
    private Allocation image;
    private Allocation points;
    private Allocation rowSums;
    private Element allocationElement;
    /**
     * height, start and end are long because their globals are U32. height has no default here, so
     * its Java copy is 0 until setHeight runs.
     */
    private long height;
    private Element u32Element;
    private long start;
    private long end;
    private Element u8Element;
    private FieldPacker u32Packer;

    public ExtractImageScript(RenderScript rs) {
        super(rs, "extractimageco", ExtractImageBitcode.getBitCode32(), ExtractImageBitcode.getBitCode64());
        allocationElement = Element.ALLOCATION(rs);
        u32Element = Element.U32(rs);
        // Java-side copies only; setStart and setEnd are what send values to the script.
        start = 3L;
        end = 316L;
        u8Element = Element.U8(rs);
    }

    /**
     * Input cells must be U8. Kernel slot 1 runs with no output allocation.
     */
    public void forEachExtract(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(u8Element)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        forEach(1, ain, null, null, sc);
    }

    public synchronized void setPoints(Allocation v) {
        setVar(1, v);
        this.points = v;
    }

    public synchronized void setHeight(long v) {
        // setHeight, setStart and setEnd share one 4-byte packer. reset keeps each call to a
        // single value, and synchronized stops two setters from interleaving.
        if (u32Packer != null) {
            u32Packer.reset();
        } else {
            u32Packer = new FieldPacker(4);
        }
        u32Packer.addU32(v);
        setVar(3, u32Packer);
        this.height = v;
    }

    public synchronized void setRowSums(Allocation v) {
        setVar(2, v);
        this.rowSums = v;
    }

    public synchronized void setImage(Allocation v) {
        setVar(0, v);
        this.image = v;
    }

    public synchronized void setEnd(long v) {
        if (u32Packer != null) {
            u32Packer.reset();
        } else {
            u32Packer = new FieldPacker(4);
        }
        u32Packer.addU32(v);
        setVar(6, u32Packer);
        this.end = v;
    }

    public synchronized void setStart(long v) {
        if (u32Packer != null) {
            u32Packer.reset();
        } else {
            u32Packer = new FieldPacker(4);
        }
        u32Packer.addU32(v);
        setVar(5, u32Packer);
        this.start = v;
    }
}
