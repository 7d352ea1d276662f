/*
 * Builds an Intent through chained calls and reads typed extras back out. Each with* method
 * changes the one Intent in place and returns this; build() hands out that same object.
 * withExtra(Serializable) and getExtraByClass both key by the type's simple name, so a value
 * stored by one is found by the other.
 */
package com.android.liantong.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Helper class to either construct an Intent, or get the value of a type-oriented extra from a given
 * Intent.
 * 
 */
public class IntentBuilder {
	/**
	 * Not copied by build(), so with* calls made after build() still change the Intent already
	 * handed out.
	 */
	private final Intent intent;

	public IntentBuilder() {
		intent = new Intent();
	}

	public IntentBuilder(Context context, Class<?> clazz) {
		intent = new Intent(context, clazz);
	}

	public IntentBuilder(String action) {
		intent = new Intent(action);
	}

	public IntentBuilder(String action, Uri uri) {
		intent = new Intent(action, uri);
	}

	public static String bundleToString(Bundle bundle) {
		StringBuilder builder =
				new StringBuilder();
		// Each pair becomes key=value plus a comma, e.g. {a:"1", b:"2"} gives "a=1,b=2" in keySet
		// order; getString yields null for a non-String value, printed as "null".
		for (String key : bundle.keySet()) {
			builder.append(key).append("=").append(bundle.getString(key)).append(",");
		}
		String string = builder.toString();
		// Drops the trailing comma; an empty bundle skips this and returns "".
		if (string.length() > 0) {
			string = string.substring(0, string.length() - 1);
		}
		return string;
	}

	public Intent build() {
		return intent;
	}

	public IntentBuilder withCategory(String category) {
		intent.addCategory(category);
		return this;
	}

	public IntentBuilder withData(Uri data) {
		intent.setData(data);
		return this;
	}

	public IntentBuilder withFlag(int flag) {
		intent.addFlags(flag);
		return this;
	}

	public IntentBuilder withExtra(Serializable extra) {
		String key;
		if (extra instanceof Enum) {
			// An enum constant with its own body has an anonymous class whose simple name is
			// empty, so the enum type's name is used instead.
			key = ((Enum<?>) extra).getDeclaringClass().getSimpleName();
		} else {
			key = extra.getClass().getSimpleName();
		}
		// Two extras of one type would share a key, so the second is rejected rather than
		// replacing the first.
		if (intent.hasExtra(key)) {
			throw new RuntimeException("Trying to store multiple intent extras with same key: " + key);
		}
		intent.putExtra(key, extra);
		return this;
	}

	public IntentBuilder withExtra(String key, Parcelable extra) {
		// The keyed overloads do no duplicate check; a second value under the same key replaces
		// the first.
		intent.putExtra(key, extra);
		return this;
	}

	public IntentBuilder withExtra(String key, Serializable extra) {
		intent.putExtra(key, extra);
		return this;
	}

	public IntentBuilder withExtra(String key, String extra) {
		intent.putExtra(key, extra);
		return this;
	}

	public IntentBuilder withExtra(String key, int extra) {
		intent.putExtra(key, extra);
		return this;
	}

	public IntentBuilder withExtra(String key, long extra) {
		intent.putExtra(key, extra);
		return this;
	}

	public IntentBuilder withExtra(String key, boolean extra) {
		intent.putExtra(key, extra);
		return this;
	}

	@SuppressWarnings("unchecked")
	public static <T> T getExtraByClass(Intent intent, Class<T> clazz) {
		// Extras stored by withExtra(Serializable) are keyed by the simple name of their type.
		return (T) intent.getSerializableExtra(clazz.getSimpleName());
	}
}
