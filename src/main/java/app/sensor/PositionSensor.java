package app.sensor;

import app.config.CalibrationKey;
import app.config.SensorConfig;

import android.content.Context;

import com.daldenia.serialsensor.framework.SensorBaseController;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import app.data.Frame;
import app.sensor.OrientationData;
import events.ComponentStateEvent;
import app.geometry.Projection;
import app.math.MathUtil;
import app.tracking.ImageStabilizer;
import app.tracking.LowPassFilter;
import app.tracking.OrientationKalmanFilter;
import app.tracking.PointTracker;
import app.tracking.TrajectoryFilter;

/**
 * Fuses orientation, gyroscope, accelerometer and tracked image corners into a position and
 * heading output. The filters are only created in onRequest, so frames must not arrive before it.
 */
public class PositionSensor extends SensorBaseController {

    private static final float LOW_PASS_X_FREQ = 5.0f;
    private static final float LOW_PASS_Y_FREQ = 5.0f;
    private static final float LOW_PASS_Z_FREQ = 5.0f;

    private static final float Y_MOVEMENT_R_MAX = 2.0f;

    private static final int VALUES_PER_FEATURE = 4;
    /**
     * Q16 fixed point: 2^16 = 65536 units per 1.0.
     */
    private static final int FIXED_SCALE = (int) Math.pow(2, 16);
    /**
     * Largest positive 24-bit signed value, 8388607, so encoded magnitudes stop just under 128.0.
     */
    private static final int FIXED_MAX = (int) (Math.pow(2, 23) - 1);

    private OrientationKalmanFilter orientationKfFilter;
    private TrajectoryFilter trajectoryFilter;

    private float[] referencePoint;
    private float unitScale;
    private float heightOffset;

    private boolean gotGyroState = false;
    private boolean gotOrientation = false;
    private boolean stopped = false;

    private long counter = 1;

    private double runningSum = 0;

    private boolean forcedStationary = false;

    private long lastTimeStamp = 0;

    private float previousAngle = 0.0f;
    private final PointTracker cornerBuffer = new PointTracker();

    private float[] currentOrientation = new float[3];
    private final LowPassFilter lowPassX = new LowPassFilter(LOW_PASS_X_FREQ);
    private final LowPassFilter lowPassY = new LowPassFilter(LOW_PASS_Y_FREQ);
    private final LowPassFilter lowPassZ = new LowPassFilter(LOW_PASS_Z_FREQ);


    public PositionSensor(Context context) {
        super(CalibrationKey.Position, context);
    }

    /**
     * Propagates the variance of an image point through its projection onto the floor.
     *
     * @param point point in image
     * @param variance variance of the inputs (point, angle, tilt)
     * @param referencePoint calibration values of the camera
     * @param angle angle in rad
     * @param unitScale scaling factor that converts px to meters
     * @return array(2) of the variances in x and y
     */
    private float[] opticalFlowVariance(float[] point, float[] variance, float[] referencePoint, float angle, float unitScale) {
        // Layout of referencePoint: [0] scale, [1] distance, [2] image center x, [3] image center
        // y.
        float scale = referencePoint[0];
        float distance = referencePoint[1];
        float centerX = referencePoint[2];
        float centerY = referencePoint[3];

        float[] result = new float[2];

        float pointX = point[0];
        float pointY = point[1];
        float varianceX = variance[0];
        float varianceY = variance[1];
        float varianceZ = variance[2];

        float sinAngle = (float) Math.sin(angle);
        float cosAngle = (float) Math.cos(angle);

        float deltaX = pointX - centerX;
        // Image y grows downward, so it is flipped to make deltaY positive above the center.
        float deltaY = -pointY + centerY;

        // precompute because often used later
        float s = sinAngle * distance + deltaY * cosAngle;
        float inverseScale = 1.0f / scale;
        float sSquared = s * s;
        float scaledCos = cosAngle * unitScale;
        float distanceCos = cosAngle * distance;

        // squared jacobian for x
        float dxFirst = sinAngle * unitScale * distance * deltaX / s * inverseScale + scaledCos * distance * deltaX / sSquared * inverseScale * (distanceCos - deltaY * sinAngle);
        float negCosSquaredScale = -(cosAngle * cosAngle) * unitScale;
        float dxSecond = negCosSquaredScale * distance * deltaX / sSquared / scale;
        float dxThird = -cosAngle * unitScale * distance / s / scale;
        // First-order propagation: each output variance is the sum of squared partial derivatives
        // times the matching entry of variance. If s is zero, the float divisions give infinity or
        // NaN rather than throwing.
        result[0] = dxFirst * dxFirst * varianceX + dxSecond * dxSecond * varianceY + dxThird * dxThird * varianceZ;

        // squared jacobian for y
        float shiftedY = pointY - centerY;
        float negSinAngle = -sinAngle;
        float t = distance * negSinAngle + cosAngle * shiftedY;
        float tt = distanceCos + shiftedY * sinAngle;
        float tSquared = t * t;
        float dyFirst = negSinAngle * unitScale / t * tt + scaledCos / tSquared * tt * tt + scaledCos;
        float dySecond = negCosSquaredScale / tSquared * tt + scaledCos / t * sinAngle;
        // The y result uses only the first two variance entries.
        result[1] = dyFirst * dyFirst * varianceX + dySecond * dySecond * varianceY;

        return result;
    }


