package app.tracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import app.math.Rotation2D;
import app.math.WeightedMeans;

/**
 * Tracker that combines pairs of feature tracks into pose hypotheses.
 *
 * <p>Candidate pairs are built from all unique pairs of tracks and
 * refined into pose hypotheses by iteration. Hypotheses close to the
 * previous pose estimate are kept, their tracks recorded as inliers,
 * and the hypotheses averaged into a single pose.</p>
 */
public class PoseTracker
{

	/**
	 * State of a single tracked feature: current and predicted pose,
	 * covariance and offset, plus validity and label.
	 */
	public static class Track
	{

		/**
		 * Current pose estimate.
		 */
		private final float[] pose;

		/**
		 * Current offset estimate.
		 */
		private final float[] offset;

		/**
		 * Predicted pose estimate.
		 */
		private float[]       predictedPose;

		/**
		 * Predicted offset estimate.
		 */
		private float[]       predictedOffset;

		/**
		 * Covariance matrix of the current pose.
		 */
		private final float[][] covariance;

		/**
		 * Covariance matrix of the predicted pose.
		 */
		private float[][]       predictedCovariance;

		/**
		 * Whether the track is currently valid.
		 */
		private boolean valid;

		/**
		 * Track label.
		 */
		private short label;

		/**
		 * Constructs a track from a current and a predicted state.
		 *
		 * @param p current state (pose 0-2, x and z variance 3-4, offset 5-6)
		 * @param q predicted state (pose 0-2, x and z variance 3-4, offset 5-6)
		 * @param l track label
		 */
		Track(float[] p, float[] q, short l)
		{
			// p and q share one layout: pose in 0-2, x and z variance in 3-4, offset in 5-6. Both
			// need at least seven entries.
			pose = new float[3];
			System.arraycopy(p, 0, pose, 0, 3);
			offset = new float[2];
			System.arraycopy(p, 5, offset, 0, 2);
			predictedPose = new float[3];
			System.arraycopy(q, 0, predictedPose, 0, 3);
			predictedOffset = new float[2];
			System.arraycopy(q, 5, predictedOffset, 0, 2);
			covariance = new float[3][3];
			covariance[0][0] = p[3];
			// Only the diagonal is set: x and z variances from the input and a fixed 4e-06 in the
			// middle. Off-diagonal entries stay zero.
			covariance[1][1] = 4e-06f;
			covariance[2][2] = p[4];
			predictedCovariance = new float[3][3];
			predictedCovariance[0][0] = q[3];
			predictedCovariance[1][1] = 4e-06f;
			predictedCovariance[2][2] = q[4];
			valid = true;
			label = l;
		}

		/**
		 * Returns the predicted pose.
		 *
		 * @return predicted pose
		 */
		float[] getPredictedPose()
		{
			// This returns the internal array, so a caller's changes alter the track.
			return predictedPose;
		}

		/**
		 * Returns the predicted covariance.
		 *
		 * @return predicted covariance
		 */
		float[][] getPredictedCovariance()
		{
			return predictedCovariance;
		}

		/**
		 * Returns the current pose estimate.
		 *
		 * @return current pose estimate
		 */
		float[] getPose()
		{
			return pose;
		}

		/**
		 * Returns the current pose covariance.
		 *
		 * @return current pose covariance
		 */
		float[][] getCovariance()
		{
			return covariance;
		}

		/**
		 * Returns the track label.
		 *
		 * @return track label
		 */
		short getLabel()
		{
			return label;
		}

		/**
		 * Returns the predicted offset.
		 *
		 * @return predicted offset
		 */
		public float[] getPredictedOffset()
		{
			return this.predictedOffset;
		}

		/**
		 * Returns the current offset.
		 *
		 * @return current offset
		 */
		public float[] getOffset()
		{
			return this.offset;
		}

		/**
		 * Reports whether the track is currently valid.
		 *
		 * @return a status boolean; {@code true} valid / {@code false} invalid
		 */
		boolean isValid()
		{
			return valid;
		}

		/**
		 * Marks the track invalid.
		 */
		void invalidate()
		{
			valid = false;
		}

