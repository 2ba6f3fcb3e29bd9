/*
 * Finds and tracks corner points in camera frames with a RenderScript pipeline, and steers the
 * search with motion data. init builds every allocation and binds the scripts to them, so it must
 * run before process, setMode or flushOutputs. Each process call pulls a frame from the sink and
 * blurs it, then scores, edge-filters and thresholds it into a point count. When that count is
 * between 1 and 999, it extracts the points and, after warm-up, matches them against the previous
 * frame's points and histograms. flushOutputs copies the current points and histogram into
 * matchList and histogramB, the previous-frame inputs that init binds to trackingScript. Counts,
 * the last timestamp, resumeIndex and the launch ranges carry over between calls.
 */
package app.tracking;

import android.content.Context;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Script.LaunchOptions;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.Type;

import app.math.AllocationUtils;
import app.math.CsvDebugLogger;
import app.math.ResolverWorker;
import app.math.TrajectoryMath;
import app.renderscript.AccumScript;
import app.renderscript.CornerScoreFilterScript;
import app.renderscript.CornerTrackingScript;
import app.renderscript.EdgeScript;
import app.renderscript.ExtractImageScript;
import app.renderscript.FastScoreScript;
import app.renderscript.SmoothScript;
import app.renderscript.UtilScript;

public class ImageStabilizer {

    /**
     * Started by init when reset is true and stopped by stop.
     */
    private final ResolverWorker imageWriter;
    private final CsvDebugLogger debugWriter;

    /**
     * Configuration parameters for the stabilizer.
     */
    public static class Config {
        /** Operating mode of the stabilizer. */
        public enum Mode {
            /** Calibration mode with low sensitivity. */
            CalibrationLowSensitivity,
            /** Calibration mode with high sensitivity. */
            CalibrationHighSensitivity,
            /** Normal operation mode. */
            Normal
        }

        /**
         * Stored by reference, not copied. computeSearchLimits reads indices 0 to 5 and
         * updateBounds reads 0 to 3, so the array needs at least six entries.
         */
        private final float[] kernelWeights;
        /**
         * process skips tracking until frameCounter exceeds this value, and it counts only frames
         * with points. With warmupFrames 2, three such frames are skipped and the fourth is tracked.
         */
        private final int warmupFrames;
        /**
         * The constructor calls applyMode, which handles all three Mode values, so these four
         * limits and mode are always set once construction ends.
         */
        private int stepLimit;
        private short edgeLimit;
        private short speedLimit;
        private int smoothFactor;
        private Mode mode;

        /**
         * Creates a new configuration with the given kernel weights, frame size and mode.
         *
         * @param kernelWeights geometry weights used for search bounds
         * @param warmupFrames  number of frames to wait before tracking
         * @param mode          initial mode
         */
        public Config(float[] kernelWeights, int warmupFrames, Mode mode) {
            this.kernelWeights = kernelWeights;
            this.warmupFrames = warmupFrames;
            // Runs after the final fields are assigned. A null mode fails in the switch with a
            // NullPointerException.
            applyMode(mode);
        }

        /**
         * Returns the kernel weights.
         *
         * @return kernel weight array
         */
        public float[] getKernelWeights() {
            return kernelWeights;
        }

        /**
         * Returns the step limit passed to the score script.
         *
         * @return step limit
         */
        public int getStepLimit() {
            return stepLimit;
        }

        /**
         * Returns the blur radius.
         *
         * @return blur radius
         */
        public float getBlurRadius() {
            // Constant for every mode. init hands it to the intrinsic blur, and setMode does not
            // set it again.
            return 2.5f;
        }

        /**
         * Returns the number of frames to wait before processing.
         *
         * @return warm-up frame count
         */
        public int getWarmupFrames() {
            return warmupFrames;
        }

        /**
         * Returns the edge limit used by the stabilizer.
         *
         * @return edge limit
         */
        public short getEdgeLimit() {
            return edgeLimit;
        }

        /**
         * Returns the speed limit used when tracking corners.
         *
         * @return speed limit
         */
        public short getSpeedLimit() {
            return speedLimit;
        }

        /**
         * Returns the smoothing factor.
         *
         * @return smooth factor
         */
        public int getSmoothFactor() {
            return smoothFactor;
        }

        /**
         * Returns the search offset value.
         *
         * @return offset value
         */
        public float getOffset() {
            // Passed as the offset argument of TrajectoryMath.solveClampedIndex in updateBounds.
            return -0.01f;
        }