    /**
     * Builds the list of (index, match) pairs and drops unmatched points, outliers and duplicate matches.
     *
     * @param matchPoints points referenced by the matches
     * @param currentPoints points the matched points are compared with
     * @param pairs receives the remaining (index, match) pairs
     */
    private void rejectBadMatches(int featureCount, short[] features, int[] matchPoints, int[] currentPoints, ArrayList<short[]> pairs) {
        // calculate for each point the distance to its match
        // drop points without a match or too far away
        // for matches shared by several remaining points keep only the one with the lowest score

        ArrayList<Short> removalList = new ArrayList<Short>();
        ArrayList<Short> keptList    = new ArrayList<Short>();
        // features holds VALUES_PER_FEATURE (4) shorts per point: [0] is the matched index and
        // [1] is the score used to break ties. The point arrays hold x,y pairs.
        int[] distances = new int[featureCount];

        int matchedCount = 0;

        int distanceSum = 0;

        // fill distance (sum of absolute differences)
        for (int i = 0; i < featureCount; i++)
        {
            // Match indices of 1000 and above, or below zero, get distance 1001. This keeps them
            // out of the average, and they are removed below unless the cutoff exceeds 1001.
            if (features[i * VALUES_PER_FEATURE] == 1001 || features[i * VALUES_PER_FEATURE] >= 1000 || features[i * VALUES_PER_FEATURE] < 0){
                distances[i] = 1001;
                continue;
            } else {
                distances[i] = Math.abs(matchPoints[features[i * VALUES_PER_FEATURE] * 2]     - currentPoints[i * 2]) +     Math.abs(matchPoints[features[i * VALUES_PER_FEATURE] * 2 + 1] - currentPoints[i * 2 + 1]);
                distanceSum += distances[i];
                matchedCount += 1;
            }
        }

        // With no valid points this is 0/0 = NaN. The int cast turns it into 0, so the cutoff
        // falls back to 10.
        float averageDistance = (float) distanceSum / matchedCount;
        int rounded = (int) (averageDistance + 0.5f);
        // The cutoff is three times the rounded mean distance, at least 10. Distances 4, 6 and 8
        // give mean 6 and cutoff 18. Distances 1, 2 and 3 give 6, which is raised to 10.
        int cutoff = Math.max(rounded * 3, 10);

        for (short i = 0; i < featureCount; i++) {

            // points without a match are always removed
            boolean hasMatch = features[i * VALUES_PER_FEATURE] != 1001;

            // Every point gets an entry, so positions in pairs equal point indices until
            // the final removal.
            pairs.add(new short[]{i, features[i * VALUES_PER_FEATURE]});

            if (!hasMatch) {
                removalList.add(i);
            } else if (distances[i] >= cutoff) {
                removalList.add(i);
            }
        }

        // loop once again and for each pointID select the closest point
        for (short i = 0; i < pairs.size(); i++){
            // exclude points we want to remove or already kept
            if (removalList.contains(i) || keptList.contains(i))
                continue;
            
            short pointID = pairs.get(i)[1];

            ArrayList<Short> duplicateIndices = new ArrayList<Short>();
            for (short j = 0; j < pairs.size(); j++){
                if (!removalList.contains(j) && pairs.get(j)[1] != 1001 && pointID == pairs.get(j)[1]) {
                    duplicateIndices.add(j);
                }
            }

            // in case we have two duplicates, get the minimum and ignore it in further comparison
            if (duplicateIndices.size() > 1) {
                Short minIndex = 0;
                // determine index with minimum value from the features array
                Short min = 300;
                for (Short idx : duplicateIndices) {
                    if (features[idx.shortValue() * VALUES_PER_FEATURE + 1] < min) {
                        min = features[idx.shortValue() * VALUES_PER_FEATURE + 1];
                        minIndex = idx;
                    }
                }

                // only keep the index with the lowest value
                keptList.add(minIndex);

                // remove which every we dont wanna keep
                duplicateIndices.remove(minIndex);
                for (Short idx : duplicateIndices) {
                    if (!removalList.contains(idx)) {
                        removalList.add(idx);
                    }
                }
            }
        }

        // Removing from the highest index down keeps the lower indices valid.
        Collections.sort(removalList, Collections.reverseOrder());
        for (Short idx : removalList) {
            // shortValue widens to int and selects remove(int index). Passing the Short would call
            // remove(Object) and match no element.
            pairs.remove(idx.shortValue());
        }
    }