		/**
		 * Replaces the predicted state with copies of the given values
		 * and marks the track valid.
		 *
		 * @param p new predicted pose
		 * @param c new predicted covariance
		 * @param o new predicted offset
		 * @param l new label
		 */
		void update(float[] p, float[][] c, float[] o, short l)
		{
			valid = true;
			this.predictedPose = p.clone();
			this.label = l;
			// clone() on a float[][] copies only the outer array, so the covariance rows stay
			// shared with the caller.
			this.predictedCovariance = c.clone();
			this.predictedOffset = o.clone();
		}

	}

	/**
	 * Set of tracks associated with the current tracker.
	 */
	private final List<Track>   tracks;

	/**
	 * Indices of the tracks considered as inliers
	 */
	private final List<Integer> inliers;

	/**
	 * X offset added to the estimates, rotated by the estimated angle
	 */
	private final float         offsetX;

	/**
	 * Z offset added to the estimates, rotated by the estimated angle
	 */
	private final float         offsetZ;

	/**
	 * Offset added to the estimated angle
	 */
	private final float         angleOffset;

	/**
	 * X variance added to the estimates, rotated by the estimated angle
	 */
	private final float         varianceX;

	/**
	 * Z variance added to the estimates, rotated by the estimated angle
	 */
	private final float         varianceY;

	/**
	 * Variance added to the estimated angle
	 */
	private final float         angleVarianceOffset;

	/**
	 * Last pose estimate as (cos angle, x, -sin angle, z), the refinement's own form; seeds each
	 * refinement.
	 */
	private final float[]       state;

	/**
	 * p holds the x, z and angle offsets in 0-2, then the x variance, z variance and angle
	 * variance in 3-5. state starts at zero, so the first refinement starts from zero translation.
	 */
	PoseTracker(float[] p)
	{
		tracks = new ArrayList<Track>();
		inliers = new ArrayList<Integer>();
		offsetX = p[0];
		offsetZ = p[1];
		angleOffset = p[2];
		varianceX = p[3];
		varianceY = p[4];
		angleVarianceOffset = p[5];
		state = new float[4];
	}

	/**
	 * Returns the number of distinct index-pairs in a collection of size {@code n}
	 *
	 * @param n collection size
	 * @return number of distinct index-pairs
	 */
	private int pairCount(int n)
	{
		// n = 4 gives 6, and n of 0 or 1 gives 0. update keeps n below 500, so n*(n-1) stays well
		// within int.
		return n * (n - 1) / 2;
	}

	/**
	 * Randomly picks 300 distinct pairs from the given list.
	 *
	 * @param pairs pair-hypothesis array
	 * @return subsampled pair-hypothesis array
	 */
	private ArrayList<int[]> subsample(List<int[]> pairs)
	{
		ArrayList<Integer> indices = new ArrayList<Integer>();
		for (int i = 0; i < pairs.size(); i++) indices.add(i);
		ArrayList<int[]> subsampled = new ArrayList<int[]>();
		Random random = new Random();
		// This draws without replacement: each used index is removed, so no pair repeats. update
		// calls it only with more than 300 pairs.
		while (subsampled.size() < 300)
		{
			int index = random.nextInt(indices.size());
			subsampled.add(pairs.get(indices.get(index)));
			indices.remove(index);
		}
		return subsampled;
	}

	/**
	 * Builds the list of unique track-pair hypothesis combinations.
	 *
	 * @param count number of tracks
	 * @return a list of track-pair combinations
	 */
	private ArrayList<int[]> buildPairs(int count)
	{
		ArrayList<int[]> pairs = new ArrayList<int[]>();
		int pairCount = pairCount(count);
		int subtrahend = 0;
		for (int i = 0; i < pairCount; i++)
		{
			// After step i the target size counts the pairs whose first index is at most i. For
			// count 4, i=0 adds (0,1),(0,2),(0,3), i=1 adds (1,2),(1,3), i=2 adds (2,3), and later
			// steps add nothing.
			subtrahend += count - i;
			int addend = 1;
			while (pairs.size() < subtrahend - 1 - i)
			{
				int[] indices = { i, i + addend++ };
				pairs.add(indices);
			}
		}
		return pairs;
	}

