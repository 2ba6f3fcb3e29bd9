package calibration;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CameraCalibratorTest {

    /**
     * Views of a 100 x 150 rectangle on the floor, taken at several tilts by a camera with
     * fx 260, fy 250 and centre (125, 155), projected with the model's own inverse.
     */
    @Test
    public void solveRecoversIntrinsics() {
        double fx = 260, fy = 250, cx = 125, cy = 155, board = 400, w = 100, h = 150;
        List<CameraCalibrator.CandidateRect> views = new ArrayList<>();
        for (int f = 0; f < 12; f++) {
            double angle = 0.5 + 0.05 * f, x0 = -40 + 5 * f, y0 = 500 + 20 * f;
            double[][] corners = {{x0, y0}, {x0 + w, y0}, {x0 + w, y0 + h}, {x0, y0 + h}};
            CameraCalibrator.CandidateRect view = new CameraCalibrator.CandidateRect();
            view.angle = (float) angle;
            double c = Math.cos(angle), s = Math.sin(angle);
            for (int q = 0; q < 4; q++) {
                double dy = fy * (board * c * c + corners[q][1] * s) / (c * (corners[q][1] - board * s));
                double dx = -corners[q][0] * fx * (dy * c - fy * s) / (board * fy * c);
                view.xs[q] = (int) Math.round(cx + dx);
                view.ys[q] = (int) Math.round(cy + dy);
            }
            views.add(view);
        }
        double[] result = new CameraCalibrator.CalibrationTask(views, new float[]{(float) w, (float) h}, (float) board, 240f).solve();
        assertEquals(fx, result[0], 2);
        assertEquals(fy, result[1], 3);
        assertEquals(cx, result[2], 2);
        assertEquals(cy, result[3], 3);
        // Pixel rounding leaves a relative side-length error well below the page's 3 % band.
        assertEquals(0, result[7], 1);
    }
}
