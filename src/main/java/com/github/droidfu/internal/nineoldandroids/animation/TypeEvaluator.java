/*
 * Contract returning the value at a given fraction between a start value and an end value.
 */
package com.github.droidfu.internal.nineoldandroids.animation;

public interface TypeEvaluator<T> {

	public T evaluate(float fraction, T startValue, T endValue);
}