	/**
	 * Refines a pair of tracks into a pose hypothesis.
	 *
	 * @param estimate   output buffer; on a true return, contains (x, z, angle, x variance, z variance, angle variance, residual)
	 * @param left       left-anchor track index
	 * @param right      right-anchor track index
	 * @param errorLimit maximum acceptable residual error norm
	 * @return a boolean status; {@code true} if the pair resolved to a pose close to the previous estimate
	 */
	private boolean refinePair(float[] estimate, int left, int right,
																float errorLimit)
	{
		float x1 = getPose(left)[0];
		float x2 = getPredictedPose(left)[0];
		float z1 = getPose(left)[2];
		float z2 = getPredictedPose(left)[2];
		float p1 = getPose(right)[0];
		float p2 = getPredictedPose(right)[0];
		float q1 = getPose(right)[2];
		float q2 = getPredictedPose(right)[2];
		float z = z1 - q1;
		// Pairs whose current z values differ by 0.01 or less are rejected without refinement.
		if (Math.abs(z) > 0.01)
		{
			float[] cost = new float[state.length];
			int maxIterations = 10;
			// Refinement starts from the last estimate (cos, x, sin, z). pose[0] is not touched
			// inside the loop.
			float[] pose = state.clone();
			// iteratively refine the x translation, the sine of the angle and the z translation
			for (int i = 0; i < maxIterations; i++)
			{
				float tx = pose[1];
				float s = pose[2];
				float tz = pose[3];
				// The first three iterations always run. After that a step runs only while the
				// last x step, held in cost[1], exceeds 0.001 in size; cost[0] stays zero.
				if (i < 3 || Math.abs(cost[0]) + Math.abs(cost[1]) > 0.001f)
				{
					float sine2 = s * s;
					// cos = sqrt(1 - s²) needs |s| < 1. Otherwise the step is skipped and the pose
					// is kept. The guard also keeps sineProd = s² - 1 nonzero, so scale stays
					// finite.
					if (sine2 < 1.0f)
					{
						float tz2 = tz * 2.0f;
						float predZSum = z2 + q2;
						float cos2 = 1.0f - sine2;
						float cose = (float) Math.sqrt(cos2);
						float cos3 = cose * cos2;
						float cos3M2 = cos3 * -2.0f;
						float predXDiff = x2 - p2;
						float sineProd = (s + 1.0f) * (s - 1.0f);
						float zTerm = (tz2 - predZSum) * cos3;
						float p1M2 = p1 * -2.0f;
						float cos5 = cos2 * cos3;
						float cos5M2 = cos5 * -2.0f;
						float xProd = x1 * p1;
						float zProd = z1 * q1;
						float xDiff = x1 - p1;
						float xSum = x1 + p1;
						float zSum = z1 + q1;
						float predZDiff = z2 - q2;
						float cos3Q1 = cos3 * q1;
						float cos3Q1Q2 = cos3Q1 + q2;
						float q1Sq = q1 * q1;
						float z1Sq = z1 * z1;
						float cos3Q1Sq = cos3 * q1Sq;
						float p1Sq = p1 * p1;
						float cos3Z1Sq = cos3 * z1Sq;
						float x1Sq = x1 * x1;
						float cos3P1Sq = cos3 * p1Sq;
						float q2M3 = -3.0f * q2;
						float predZ3 = z2 * 3.0f + q2M3;
						float predXDiff3 = predXDiff * 3.0f;
						float zSqSum = q1Sq + z1Sq;
						float xSqSum = p1Sq + x1Sq;
						float xProd2 = xProd * 2.0f;
						float zProdM2 = zProd * -2.0f;
						float txTerm = tx * 2.0f - x2 - p2;
						float cos3P2 = cos3 * p2;
						float cos3X1Sq = cos3 * x1Sq;
						float cos3X2 = cos3 * x2;
						float cos3Tx = cos3 * tx;
						float cos3TxTerm = cos3Tx * -2.0f + cos3P2 + cos3X2;
						float scale = 1.0f / sineProd / 2.0f;
						float sineCos = s * cose * sineProd;
						float x1M2 = x1 * -2.0f;
						float crossTerm = x1M2 * z1 + p1 * 2.0f * q1;
						float sine3 = s * sine2;
						float sine4 = sine2 * sine2;
						float cos3TxHalf = -cos3X2 / 2.0f - cos3P2 / 2.0f + cos3Tx;
						float negTzHalf = -tz / 2.0f;
						float z2Half = z2 / 2.0f;
						float q2Half = q2 / 2.0f;
						float z2Tz = z2 - tz;
						float q2Tz = q2 - tz;
						float txX2 = tx - x2;
						float txP2 = tx - p2;
						float tzTerm = tz * -2.0f + predZSum;
						float p2Half = p2 / 2.0f;
						float txMid = -x2 / 2.0f - p2Half + tx;
						float cos3P1 = cos3 * p1;
						float cos3P1M2 = cos3P1 * -2.0f;
						float cos3Q1M2 = cos3Q1 * -2.0f;
						float p1Cos5M2 = p1 * cos5M2;
						float cos5M2Q1 = cos5M2 * q1;
						float cosDiff = cos5 + cos3M2;
						float distSq = z * z + xSqSum - xProd2;
						float distSqAlt = xDiff * xDiff + zProdM2 + zSqSum;
						float invDistSq = 1.0f / distSq;
						float cosDiffX1Sq = cosDiff * x1Sq;
						float cosDiffZ1Sq = cosDiff * z1Sq;
						float cosDiffP1 = cosDiff * p1;
						float cosDiffQ1 = cosDiff * q1;
						float negCos3Z1Sq = -cos3Z1Sq;
						float negZ2 = -z2;
						float zTwice = z * 2.0f;
						float stepX = cost[1] = (((z2Half + negTzHalf) * x1Sq + ((z2Half - tz + q2Half) * p1 + txX2 * z1 + txMid * q1) * x1
								+ (negTzHalf + q2Half) * p1Sq + (txMid * z1 + q1 * txP2) * p1 - (z1 * z2Tz + q2Tz * q1) * zSum / 2.0f)
								* -4.0f * sineCos + (predZDiff * crossTerm + (zSum * z + p1Sq - x1Sq) * predXDiff) * sine4 - distSq * zSum * sine3
								+ ((negCos3Z1Sq + (cos3Q1M2 - predZDiff) * z1 - (cos3Q1 + predZ3) * q1) * p1
								+ (negCos3Z1Sq + (cos3Q1M2 + predZ3) * z1 - (negZ2 + cos3Q1Q2) * q1) * x1
								- ((tx + x2 / 2.0f - p2 * 1.5f) * z1 - (tx - 1.5f * x2 + p2Half) * q1) * zTwice + txTerm * xProd2
								- txP2 * 2.0f * p1Sq - txX2 * 2.0f * x1Sq) * sine2 + ((zTerm - zSum) * xProd2
								+ (z1Sq + (-2.0f * q1 - zTerm) * z1 + (q1 - zTerm) * q1 - 4.0f * xSum * cos3 * txMid) * zSum
								+ xSqSum * (zTerm + zSum)) * s + x1 * cos3X1Sq + (-cos3P1 + txTerm) * x1Sq
								+ (-cos3P1Sq + txTerm * p1M2 - cosDiffZ1Sq + (cos5M2Q1 - predZDiff) * z1 - (cosDiffQ1 + predZDiff) * q1) * x1 + cos3P1Sq * p1
								+ p1Sq * txTerm + (-cosDiffZ1Sq + (cos5M2Q1 + predZDiff) * z1 - (cosDiffQ1 - predZDiff) * q1) * p1
								+ zTwice * (z1 * txP2 - q1 * txX2)) * invDistSq * scale;
						float stepS = cost[2] = ((xDiff * predZDiff - z * predXDiff) * cose + (predZDiff * z + xDiff * predXDiff) * s) / cose * invDistSq
								* sineProd;
						float negCos3X1Sq = -cos3X1Sq;
						float stepZ = cost[3] = ((-txX2 * z1Sq + (x1M2 * z2Tz - p1 * tzTerm - txTerm * q1) * z1 - txP2 * q1Sq
								+ (-x1 * tzTerm + p1M2 * q2Tz) * q1 + (txX2 * x1 + txP2 * p1) * xSum) * 2.0f * sineCos
								+ (crossTerm * predXDiff + (xSum * xDiff + q1Sq - z1Sq) * predZDiff) * sine4 + distSqAlt * xSum * sine3 + (((cos3P1M2 - predXDiff)
								* x1 + negCos3X1Sq - (cos3P1 + predXDiff3) * p1) * q1 + (negCos3X1Sq + (cos3P1M2 + predXDiff3) * x1 - (cos3P1 - predXDiff) * p1) * z1
								- ((z2 + q2M3 + tz2) * x1 + (z2 - q2 / 3.0f - 0.6666667f * tz) * 3.0f * p1) * xDiff
								+ zProdM2 * tzTerm + q2Tz * 2.0f * q1Sq + z2Tz * 2.0f * z1Sq) * sine2 + ((cos3TxTerm + xSum) * 2.0f * zProd
								+ ((-p1 / 2.0f + cos3TxHalf) * 2.0f * p1 - x1Sq + (p1 + cos3TxHalf) * 2.0f * x1 + zSum * tzTerm * cos3M2)
								* xSum + zSqSum * (cos3TxTerm - xSum)) * s + z1 * cos3Z1Sq + (negZ2 + tz2 - cos3Q1Q2) * z1Sq
								+ (-cos3Q1Sq + tzTerm * 2.0f * q1 - cosDiffX1Sq + (p1Cos5M2 - predXDiff) * x1 - (cosDiffP1 + predXDiff) * p1) * z1 + q1 * cos3Q1Sq
								- tzTerm * q1Sq + (-cosDiffX1Sq + (p1Cos5M2 + predXDiff) * x1 - (cosDiffP1 - predXDiff) * p1) * q1
								+ (-q2Tz * x1 + z2Tz * p1) * 2.0f * xDiff) / distSqAlt * scale;
						pose[1] += stepX;
						pose[2] += stepS;
						pose[3] += stepZ;
					}
				}
			}
			float sine = pose[2];
			// The cosine is taken as non-negative, so hypotheses cover angles within ±90 degrees.
			// Any NaN that reaches the tests below makes every comparison fail, and the pair is
			// rejected.
			pose[0] = (float) Math.sqrt(1 - sine * sine);
			// The residual takes the left track's current pose, moved by the hypothesis, and
			// compares it with that track's predicted pose.
			float deltaX = Math.abs(-getPredictedPose(left)[0] + (getPose(left)[0] * pose[0] + getPose(left)[2] * pose[2] + pose[1]));
			float deltaZ = Math.abs(-getPredictedPose(left)[2] + (-getPose(left)[0] * pose[2] + getPose(left)[2] * pose[0] + pose[3]));
			float closeness = (float) Math.sqrt(deltaZ * deltaZ + deltaX * deltaX);
			float deltaTz = Math.abs(pose[3] - state[3]);
			float deltaAbsX = Math.abs(pose[1] - state[1]);
			float deltaAngle = (float) Math.abs(Math.asin(pose[2]) - Math.asin(state[2]));
			// A pair is accepted only if its residual is below errorLimit and the hypothesis stays
			// near the previous state: under 0.06 in x and z, and under π/20 (9 degrees) in angle.
			if (closeness < errorLimit && deltaTz < 0.06f && deltaAbsX < 0.06f && deltaAngle < 0.15707964f)
			{
				float leftCovX = getCovariance(left)[0][0];
				float leftPredCovX = getPredictedCovariance(left)[0][0];
				float leftCovZ = getCovariance(left)[2][2];
				float leftPredCovZ = getPredictedCovariance(left)[2][2];
				float rightCovX = getCovariance(right)[0][0];
				float rightPredCovX = getPredictedCovariance(right)[0][0];
				float rightCovZ = getCovariance(right)[2][2];
				float rightPredCovZ = getPredictedCovariance(right)[2][2];
				float dx = x2 - p2;
				float rightXSq = p1 * p1;
				float dz = z2 - q2;
				float dxM2 = dx * -2.0f;
				float z1Dz2 = z1 * dz * 2.0f;
				float rightZSq = q1 * q1;
				float leftXSq = x1 * x1;
				float leftZSq = z1 * z1;
				float crossM2 = -2.0f * x1 * p1;
				float z1Twice = 2.0f * z1;
				float normSq = crossM2 - z1Twice * q1 + rightZSq + leftXSq + rightXSq + leftZSq;
				// The variances below mix the current and predicted covariances of both tracks,
				// weighted by squared gains. The cross term feeds z variance into x and x variance
				// into z.
				float gainLeft = (dx * rightXSq * p1 + (dxM2 * x1 + dz * q1 - z1Dz2) * rightXSq
						+ (z1Dz2 * x1 + dx * rightZSq + dx * leftXSq - leftZSq * dx) * p1
						- (-dz * rightZSq + (-dxM2 * x1 + z1Dz2) * q1 + dz * leftXSq - z1Twice * dx * x1 - leftZSq * dz) * q1)
						/ (normSq * normSq);
				float gainRight = Math.abs(gainLeft) - 1.0f;
				float sepSq = crossM2 + leftXSq + rightXSq + z * z;
				float cross = (x1 * q1 - z1 * p1) / sepSq;
				float gainLeftSq = gainLeft * gainLeft;
				float gainRightSq = gainRight * gainRight;
				float crossSq = cross * cross;
				float zCovSum = leftCovZ + rightCovZ + leftPredCovZ + rightPredCovZ;
				float varX = (leftCovX + leftPredCovX) * gainLeftSq + (rightCovX + rightPredCovX) * gainRightSq + crossSq * zCovSum;
				float xCovSum = leftCovX + rightCovX + leftPredCovX + rightPredCovX;
				float varZ = gainLeftSq * (leftCovZ + leftPredCovZ) + gainRightSq * (rightCovZ + rightPredCovZ) + crossSq * xCovSum;
				float dzNorm = z / sepSq;
				float dxNorm = (p1 - x1) / sepSq;
				float dzNormSq = dzNorm * dzNorm;
				float dxNormSq = dxNorm * dxNorm;
				float angleVar = dzNormSq * xCovSum + dxNormSq * zCovSum;
				float angleVarAlt = dxNormSq * xCovSum + dzNormSq * zCovSum;
				float angleScale;
				float angle;
				// Below cos 0.7071, that is beyond 45 degrees, the angle comes from acos and the
				// other variance mix is used. The squared derivative, 1/(1-c²) here or 1/(1-s²)
				// otherwise, scales the variance.
				if (pose[0] < 0.7071f)
				{
					angle = -Math.signum(pose[2]) * (float) Math.acos(pose[0]);
					float cosine = pose[0];
					angleScale = 1.0f / (1.0f - cosine * cosine);
					angleVar = angleVarAlt;
				}
				else
				{
					// The angle sign is opposite to the sine in pose[2], and both branches follow
					// that convention.
					angle = (float) -Math.asin(pose[2]);
					float sineValue = pose[2];
					angleScale = 1.0f / (1.0f - sineValue * sineValue);
				}
				float angleVariance = angleScale * angleVar;
				// Layout is 0 x, 1 z, 2 angle, 3-5 their variances, 6 residual. update reads the
				// value and variance columns in these pairs.
				estimate[0] = pose[1];
				estimate[3] = varX;
				estimate[1] = pose[3];
				estimate[4] = varZ;
				estimate[2] = angle;
				estimate[5] = angleVariance;
				estimate[6] = closeness;
				return true;
			}
		}
		return false;
	}