    /**
     * Caps only the upper side. Callers pass the magnitude and apply the sign afterwards.
     */
    private static int clampToInt24(int value)
    {
        if (value > FIXED_MAX)
            return FIXED_MAX;

        return value;
    }

    /**
     * noise estimation for the kalman filter of the position estimation module
     */
    private float[] opticalFlowNoiseEstimator(ImageStabilizer.Result imageShift) {

        // noise of the optical flow movement is estimated in here:
        // the more movement, the more noisy the signal
        float angleY = imageShift.angles[1];
        // The flow variance grows with the square of the y angle.
        float flowNoise = 0.0009f * angleY * angleY + 7.615437e-05f;

        // The 0.5 * 2 factor is 1, so this clamps |angle| to [0.5, Y_MOVEMENT_R_MAX]. An angle of
        // 0.1 gives 0.5 (variance 0.25), and 3.0 gives 2.0 (variance 4).
        float angleDeviation = Math.max(Math.min(Math.abs(angleY) * 0.5f * 2, Y_MOVEMENT_R_MAX), 0.5f);
        float tiltDeviation = Math.max(Math.min(Math.abs(imageShift.tilt) * 0.5f * 2, Y_MOVEMENT_R_MAX), 0.5f);
        return new float[]{
                flowNoise,
                angleDeviation * angleDeviation,
                tiltDeviation * tiltDeviation
        };
    }

    /**
     * Projects the remaining tracked corners to world coordinates and attaches their variance.
     */
    private void collectCornerPoints(ImageStabilizer.Result imageShift, ArrayList<float[]> worldPoints, ArrayList<short[]> matches) {
        rejectBadMatches(imageShift.count, imageShift.points, imageShift.matches, imageShift.shifts, matches);
        for (int i = 0; i < imageShift.count; i++) {
            int[] points = imageShift.shifts;
            int index = i * 2;
            float[] point = {points[index], points[index + 1]};
            float[] world = Projection.toWorld(point, referencePoint, imageShift.angles[0], unitScale, heightOffset);
            float[] variance = opticalFlowVariance(point, opticalFlowNoiseEstimator(imageShift), referencePoint, imageShift.angles[0], unitScale);
            // Each entry is world x, y, z, variance x, variance y, then image x, y.
            worldPoints.add(new float[]{world[0], world[1], world[2], variance[0], variance[1], point[0], point[1]});
        }
    }


    public static int toFixed(float value)
    {
        int absoluteValue = clampToInt24((int) (Math.abs(value) * FIXED_SCALE));
        // Two's-complement negation: 1.5 gives 98304 and -1.5 gives -98304. 200.0 clamps to
        // 8388607 and -200.0 to -8388607.
        return value < 0 ? (~absoluteValue) + 1 : absoluteValue;
    }

    /**
     * Feeds the corners of a frame into the point tracker and, when it yields an estimate,
     * corrects the orientation and trajectory filters with it.
     */
    private void processCorners(Frame frame, long timestamp) {
        ArrayList<float[]> worldPoints = new ArrayList<>();
        ArrayList<short[]> matches = new ArrayList<>();
        collectCornerPoints((ImageStabilizer.Result) frame.getData(), worldPoints, matches);
        cornerBuffer.track(worldPoints, matches);
        float[] estimate = new float[6];
        // Only a successful estimate touches the filters. estimate[2] corrects the orientation
        // filter.
        if (cornerBuffer.update(((ImageStabilizer.Result) frame.getData()).angles[1], estimate, timestamp)) {
            orientationKfFilter.update(new float[]{estimate[2], 0.25f});
            // Orientation state is in degrees; 0.017453292 is pi/180, converting to radians before
            // rotating the estimate.
            cornerBuffer.rotate(orientationKfFilter.getState()[0] * 0.017453292F, estimate);
            // timestamp is the last accelerometer time, passed alongside the corner frame's own
            // time.
            trajectoryFilter.update(new float[]{estimate[0], -estimate[1]}, timestamp, frame.getTimestamp());
        }
    }

    @Override
    protected void onMessage(Object message){

    }

