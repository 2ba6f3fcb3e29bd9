/*
 * Groups matched points into PoseTracker objects and merges their motion estimates. Each track
 * call matches keypoint pairs against the existing trackers, drops trackers left with one entry or
 * fewer, and starts a new tracker from the leftover pairs when few were matched. It then keeps the
 * current points as the next frame's previous points. update and predict gather per-tracker deltas
 * into weighted means and write them into the caller's state array, which becomes lastState, the
 * seed for new trackers.
 */
package app.tracking;

import app.math.Rotation2D;
import app.math.WeightedMeans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PointTracker {

    /**
     * Last merged estimate. Each new PoseTracker starts from it, and reset zeroes it.
     */
    private float[] lastState = new float[6];
    private final List tracks = new ArrayList();
    private List previousPoints = new ArrayList();
    private final AdaptiveSmoother smoother;
    private float smoothingRate;

    public PointTracker() {
        smoother = new AdaptiveSmoother(3);
        smoothingRate = 0.005f;
    }

    private void removeStaleTracks() {
        for (Iterator iterator = tracks.iterator(); iterator.hasNext(); ) {
            PoseTracker poseTracker = (PoseTracker) iterator.next();
            poseTracker.removeInvalidTracks();
            // A tracker needs at least two valid entries to stay.
            if (poseTracker.getTrackCount() <= 1) {
                iterator.remove();
            }
        }
    }

    /**
     * In each pair, index 0 selects the point in currentPoints and index 1 selects the point in
     * previousPoints. Every remaining pair becomes one entry of the new tracker.
     */
    private void addTrack(List currentPoints, List keypoints) {
        PoseTracker poseTracker = new PoseTracker(lastState);
        for (Iterator keypointIterator = keypoints.iterator(); keypointIterator.hasNext(); ) {
            short[] pair = (short[]) keypointIterator.next();
            poseTracker.addTrack(
                    (float[]) currentPoints.get(pair[0]),
                    (float[]) previousPoints.get(pair[1]),
                    pair[0]
            );
        }
        tracks.add(poseTracker);
    }

    private int matchTracks(List currentPoints, List<short[]> keypoints) {
        int matchedCount = 0;
        for (Iterator trackIterator = tracks.iterator(); trackIterator.hasNext(); ) {
            PoseTracker track = (PoseTracker) trackIterator.next();
            List<short[]> matches = new ArrayList<short[]>();
            for (int i = 0; i < track.getTrackCount(); i++) {
                // Each entry is invalidated first, so entries that find no pair in this frame end
                // up removed by removeStaleTracks.
                track.invalidateTrack(i);
                short label = track.getLabel(i);
                for (short[] pair : keypoints) {
                    if (label != pair[1]) {
                        continue;
                    }

                    // The current point needs at least seven floats: 0 to 2 form the state, 3 and
                    // 4 go on the matrix diagonal, and 5 and 6 are passed as the last array.
                    float[] currentPoint = (float[]) currentPoints.get(pair[0]);
                    float[] state = new float[]{currentPoint[0], currentPoint[1], currentPoint[2]};
                    float[][] staticData = new float[3][3];
                    staticData[0][0] = currentPoint[3];
                    staticData[2][2] = currentPoint[4];
                    track.updateTrack(i, state, staticData, new float[]{currentPoint[5], currentPoint[6]},
                            pair[0]);
                    matches.add(pair);
                    break;
                }
            }

            // Matched keypoints are consumed only when a track got more than one of them.
            if (matches.size() > 1) {
                matchedCount += matches.size();
                keypoints.removeAll(matches);
            }
        }
        return matchedCount;
    }

    public boolean update(float motion, float[] state, long timeStamp) {
        ArrayList deltaX = new ArrayList();
        ArrayList deltaY = new ArrayList();
        ArrayList deltaAngle = new ArrayList();
        // The rate scales with the size of motion but never falls below 0.005, for example motion
        // 3.6 gives 0.01. The timed smoother with divisor 1000 lets it rise at once and decay with
        // time constant 3.
        smoothingRate = Math.max(Math.abs((motion * 0.005f) / 1.8f), 0.005f);
        smoothingRate = smoother.smoothTimed(smoothingRate, timeStamp, 1000f);
        boolean updated = false;
        for (Iterator trackIterator = tracks.iterator(); trackIterator.hasNext(); ) {
            PoseTracker track = (PoseTracker) trackIterator.next();
            if (track.update(deltaX, deltaY, deltaAngle, smoothingRate)) {
                updated = true;
            }
        }
        // When no tracker updates, state and lastState stay unchanged.
        if (updated) {
            float[] angleResult = WeightedMeans.weightedMean(deltaAngle);
            float[] xResult = WeightedMeans.weightedMean(deltaX);
            float[] yResult = WeightedMeans.weightedMean(deltaY);
            state[0] = xResult[0];
            state[1] = yResult[0];
            state[2] = angleResult[0];
            state[3] = xResult[1];
            state[4] = yResult[1];
            state[5] = angleResult[1];
            lastState = state.clone();
        }
        return updated;
    }

    public List getTracks() {
        return Collections.unmodifiableList(tracks);
    }

    public void predict(float angle, float[] state) {
        ArrayList deltaX = new ArrayList();
        ArrayList deltaY = new ArrayList();
        for (Iterator iterator = tracks.iterator(); iterator.hasNext(); ) {
            ((PoseTracker) iterator.next()).predict(angle, deltaX, deltaY);
        }
        // Unlike update, this always overwrites state. Index 2 is the given angle, and index 5 is
        // left as it was.
        float[] xResult = WeightedMeans.weightedMean(deltaX);
        float[] yResult = WeightedMeans.weightedMean(deltaY);
        state[0] = xResult[0];
        state[1] = yResult[0];
        state[2] = angle;
        state[3] = xResult[1];
        state[4] = yResult[1];
        lastState = state.clone();
    }

    /**
     * Turns an estimate from update by angle: x and z (0, 1) as a vector, their variances (3, 4)
     * as the diagonal of a covariance.
     */
    public void rotate(float angle, float[] state) {
        float[] position = Rotation2D.rotateVector(new float[]{state[0], state[1]}, angle);
        float[][] variance = Rotation2D.rotateBasis(new float[][]{{state[3], 0}, {0, state[4]}}, angle);
        state[0] = position[0];
        state[1] = position[1];
        state[3] = variance[0][0];
        state[4] = variance[1][1];
    }

    public void reset() {
        tracks.clear();
        lastState = new float[lastState.length];
    }

    public void track(List currentPoints, List<short[]> keypoints) {
        int matchedCount = matchTracks(currentPoints, keypoints);
        removeStaleTracks();
        // A new tracker starts only when fewer than 14 pairs were consumed and a previous frame
        // exists, since the pairs index into previousPoints.
        if (matchedCount < 14 && !previousPoints.isEmpty()) {
            addTrack(currentPoints, keypoints);
        }
        // A shallow copy, so later changes to the caller's list do not affect the next match.
        previousPoints = new ArrayList(currentPoints);
    }
}