	/**
	 * Records pose tracks contributing to a new refined pose hypothesis.
	 *
	 * @param indices set of track indices contributing to a pose hypothesis
	 */
	public void addInliers(int indices[])
	{
		for (int index : indices)
		{
			// Indices stay unique. contains scans the list linearly.
			if (!inliers.contains(index)) inliers.add(index);
		}
	}

	/**
	 * Registers a new feature track with the tracker's internal track set.
	 *
	 * @param p   predicted state attributes
	 * @param q   current state attributes
	 * @param l   new label
	 */
	public void addTrack(float[] p, float[] q, short l)
	{
		// Track takes the current state first, so the arguments are swapped here.
		tracks.add(new Track(q, p, l));
	}

	/**
	 * Resets the set of inliers, builds track-pair combinations, refines
	 * them into pose hypotheses and averages the accepted ones.
	 *
	 * @param xEstimates     receives the x estimate and its variance
	 * @param zEstimates     receives the z estimate and its variance
	 * @param angleEstimates receives the angle estimate and its variance
	 * @param limit          error limit
	 * @return a boolean status; {@code true} if a pose was refined
	 */
	public boolean update(List<float[]> xEstimates, List<float[]> zEstimates,
												 List<float[]> angleEstimates, float limit)
	{
		// Inliers are rebuilt each call, so only pairs accepted in this call count.
		clearInliers();
		int trackCount = getTrackCount();
		List<float[]> poses = new ArrayList<float[]>();
		// A pair needs at least two tracks. With 500 or more tracks refinement is skipped and
		// false is returned. Invalid tracks still take part until removeInvalidTracks runs.
		if (trackCount > 1 && trackCount < 500)
		{
			ArrayList<int[]> pairs = buildPairs(trackCount);
			// Above 25 tracks there are more than 300 pairs (26 tracks give 325), so a random 300
			// are kept.
			if (pairs.size() > 300) pairs = subsample(pairs);
			for (int[] index : pairs)
			{
				float[] pose = new float[7];
				if (refinePair(pose, index[0], index[1], limit))
				{
					poses.add(pose);
					addInliers(index);
				}
			}
		}
		if (!poses.isEmpty())
		{
			// Each call pairs a value column with its variance column. Element 0 of the result is
			// used as the value and element 1 as its variance.
			float[] xMean = WeightedMeans.weightedMeanOfColumns(poses, 0, 3);
			float[] zMean = WeightedMeans.weightedMeanOfColumns(poses, 1, 4);
			float[] angleMean = WeightedMeans.weightedMeanOfColumns(poses, 2, 5);
			// state keeps the estimate before offsets are added. The next refinement and its
			// thresholds therefore compare against unoffset values.
			state[0] = (float) Math.cos(angleMean[0]);
			state[1] = xMean[0];
			// The refinement's sine has the opposite sign to the angle.
			state[2] = (float) -Math.sin(angleMean[0]);
			state[3] = zMean[0];
			// The offsets and variances are rotated by the estimated angle before they are added.
			float[] positionOffsets = offsetAt(angleMean[0]);
			float[] varianceOffsets = varianceAt(angleMean[0]);
			xMean[0] += positionOffsets[0];
			zMean[0] += positionOffsets[1];
			angleMean[0] += getAngleOffset();
			xMean[1] += varianceOffsets[0];
			zMean[1] += varianceOffsets[1];
			angleMean[1] += getAngleVarianceOffset();
			xEstimates.add(xMean);
			zEstimates.add(zMean);
			angleEstimates.add(angleMean);
			return true;
		}
		return false;
	}

