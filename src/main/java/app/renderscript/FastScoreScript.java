/*
 * Wraps a scoring script with one kernel that reads a U8 allocation and writes a U32 allocation of
 * the same shape. Setters bind an image allocation to global 0 and an int step limit to global 1.
 * forEachScore rejects wrong element types or any dimension mismatch before launching slot 1. The
 * image global is bound apart from the kernel input, so it must be set before the launch that
 * relies on it.
 */
package app.renderscript;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;
import android.renderscript.Type;

public class FastScoreScript extends ScriptC {
    private Allocation image;
    private Element allocationElement;
    private int stepLimit;
    private Element intElement;
    private Element u8Element;
    private Element u32Element;

    public FastScoreScript(RenderScript rs) {
        super(rs, "fastscore", FastScoreBitcode.getBitCode32(), FastScoreBitcode.getBitCode64());
        allocationElement = Element.ALLOCATION(rs);
        // Java copy only; the script's value changes only through setStepLimit.
        stepLimit = 1;
        intElement = Element.I32(rs);
        u8Element = Element.U8(rs);
        u32Element = Element.U32(rs);
    }

    public void forEachScore(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(u8Element)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        if (!aout.getType().getElement().isCompatible(u32Element)) {
            throw new RSRuntimeException("Type mismatch with U32!");
        }
        Type inputType = ain.getType();
        Type outputType = aout.getType();
        // For example, a 640x480 U8 input with a 640x480 U32 output passes. An output of the same
        // size that has mipmaps when the input has none throws.
        if (inputType.getCount() != outputType.getCount() || inputType.getX() != outputType.getX() || inputType.getY() != outputType.getY() || inputType.getZ() != outputType.getZ() || inputType.hasFaces() != outputType.hasFaces() || inputType.hasMipmaps() != outputType.hasMipmaps()) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        forEach(1, ain, aout, null, sc);
    }

    public synchronized void setStepLimit(int v) {
        // The int overload sends four bytes straight to the I32 global, so unlike the U32 setters
        // no packer is needed.
        setVar(1, v);
        this.stepLimit = v;
    }

    public synchronized void setImage(Allocation v) {
        setVar(0, v);
        this.image = v;
    }
}
