/*
 * Computes arc cosine by taking the arc sine as an arc tangent, folding that tangent into a small
 * range with symmetry and pi/6 shifts, applying a rational approximation, then undoing each fold.
 */
package unnamed;

public final class TrigUtils {
    // Returns the arc cosine of the value, computed as pi/2 minus its arc sine.
    public static double arccos(double value) {
        if (value < -1.0D || value > 1.0D) return Double.NaN;
        double angle;
        // At -1 and 1 the tangent below would divide by zero, so the arc sine is set directly.
        if (value == -1.0D) {
            angle = -1.5707963267948966D;
        } else if (value == 1.0D) {
            angle = 1.5707963267948966D;
        } else {
            double tangent = value / Math.sqrt(1.0D - value * value);
            boolean negative = false;
            boolean inverted = false;
            int steps = 0;
            if (tangent < 0.0D) {
                tangent = -tangent;
                negative = true;
            }

            // Uses atan(t) = pi/2 - atan(1/t) to keep the tangent at most 1; undone below.
            if (tangent > 1.0D) {
                tangent = 1.0D / tangent;
                inverted = true;
            }

            // Reduce the argument by steps of pi/6 until it is below pi/12.
            for (; tangent > 0.2617993877991494D; tangent = (tangent * 1.7320508075688772D - 1.0D) * (1.0D / (tangent + 1.7320508075688772D))) {
                ++steps;
            }

            double square = tangent * tangent;
            angle = (0.55913709D / (square + 1.4087812D) + 0.60310579D - square * 0.05160454D) * tangent;

            // Example: value 0.5 gives tangent about 0.577, one step reduces it to about 0, so
            // angle becomes pi/6 and the result is pi/3.
            for (; steps > 0; --steps) {
                angle += 0.5235987755982988D;
            }

            if (inverted) {
                angle = 1.5707963267948966D - angle;
            }

            if (negative) {
                angle = -angle;
            }
        }

        return 1.5707963267948966D - angle;
    }
}