        /**
         * Indicates if the stabilizer is running in calibration mode.
         *
         * @return {@code true} for calibration modes
         */
        public boolean isCalibrating() {
            return mode == Mode.CalibrationLowSensitivity
                    || mode == Mode.CalibrationHighSensitivity;
        }

        /**
         * Applies the parameters for the requested mode.
         *
         * @param mode desired mode
         */
        public void applyMode(Mode mode) {
            this.mode = mode;
            // Calibration modes allow a speed limit of 120 with edge limit 5, while Normal uses 30
            // and 12. Only the step limit separates the two calibration modes, 30 against 1. These
            // values reach the scripts only through init or the stabilizer's setMode, not through
            // this call alone.
            switch (mode) {
                case CalibrationLowSensitivity:
                    stepLimit = 30;
                    speedLimit = 120;
                    smoothFactor = 2;
                    edgeLimit = 5;
                    break;
                case CalibrationHighSensitivity:
                    stepLimit = 1;
                    speedLimit = 120;
                    smoothFactor = 2;
                    edgeLimit = 5;
                    break;
                case Normal:
                    stepLimit = 1;
                    speedLimit = 30;
                    smoothFactor = 5;
                    edgeLimit = 12;
                    break;
            }
        }
    }

    /**
     * Result of a processing step.
     */
    public static class Result {
        /** Number of detected feature points. */
        public final int count;
        /** Packed corner points. */
        public final short[] points;
        /** Tracker match coordinates. */
        public final int[] matches;
        /** Current point coordinates. */
        public final int[] shifts;
        /** Angle, angular velocity and tilt. */
        public final float[] angles;
        /** Tilt angle. */
        public final float tilt;
        /** Timestamp of the sample. */
        public final long timestamp;
        /** True if a valid frame was processed. */
        public final boolean valid;

        /**
         * Creates a new result container.
         *
         * @param count     number of detected points
         * @param points    packed corner coordinates
         * @param matches   pairs of tracked points
         * @param shifts    current point coordinates
         * @param angles    angle, angular velocity and tilt
         * @param tilt      tilt angle
         * @param timestamp sample timestamp
         * @param valid     indicates if the frame was processed
         */
        public Result(int count, short[] points, int[] matches, int[] shifts, float[] angles,
                       float tilt, long timestamp, boolean valid) {
            this.count = count;
            this.points = points;
            this.matches = matches;
            this.shifts = shifts;
            this.angles = angles;
            this.tilt = tilt;
            this.timestamp = timestamp;
            this.valid = valid;
        }
    }

    /**
     * Counts frames with points while warm-up lasts. process increments it only on frames it does
     * not track, so it stops at warmupFrames + 1.
     */
    private long frameCounter = 0;
    private boolean resetPending = false;
    private boolean ready = false;
    private Config config;

    /**
     * Expected to be 0, 90, 180 or 270. The switches in this class key on those values.
     */
    private int rotation;

    private int skipCount = 0;
    /**
     * Point counts of the latest frame and of the frame before it that had points. process shifts
     * them only when a frame has between 1 and 999 points, so both stay below 1000 and fit the
     * 1000-slot allocations and the 2000-int result arrays.
     */
    private int currentCount = 0;
    private int previousCount = 0;
    private Allocation rgbaFrame;
    private Allocation lumaFrame;
    /**
     * U32 buffers of width × height. flow0 takes the corner scores, flow1 to flow3 hold the
     * intermediate edge passes, and flow4 holds the final pass, which filterScript reads as its
     * scores.
     */
    private Allocation flow0, flow1, flow2, flow3, flow4;
    private Allocation blurInput, blurOutput;
    /**
     * pointList holds 1000 int pairs for the current frame's points. shortPoints holds 1000
     * four-short tracking results.
     */
    private Allocation pointList, shortPoints;
    /**
     * One signed short pair per scan line, the lower and upper search offsets for trackingScript.
     * The scan line runs along height for rotation 0 and 180 and along width otherwise. fillNoise
     * and computeSearchLimits write them.
     */
    private Allocation leftBounds, rightBounds;
    private Allocation matchList;
    private Allocation columnSums;
    private Allocation countCell;
    private Allocation rowSums;
    /**
     * histogramA holds one 8-wide row per current point. histogramB holds the rows of the previous
     * frame, copied in by flushOutputs.
     */
    private Allocation histogramA, histogramB;
    private int width;
    private int height;
    private ExtractImageScript extractScript;
    private ScriptIntrinsicBlur blurScript;
    private AllocationSink sink;
    private UtilScript utilScript;
    private FastScoreScript scoreScript;
    private CornerScoreFilterScript filterScript;
    private AccumScript accumScript;
    private CornerTrackingScript trackingScript;
    private SmoothScript smoothScript;
    private EdgeScript edgeScript;
    private long sampleTime = 0L;
    /**
     * Timestamp of the previous process call. process stores it only at the very end, so
     * updateSmoothing and computeSearchLimits still see the old value and use the difference
     * divided by 1000. It starts at 0, so on the first call the difference is the whole timestamp.
     */
    private long lastTimestamp;
    private double angleState = 0;
    /**
     * Set by each process call and read by flushOutputs, which only promotes points to the
     * previous-frame buffers when the latest frame had some.
     */
    private boolean hasPoints = false;
    private final AdaptiveSmoother smoother;
    /**
     * First scan line chosen by updateBounds. computeSearchLimits starts its loop here. It keeps
     * its last value while calibrating, because updateBounds is skipped then.
     */
    private int resumeIndex = 0;
    private LaunchOptions leftOptions;
    private LaunchOptions topOptions;
    private LaunchOptions rightOptions;
    private LaunchOptions regionOptions;
    private LaunchOptions rowOptions;
    private LaunchOptions cornerOptions;
    /**
     * Always points to cornerOptions, the range process uses for the score kernel.
     */
    private LaunchOptions activeOptions;

