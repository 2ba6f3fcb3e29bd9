/*
 * Loads the util script for 32- or 64-bit targets and builds Java-side constants: three Short4
 * masks, an all-zero Short4, and U8, U8_3 and U8_4 element descriptors. Only the constructor is
 * defined, with no launchers or setters.
 */
package app.renderscript;

import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import android.renderscript.Short4;

public class UtilScript extends ScriptC {
    private Short4 leftMask;
    private Element u8x4Element;
    private Short4 upMask;
    private Short4 downMask;
    private Short4 zeroVector;
    private Element byteElement;
    private Element byte3Element;

    public UtilScript(RenderScript rs) {
        super(rs, "util", UtilBitcode.getBitCode32(), UtilBitcode.getBitCode64());
        // Each mask sets w and one other lane to -1, which has all sixteen bits set. leftMask uses
        // x, upMask uses y and downMask uses z.
        leftMask = new Short4();
        leftMask.x = -1;
        leftMask.y = 0;
        leftMask.z = 0;
        leftMask.w = -1;
        u8x4Element = Element.U8_4(rs);
        upMask = new Short4();
        upMask.x = 0;
        upMask.y = -1;
        upMask.z = 0;
        upMask.w = -1;
        downMask = new Short4();
        downMask.x = 0;
        downMask.y = 0;
        downMask.z = -1;
        downMask.w = -1;
        zeroVector = new Short4();
        zeroVector.x = 0;
        zeroVector.y = 0;
        zeroVector.z = 0;
        zeroVector.w = 0;
        byteElement = Element.U8(rs);
        byte3Element = Element.U8_3(rs);
    }
}
