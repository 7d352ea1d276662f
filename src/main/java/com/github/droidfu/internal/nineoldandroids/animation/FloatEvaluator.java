/*
 * Linearly interpolates two numbers as floats, start + fraction * (end - start); fraction 0.25
 * from 4 to 8 gives 5.
 */
package com.github.droidfu.internal.nineoldandroids.animation;

public class FloatEvaluator implements TypeEvaluator<Number> {

	public Float evaluate(float fraction, Number startValue, Number endValue) {
		float startFloat = startValue.floatValue();
		return startFloat + fraction * (endValue.floatValue() - startFloat);
	}
}