    /**
     * Creates a stabilizer instance.
     *
     * @param context application context passed to the debug writers
     */
    public ImageStabilizer(Context context) {
        imageWriter = new ResolverWorker(context, "ImageWriter");
        // The column names are split on '#', which gives four headers.
        debugWriter = new CsvDebugLogger(context, "TiltAngle#TiltAngleVel#YawAngleVel#Timestamp".split("#"),
                "CameraDebugWriter");
        // Time constant 1. A rising speed limit passes through at once, while a falling one
        // decays.
        smoother = new AdaptiveSmoother(1f);
    }

    // Runs both edge passes twice, each step reading the previous output.
    private void applyEdgeKernels(LaunchOptions options) {
        // flow0 is only read, and the final result lands in flow4, which init binds as the scores
        // input of filterScript.
        edgeScript.setInput(flow0);
        edgeScript.forEachFirstPass(flow0,flow1,options);
        edgeScript.setInput(flow1);
        edgeScript.forEachSecondPass(flow1,flow2,options);
        edgeScript.setInput(flow2);
        edgeScript.forEachFirstPass(flow2,flow3,options);
        edgeScript.setInput(flow3);
        edgeScript.forEachSecondPass(flow3,flow4,options);
    }

    /**
     * Writes the same symmetric bounds to every scan line. With edgeLimit 12, each left pair is
     * (-12, 12) and each right pair is (12, -12). init calls it, and setMode calls it again,
     * before computeSearchLimits has written any motion-based bounds.
     */
    private void fillNoise() {
        short[] left = new short[2 * Math.max(height, width)];
        short[] right = new short[2 * Math.max(height, width)];
        for (int i = 0; i < Math.max(height, width); ++i) {
            left[i * 2] = (short) (-config.getEdgeLimit());
            left[i * 2 + 1] = config.getEdgeLimit();
            right[i * 2] = config.getEdgeLimit();
            right[i * 2 + 1] = (short) (-config.getEdgeLimit());
        }
        leftBounds.copyFrom(left);
        rightBounds.copyFrom(right);
        leftBounds.syncAll(Allocation.USAGE_SCRIPT);
        rightBounds.syncAll(Allocation.USAGE_SCRIPT);
    }

    /**
     * Maps flat (x, y) pairs in place by rotating through rotation − 90 degrees, translating back
     * into the frame, and then applying flipPoint. Traced through: rotation 90 gives (height − y,
     * x), and rotation 0 gives (x + 1, y). Rotation 180 gives (width − x, height − 1 − y), and
     * rotation 270 gives (y + 1, width − 1 − x). The int cast truncates toward zero. count must
     * not exceed half the array length.
     */
    private void rotatePoints(int[] points, int count) {
        int scaleValue = height;
        float[] point = new float[2];
        Matrix m = new Matrix();
        m.setRotate((rotation - 90));

        switch (rotation) {
            case 0:
                m.postTranslate(0, (width - 1));
                scaleValue = width;
                break;
            case 90:
                break;
            case 180:
                m.postTranslate((height - 1), 0);
                scaleValue = width;
                break;
            case 270:
                m.postTranslate((width - 1), (height - 1));
                break;
        }
        for (int i = 0; i < count; ++i) {
            point[0] = points[i * 2];
            point[1] = points[i * 2 + 1];
            m.mapPoints(point);
            // scaleValue is width for rotation 0 and 180 and height for 90 and 270, so the flip
            // mirrors across the axis the rotation left in place.
            flipPoint(point, scaleValue);
            points[i * 2] = (int) point[0];
            points[i * 2 + 1] = (int) point[1];
        }
    }

