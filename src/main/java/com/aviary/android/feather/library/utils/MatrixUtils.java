package com.aviary.android.feather.library.utils;

import android.graphics.Matrix;

/**
 * The Class MatrixUtils.
 */
public class MatrixUtils {
    /**
     * Gets the scale.
     * 
     * @param matrix
     *            the matrix
     * @return Return the scale factor
     */
    public static float[] getScale( Matrix matrix ) {
        float[] values = getValues( matrix );
        return new float[] {
                values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]
        };
    }

    /**
     * Gets the values.
     * 
     * @param matrix
     *            the matrix
     * @return the values
     */
    public static float[] getValues( Matrix matrix ) {
        float[] values = new float[9];
        matrix.getValues( values );
        return values;
    }

    /**
     * Apply a matrix to a point pair.
     * 
     * @param matrix
     *            the matrix
     * @param points
     *            the points coordinates
     */
    public static void mapPoints( Matrix matrix, float[] points ) {
        float[] m = new float[] {
                0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        matrix.getValues( m );

        points[0] = points[0] * m[Matrix.MSCALE_X] + m[Matrix.MTRANS_X];
        points[1] = points[1] * m[Matrix.MSCALE_Y] + m[Matrix.MTRANS_Y];

        if ( points.length == 4 ) {
            points[2] = points[2] * m[Matrix.MSCALE_X] + m[Matrix.MTRANS_X];
            points[3] = points[3] * m[Matrix.MSCALE_Y] + m[Matrix.MTRANS_Y];
        }
    }

}
