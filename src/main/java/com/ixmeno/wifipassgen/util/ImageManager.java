/*
 * Draws a 128x128 avatar: a filled circle with a colour picked from a fixed table by the hash of
 * the sign text, the text centred on it in white, and a white ring drawn over the circle edge. The
 * Roboto Light typeface is loaded from assets once and cached in a static field for later calls.
 */
package com.ixmeno.wifipassgen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class ImageManager {
	/**
	 * Circle radius and text size in pixels; a radius of 60 around centre 64 leaves a 4-pixel
	 * margin on each side of the 128-pixel bitmap.
	 */
	private static final int AVATAR_CIRCLE_SIZE = 60;
	private static Typeface oRobotoLite = null;

	private static final String aColors[] = {
		"#ff2e4974","#ff6ba97b","#ffbc5151","#ff6599cf","#ff403d89","#ffe16d8e","#ff6c418a","#ff9ab067","#ff89563d","#ffbc7529","#ffd6aa25","#ff989487","#ff6bb78f","#ff7f6f9a","#ffea5f83","#ff24568e",
		"#ff7aa40a","#ff62786b","#ff786a62","#ff373432","#ffe85700","#ff476a85","#ff349478","#ff80a3b3","#ff1c8dc2","#ffdd7695","#ffe9a939","#ffb96146","#ff78964e","#ff72776a","#ff3c4445","#ff0b232c",
		"#ff7478cf","#ff285592","#ff04adbc","#ff250a00","#ff970000","#ff333333","#ffb5ac8d","#ff5b1d1d","#ff1d405b","#ff496c87","#ff498770","#ffd4af56","#ffd87d2c","#ffd43e16","#ffaa0b0b","#ff97665b",
		"#ff948986","#ff704237","#ff6f7037","#ff95961c","#ff5078ba","#ff4e3e77","#ff3d3552","#ffeaaa11","#ff4b6912","#ff717e48","#ff4e5149"};

	public static Bitmap drawAvatarBySign(Context oContext, String sSign){

		int nRadius = AVATAR_CIRCLE_SIZE;
		Bitmap oResBmp = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
		Paint oPaint = new Paint();
		oPaint.setAntiAlias(true);
		oPaint.setSubpixelText(true);
		Canvas oCanvas = new Canvas(oResBmp);

		oCanvas.drawARGB(0, 0, 0, 0);
		oPaint.setStyle(android.graphics.Paint.Style.FILL);

		int nSign = sSign.hashCode();
		// hashCode can be negative, and % keeps the sign, so abs keeps the index in range; with
		// the 59 colours, a hash of -130 gives -130 % 59 = -12, which becomes index 12.
		int nClrIndex = Math.abs(nSign % aColors.length);
		oPaint.setColor(Color.parseColor(aColors[nClrIndex]));
		oCanvas.drawCircle(64, 64, nRadius, oPaint);

		// Cached after the first load, so later calls reuse the same Typeface and ignore their
		// Context for fonts.
		if (oRobotoLite == null){
			oRobotoLite = Typeface.createFromAsset(oContext.getAssets(), "fonts/Roboto-Light.ttf");
		}

		if (oRobotoLite != null)
			oPaint.setTypeface(oRobotoLite);

		oPaint.setTextSize(nRadius);
		oPaint.setFakeBoldText(true);

		Rect bounds = new Rect();
		// The inked height from getTextBounds is used to centre the text vertically, and the
		// advance width from measureText centres it horizontally.
		oPaint.getTextBounds(sSign, 0, sSign.length(), bounds);
		float fTextH = bounds.height();
		float fTextW = oPaint.measureText(sSign);
		oPaint.setColor(Color.WHITE);
		// A baseline at 64 plus half the ink height centres the glyphs, so a text 44 pixels high
		// sits on baseline 86; text containing Q is raised a further 4 pixels.
		oCanvas.drawText(sSign,
				64 - fTextW/2,
				64 + fTextH/2 + (sSign.contains("Q") ? -4 : 0),
				oPaint);

		// The ring is drawn last so it lies over the fill, and the 3-pixel stroke is centred on
		// the same radius-60 edge.
		oPaint.setStyle(Paint.Style.STROKE);
		oPaint.setColor(Color.WHITE);
		oPaint.setStrokeWidth(3);
		oCanvas.drawCircle(64, 64, nRadius, oPaint);
		return oResBmp;
	}

}