    /**
     * Turns (x, y) into (scale − y, x).
     */
    private void flipPoint(float[] point, float scale) {
        float oldX = point[0];
        point[0] = scale - point[1];
        point[1] = oldX;
    }

    /**
     * Picks the kernel weights and the allowed index range for the scan axis, which for 0 and 180
     * runs from height/16 to 7/8 of height, for example 30 to 420 at height 480. It solves
     * resumeIndex inside that range, then narrows the launch ranges so the kernels skip the lines
     * before resumeIndex.
     */
    private void updateBounds(float angle) {
        float lowerWeight = 0;
        float upperWeight = 0;
        int[] indexBounds = new int[2];
        switch (rotation) {
            case 0:
            case 180:
                lowerWeight = config.getKernelWeights()[0];
                upperWeight = config.getKernelWeights()[2];
                indexBounds[0] = (int) (0.0625f * height);
                indexBounds[1] = (int) (0.875f * height);
                break;
            case 90:
            case 270:
                lowerWeight = config.getKernelWeights()[1];
                upperWeight = config.getKernelWeights()[3];
                indexBounds[0] = (int) (0.0625f * width);
                indexBounds[1] = (int) (0.875f * width);
        }

        resumeIndex = TrajectoryMath.solveClampedIndex(angle, lowerWeight, upperWeight,
                config.getKernelWeights(), config.getOffset(), indexBounds);

        // Rotations 0 and 90 move the start of each range up to resumeIndex. Rotations 180 and 270
        // mirror it and move the end down. For example, with height 480 and resumeIndex 30,
        // rotation 180 gives newIndex 449, so the corner and top ranges become 14 to 449. Any
        // unlisted rotation takes the 90 branch.
        switch (rotation) {
            case 0:
                cornerOptions.setY(resumeIndex, height - 15);
                topOptions.setY((resumeIndex - 13), (height - 1));
                rightOptions.setY((Math.max(resumeIndex, 3)), (height - 1));
                leftOptions.setY(resumeIndex, (height - 4));
                break;
            case 90:
            default:
                cornerOptions.setX(resumeIndex, width - 15);
                topOptions.setX((resumeIndex - 13), (width - 1));
                rightOptions.setX((Math.max(resumeIndex, 3)), (width - 1));
                extractScript.setStart(resumeIndex);
                break;
            case 180:
                // Math.max keeps the end at least 3 lines inside, which matches the start of 3
                // that rightOptions and leftOptions use.
                int newIndex = (height - 1) - Math.max(resumeIndex, 3);
                cornerOptions.setY(14, newIndex);
                topOptions.setY(14, newIndex);
                rightOptions.setY(3, newIndex);
                leftOptions.setY(3, newIndex);
                break;
            case 270:
                cornerOptions.setX(14, (width - 1) - resumeIndex);
                topOptions.setX(14, (width - 1) - resumeIndex);
                rightOptions.setX(3, (width - 1) - Math.max(resumeIndex, 3));
                extractScript.setEnd((width - 1L) - resumeIndex);
                break;
        }
        activeOptions = cornerOptions;
    }

    /**
     * The raw limit is 30 + 30·|angularVel|, so 1.0 gives 60.
     * The smoother lets it rise at once and decay over time. Capping at 100 keeps the short cast
     * in range.
     */
    private void updateSmoothing(float angularVel, long timestamp) {
        // lastTimestamp still holds the previous frame's time here, because process updates it
        // only after this call. When the difference is zero or negative, the smoother falls back
        // to 0.1.
        float timeDiff = (timestamp - lastTimestamp) / 1000f;
        float rawRadius = 30f + (Math.abs(angularVel) * 30);
        // Worked example: dropping from 60 to a raw value of 30 with a time difference of 0.1
        // gives alpha = 1 / (1 / 0.1 + 1) ≈ 0.091, so the result is about 57.3.
        float result = smoother.filterWithDelta(rawRadius, timeDiff);
        result = Math.min(result, 100f);
        // The cast truncates, so 57.3 becomes a limit of 57.
        trackingScript.setSpeedLimit((short) result);
    }