    @Override
    public void onRequest(SensorConfig config, Object callback) {
        Objects.requireNonNull(config);
        stopped = false;
        // referencePoint keeps this same array, so the zeroed entries 4 to 6 are what later
        // projections read. The array needs at least 7 entries.
        referencePoint = config.getReferencePoint();
        referencePoint[4] = 0;
        referencePoint[5] = 0;
        referencePoint[6] = 0;
        // Largest dimension divided by 1000: 1920 by 1080 gives 1.92.
        unitScale = Math.max(config.getDimensions()[0], config.getDimensions()[1]) / 1000f;
        heightOffset = config.getHeight() / 1000f;

        // Recreating the filters drops any state from an earlier run.
        initFilters();

        EventBus.getDefault().post(new ComponentStateEvent(this.getSensorType().getId(), true));

        forcedStationary = config.isForcedStationary();

        notifyDataListeners(callback);
        notifyDataListeners(config);
    }

    @Override
    protected void onReset()
    {
        // Guarded by stopped so the teardown and the inactive event happen at most once a start.
        if(!stopped)
        {
            initFilters();
            cornerBuffer.reset();
            EventBus.getDefault().post(new ComponentStateEvent(this.getSensorType().getId(), false));
            stopped = true;
        }
    }

    private void initFilters() {

        /*
         * Setup of the orientation Kalman filter
         */
        orientationKfFilter = new OrientationKalmanFilter(3, 2, 2, 1001);
        orientationKfFilter.setProcessNoise(new float[] {44521.0f, 1.0E-8f});// variance for normal running
        orientationKfFilter.setMeasurementNoise(new float[]{0.5f * 0.5f, 1.0E-1f});

        // diagonal covariance matrix
        final float varianceOfOrientation =  0.001f;
        float[][] covariance = new float[3][3];
        covariance[0][0] = varianceOfOrientation;
        covariance[1][1] = varianceOfOrientation;
        covariance[2][2] = varianceOfOrientation;
        orientationKfFilter.setCovariance(covariance);

        /*
         * Position estimation filter
         */
        trajectoryFilter = new TrajectoryFilter(5, 3, 3, 1002);
    }

    public void handleFrame(Frame frame) {

        // accelerometer samples are only used once orientation and gyroscope data have arrived
        boolean ready = gotOrientation && gotGyroState;

        switch(frame.getType())
        {
            case Orientation:
                gotOrientation = true;
                // Orientation and gyroscope frames return early and never emit output.
                currentOrientation = (float[]) frame.getData();
                return;

            case AccelerometerCalibrated_Internal:
                // Accelerometer frames that arrive before both flags are set still advance
                // lastTimeStamp but do not move the filter.
                if(ready) {
                    OrientationData accData = (OrientationData) frame.getData();
                    // The orientation filter's second state, in degrees, is negated and converted
                    // to radians.
                    trajectoryFilter.predict(accData.values, currentOrientation[0], -orientationKfFilter.getState()[1] * 0.017453292F, frame.getTimestamp());
                }
                lastTimeStamp = frame.getTimestamp();

                break;

            case GyroscopeCalibrated_Internal:
                gotGyroState = true;

                OrientationData gyroData = (OrientationData) frame.getData();

                orientationKfFilter.predict(frame.getType(), gyroData.values, currentOrientation[0], gyroData.delta, frame.getStartTime(), frame.getEndTime());
                return;

            case Corner_Internal:
                // Corner frames use the last accelerometer time, not their own, as filter time.
                processCorners(frame, lastTimeStamp);
                updateDialog(new Object[]{this.getSensorType(), cornerBuffer, frame.getExtra()});
                break;

            default:
                break;
        }

        // filter every sample
        if (trajectoryFilter.isReady()) {

            float[] res = trajectoryFilter.getState();

            res = new float[]{
                    res[0],
                    lowPassX.filterAtTime(res[1], lastTimeStamp),
                    lowPassY.filterAtTime(res[2], lastTimeStamp),
                    /* orientation */   filterHeading(orientationKfFilter.getState()[0])
            };

            notifyListeners(new Frame(res, this.getSensorType(), lastTimeStamp));
        }


    }

    private float filterHeading(float rad) {

        // input is in degrees: convert to rad and wrap
        rad = (float) MathUtil.normalizeAngle(rad * 0.017453292F, 0.0);
        // on a wrap-around jump reset the filter to avoid big jumps
        if (Math.abs(previousAngle - rad) > Math.PI) {
            // For example, going from 3.1 to -3.1 jumps 6.2, so the filter restarts at -3.1
            // instead of sweeping through 0.
            lowPassZ.setFilteredValue(rad);
        }
        previousAngle = rad;

        return lowPassZ.filterAtTime(rad, lastTimeStamp);
    }

    @Override
    protected void onStop(){
        reset();
    }

    @Override
    public void onEvent(Object e)
    {
        // Every event is treated as a Frame; other types fail the cast.
        handleFrame((Frame) e);
    }
}
