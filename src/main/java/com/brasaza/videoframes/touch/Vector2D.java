package com.brasaza.videoframes.touch;

import android.graphics.PointF;

/**
 * A 2D vector, such as the span between two fingers.
 */
public class Vector2D extends PointF {

	/**
	 * The angle in degrees, in -180..180, that turns v1 onto v2. Positive is clockwise on screen.
	 */
	public static float getAngle(Vector2D v1, Vector2D v2) {
		double cross = v1.x * v2.y - v1.y * v2.x;
		double dot = v1.x * v2.x + v1.y * v2.y;
		return (float) Math.toDegrees(Math.atan2(cross, dot));
	}
}