    // Fills the per-line left and right search bounds from the kernel weights and the motion.
    private void computeSearchLimits(float[] weights, float angle, float angularVel, float tilt, long timestamp) {
        // end is the number of scan lines. flip is 0 for rotations 0 and 90 and the last line
        // index for 180 and 270, so that line i is written to entry |flip − i| and the bounds
        // follow the mirrored image.
        float t1 = 0;
        int end = 0;
        int flip = 0;
        switch (rotation) {
            case 0:
                end = height;
                t1 = weights[2];
                break;
            case 90:
                end = width;
                t1 = weights[3];
                break;
            case 180:
                end = height;
                flip = height - 1;
                t1 = weights[2];
                break;
            case 270:
                end = width;
                flip = width - 1;
                t1 = weights[3];
                break;
        }
        float cosA = (float) Math.cos(angle);
        float sinA = (float) Math.sin(angle);
        float y1 = weights[0];
        float y2 = weights[1];
        float x1 = weights[4];
        float x2 = weights[5];
        float timeDelta = (timestamp - lastTimestamp) / 1000f;
        // Both arrays start at zero and the loop starts at resumeIndex, so lines the loop skips
        // are sent as zero bounds.
        short[] lower = new short[end * 2];
        short[] upper = new short[end * 2];
        float minScore = config.getEdgeLimit();

        for (int i = resumeIndex; i < end; ++i) {
            int index = Math.abs(flip - i) * 2;
            float[] limits = new float[2];
            float[] limits2 = new float[2];

            float y2Sq = y2 * y2;
            float pos = i;
            float denom = (cosA * x1 + x2);
            float pitchTerm = ((t1 * t1 + y2Sq + (-2f * t1 + pos) * pos) * x2
                    + (cosA * y2Sq - (t1 - pos) * y2 * sinA) * x1) / denom / y2 * (angularVel * timeDelta * 1.5f);

            float tr = (t1 * 2f) - (i * 2);
            float cosY = cosA * y2;
            float aAtten = Math.max(Math.abs(-(y2Sq + ((t1 / 2f - pos / 2f) * cosA * tr + (tr * sinA - cosY) * y2) * cosA)
                    / y2 / denom * 0.06f), minScore);

            // The first component is at least ±aAtten. When pitchTerm is larger in size, only the
            // side matching its sign widens. With minScore 12 and aAtten 12, a pitchTerm of 20
            // gives lower −12 and upper 20, and −20 gives lower −20 and upper 12.
            if (Math.abs(aAtten) > Math.abs(pitchTerm)) {
                limits[0] = -aAtten;
                limits2[0] = aAtten;
            } else {
                float pitchLimit = Math.max(Math.abs(pitchTerm), minScore);
                if (pitchTerm > 0f) {
                    limits[0] = -aAtten;
                    limits2[0] = pitchLimit;
                } else {
                    limits[0] = -pitchLimit;
                    limits2[0] = aAtten;
                }
            }

            // tiltLimit is never below minScore. Normally lower[1] gets tiltLimit and upper[1]
            // gets −minScore, the same sign layout fillNoise uses.
            float tiltLimit = Math.max(Math.abs(-((pos - t1) * sinA + cosY) * y1 / y2 * tilt * timeDelta * 1.5f), minScore);
            if (tiltLimit > 0f) {
                limits[1] = tiltLimit;
                limits2[1] = -minScore;
            } else {
                limits[1] = minScore;
                limits2[1] = -tiltLimit;
            }
            lower[index] = (short) limits[0];
            lower[index + 1] = (short) limits[1];

            upper[index] = (short) limits2[0];
            upper[index + 1] = (short) limits2[1];
        }
        // Replaces the fillNoise bounds on every tracked frame outside calibration.
        leftBounds.copyFrom(lower);
        rightBounds.copyFrom(upper);
        leftBounds.syncAll(Allocation.USAGE_SCRIPT);
        rightBounds.syncAll(Allocation.USAGE_SCRIPT);
    }

    /**
     * When the latest process call found points, this copies pointList into matchList and
     * histogramA into histogramB, which trackingScript reads as the previous frame, and records
     * the current count as the previous count. It then always clears the current point, result and
     * column buffers, so the next frame starts empty. process has already copied its outputs into
     * Java arrays by then.
     */
    public void flushOutputs() {
        if (hasPoints) {
            smoothScript.forEachPoints(pointList, matchList);
            matchList.syncAll(Allocation.USAGE_SCRIPT);
            trackingScript.setPreviousCount(currentCount);
            smoothScript.forEachHistogram(histogramA, histogramB);
            histogramB.syncAll(Allocation.USAGE_SCRIPT);
        }
        AllocationUtils.clearAllocation(pointList);
        AllocationUtils.clearAllocation(shortPoints);
        AllocationUtils.clearAllocation(columnSums);
    }