	/**
	 * Removes all entries from the inlier set.
	 */
	public void clearInliers()
	{
		inliers.clear();
	}

	/**
	 * Returns the offset added to the estimated angle
	 *
	 * @return angle offset
	 */
	public float getAngleOffset()
	{
		return angleOffset;
	}

	/**
	 * Returns the variance added to the estimated angle
	 *
	 * @return angle variance
	 */
	public float getAngleVarianceOffset()
	{
		return angleVarianceOffset;
	}

	/**
	 * Rotates the (x, z) offset by the given angle
	 *
	 * @param t angle
	 * @return rotated offset
	 */
	public float[] offsetAt(float t)
	{
		return Rotation2D.rotateVector(new float[] { offsetX, offsetZ }, t);
	}

	/**
	 * Rotates the (x, z) variance by the given angle
	 *
	 * @param t angle
	 * @return diagonal of the rotated variance matrix
	 */
	public float[] varianceAt(float t)
	{
		float[][] variance = new float[2][2];
		variance[0][0] = varianceX;
		variance[1][1] = varianceY;
		float[][] offsetVariance = Rotation2D.rotateBasis(variance, t);
		return new float[] { offsetVariance[0][0], offsetVariance[1][1] };
	}

	/**
	 * Returns the indices of the inlier tracks.
	 *
	 * @return unmodifiable view of the inlier set
	 */
	public List<Integer> getInliers()
	{
		return Collections.unmodifiableList(inliers);
	}

