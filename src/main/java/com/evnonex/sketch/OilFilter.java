package com.evnonex.sketch;

import java.util.Arrays;

/**
 * Oil paint effect. Each pixel takes the mean colour of those neighbours (within RADIUS) whose
 * intensity level is the most frequent one around it, so fine detail merges into flat patches.
 */
public class OilFilter {

	private static final int RADIUS = 2;
	private static final int LEVELS = 20;

	public int[] filterPixels(int width, int height, int[] pixels) {
		int[] out = new int[width * height];
		int[] count = new int[LEVELS];
		int[] red = new int[LEVELS], green = new int[LEVELS], blue = new int[LEVELS];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				Arrays.fill(count, 0);
				Arrays.fill(red, 0);
				Arrays.fill(green, 0);
				Arrays.fill(blue, 0);
				for (int ny = Math.max(0, y - RADIUS); ny <= Math.min(height - 1, y + RADIUS); ny++) {
					for (int nx = Math.max(0, x - RADIUS); nx <= Math.min(width - 1, x + RADIUS); nx++) {
						int p = pixels[ny * width + nx];
						int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
						int level = (r + g + b) * LEVELS / (3 * 256);
						count[level]++;
						red[level] += r;
						green[level] += g;
						blue[level] += b;
					}
				}
				int best = 0;
				for (int i = 1; i < LEVELS; i++) {
					if (count[i] > count[best]) {
						best = i;
					}
				}
				int n = count[best];
				out[y * width + x] = (pixels[y * width + x] & 0xff000000) | (red[best] / n) << 16
						| (green[best] / n) << 8 | (blue[best] / n);
			}
		}
		return out;
	}
}