    /**
     * Stops any background threads and resources.
     */
    public void stop() {
        // Cleared first, so isReady reports false before the writers shut down.
        ready = false;
        debugWriter.scheduleClose();
        imageWriter.stop();
    }

    /**
     * Returns whether the stabilizer has been initialized.
     *
     * @return {@code true} if ready
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Processes the next piece of sensor data and camera frame.
     *
     * @param timestamp  sample time
     * @param angle      current angle
     * @param angularVel angular velocity
     * @param tilt       tilt angle
     * @return result of the processing step
     */
    public Result process(long timestamp, float angle, float angularVel, float tilt) {
        SystemClock.elapsedRealtimeNanos();
        // Sized for 1000 points, which matches the 1000-element pointList, matchList and
        // shortPoints allocations they are copied from.
        int[] pointsRaw = new int[2000];
        int[] tracks = new int[2000];
        short[] corner = new short[4000];
        float[] gyro = new float[]{angle, angularVel, tilt};
        boolean success = false;

        // While calibrating, the launch ranges keep the values set by init or setMode.
        if (!config.isCalibrating()) updateBounds(angle);
        sink.accept(blurInput);
        // The frame from the sink must be synced before any script reads blurInput.
        blurInput.syncAll(Allocation.USAGE_SCRIPT);
        // The intrinsic blur reads blurInput through the input bound in init. The calibration
        // branch smooths with smoothScript instead.
        if (config.isCalibrating())
            smoothScript.forEachImage(blurInput, blurOutput);
        else
            blurScript.forEach(blurOutput);

        blurOutput.syncAll(Allocation.USAGE_SCRIPT);
        // Scores run only over the activeOptions range, which skips the border and the lines
        // before resumeIndex.
        scoreScript.forEachScore(blurOutput, flow0, activeOptions);
        flow0.syncAll(Allocation.USAGE_SCRIPT);
        applyEdgeKernels(rightOptions);
        // Writes the filtered image into lumaFrame. run() then leaves the point count in
        // countCell, which is read back just below.
        filterScript.forEachFilter(flow4, lumaFrame, cornerOptions);
        columnSums.syncAll(Allocation.USAGE_SCRIPT);
        lumaFrame.syncAll(Allocation.USAGE_SCRIPT);
        filterScript.run();
        rowSums.syncAll(Allocation.USAGE_SCRIPT);
        int[] ncount = new int[1];
        countCell.copyTo(ncount);
        int count = ncount[0];
        // Counts of 0 or 1000 and above skip extraction and tracking. In that case both counts
        // keep their last values, the result arrays stay zero, and valid is false.
        hasPoints = count > 0 && count < 1000;
        if (hasPoints) {
            extractScript.forEachExtract(lumaFrame, leftOptions);
            pointList.syncAll(Allocation.USAGE_SCRIPT);
            previousCount = currentCount;
            currentCount = count;
            // One launch row per point, so the accumulate kernel fills one histogram row for each
            // point.
            rowOptions.setY(0, count);
            accumScript.forEachAccumulate(histogramA, histogramA, rowOptions);
            histogramA.syncAll(Allocation.USAGE_SCRIPT);
            // frameCounter grows only in the else branch, so once tracking starts every later
            // frame with points is tracked.
            if (frameCounter > config.getWarmupFrames()) {
                if (!config.isCalibrating()) {
                    // Calibration keeps the fillNoise bounds and the speed limit from the mode.
                    computeSearchLimits(config.getKernelWeights(), angle, angularVel, tilt, timestamp);
                    updateSmoothing(angularVel, timestamp);
                }
                // One launch per current point.
                regionOptions.setX(0, currentCount);

                switch (rotation) {
                    case 90:
                    case 270:
                        trackingScript.forEachTrackRotated(pointList, shortPoints, regionOptions);
                        break;
                    default:
                        trackingScript.forEachTrack(pointList, shortPoints, regionOptions);
                        break;
                }
                shortPoints.syncAll(Allocation.USAGE_SCRIPT);
                shortPoints.copyTo(corner);
                matchList.copyTo(tracks);
                pointList.copyTo(pointsRaw);
                success = true;
            } else frameCounter = frameCounter + 1;
        }
        // Updated on every call, including frames without points, so the next time difference
        // spans only one call.
        lastTimestamp = timestamp;
        rotatePoints(pointsRaw, currentCount);
        // matchList holds the previous frame's points, so it is rotated with previousCount.
        rotatePoints(tracks, previousCount);
        return new Result(currentCount, corner, tracks, pointsRaw, gyro, tilt, timestamp, success);
    }

