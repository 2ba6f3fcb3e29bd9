/*
 * Wraps a script whose single kernel fills a U8 allocation. runWithOptions checks the element
 * type, then launches slot 1 with that allocation as the output and no input. setInputAllocation
 * binds script global 0 separately from the launch, so it must be called before the run that
 * should see it.
 */
package app.renderscript;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class DirectYuvToGrayscaleScript extends ScriptC {
    private Allocation inputAllocation;
    private Element allocationElement;
    private Element byteElement;

    public DirectYuvToGrayscaleScript(RenderScript rs) {
        super(rs, "directyuvtograyscaleconverter", DirectYuvBitcode.getBitCode32(), DirectYuvBitcode.getBitCode64());
        allocationElement = Element.ALLOCATION(rs);
        byteElement = Element.U8(rs);
    }

    public void run(Allocation ain) {
        // A null LaunchOptions makes the kernel cover every cell of ain.
        runWithOptions(ain, null);
    }

    public void runWithOptions(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(byteElement)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        // The argument becomes the kernel's output, and there is no input allocation. The cast
        // selects the forEach overload taking (Allocation, Allocation, FieldPacker, LaunchOptions).
        forEach(1, (Allocation) null, ain, null, sc);
    }

    public synchronized void setInputAllocation(Allocation v) {
        setVar(0, v);
        this.inputAllocation = v;
    }
}