	/**
	 * Returns the tracks affiliated with the tracker.
	 *
	 * @return unmodifiable view of the tracks
	 */
	public List<Track> getTracks()
	{
		return Collections.unmodifiableList(tracks);
	}

	/**
	 * Accessor for predicted track covariance
	 *
	 * @param index track index
	 * @return predicted covariance matrix
	 */
	public float[][] getPredictedCovariance(int index)
	{
		return tracks.get(index).getPredictedCovariance();
	}

	/**
	 * Accessor for predicted pose attributes
	 *
	 * @param index track index
	 * @return predicted pose attributes
	 */
	public float[] getPredictedPose(int index)
	{
		return tracks.get(index).getPredictedPose();
	}

	/**
	 * Accessor for current covariance attributes
	 *
	 * @param index track index
	 * @return current covariance attributes
	 */
	public float[][] getCovariance(int index)
	{
		return tracks.get(index).getCovariance();
	}

	/**
	 * Accessor for current pose attributes
	 *
	 * @param index track index
	 * @return current pose attributes
	 */
	public float[] getPose(int index)
	{
		return tracks.get(index).getPose();
	}

	/**
	 * Accessor for the track label.
	 *
	 * @param index track index
	 * @return track label
	 */
	public short getLabel(int index)
	{
		return tracks.get(index).getLabel();
	}

