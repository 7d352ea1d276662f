/*
 * Stand-in for the Barcode Scanner client's CaptureActivity (not served as a package; the camera is
 * a device). The picture at external storage liantong/capture.png stands for the camera's frame:
 * it is decoded with com.google.zxing:core (ISO-8859-1, as the caller converts with
 * CharSet.iso2gbk). A readable code finishes with result code 100 and extra "uri" holding its text;
 * none finishes RESULT_CANCELED.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Decodes one file and finishes at once with no view, whereas the Barcode Scanner app's
		// CaptureActivity shows a camera preview and scans frames until it reads a code.
		Bitmap frame = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/liantong/capture.png");
		setResult(RESULT_CANCELED);
		if (frame != null) {
			int w = frame.getWidth(), h = frame.getHeight();
			int[] pixels = new int[w * h];
			frame.getPixels(pixels, 0, w, 0, 0, w, h);
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			hints.put(DecodeHintType.CHARACTER_SET, "ISO-8859-1");
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			try {
				String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(w, h, pixels))), hints).getText();
				setResult(100, new Intent().putExtra("uri", text));
			} catch (Exception e) {
				// no readable code in the frame
			}
		}
		finish();
	}
}