    /**
     * Initializes all renderscript allocations and scripts.
     *
     * @param rs       renderscript instance
     * @param sink     allocation sink providing frames
     * @param width    frame width
     * @param height   frame height
     * @param rotation sensor rotation
     * @param config   stabilizer configuration
     * @param reset    whether to start the debug writers
     */
    public void init(RenderScript rs, AllocationSink sink, int width, int height, int rotation,
                     Config config, boolean reset) {
        // Stored by reference. setMode changes this same object.
        this.config = config;

        // resetPending is only set here, and the debug writers start only when reset is true.
        if (reset) {
            resetPending = true;
            imageWriter.start();
            debugWriter.start();
        }
        this.rotation = rotation;
        this.height = height;
        this.width = width;

        utilScript = new UtilScript(rs);

        scoreScript = new FastScoreScript(rs);
        filterScript = new CornerScoreFilterScript(rs);
        this.sink = sink;
        extractScript = new ExtractImageScript(rs);
        extractScript.setHeight(height);
        blurScript = ScriptIntrinsicBlur.create(rs, Element.U8(rs));
        accumScript = new AccumScript(rs);
        trackingScript = new CornerTrackingScript(rs);
        smoothScript = new SmoothScript(rs);
        edgeScript = new EdgeScript(rs);
        rgbaFrame = Allocation.createTyped(rs, new Type.Builder(rs, Element.RGBA_8888(rs))
                        .setX(width)
                        .setY(height)
                        .create(),
                Allocation.USAGE_SCRIPT);

        // The same builder makes three separate frame-sized U8 allocations.
        Type.Builder builder = new Type.Builder(rs, Element.U8(rs)).setX(width).setY(height);
        lumaFrame = Allocation.createTyped(rs, builder.create(), Allocation.USAGE_SCRIPT);
        blurInput = Allocation.createTyped(rs, builder.create(), Allocation.USAGE_SCRIPT);
        blurOutput = Allocation.createTyped(rs, builder.create(), Allocation.USAGE_SCRIPT);
        AllocationUtils.clearAllocation(lumaFrame);
        AllocationUtils.clearAllocation(blurInput);
        AllocationUtils.clearAllocation(blurOutput);

        Type.Builder rsBuilder = new Type.Builder(rs, Element.U32(rs)).setX(width).setY(height);
        flow0 = Allocation.createTyped(rs, rsBuilder.create(), Allocation.USAGE_SCRIPT);
        flow1 = Allocation.createTyped(rs, rsBuilder.create(), Allocation.USAGE_SCRIPT);
        flow2 = Allocation.createTyped(rs, rsBuilder.create(), Allocation.USAGE_SCRIPT);
        flow3 = Allocation.createTyped(rs, rsBuilder.create(), Allocation.USAGE_SCRIPT);
        flow4 = Allocation.createTyped(rs, rsBuilder.create(), Allocation.USAGE_SCRIPT);
        AllocationUtils.clearAllocation(flow0);
        AllocationUtils.clearAllocation(flow1);
        AllocationUtils.clearAllocation(flow2);
        AllocationUtils.clearAllocation(flow3);
        AllocationUtils.clearAllocation(flow4);

        // 8 × 1000 layout, one 8-value row per possible point.
        Type.Builder vectorType = new Type.Builder(rs, Element.U32(rs)).setX(8).setY(1000);
        histogramA = Allocation.createTyped(rs, vectorType.create(), Allocation.USAGE_SCRIPT);
        histogramB = Allocation.createTyped(rs, vectorType.create(), Allocation.USAGE_SCRIPT);
        AllocationUtils.clearAllocation(histogramA);
        AllocationUtils.clearAllocation(histogramB);
        pointList = Allocation.createSized(rs, Element.I32_2(rs), 1000, Allocation.USAGE_SCRIPT);
        shortPoints = Allocation.createSized(rs, Element.I16_4(rs), 1000, Allocation.USAGE_SCRIPT);
        // One entry per scan line: height for rotation 0 and 180, width otherwise, which matches
        // the end that computeSearchLimits uses.
        leftBounds = Allocation.createSized(rs, Element.I16_2(rs), rotation == 0 || rotation == 180 ? height : width, Allocation.USAGE_SCRIPT);
        rightBounds = Allocation.createSized(rs, Element.I16_2(rs), rotation == 0 || rotation == 180 ? height : width, Allocation.USAGE_SCRIPT);
        matchList = Allocation.createSized(rs, Element.I32_2(rs), 1000, Allocation.USAGE_SCRIPT);
        columnSums = Allocation.createSized(rs, Element.I32(rs), height, Allocation.USAGE_SCRIPT);
        rowSums = Allocation.createSized(rs, Element.I32(rs), height, Allocation.USAGE_SCRIPT);
        countCell = Allocation.createSized(rs, Element.I32(rs), 1, Allocation.USAGE_SCRIPT);
        AllocationUtils.clearAllocation(pointList);
        AllocationUtils.clearAllocation(shortPoints);
        AllocationUtils.clearAllocation(matchList);
        AllocationUtils.clearAllocation(columnSums);
        AllocationUtils.clearAllocation(rowSums);
        AllocationUtils.clearAllocation(countCell);

        extractScript.setRowSums(rowSums);
        extractScript.setPoints(pointList);
        extractScript.setImage(lumaFrame);
        extractScript.setHeight(height);
        scoreScript.setImage(blurOutput);

        // Must follow the creation of leftBounds and rightBounds and the storing of config, since
        // it writes both from the edge limit.
        fillNoise();
        trackingScript.setSpeedLimit(config.getSpeedLimit());
        scoreScript.setStepLimit(config.getStepLimit());

        filterScript.setColumnSums(columnSums);
        filterScript.setCount(countCell);
        filterScript.setRowSums(rowSums);
        filterScript.setScores(flow4);
        filterScript.setSmoothFactor(config.getSmoothFactor());
        filterScript.setHeight(height);

        blurScript.setInput(blurInput);
        blurScript.setRadius(config.getBlurRadius());
        accumScript.setImage(blurOutput);
        accumScript.setPoints(pointList);

        trackingScript.setPreviousPoints(matchList);
        trackingScript.setPreviousHistogram(histogramB);
        trackingScript.setHistogram(histogramA);
        trackingScript.setOutput(shortPoints);
        // 1001 lies outside the indices of the 1000 point slots set as the maximum on the next
        // line.
        trackingScript.setNoMatchValue(1001);
        trackingScript.setMaxPoints(1000);
        trackingScript.setLeftBounds(leftBounds);
        trackingScript.setRightBounds(rightBounds);

        leftOptions = new LaunchOptions();
        // An X range of 3 to 4 launches one column. With width 640, the extract script's own start
        // and end of 3 and 636 set the columns it covers.
        leftOptions.setX(3, 4);
        leftOptions.setY(3, (height - 4));
        extractScript.setStart(3);
        extractScript.setEnd((width - 4));

        topOptions = new LaunchOptions();
        topOptions.setX(13, (width - 15));
        rowOptions = new LaunchOptions();
        regionOptions = new LaunchOptions();

        cornerOptions = new LaunchOptions();
        // Every mode's smooth factor is at most 5, so these ranges start at 14 and end 15 pixels
        // before the edge.
        cornerOptions.setX(Math.max(config.getSmoothFactor(), 14), (width - 15));
        cornerOptions.setY(Math.max(config.getSmoothFactor(), 14), (height - 15));
        activeOptions = cornerOptions;

        rightOptions = new LaunchOptions();
        rightOptions.setY(3, (height - 4));
        rightOptions.setX(Math.max(13, 3), (width - 15));

        // Set last, so isReady turns true only after every script and allocation is bound.
        ready = true;
    }

    /**
     * Updates the operating mode of the stabilizer.
     *
     * @param mode new mode
     */
    public void setMode(Config.Mode mode) {
        // Requires init to have run, since it pushes the new limits straight into the scripts.
        config.applyMode(mode);
        trackingScript.setSpeedLimit(config.getSpeedLimit());
        scoreScript.setStepLimit(config.getStepLimit());
        filterScript.setSmoothFactor(config.getSmoothFactor());
        // A fresh cornerOptions drops the narrowing done by updateBounds until the next process
        // call outside calibration. fillNoise then resets the search bounds to ±edgeLimit.
        cornerOptions = new LaunchOptions();
        cornerOptions.setX(Math.max(config.getSmoothFactor(), 14), (width - 15));
        cornerOptions.setY(Math.max(config.getSmoothFactor(), 14), (height - 15));
        activeOptions = cornerOptions;
        fillNoise();
    }
}