	/**
	 * Returns the number of tracks affiliated with the tracker.
	 *
	 * @return track count
	 */
	public int getTrackCount()
	{
		return tracks.size();
	}

	/**
	 * Emits a single pose estimate from the inlier tracks for a given angle.
	 *
	 * @param t   angle
	 * @param xEstimates receives the x estimate and its variance
	 * @param zEstimates receives the z estimate and its variance
	 */
	public void predict(float t, List<float[]> xEstimates, List<float[]> zEstimates)
	{
		List<float[]> poses = new ArrayList<float[]>();
		List<float[]> offsets = new ArrayList<float[]>();
		// This removes the angle offset that update adds, so t matches the angle kept in state.
		t -= getAngleOffset();
		// With no inliers nothing is added to xEstimates or zEstimates, and state is left unchanged.
		if (!inliers.isEmpty())
		{
			for (int i : inliers)
			{
				// Each inlier contributes its predicted position minus its current position
				// rotated by t. x and z are pose entries 0 and 2.
				float[] pos = Rotation2D.subtractVectors(new float[] { getPredictedPose(i)[0], getPredictedPose(i)[2] }, Rotation2D.rotateVector(new float[] { getPose(i)[0], getPose(i)[2] }, t));
				// The covariance is the predicted 2x2 block plus the current block rotated by t.
				// Only the diagonal is kept as the variances.
				float[][] covariance = Rotation2D.addBases(new float[][]
						{
								{ getPredictedCovariance(i)[0][0], getPredictedCovariance(i)[0][2] },
								{ getPredictedCovariance(i)[2][0], getPredictedCovariance(i)[2][2] },
						}, Rotation2D.rotateBasis(new float[][]
						{
								{ getCovariance(i)[0][0], getCovariance(i)[0][2] },
								{ getCovariance(i)[2][0], getCovariance(i)[2][2] }
						}, t));
				poses.add(new float[] { pos[0], covariance[0][0] });
				offsets.add(new float[] { pos[1], covariance[1][1] });
			}
			float[] weightedPoses = WeightedMeans.weightedMean(poses);
			float[] weightedOffsets = WeightedMeans.weightedMean(offsets);
			state[0] = (float) Math.cos(t);
			state[1] = weightedPoses[0];
			state[2] = (float) -Math.sin(t);
			state[3] = weightedOffsets[0];
			float[] positionOffsets = offsetAt(t);
			float[] varianceOffsets = varianceAt(t);
			weightedPoses[0] += positionOffsets[0];
			weightedOffsets[0] += positionOffsets[1];
			weightedPoses[1] += varianceOffsets[0];
			weightedOffsets[1] += varianceOffsets[1];
			xEstimates.add(weightedPoses);
			zEstimates.add(weightedOffsets);
		}
	}

	/**
	 * Purges tracks marked invalid
	 */
	public void removeInvalidTracks()
	{
		// Iterator removal avoids a ConcurrentModificationException. Later tracks shift position,
		// so inlier indices recorded earlier may then refer to other tracks.
		for (Iterator<Track> i = tracks.iterator(); i.hasNext(); )
		{
			Track track = i.next();
			if (!track.isValid()) i.remove();
		}
	}

	/**
	 * Mark the track specified as invalid
	 *
	 * @param index track index
	 */
	public void invalidateTrack(int index)
	{
		tracks.get(index).invalidate();
	}

	/**
	 * Update the track specified.
	 *
	 * @param index track index
	 * @param p     predicted pose
	 * @param q     predicted covariance
	 * @param o     predicted offset
	 * @param label new label
	 */
	public void updateTrack(int index, float[] p, float[][] q, float[] o, short label)
	{
		// This marks the track valid again and leaves the current pose, offset and covariance
		// unchanged.
		tracks.get(index).update(p, q, o, label);
	}

}
