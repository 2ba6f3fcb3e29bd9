package app.renderscript;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

/**
 * Java binding for the "smooth" script: kernel 1 smooths a U8 image, kernels 2 and 3 carry the
 * points (I32_2) and their rows (U32) of one frame over to the next.
 */
public class SmoothScript extends ScriptC {
    private Element u8Element;
    private Element int2Element;
    private Element u32Element;

    public SmoothScript(RenderScript rs) {
        super(rs, "smooth", SmoothBitcode.getBitCode32(), SmoothBitcode.getBitCode64());
        u8Element = Element.U8(rs);
        int2Element = Element.I32_2(rs);
        u32Element = Element.U32(rs);
    }

    public void forEachImage(Allocation ain, Allocation aout) {
        launch(1, ain, aout, u8Element);
    }

    public void forEachPoints(Allocation ain, Allocation aout) {
        launch(2, ain, aout, int2Element);
    }

    public void forEachHistogram(Allocation ain, Allocation aout) {
        launch(3, ain, aout, u32Element);
    }

    private void launch(int slot, Allocation ain, Allocation aout, Element element) {
        if (!ain.getType().getElement().isCompatible(element) || !aout.getType().getElement().isCompatible(element)) {
            throw new RSRuntimeException("Type mismatch with " + element.getDataType() + "!");
        }
        forEach(slot, ain, aout, null);
    }
}
