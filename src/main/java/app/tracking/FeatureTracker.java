package app.tracking;

import android.content.Context;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;

import app.math.AllocationUtils;
import app.renderscript.LineTrackerScript;

/**
 * Runs the line tracker script over each camera frame: kernel 1 finds the edges of the grey image,
 * kernels 2 to 7 and the two stages turn them into lines, which come back as the rows of
 * TrackedFrame.lines. start must run before track.
 */
public class FeatureTracker {
    /** The script's default for its maxLines global. */
    private static final int MAX_LINES = 160;

    private LineTrackerScript script;
    private AllocationSink sink;
    private Allocation image;
    private Allocation edges;
    private Allocation horizontal;
    private Allocation vertical;
    private Allocation diagonal;
    private Allocation result;
    private boolean ready = false;

    /**
     * The lines of one frame, lineCount values each (its ends x1, y1, x2, y2 in the image), with
     * the frame's time and tilt angle.
     */
    public static class TrackedFrame {
        public final long timestamp;
        public final float angle;
        public final int[] lines;

        public TrackedFrame(long timestamp, float angle, int[] lines) {
            this.timestamp = timestamp;
            this.angle = angle;
            this.lines = lines;
        }
    }

    public FeatureTracker(Context context) {
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Makes the script and its allocations for frames of width x height that sink writes as grey
     * values.
     */
    public void start(RenderScript rs, AllocationSink sink, int width, int height, int rotation, boolean reset) {
        this.sink = sink;
        script = new LineTrackerScript(rs);
        image = Allocation.createTyped(rs, Type.createXY(rs, Element.U8(rs), width, height), Allocation.USAGE_SCRIPT);
        edges = map(rs, width, height);
        horizontal = map(rs, width, height);
        vertical = map(rs, width, height);
        diagonal = map(rs, width, height);
        int size = MAX_LINES * script.getLineCount();
        result = Allocation.createSized(rs, Element.I32(rs), size, Allocation.USAGE_SCRIPT);
        script.setInputAllocation(image);
        script.setEdgeAllocation(edges);
        script.setHorizontalAllocation(horizontal);
        script.setVerticalAllocation(vertical);
        script.setDiagonalAllocation(diagonal);
        script.setLineAllocation(Allocation.createSized(rs, Element.I32(rs), size, Allocation.USAGE_SCRIPT));
        script.setPointAllocation(Allocation.createSized(rs, Element.I32(rs), size, Allocation.USAGE_SCRIPT));
        script.setCornerAllocation(Allocation.createSized(rs, Element.I32(rs), size, Allocation.USAGE_SCRIPT));
        script.setTrackAllocation(Allocation.createSized(rs, Element.I32(rs), size, Allocation.USAGE_SCRIPT));
        script.setResultAllocation(result);
        reset();
        ready = true;
    }

    private static Allocation map(RenderScript rs, int width, int height) {
        return Allocation.createTyped(rs, Type.createXY(rs, Element.U32(rs), width, height), Allocation.USAGE_SCRIPT);
    }

    public TrackedFrame track(long timestamp, float angle) {
        sink.accept(image);
        script.runKernel1(image, null);
        script.runKernel2(edges, null);
        script.runKernel3(horizontal, null);
        script.runKernel4(vertical, null);
        script.runKernel5(diagonal, null);
        script.runFirstStage();
        script.runKernel6(edges, null);
        script.runKernel7(edges, null);
        script.runSecondStage();
        int[] lines = new int[MAX_LINES * script.getLineCount()];
        result.copyTo(lines);
        return new TrackedFrame(timestamp, angle, lines);
    }

    /**
     * Clears the maps that a frame fills, for the next one.
     */
    public void reset() {
        AllocationUtils.clearAllocation(edges);
        AllocationUtils.clearAllocation(horizontal);
        AllocationUtils.clearAllocation(vertical);
        AllocationUtils.clearAllocation(diagonal);
        AllocationUtils.clearAllocation(result);
    }

    public void close() {
        ready = false;
    }
}
