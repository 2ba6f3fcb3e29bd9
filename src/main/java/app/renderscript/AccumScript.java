/*
 * Calls into the compiled accum script. setImage binds script global 0 and setPoints binds global
 * 1. forEachAccumulate launches kernel 1 after checking that both allocations hold U32 elements.
 */
package app.renderscript;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

/**
 * Java binding for the "accum" script: kernel 1 fills one row of eight U32 values per point from
 * the smoothed image around it.
 */
public class AccumScript extends ScriptC {
    private Allocation image;
    private Allocation points;
    private Element u32Element;

    public AccumScript(RenderScript rs) {
        super(rs, "accum", AccumBitcode.getBitCode32(), AccumBitcode.getBitCode64());
        u32Element = Element.U32(rs);
    }

    /**
     * If either allocation's element is not U32, this throws before anything is launched. sc can
     * limit which cells run.
     */
    public void forEachAccumulate(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(u32Element) || !aout.getType().getElement().isCompatible(u32Element)) {
            throw new RSRuntimeException("Type mismatch with U32!");
        }
        forEach(1, ain, aout, null, sc);
    }

    /**
     * Binds global 0 in the script; the field keeps a reference to the bound allocation.
     */
    public synchronized void setImage(Allocation v) {
        setVar(0, v);
        this.image = v;
    }

    public synchronized void setPoints(Allocation v) {
        setVar(1, v);
        this.points = v;
    }
}
