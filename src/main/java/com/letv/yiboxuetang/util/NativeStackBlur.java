package com.letv.yiboxuetang.util;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap for BlurTransformation: a box blur of the given radius, run horizontally then
 * vertically, on a copy.
 */
public class NativeStackBlur {

	public static Bitmap process(Bitmap source, int radius) {
		int w = source.getWidth(), h = source.getHeight();
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] temp = new int[w * h];
		blur(pixels, temp, w, h, radius, 1, w);
		blur(temp, pixels, h, w, radius, w, 1);
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	/** Averages each run of len pixels (step apart) over a window of 2 * radius + 1, for count runs (stride apart). */
	private static void blur(int[] in, int[] out, int len, int count, int radius, int step, int stride) {
		for (int line = 0; line < count; line++) {
			int base = line * stride;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++, n++) {
					int p = in[base + k * step];
					a += p >>> 24;
					r += (p >> 16) & 0xFF;
					g += (p >> 8) & 0xFF;
					b += p & 0xFF;
				}
				out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
