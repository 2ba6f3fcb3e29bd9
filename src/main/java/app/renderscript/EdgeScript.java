/*
 * Calls into the compiled edge script. setInput binds global 0, which kernels 1 and 2 read around
 * each cell they write, so set it before launching either pass. Both passes check their
 * allocations for U32 first.
 */
package app.renderscript;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

/**
 * Java binding for the "edge" script: two passes over U32 score maps, each reading the global
 * input around the cell it writes.
 */
public class EdgeScript extends ScriptC {
    private Allocation input;
    private Element u32Element;

    public EdgeScript(RenderScript rs) {
        super(rs, "edge", EdgeBitcode.getBitCode32(), EdgeBitcode.getBitCode64());
        u32Element = Element.U32(rs);
    }

    public void forEachFirstPass(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        checkTypes(ain, aout);
        forEach(1, ain, aout, null, sc);
    }

    public void forEachSecondPass(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        checkTypes(ain, aout);
        forEach(2, ain, aout, null, sc);
    }

    /**
     * Throws RSRuntimeException unless both the input and output allocations have U32 elements, so
     * a wrongly typed allocation fails before any kernel runs.
     */
    private void checkTypes(Allocation ain, Allocation aout) {
        if (!ain.getType().getElement().isCompatible(u32Element) || !aout.getType().getElement().isCompatible(u32Element)) {
            throw new RSRuntimeException("Type mismatch with U32!");
        }
    }

    /**
     * Binds global 0, the map both passes read around each output cell.
     */
    public synchronized void setInput(Allocation v) {
        setVar(0, v);
        this.input = v;
    }
}
