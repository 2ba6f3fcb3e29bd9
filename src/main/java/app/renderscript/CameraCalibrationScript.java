/*
 * Wraps a compute script that runs one kernel over an I32_4 allocation. Setters bind four
 * allocations and eight float parameters to the script's globals. Each setter writes the script
 * global first and then keeps a Java copy. Callers bind allocations and set parameters first, then
 * call run or runWithOptions. The launch passes no output allocation, so whatever the kernel
 * produces goes through script globals rather than a per-cell output.
 */
package app.renderscript;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class CameraCalibrationScript extends ScriptC {
    private Allocation inputAllocation;
    private Allocation outputAllocation;
    private Allocation gradientAllocation;
    private Allocation mapAllocation;
    private Element allocationElement;
    private float focalLength;
    private Element floatElement;
    private float boardWidth;
    private float boardHeight;
    private float squareSize;
    private float offsetX;
    private float targetWidth;
    private float tolerance;
    private float pixelScale;
    private int minPoints;
    private Element intElement;
    private Element int4Element;

    /**
     * The fields set here are Java copies only. Nothing is sent with setVar, so the script keeps
     * its own initial values until a setter runs. The element objects are built once and reused by
     * the type check.
     */
    public CameraCalibrationScript(RenderScript rs) {
        super(rs, "cameracalibration", CameraCalibrationBitcode.getBitCode32(), CameraCalibrationBitcode.getBitCode64());
        allocationElement = Element.ALLOCATION(rs);
        focalLength = 210f;
        floatElement = Element.F32(rs);
        boardWidth = 297f;
        boardHeight = 363.74f;
        squareSize = 125f;
        offsetX = 0f;
        targetWidth = 250f;
        tolerance = 120f;
        pixelScale = 160f;
        minPoints = 10;
        intElement = Element.I32(rs);
        int4Element = Element.I32_4(rs);
    }

    public void run(Allocation ain) {
        runWithOptions(ain, null);
    }

    public void runWithOptions(Allocation ain, Script.LaunchOptions sc) {
        // Only the element is checked, not the size. Any I32_4 allocation passes, and any other
        // element type throws before the launch.
        if (!ain.getType().getElement().isCompatible(int4Element)) {
            throw new RSRuntimeException("Type mismatch with I32_4!");
        }
        // Launches kernel slot 1 with no output and no user data. The null LaunchOptions that run
        // passes makes the kernel cover every cell of ain.
        forEach(1, ain, null, null, sc);
    }

    public synchronized void setOffsetX(float v) {
        // The index must match the global's position in the script, or another global is written.
        // The same holds for every setVar index in this class.
        setVar(8, v);
        this.offsetX = v;
    }

    public synchronized void setGradientAllocation(Allocation v) {
        setVar(2, v);
        this.gradientAllocation = v;
    }

    public synchronized void setBoardHeight(float v) {
        setVar(6, v);
        this.boardHeight = v;
    }

    public synchronized void setMapAllocation(Allocation v) {
        setVar(3, v);
        this.mapAllocation = v;
    }

    public synchronized void setInputAllocation(Allocation v) {
        setVar(0, v);
        this.inputAllocation = v;
    }

    public synchronized void setOutputAllocation(Allocation v) {
        setVar(1, v);
        this.outputAllocation = v;
    }

    public synchronized void setSquareSize(float v) {
        setVar(7, v);
        this.squareSize = v;
    }

    public synchronized void setBoardWidth(float v) {
        setVar(5, v);
        this.boardWidth = v;
    }

    public synchronized void setTolerance(float v) {
        setVar(10, v);
        this.tolerance = v;
    }

    public synchronized void setPixelScale(float v) {
        setVar(11, v);
        this.pixelScale = v;
    }

    public synchronized void setFocalLength(float v) {
        setVar(4, v);
        this.focalLength = v;
    }
}
