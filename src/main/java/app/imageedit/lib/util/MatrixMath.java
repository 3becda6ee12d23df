package app.imageedit.lib.util;

/**
 * A 3x3 matrix in android.graphics.Matrix value order (MSCALE_X, MSKEW_X, MTRANS_X, MSKEW_Y, MSCALE_Y,
 * MTRANS_Y, MPERSP_0, MPERSP_1, MPERSP_2), used to map view coordinates back to bitmap coordinates.
 */
public class MatrixMath {

    private final float[] values;

    public MatrixMath(float[] values) {
        if (values == null || values.length != 9) {
            throw new IllegalArgumentException("a 3x3 matrix needs 9 values");
        }
        this.values = values.clone();
    }

    public float[] getValues() {
        return values.clone();
    }

    public float determinant() {
        float[] m = values;
        return m[0] * (m[4] * m[8] - m[5] * m[7])
                - m[1] * (m[3] * m[8] - m[5] * m[6])
                + m[2] * (m[3] * m[7] - m[4] * m[6]);
    }

    /** The inverse matrix (adjugate over determinant); a singular matrix has none. */
    public MatrixMath invert() {
        float det = determinant();
        if (det == 0) {
            throw new ArithmeticException("matrix is not invertible");
        }
        float[] m = values;
        float[] r = new float[9];
        r[0] = (m[4] * m[8] - m[5] * m[7]) / det;
        r[1] = (m[2] * m[7] - m[1] * m[8]) / det;
        r[2] = (m[1] * m[5] - m[2] * m[4]) / det;
        r[3] = (m[5] * m[6] - m[3] * m[8]) / det;
        r[4] = (m[0] * m[8] - m[2] * m[6]) / det;
        r[5] = (m[2] * m[3] - m[0] * m[5]) / det;
        r[6] = (m[3] * m[7] - m[4] * m[6]) / det;
        r[7] = (m[1] * m[6] - m[0] * m[7]) / det;
        r[8] = (m[0] * m[4] - m[1] * m[3]) / det;
        return new MatrixMath(r);
    }
}
