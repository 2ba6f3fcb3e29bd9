/*
 * Calibrates a camera's intrinsic parameters from four feature points that form a rectangle, one
 * frame at a time, through the state machine in processFrame. Setup from a SensorConfig and a
 * RenderScript context leads to buffer allocation on the next frame. The stage then waits for a
 * steady phone, searches the tracker's points for a plausible rectangle with a RenderScript
 * matcher, and follows those four points from frame to frame, storing a CandidateRect for each
 * frame. Once enough frames are gathered and the rectangle sits in a set image band, a
 * CalibrationTask on its own thread fits seven parameters by Gauss-Newton steps solved with QR
 * decomposition and posts the result over EventBus. The state, the tracked indices and the stored
 * rectangles are instance fields changed by the frame handlers, and the stopped flag gates all
 * frame handling.
 */
package calibration;

import android.content.Context;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import app.camera.FrameInfo;
import app.camera.MotionTracker;
import app.config.CalibrationKey;
import app.config.SensorConfig;
import events.CalibrationEvent;
import events.ComponentStateEvent;
import app.data.Frame;
import app.frames.FrameListener;
import app.math.AllocationUtils;
import app.math.Combinations;
import app.math.MathUtil;
import app.renderscript.CameraCalibrationScript;
import app.stats.Accumulator;
import app.tracking.ImageStabilizer;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.QRDecomposition;
import org.apache.commons.math3.linear.RealVector;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraCalibrator extends CalibrationStage {

    /**
     * Number of corners in the pattern: the size of every combination, of each CandidateRect's
     * coordinate arrays and of the trackedIndices array.
     */
    static final int PATTERN_SIZE = 4;
    /**
     * Most points a frame may keep for the rectangle search; it also sizes rectAlloc and, times 5,
     * sets the upper y bound (100) of the point filter.
     */
    static final int POINTS_LIMIT = 20;
    /**
     * Number of candidate slots in the script allocations; candidates past this count are never
     * matched.
     */
    static final int CANDIDATE_LIMIT = 210;
    /**
     * Largest absolute tilt (angles[1] of the tracking result) at which the phone counts as steady
     * enough to search for or keep looking for the rectangle.
     */
    static final float MARKER_TILT_THRESHOLD = 0.08726646f;
    /**
     * Distance ceiling used by the matcher scan; empty distance slots are filled with this plus
     * one (10001) so the scan can tell them from real results.
     */
    static final float MARKER_DISTANCE_THRESHOLD = 10000f;
    /**
     * Frames counted in waitForSteady before a steady frame may start the search: 3 * 5 = 15.
     */
    static final int STABILITY_LIMIT = 3 * 5;
    /**
     * Successfully tracked frames needed before the rectangle position is checked for estimation:
     * 9 * 5 = 45.
     */
    static final int FRAMES_LIMIT = 9 * 5;
    /**
     * Inclusive pixel bounds for x in the point filter and the final position check, and for y as
     * the lower bound in the filter.
     */
    static final int UPPER_LIM = 230;
    static final int LOWER_LIM = 10;

    /**
     * Set by onStop and cleared by onRequest; while true, processFrame ignores every frame.
     */
    private boolean stopped = false;
    private CalibrationState state;
    private RenderScript renderScript;
    private CameraCalibrationScript solver;
    /**
     * Larger of the two sensor dimensions; sent to the script as its square size and to
     * CalibrationTask as its board size.
     */
    private float maxSide;

    // current limiting values
    private float[] imageSize;
    /**
     * Focal value the matcher reported for the accepted rectangle; it becomes the starting value
     * of both focal terms in the solve.
     */
    private float focalEstimate;
    /**
     * Frames seen in waitForSteady since the last transition to SearchRectangle; zero also means
     * the tracker sensitivity still has to be lowered.
     */
    private int steadyFrames = 0;
    /**
     * Count of consecutive frames in which all four corners were found; reset to 0 when tracking
     * is lost early.
     */
    private int trackFrames = 0;
    /**
     * Tracker point indices of the four corners, in the matched order; trackRectangle rewrites
     * them each frame to the current frame's indices.
     */
    private final int[] trackedIndices = new int[PATTERN_SIZE];
    /**
     * One rectangle per frame: the first from detectRectangle, then one more per tracked frame.
     * Cleared whenever tracking is lost.
     */
    private final ArrayList<CandidateRect> trackedRects = new ArrayList<>();

    // routine values
    private long lastTimestamp = 1;
    private double lastError = 0;

    // renderscript allocations
    private Allocation candidateAlloc, rectAlloc, indexAlloc, distanceAlloc, focalEstimateAlloc;

    /**
     * Frames reach here through onEvent; every frame goes straight to the state machine.
     */
    protected void dispatchFrame(Frame frame) {
        processFrame(frame);
    }

    public enum CalibrationState {
        WaitForSteadyPhone,
        Init,
        SearchRectangle,
        TrackRectangle,
        EstimateCameraParameters,
        WaitingForCameraParameters,
        NotDefined
    }

    public CameraCalibrator(Context context) {
        super(CalibrationKey.Camera_Calibrator_Internal, context);
        this.state = CalibrationState.WaitForSteadyPhone;
    }

    @Override
    protected void onMessage(Object data) {
    }

    /**
     * Sets the stage up: RenderScript context from data, image and sensor geometry from config. A
     * non-null config forces the Init state, so the next frame reallocates the script buffers with
     * the new sizes.
     */
    @Override
    protected void onRequest(SensorConfig config, Object data) {

        // A stage set up again after a stop handles frames again.
        this.stopped = false;
        if (data != null) {
            this.renderScript = (RenderScript) data;
        }

        if (config != null) {
            this.state = CalibrationState.Init;
            // Example: a sensor size of (4.8, 3.6) gives maxSide 4.8.
            this.maxSide = Math.max(config.getSensorSize()[0], config.getSensorSize()[1]);

            // keep the shorter side first
            this.imageSize = new float[2];
            // For sizes (240, 320) the array is kept as is; for (320, 240), or for equal sides, a
            // new array holds the values swapped, so imageSize[0] is never the larger side.
            if (config.getImageSize()[0] < config.getImageSize()[1]) {
                this.imageSize = config.getImageSize();
            } else {
                this.imageSize[0] = config.getImageSize()[1];
                this.imageSize[1] = config.getImageSize()[0];
            }
        }
        // Listeners get the context and config as they stand, even when this call left them
        // unchanged.
        notifyDataListeners(renderScript);
        notifyDataListeners(config);
        EventBus.getDefault().post(new ComponentStateEvent(getCalibrationKey().getName(), true));
    }

    @Override
    protected void onStop() {
        // Frames still arriving are dropped by processFrame from now on; a later onRequest clears
        // the flag again.
        stopped = true;
        EventBus.getDefault().post(new ComponentStateEvent(getCalibrationKey().getName(), false));
    }

    @Override
    protected void onEvent(Object data) {
        dispatchFrame((Frame) data);
    }

    /**
     * Each frame moves the machine at most one step. WaitingForCameraParameters and NotDefined
     * fall to the default branch, so once estimation has started or tracking has failed, frames
     * change nothing until onRequest sets Init again.
     */
    public void processFrame(Frame frame) {
        if (!stopped) {
            switch (this.state) {
                case Init:
                    this.state = handleAwaitingFrame(frame);
                    break;

                case WaitForSteadyPhone:
                    this.state = waitForSteady(frame);
                    break;

                case SearchRectangle:
                    this.state = detectRectangle(frame);
                    break;

                case TrackRectangle:
                    this.state = trackRectangle(frame);
                    break;

                // This state is entered at the end of a frame, so the estimation thread starts on
                // the frame after that.
                case EstimateCameraParameters:
                    this.state = startEstimation();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs for the first frame after Init. It needs the context from onRequest and uses this
     * frame's size to build the script buffers.
     */
    private CalibrationState handleAwaitingFrame(Frame frame) {
        FrameInfo frameInfo = frame.getFrameInfo();

        // now let the calibration progress tick
        postStatusData(CalibrationEvent.CalibrationType.CAMERA_MATRIX, CalibrationEvent.EventStatus.NEXT_STEP, frameInfo);

        // allocate the buffers frame size
        allocateBuffers(frameInfo);

        // go to next state
        return CalibrationState.WaitForSteadyPhone;
    }

    /**
     * Runs on the handler after the onStart delay. The state is still Init only if setup happened
     * but no frame has been handled since, so a running or stopped stage posts nothing.
     */
    private void reportError() {
        if (!stopped && state == CalibrationState.Init) {
            postStatus(CalibrationEvent.CalibrationType.CAMERA_MATRIX, CalibrationEvent.EventStatus.ERROR);
        }
    }

    /**
     * Counts frames and moves to SearchRectangle once at least 15 have been counted and the
     * current frame's tilt is below the threshold. steadyFrames grows on tilted and level frames
     * alike, so the 15 frames need not be level: after 15 frames, the first level frame moves on.
     */
    private CalibrationState waitForSteady(Frame frame) {
        CalibrationState current = CalibrationState.WaitForSteadyPhone;

        // Only on the first frame of a waiting period; detectRectangle and trackRectangle return
        // here with steadyFrames at 0, so sensitivity is lowered again each time they give up.
        if (steadyFrames == 0) {
            for (FrameListener listener : getDataListeners()) {
                listener.setSensitivity(MotionTracker.SENSITIVITY_LOW);
            }
        }

        if (Math.abs(((ImageStabilizer.Result) frame.getTrackingData()).angles[1]) < MARKER_TILT_THRESHOLD
                && steadyFrames >= STABILITY_LIMIT) {
            current = CalibrationState.SearchRectangle;
            steadyFrames = 0;
        } else {
            steadyFrames++;
        }

        return current;
    }

    /**
     * Looks for a rectangle among this frame's tracked points. It keeps points inside a fixed box,
     * enumerates 4-point combinations, keeps those that pass the geometry tests in
     * filterRectangles, lets the RenderScript matcher score them, and accepts the best if its
     * distance is small enough. On acceptance it records the corners and moves to TrackRectangle;
     * losing tilt sends the machine back to waiting.
     */
    private CalibrationState detectRectangle(Frame frame) {
        CalibrationState current = CalibrationState.SearchRectangle;

        // only search while the phone is steady
        if (Math.abs(((ImageStabilizer.Result) frame.getTrackingData()).angles[1]) < MARKER_TILT_THRESHOLD) {
            final ArrayList<Integer[]> points = new ArrayList<>(); // the x and y coordinates
            // indexList.get(i) is the tracker index of points.get(i); the matcher's answers are
            // positions in points and are mapped back through this list.
            final ArrayList<Integer> indexList = new ArrayList<>(); // indices of points used in pattern search

            // shifts holds x and y pairs, point i at positions 2i and 2i + 1, and count is the
            // number of valid pairs.
            final int[] pointBuffer = ((ImageStabilizer.Result) frame.getTrackingData()).shifts;
            final int pointCount = ((ImageStabilizer.Result) frame.getTrackingData()).count;

            // only use points in a certain range
            int pointX = 0, pointY = 0;
            for (int index = 0; index < pointCount; index++) {
                pointX = pointBuffer[index * 2];
                pointY = pointBuffer[index * 2 + 1];
                // Keeps x in 10..230 and y in 10..100. Example: (50, 80) is kept, (50, 150) is
                // dropped for its y and (5, 80) for its x.
                if (pointX >= LOWER_LIM && pointX <= UPPER_LIM && pointY >= LOWER_LIM && pointY <= POINTS_LIMIT * 5) {
                    points.add(new Integer[]{pointX, pointY});
                    indexList.add(index);
                }
            }

            // try and find rectangles in these points
            // make sure enough good points are caught to try finding rectangles
            if (points.size() >= PATTERN_SIZE && points.size() <= POINTS_LIMIT) {

                Combinations combination = new Combinations();
                // The combinations are of positions 0..n-1 in points, so each result picks four
                // entries of points, as filterRectangles reads them.
                combination.generateCombinations(buildIndexList(points), PATTERN_SIZE);

                ArrayList<Integer[]> rectCandidates = filterRectangles(combination.results, points);

                // if a candidate wasn't found, end
                if (rectCandidates.isEmpty()) {
                    // The state stays SearchRectangle, so the next frame tries again; the
                    // allocations were not written and need no reset.
                    return current;
                }

                //figure out which of the points fits the pattern best
                int entrySize = rectCandidates.get(0).length;
                // entrySize is PATTERN_SIZE (4) here, so the array is 210 * 4 = 840 ints, which
                // matches candidateAlloc's 210 I32_4 elements. Unused slots stay 0, and candidates
                // past the first 210 are left out.
                candidateAlloc.copyFrom(flattenPoints(rectCandidates, CANDIDATE_LIMIT, entrySize));
                candidateAlloc.syncAll(Allocation.USAGE_SCRIPT);

                // entrySize is 2 (x, y) here, giving 20 * 2 = 40 ints for rectAlloc's 20 I32_2
                // elements.
                entrySize = points.get(0).length;
                rectAlloc.copyFrom(flattenPoints(points, POINTS_LIMIT, entrySize));
                rectAlloc.syncAll(Allocation.USAGE_SCRIPT);

                // run rectangle matching to best fit position
                solver.setOffsetX(((ImageStabilizer.Result) frame.getTrackingData()).angles[0]);
                // The script runs once per candidate slot; afterwards each slot has four point
                // positions, a distance and a focal estimate, read back below.
                solver.run(candidateAlloc);

                // read back results
                indexAlloc.syncAll(Allocation.USAGE_SCRIPT);
                distanceAlloc.syncAll(Allocation.USAGE_SCRIPT);

                int[] indices = new int[PATTERN_SIZE * CANDIDATE_LIMIT];
                float[] distances = new float[CANDIDATE_LIMIT];
                float[] focalEstimates = new float[CANDIDATE_LIMIT];

                indexAlloc.copyTo(indices);
                distanceAlloc.copyTo(distances);
                focalEstimateAlloc.copyTo(focalEstimates);

                // Starting above the ceiling means that, if no slot holds a real distance,
                // patternIndex stays 0 and the acceptance test below fails.
                float smallestDistance = MARKER_DISTANCE_THRESHOLD + 1;
                int patternIndex = 0;

                // Slots are filled in order and unused ones hold 10001, so the first slot at or
                // above that value ends the scan.
                for (int t = 0; t < CANDIDATE_LIMIT; t++) {
                    if (distances[t] < MARKER_DISTANCE_THRESHOLD + 1) {
                        if (distances[t] < smallestDistance) {
                            patternIndex = t;
                            smallestDistance = distances[t];
                        }
                    } else {
                        break;
                    }
                }

                // keep the best candidate's focal estimate
                if (smallestDistance < MARKER_DISTANCE_THRESHOLD * 3.f / 100.f) {
                    focalEstimate = focalEstimates[patternIndex];

                    CandidateRect candidate = new CandidateRect();
                    candidate.angle = ((ImageStabilizer.Result) frame.getTrackingData()).angles[0];
                    for (int q = 0; q < PATTERN_SIZE; q++) {
                        // The script's answer indexes points; indexList turns it into the
                        // tracker's point index, which is what trackRectangle matches against
                        // later.
                        trackedIndices[q] = indexList.get(indices[patternIndex * PATTERN_SIZE + q]);
                        candidate.xs[q] = ((ImageStabilizer.Result) frame.getTrackingData()).shifts[trackedIndices[q] * 2];
                        candidate.ys[q] = ((ImageStabilizer.Result) frame.getTrackingData()).shifts[trackedIndices[q] * 2 + 1];
                    }
                    trackedRects.add(candidate);


                    // Raising the sensitivity while tracking; waitForSteady and trackRectangle
                    // lower it again when they take over.
                    for (FrameListener listener : getDataListeners()) {
                        listener.setSensitivity(MotionTracker.SENSITIVITY_HIGH);
                    }
                    // ************************** Switch to TRACK MODE ***********************
                    current =  CalibrationState.TrackRectangle;
                }

                // Restores the sentinel contents, so the next run's slots left unfilled still end
                // the distance scan correctly.
                AllocationUtils.clearAllocation(indexAlloc);
                AllocationUtils.clearAllocation(rectAlloc);
                AllocationUtils.clearAllocation(candidateAlloc);
                AllocationUtils.fillAllocation(distanceAlloc, (int) MARKER_DISTANCE_THRESHOLD + 1);
                AllocationUtils.clearAllocation(focalEstimateAlloc);
            } else {
                // Posted on every level frame whose filtered point count is below 4 or above 20;
                // the state stays SearchRectangle.
                postStatus(CalibrationEvent.CalibrationType.CAMERA_MATRIX, CalibrationEvent.EventStatus.CONDITIONS_NOT_MET);
            }
        } else {
            // Tilt beyond the threshold restarts the full 15-frame wait, since steadyFrames was
            // reset on leaving that state.
            current = CalibrationState.WaitForSteadyPhone;
        }

        return current;
    }


    /**
     * The task receives its own copy of the list and the current focal estimate, runs the solve on
     * a new thread and posts the results over EventBus from that thread.
     */
    private CalibrationState startEstimation() {

        new Thread(new CalibrationTask(trackedRects, imageSize, maxSide, focalEstimate)).start();
        postStatus(CalibrationEvent.CalibrationType.CAMERA_MATRIX, CalibrationEvent.EventStatus.NEXT_STEP);

        return CalibrationState.WaitingForCameraParameters;
    }

    /**
     * Copies the first sourceCount entries of source into one flat int array, subCount values
     * each. Example: 3 points with subCount 2 and sourceCount 20 give {x0, y0, x1, y1, x2, y2}
     * followed by 34 zeros.
     */
    private int[] flattenPoints(ArrayList<Integer[]> source, int sourceCount, int subCount) {
        // The array holds exactly sourceCount * subCount ints. Each entry of source must hold at
        // least subCount values; entries past the first sourceCount are left out.
        int[] res = new int[sourceCount * subCount];
        int index = 0;
        for (Integer[] s1 : source) {
            // The limit is checked only before each entry, which is enough because every entry
            // adds exactly subCount values.
            if (index == res.length) {
                break;
            }
            for (int s2 = 0; s2 < subCount; s2++) {
                res[index] = s1[s2];
                index++;
            }
        }

        return res;
    }

    /**
     * Follows the four corners into the current frame through the tracker's point links and stores
     * their new positions. Losing any corner restarts the search, or fails the calibration if 45
     * good frames were already gathered. After 45 good frames, a frame whose four corners all lie
     * in x 10..230 and y 230..310 moves on to estimation.
     */
    private CalibrationState trackRectangle(Frame frame) {
        CalibrationState nextState = CalibrationState.TrackRectangle;

        final CandidateRect candidateRect = new CandidateRect();
        candidateRect.angle = ((ImageStabilizer.Result) frame.getTrackingData()).angles[0];
        int trackCount = 0;

        for (int corner = 0; corner < trackedIndices.length; corner++) {
            // Only the first matching point is taken for a corner; a corner with no match leaves
            // trackCount short.
            for (int point = 0; point < ((ImageStabilizer.Result) frame.getTrackingData()).count; point++) {
                // The tracker reports links four ints per point, and the previous index is matched
                // against either of two entries. On a match the stored index moves to this frame's
                // index point, so the next frame matches against it.
                if (trackedIndices[corner] == ((ImageStabilizer.Result) frame.getTrackingData()).points[4 * point]
                        || trackedIndices[corner] == ((ImageStabilizer.Result) frame.getTrackingData()).points[4 * point + 2]) {

                    trackedIndices[corner] = point;
                    // Corners are written at trackCount, not at corner, so a missed corner shifts
                    // the rest down; that rectangle is dropped below because trackCount is then
                    // less than 4.
                    candidateRect.xs[trackCount] = ((ImageStabilizer.Result) frame.getTrackingData()).shifts[trackedIndices[corner] * 2];
                    candidateRect.ys[trackCount] = ((ImageStabilizer.Result) frame.getTrackingData()).shifts[trackedIndices[corner] * 2 + 1];
                    trackCount++;
                    break;
                }
            }
        }

        // Added before the check, so a rectangle with lost corners is stored and then removed by
        // the clear below.
        trackedRects.add(candidateRect);

        if (PATTERN_SIZE != trackCount) {
            // Lost before 45 good frames: tracking restarts from the steady wait. Lost after that:
            // FAILED is posted and NotDefined stops all further frame handling.
            if (trackFrames < FRAMES_LIMIT) {
                trackFrames = 0;
                nextState = CalibrationState.WaitForSteadyPhone;
                for (FrameListener listener : getDataListeners()) {
                    listener.setSensitivity(MotionTracker.SENSITIVITY_LOW);
                }
            } else {
                postStatus(CalibrationEvent.CalibrationType.CAMERA_MATRIX, CalibrationEvent.EventStatus.FAILED);
                nextState = CalibrationState.NotDefined;
            }

            trackedRects.clear();

        } else if (++trackFrames == FRAMES_LIMIT) {
            postStatus(CalibrationEvent.CalibrationType.CAMERA_MATRIX, CalibrationEvent.EventStatus.NEXT_STEP);

        } else if (trackFrames >= FRAMES_LIMIT) {
            // A copy goes out with the progress event, so a receiver holding it is not affected by
            // the list being cleared or by a later frame.
            final CandidateRect lastCandidate = new CandidateRect(trackedRects.get(trackedRects.size() - 1));
            postStatusData(CalibrationEvent.CalibrationType.CAMERA_MATRIX, CalibrationEvent.EventStatus.PROGRESS, lastCandidate);

            for (int m = 0; m < PATTERN_SIZE; m++) {
                if (lastCandidate.xs[m] < LOWER_LIM || lastCandidate.xs[m] > UPPER_LIM
                        || lastCandidate.ys[m] < 230 || lastCandidate.ys[m] > 310) {
                    return nextState;
                }
            }

            nextState = CalibrationState.EstimateCameraParameters;
        }

        return nextState;
    }

    // returns filtered rectangles
    private ArrayList<Integer[]> filterRectangles(ArrayList<Integer[]> candidates, ArrayList<Integer[]> pointList) {
        // Keeps the combinations whose four points, centred on their mean, fall one in each of
        // four position classes and meet fixed spacing limits. Candidates are returned unchanged,
        // in their original point order; the sorted corners are used only for the tests.
        ArrayList<Integer[]> filteredCandidates = new ArrayList<>();

        for (Integer[] candidate : candidates) {
            // find the center of mass
            int centerX = 0, centerY = 0;
            for (Integer elem : candidate) {
                centerX += pointList.get(elem)[0];
                centerY += pointList.get(elem)[1];
            }
            // Integer division truncates toward zero: x values summing to 7 give centreX 1, and
            // summing to -7 give -1.
            centerX /= PATTERN_SIZE;
            centerY /= PATTERN_SIZE;

            final ArrayList<Integer[]> points = new ArrayList<>();
            for (Integer aCandidate : candidate) {
                points.add(new Integer[]{pointList.get(aCandidate)[0] - centerX,
                        pointList.get(aCandidate)[1] - centerY
                });
            }

            // Starts as a copy so all four slots exist; each accepted point overwrites its slot,
            // and when fit holds every slot has been written exactly once.
            ArrayList<Integer[]> result = new ArrayList<>(points);
            // check if the pattern is valid then place points in sorted order
            boolean fit = true;
            boolean corner1 = false;
            boolean corner2 = false;
            boolean corner3 = false;
            boolean corner4 = false;
            for (Integer[] point : points) {
                // Quadrant 3
                if (point[0] < 0 && point[1] < 0) {
                    if (corner1) {
                        fit = false;
                        break;
                    } else {
                        corner1 = true;
                        result.set(0, point);
                    }
                }
                // Quadrant 4
                else if (point[0] > 0 && point[1] < 0) {
                    if (corner2) {
                        fit = false;
                        break;
                    } else {
                        corner2 = true;
                        result.set(1, point);
                    }
                }
                // Quadrant 1
                else if (point[0] > 0 && point[1] > 0) {
                    if (corner3) {
                        fit = false;
                        break;
                    } else {
                        corner3 = true;
                        result.set(2, point);
                    }
                } else {
                    if (corner4) {
                        fit = false;
                        break;
                    } else {
                        corner4 = true;
                        result.set(3, point);
                    }
                }
            }

            // additional geometry tests
            for (int p = 0; p < 7 && fit; p++) {
                switch (p) {
                    case 0:
                        if (Math.abs(result.get(0)[1] - result.get(1)[1]) > 10)
                            fit = false;
                        break;
                    case 1:
                        if (Math.abs(result.get(2)[1] - result.get(3)[1]) > 10)
                            fit = false;
                        break;
                    case 2:
                        if (result.get(0)[0] - result.get(3)[0] < 15)
                            fit = false;
                        break;
                    case 3:
                        if (result.get(1)[0] - result.get(2)[0] > -15)
                            fit = false;
                        break;
                    case 4:
                        if (Math.abs(result.get(0)[1] - result.get(3)[1]) < 50)
                            fit = false;
                        break;
                    case 5:
                        if (Math.abs(result.get(0)[0] - result.get(1)[0]) < 80)
                            fit = false;
                        break;
                    case 6:
                        if (Math.abs((result.get(0)[1] - result.get(1)[1]) - (result.get(2)[1] - result.get(3)[1])) > 5)
                            fit = false;
                        break;
                }
            }

            if (fit) {
                filteredCandidates.add(candidate);
            }
        }

        return filteredCandidates;
    }

    /**
     * Returns the positions 0..n-1 of the list. Example: five points give {0, 1, 2, 3, 4}.
     */
    private int[] buildIndexList(List data) {
        int[] result = new int[data.size()];
        for (int index = 0; index < result.length; index++) {
            result[index] = index;
        }
        return result;
    }

    /**
     * Image coordinates of the four corners, in the order the rectangle was matched, plus the
     * frame angle (angles[0] of the tracking result) when they were seen.
     */
    public static class CandidateRect {
        public int[] xs;
        public int[] ys;
        public float angle;

        public CandidateRect() {
            xs = new int[PATTERN_SIZE];
            ys = new int[PATTERN_SIZE];
        }

        /**
         * Clones the coordinate arrays so the copy and the original can change independently.
         */
        public CandidateRect(CandidateRect other) {
            xs = other.xs.clone();
            ys = other.ys.clone();
            angle = other.angle;
        }
    }

    /**
     * Builds the script buffers and configures the matcher. Calling it again replaces all five
     * allocations and the script object.
     */
    public void allocateBuffers(FrameInfo frameInfo) {
        // Allocations for pattern recognition
        candidateAlloc = Allocation.createSized(renderScript, Element.I32_4(renderScript), CANDIDATE_LIMIT, Allocation.USAGE_SCRIPT);
        rectAlloc = Allocation.createSized(renderScript, Element.I32_2(renderScript), POINTS_LIMIT, Allocation.USAGE_SCRIPT);
        indexAlloc = Allocation.createSized(renderScript, Element.I32_4(renderScript), CANDIDATE_LIMIT, Allocation.USAGE_SCRIPT);
        distanceAlloc = Allocation.createSized(renderScript, Element.F32(renderScript), CANDIDATE_LIMIT, Allocation.USAGE_SCRIPT);
        focalEstimateAlloc = Allocation.createSized(renderScript, Element.F32(renderScript), CANDIDATE_LIMIT, Allocation.USAGE_SCRIPT);

        AllocationUtils.clearAllocation(candidateAlloc);
        AllocationUtils.clearAllocation(rectAlloc);
        AllocationUtils.clearAllocation(indexAlloc);
        // Distances start at the 10001 sentinel so that slots left unfilled by the script end the
        // scan in detectRectangle.
        AllocationUtils.fillAllocation(distanceAlloc, (int) MARKER_DISTANCE_THRESHOLD + 1);
        AllocationUtils.clearAllocation(focalEstimateAlloc);

        // init the pattern recognition object
        solver = new CameraCalibrationScript(renderScript);

        // The four allocations the script reads and writes; detectRectangle reads the index,
        // distance and focal results back after each run.
        solver.setGradientAllocation(rectAlloc);
        solver.setInputAllocation(indexAlloc);
        solver.setOutputAllocation(distanceAlloc);
        solver.setMapAllocation(focalEstimateAlloc);

        // These must run after onRequest has set renderScript, imageSize and maxSide, because the
        // script parameters are derived from them. Tolerance and pixel scale are half of the frame
        // width and height.
        solver.setTolerance(frameInfo.width / 2.f);
        solver.setPixelScale(frameInfo.height / 2.f);
        solver.setFocalLength(imageSize[0]);
        solver.setBoardWidth(imageSize[1]);
        solver.setBoardHeight((float) Math.sqrt(imageSize[0] * imageSize[0] + imageSize[1] * imageSize[1]));
        solver.setSquareSize(maxSide);
    }

    @Override
    public void onStart() {
        super.onStart();

        // report an error if no frame has arrived once the delay has passed
        getHandler().postDelayed(this::reportError, 500L);
    }

    /**
     * A reset posts the inactive state and blocks frames, as a stop does, until the next
     * onRequest.
     */
    @Override
    protected void onReset() {
        onStop();
    }

    /**
     * Fits seven camera parameters to the tracked rectangles: for each rectangle, the six
     * distances between its corners, projected with the current parameters, are compared with the
     * lengths from computeBasis.
     */
    public static class CalibrationTask implements Runnable {

        public CalibrationTask(List<CandidateRect> rects, float[] imageSize, float boardSize, float initialFocal) {
            // The list is copied, so a later clear of trackedRects leaves the task's list intact;
            // the CandidateRect objects themselves are shared.
            this.candidates = new ArrayList<>(rects);
            this.imageSize = MathUtil.toDoubleArray(imageSize);
            this.boardSize = boardSize;
            this.initialFocal = initialFocal;
        }

        private final ArrayList<CandidateRect> candidates;
        private final double[] imageSize;
        private final double boardSize;
        private final float initialFocal;

        @Override
        public void run() {
            // Runs on the thread started by startEstimation; the results event is posted from that
            // thread, and an exception in the solve ends the thread before any results are posted.
            double[] solution = solve();
            EventBus.getDefault().post(new CalibrationEvent(CalibrationEvent.CalibrationType.CAMERA_MATRIX, CalibrationEvent.EventStatus.RESULTS, MathUtil.toCameraParameters(solution)));
        }

        /**
         * Expected lengths for the six corner pairs in accumulateJacobian's order. Example: sides
         * (3, 4) give diagonal 5 and lengths {3, 4, 5, 4, 5, 3} for pairs (0,1), (0,3), (0,2),
         * (1,2), (1,3), (2,3).
         */
        double[] computeBasis(double[] imageSize) {
            double diagonal = Math.sqrt(imageSize[0] * imageSize[0] + imageSize[1] * imageSize[1]);
            return new double[]{
                    imageSize[0], imageSize[1],
                    diagonal, imageSize[1],
                    diagonal, imageSize[0]
            };
        }

        /**
         * Fills res, jacobianMatrix and error in place, one row per corner pair, six per
         * rectangle, so all three must have 6 * rectPoints.size() rows. The row entries follow the
         * params order and form the linear system solve passes to QR.
         */
        void accumulateJacobian(RealVector res, double[][] jacobianMatrix, List<CandidateRect> rectPoints, RealVector params, double boardSize, double[] expectedLengths, RealVector error) {
            double points_up_Y;
            double points_up_X;
            double points_down_Y;
            double points_down_X;

            double beta_x = params.getEntry(0);
            double beta_y = params.getEntry(1);
            double Cx = params.getEntry(2);
            double Cy = params.getEntry(3);
            double k_1 = params.getEntry(4);
            double k_2 = params.getEntry(5);
            double rtoCam = params.getEntry(6);

            int index = 0;
            for (CandidateRect rect : rectPoints) {
                double frameAngle = rect.angle;
                // Each rectangle yields six rows, one per corner pair, in the order (0,1), (0,3),
                // (0,2), (1,2), (1,3), (2,3). This order must match computeBasis, because row i is
                // compared with expectedLengths[i].
                for (int i = 0; i < 6; i++) {
                    switch (i) {
                        case 0:
                            points_up_X = rect.xs[0];
                            points_up_Y = rect.ys[0];
                            points_down_X = rect.xs[1];
                            points_down_Y = rect.ys[1];
                            break;
                        case 1:
                            points_up_X = rect.xs[0];
                            points_up_Y = rect.ys[0];
                            points_down_X = rect.xs[3];
                            points_down_Y = rect.ys[3];
                            break;
                        case 2:
                            points_up_X = rect.xs[0];
                            points_up_Y = rect.ys[0];
                            points_down_X = rect.xs[2];
                            points_down_Y = rect.ys[2];
                            break;
                        case 3:
                            points_up_X = rect.xs[1];
                            points_up_Y = rect.ys[1];
                            points_down_X = rect.xs[2];
                            points_down_Y = rect.ys[2];
                            break;
                        case 4:
                            points_up_X = rect.xs[1];
                            points_up_Y = rect.ys[1];
                            points_down_X = rect.xs[3];
                            points_down_Y = rect.ys[3];
                            break;
                        case 5:
                            points_up_X = rect.xs[2];
                            points_up_Y = rect.ys[2];
                            points_down_X = rect.xs[3];
                            points_down_Y = rect.ys[3];
                            break;
                        default:
                            points_up_X = 0;
                            points_up_Y = 0;
                            points_down_X = 0;
                            points_down_Y = 0;
                            break;
                    }

                    //================================
                    //   Camera Matrix Calculations
                    //================================
                    double dyUp = points_up_Y - Cy;
                    double dyUp2 = dyUp * dyUp;
                    double dxUp = points_up_X - Cx;
                    double dxUp2 = dxUp * dxUp;
                    // A zero beta_x or beta_y makes these inverses infinite, and every later term
                    // turns infinite or NaN.
                    double invBetaY2 = Math.pow(beta_y, -2.0);
                    double invBetaX2 = Math.pow(beta_x, -2.0);
                    double rUp = dyUp2 * invBetaY2 + dxUp2 * invBetaX2;
                    double rUp2 = rUp * rUp;
                    // Radial distortion factor 1 + k1 r + k2 r^2, with r the squared offset from
                    // (Cx, Cy) scaled by the focal terms.
                    double distUp = k_1 * rUp + k_2 * rUp2 + 1.0;
                    double sinCam = Math.sin(rtoCam);
                    double cosRot = Math.cos(frameAngle);
                    double sinCamCosRot = sinCam * cosRot;
                    double sinRot = Math.sin(frameAngle);
                    double betaYSinRot = beta_y * sinRot;
                    // A zero denominator makes invUp infinite; the same holds for denomDown just
                    // below.
                    double denomUp = distUp * betaYSinRot - dyUp * sinCamCosRot;
                    double invUp = 1.0 / denomUp;
                    double dyDown = points_down_Y - Cy;
                    double dyDown2 = dyDown * dyDown;
                    double dxDown = points_down_X - Cx;
                    double dxDown2 = dxDown * dxDown;
                    double rDown = dyDown2 * invBetaY2 + dxDown2 * invBetaX2;
                    double rDown2 = rDown * rDown;
                    double distDown = k_1 * rDown + k_2 * rDown2 + 1.0;
                    double denomDown = distDown * betaYSinRot - dyDown * sinCamCosRot;
                    double invDown = 1.0 / denomDown;

                    //----- Begin Jacobian Matrix Calculations
                    double invDiff = -invDown + invUp;
                    double invDown2 = Math.pow(denomDown, -2.0);
                    double invUp2 = Math.pow(denomUp, -2.0);
                    // At the starting orientation pi/2, tan is very large, so cotCam is close to 0
                    // and sinCam * cotCam is close to cos(pi/2), that is 0.
                    double cotCam = 1.0 / Math.tan(rtoCam);
                    double sinCamCot = sinCam * cotCam;
                    double betaYSq = beta_y * beta_y;
                    double invBetaYSq = 1.0 / betaYSq;
                    double invBetaX = 1.0 / beta_x;
                    double minus4K2 = -4.0 * k_2;
                    double numDown = -dyDown * sinCamCot - dxDown;
                    double minus2K1 = -2.0 * k_1;
                    double numUp = -dyUp * sinCamCot - dxUp;
                    double xDiff = numDown * invDown - numUp * invUp;
                    double cosRotInvBetaX = cosRot * invBetaX;
                    // projX and projY are the x and y components of the difference between the two
                    // projected corners, and invLength is one over its length.
                    double projX = xDiff * boardSize * beta_y * cosRotInvBetaX;
                    double sinCamSinRot = sinCam * sinRot;
                    double betaYCosRot = beta_y * cosRot;
                    double yNumDown = distDown * betaYCosRot + dyDown * sinCamSinRot;
                    double yNumUp = betaYCosRot * distUp + dyUp * sinCamSinRot;
                    double boardCosRot = boardSize * cosRot;
                    double projY = (yNumDown * invDown - yNumUp * invUp) * boardCosRot;
                    double invLength = Math.pow(projX * projX + projY * projY, -0.5);
                    double betaYProjY = beta_y * projY;
                    double boardInvLength = boardSize * invLength;
                    double cosRot2 = cosRot * cosRot;
                    double cosRot2ProjY = cosRot2 * projY;
                    double sinRotProjY = sinRot * projY;
                    double projXInvBetaX = projX * invBetaX;
                    double numDownInvDown2 = numDown * invDown2;
                    double numUpInvUp2 = numUp * invUp2;
                    double yNumDownInvDown2 = invDown2 * yNumDown;
                    double yNumUpInvUp2 = invUp2 * yNumUp;
                    double cosCam = Math.cos(rtoCam);
                    double cosRot2CosCam = cosRot2 * cosCam;
                    double sinRotCosRot = sinRot * cosRot;
                    double slopeDown = rDown * minus4K2 + minus2K1;
                    double dDistDown = dyDown2 * slopeDown * invBetaYSq + distDown;
                    double slopeUp = minus4K2 * rUp + minus2K1;
                    double boardCosRotInvLength = invLength * boardCosRot;
                    double dDistUp = slopeUp * dyUp2 * invBetaYSq + distUp;
                    double projXScale = projX * sinRot * betaYSq * cosRotInvBetaX;
                    double kTermDown = cosRot2 * invDown - sinRotCosRot * yNumDownInvDown2;
                    double camTerm = (sinCam + (-cosCam + sinCamCot) * cotCam) * cosRot;
                    double invBetaX3 = invBetaX * invBetaX2;
                    double slopeDxUp = slopeUp * invBetaX2 * dxUp;
                    double slopeDx2Up = slopeUp * invBetaX3 * dxUp2;
                    double slopeDyUp = slopeUp * invBetaY2 * dyUp;
                    double kTermUp = -cosRot2 * invUp + sinRotCosRot * yNumUpInvUp2;
                    double slopeDx2Down = invBetaX3 * slopeDown * dxDown2;
                    double slopeDxDown = slopeDown * invBetaX2 * dxDown;
                    double slopeDyDown = slopeDown * invBetaY2 * dyDown;
                    double dDistUpSinRot = dDistUp * sinRot;
                    double dDistDownSinRot = dDistDown * sinRot;
                    // Writes straight into the caller's array; solve wraps this array without
                    // copying, so the matrix sees the new values.
                    double[] row = jacobianMatrix[index];
                    double cyTermUp = -slopeDyUp * betaYSinRot - sinCamCosRot;
                    double cyTermDown = -slopeDyDown * betaYSinRot - sinCamCosRot;

                    //-------------
                    //   beta_x
                    row[0] = (-(slopeDx2Down * numDownInvDown2 - slopeDx2Up * numUpInvUp2) * projXScale
                            + ((slopeDx2Down * invDown - slopeDx2Up * invUp) * cosRot2ProjY
                            + (-projX * xDiff * invBetaX2 + (-slopeDx2Down * yNumDownInvDown2 + slopeDx2Up * yNumUpInvUp2) * sinRotProjY) * cosRot) * beta_y)
                            * boardInvLength;

                    //   beta_y
                    row[1] = ((-dDistDownSinRot * yNumDownInvDown2 + dDistUpSinRot * yNumUpInvUp2 + (-dDistUp * invUp + dDistDown * invDown) * cosRot) * projY
                            - ((dDistDownSinRot * numDownInvDown2 - dDistUpSinRot * numUpInvUp2) * beta_y - xDiff) * projXInvBetaX)
                            * boardCosRotInvLength;

                    //   Cx
                    row[2] = (-(slopeDxDown * numDownInvDown2 - slopeDxUp * numUpInvUp2) * projXScale
                            + ((slopeDxDown * invDown - slopeDxUp * invUp) * cosRot2ProjY
                            + (-invDiff * projXInvBetaX + (-slopeDxDown * yNumDownInvDown2 + slopeDxUp * yNumUpInvUp2) * sinRotProjY) * cosRot) * beta_y)
                            * boardInvLength;

                    //   Cy
                    row[3] = ((cyTermDown * yNumDownInvDown2 - cyTermUp * yNumUpInvUp2 + invDiff * sinCamSinRot) * projY
                            + ((slopeDyDown * invDown - slopeDyUp * invUp) * projY * cosRot
                            - (-cyTermDown * numDownInvDown2 + cyTermUp * numUpInvUp2 + invDiff * sinCamCot) * projXInvBetaX) * beta_y)
                            * boardCosRotInvLength;

                    //   K_1
                    row[4] = (-(rDown * numDownInvDown2 - rUp * numUpInvUp2) * projXScale + (rDown * kTermDown + kTermUp * rUp) * betaYProjY) * boardInvLength;

                    //   K_2
                    row[5] = (-(rDown2 * numDownInvDown2 - rUp2 * numUpInvUp2) * projXScale + (kTermDown * rDown2 + kTermUp * rUp2) * betaYProjY) * boardInvLength;

                    //   cameraOrientation
                    row[6] = (projY * ((dyDown * invDown - dyUp * invUp) * sinRotCosRot + (dyDown * yNumDownInvDown2 - dyUp * yNumUpInvUp2) * cosRot2) * cosCam
                            - ((camTerm * invUp + numUpInvUp2 * cosRot2CosCam) * dyUp + (-camTerm * invDown - cosRot2CosCam * numDownInvDown2) * dyDown) * beta_y * projXInvBetaX)
                            * boardInvLength;

                    //================================
                    //   Distance between Points
                    //================================
                    RealVector xyUp = projectPoint(points_up_X, points_up_Y, frameAngle, boardSize, params);
                    RealVector xyDown = projectPoint(points_down_X, points_down_Y, frameAngle, boardSize, params);
                    // Residual is expected minus projected length; the error is the same residual
                    // as a percentage. Example: expected 4, projected 3.9 gives residual 0.1 and
                    // error 2.5.
                    res.setEntry(index, expectedLengths[i] - xyUp.getDistance(xyDown));
                    error.setEntry(index, res.getEntry(index) / expectedLengths[i] * 100.0);
                    index++;
                }
            }
        }

        public double[] solve() {
            // Six rows per stored rectangle; with fewer than two rectangles there are fewer rows
            // (6) than parameters (7).
            ArrayRealVector residual = new ArrayRealVector(candidates.size() * 6);
            RealVector errors = new ArrayRealVector(candidates.size() * 6);

            //define jacobian matrix
            final double[][] jacobian = new double[candidates.size() * 6][7];

            final double[] expectedLengths = computeBasis(imageSize);

            // Used only as the origin when measuring the step's Euclidean length.
            RealVector zero = new ArrayRealVector(7);
            zero.set(0.0);

            // 0 -- beta_x
            // 1 -- beta_y
            // 2 -- Cx
            // 3 -- Cy
            // 4 -- K1
            // 5 -- K2
            // 6 -- cameraOrientation
            RealVector params = new ArrayRealVector(7);
            // Both focal terms start from initialFocal, the principal point starts at (120, 160),
            // distortion starts at zero, and the orientation starts at pi/2.
            params.setEntry(0, initialFocal);
            params.setEntry(1, initialFocal);
            params.setEntry(2, 120.0);
            params.setEntry(3, 160.0);
            params.setEntry(4, 0.0);
            params.setEntry(5, 0.0);
            params.setEntry(6, Math.PI / 2);

            // At most 100 Gauss-Newton steps, each recomputing the residuals and the linear system
            // at the current parameters.
            for (int iter = 0; iter < 100; iter++) {

                accumulateJacobian(residual, jacobian, candidates, params, boardSize, expectedLengths, errors);
                Array2DRowRealMatrix jacobianMatrix = new Array2DRowRealMatrix(jacobian, false);
                QRDecomposition solver = new QRDecomposition(jacobianMatrix);
                // QR gives the least-squares step for the 6n by 7 system; a rank-deficient matrix
                // makes the solver throw.
                RealVector step = solver.getSolver().solve(residual);
                // Principal point steps are damped to a fifth and distortion steps to a hundredth;
                // the focal and orientation steps are taken in full.
                step.setEntry(2, step.getEntry(2) * 0.2);
                step.setEntry(3, step.getEntry(3) * 0.2);
                step.setEntry(4, step.getEntry(4) * 0.01);
                step.setEntry(5, step.getEntry(5) * 0.01);

                params = params.add(step);

                // Stops once the damped step is shorter than 0.0001; the progress event for that
                // iteration is then not posted.
                if (step.getDistance(zero) < 0.0001) {
                    break;
                }
                // The expression rounds to the iteration number itself: iteration 37 posts 37.
                EventBus.getDefault().post(new CalibrationEvent(CalibrationEvent.CalibrationType.CAMERA_MATRIX, CalibrationEvent.EventStatus.PROGRESS, (int) (iter / 100.0f * 100.0f + 0.5f)));
            }

            // Recomputed with the final parameters so the errors summarized below belong to the
            // returned estimate.
            accumulateJacobian(residual, jacobian, candidates, params, boardSize, expectedLengths, errors);

            double fy = params.getEntry(1);
            // The divisor and the tangent use the fitted orientation. At pi/2 the sine is 1 and
            // the tangent very large, so entry 1 is unchanged and entry 6 is close to 0; fy holds
            // entry 1 from before the division.
            params.setEntry(1, params.getEntry(1) / Math.sin(params.getEntry(6)));
            params.setEntry(6, -fy / Math.tan(params.getEntry(6)));

            // summarize the relative errors
            Accumulator accumulator = new Accumulator();
            for (int i = 0; i < errors.toArray().length; i++) {
                accumulator.addValue(errors.getEntry(i));
            }

            // the 8th element holds the error summary
            double[] result = Arrays.copyOf(params.toArray(), 8);
            result[7] = accumulator.getResult();

            return result;
        }


        /**
         * Maps an image point to a plane position for one frame angle and parameter set; the
         * parameter order is the same as in solve and accumulateJacobian.
         */
        RealVector projectPoint(double Xp, double Yp, double frameAngle, double boardSize, RealVector params) {
            //------------
            //X[0] -- beta_x
            //X[1] -- beta_y
            //X[2] -- Cx
            //X[3] -- Cy
            //X[4] -- K1
            //X[5] -- K2
            //X[6] -- rToC

            double beta_x = params.getEntry(0);
            double beta_y = params.getEntry(1);
            double Cx = params.getEntry(2);
            double Cy = params.getEntry(3);
            double k_1 = params.getEntry(4);
            double k_2 = params.getEntry(5);
            double rTcam = params.getEntry(6);

            //function estimations
            double rX = Math.pow(Xp - Cx, 2.0) * Math.pow(beta_x, -2.0);
            double dy = Yp - Cy;
            double r = rX + Math.pow(dy, 2.0) * Math.pow(beta_y, -2.0);
            // Example: r = 0.01, k1 = 0.1 and k2 = 0 give dist = 1.001.
            double dist = k_2 * Math.pow(r, 2.0) + k_1 * r + 1.0;
            double cotCam = 1.0 / Math.tan(rTcam);
            double negDy = -Yp + Cy;
            double k = (cotCam * negDy * Math.sin(rTcam) - Xp + Cx) * boardSize * beta_y * Math.cos(frameAngle);
            double k3 = Math.cos(frameAngle) * negDy * Math.sin(rTcam);
            double k4 = beta_y * dist;
            // Maps an image point onto board coordinates, using the frame angle frameAngle
            // and the current parameter estimate. A zero denominator here gives an infinite or NaN
            // coordinate.
            double[] xy = {k / (k3 + Math.sin(frameAngle) * k4) / beta_x,
                    (k4 * Math.cos(frameAngle) + Math.sin(rTcam) * Math.sin(frameAngle) * dy) * boardSize * Math.cos(frameAngle)
                    / (-beta_y * dist * Math.sin(frameAngle) + Math.sin(rTcam) * Math.cos(frameAngle) * dy)};

            return new ArrayRealVector(xy, true);

        }

    }
}
