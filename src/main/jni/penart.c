/*
 * libPenArt: the app's own image processing, reached through JNI from NativeFunc and
 * SketchEditor.nativeInit.
 *
 * It holds two pixel slots of w x h Android ARGB ints (0xAARRGGBB): slot 0 is the photo as
 * loaded, slot 1 the result. Every sketch filter and photo effect reads slot 0 and writes an
 * opaque result to slot 1, so they never stack. Until something is written to slot 1 it reads
 * back as the photo. The pen texture sent by the app shades the pencil modes.
 * One lock guards the state, because the app loads, filters and reads rows from different threads.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef unsigned char u8;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int W, H;                 /* slot size, 0 before init and after exit */
static uint32_t *slot[2];
static int hasResult;            /* 0: slot 1 reads back as slot 0 */
static u8 *tex;                  /* pen texture as darkness (255 - grey), TW x TH */
static int TW, TH;

#define R_(p) ((int)((p) >> 16) & 255)
#define G_(p) ((int)((p) >> 8) & 255)
#define B_(p) ((int)(p) & 255)

static int clampi(int v, int lo, int hi) { return v < lo ? lo : v > hi ? hi : v; }
static int lum(uint32_t p) { return (R_(p) * 299 + G_(p) * 587 + B_(p) * 114 + 500) / 1000; }
static uint32_t rgb(int r, int g, int b)
{
	return 0xFF000000u | (uint32_t)clampi(r, 0, 255) << 16 | (uint32_t)clampi(g, 0, 255) << 8
		| (uint32_t)clampi(b, 0, 255);
}
/* colour p scaled by v/255 (keeps the hue) */
static uint32_t shade(uint32_t p, int v)
{
	return rgb((R_(p) * v + 127) / 255, (G_(p) * v + 127) / 255, (B_(p) * v + 127) / 255);
}
/* colour p mixed 70% with white paper (keeps the hue), then scaled by v/255 */
static uint32_t tint(uint32_t p, int v)
{
	return shade(rgb(76 + R_(p) * 7 / 10, 76 + G_(p) * 7 / 10, 76 + B_(p) * 7 / 10), v);
}

/* ---------------------------------------------------------------- planes and blur */

/* grey plane (which 3) or one colour channel (0 red, 1 green, 2 blue) of slot 0 */
static u8 *plane(int which)
{
	u8 *p = malloc((size_t)W * H);
	if (!p) return NULL;
	for (int i = 0; i < W * H; i++) {
		uint32_t c = slot[0][i];
		p[i] = which == 3 ? (uint32_t)lum(c) : (c >> (16 - 8 * which)) & 255;
	}
	return p;
}

/* one box pass along count lines of n values; edges are clamped */
static void boxPass(const u8 *src, u8 *dst, int n, int step, int count, int lineStep, int r)
{
	int d = 2 * r + 1;
	for (int c = 0; c < count; c++) {
		const u8 *s = src + (size_t)c * lineStep;
		u8 *o = dst + (size_t)c * lineStep;
		int sum = 0;
		for (int k = -r; k <= r; k++) sum += s[clampi(k, 0, n - 1) * step];
		for (int i = 0; i < n; i++) {
			o[i * step] = (sum + d / 2) / d;
			sum += s[clampi(i + r + 1, 0, n - 1) * step] - s[clampi(i - r, 0, n - 1) * step];
		}
	}
}

/* near-Gaussian blur of a W x H plane: three box passes of radius r each way (r < 1: none) */
static int blur(u8 *p, int r)
{
	if (r < 1) return 1;
	if (r > 500) r = 500;
	u8 *t = malloc((size_t)W * H);
	if (!t) return 0;
	for (int pass = 0; pass < 3; pass++) {
		boxPass(p, t, W, 1, H, W, r);
		boxPass(t, p, H, W, W, 1, r);
	}
	free(t);
	return 1;
}

/* edge strength 0..255 (Sobel) of a grey plane */
static void sobel(const u8 *g, u8 *m)
{
	for (int y = 0; y < H; y++)
		for (int x = 0; x < W; x++) {
			int x0 = x > 0 ? x - 1 : x, x1 = x < W - 1 ? x + 1 : x;
			const u8 *a = g + (size_t)(y > 0 ? y - 1 : y) * W, *b = g + (size_t)y * W,
				*c = g + (size_t)(y < H - 1 ? y + 1 : y) * W;
			int gx = a[x1] + 2 * b[x1] + c[x1] - a[x0] - 2 * b[x0] - c[x0];
			int gy = c[x0] + 2 * c[x] + c[x1] - a[x0] - 2 * a[x] - a[x1];
			m[(size_t)y * W + x] = clampi((abs(gx) + abs(gy)) / 4, 0, 255);
		}
}

/* pencil-sketch lines: colour dodge of the grey image by its blurred negative (255 = paper) */
static int dodge(const u8 *g, u8 *out, int r)
{
	for (int i = 0; i < W * H; i++) out[i] = 255 - g[i];
	if (!blur(out, r < 1 ? 1 : r)) return 0;
	for (int i = 0; i < W * H; i++)
		out[i] = out[i] >= 255 ? 255 : clampi(g[i] * 255 / (255 - out[i]), 0, 255);
	return 1;
}

/* pen texture darkness at (x, y), tiled; a plain hatch when the app sent no texture */
static int texAt(int x, int y)
{
	if (tex) return tex[(y % TH) * TW + x % TW];
	return (x + 2 * y) % 6 < 2 ? 120 : 10;
}

static int texMean(void)
{
	long sum = 0;
	int w = tex ? TW : 12, h = tex ? TH : 12;
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) sum += texAt(x, y);
	sum /= (long)w * h;
	return sum < 1 ? 1 : (int)sum;
}

/* ---------------------------------------------------------------- sketch filters */

/* type 1 basic: dodge sketch, blur radius 1 + amount/3; mode 1 grey, mode 2 tinted by the photo */
static int basicSketch(int mode, int amount)
{
	u8 *g = plane(3), *s = malloc((size_t)W * H);
	int ok = g && s && dodge(g, s, 1 + amount / 3);
	for (int i = 0; ok && i < W * H; i++)
		slot[1][i] = mode == 2 ? tint(slot[0][i], s[i]) : rgb(s[i], s[i], s[i]);
	free(g); free(s);
	return ok;
}

/* type 2 pencil: dodge lines plus the photo's tone hatched by the pen texture. amount sets line
   width and darkness; bold (modes 3, 4) has wider, darker lines and heavier hatching. Modes 2
   and 4 tint the pencil tone with the photo's colour (tone kept above 55 so colour stays) */
static int pencilSketch(int mode, int amount)
{
	int bold = mode >= 3, colour = mode == 2 || mode == 4;
	u8 *g = plane(3), *s = malloc((size_t)W * H);
	int ok = g && s && dodge(g, s, bold ? 3 + amount / 5 : 1 + amount / 8);
	/* line darkness in 1/140: 140 at amount 10, rising towards 280 (bold 1.5 times that) */
	int k = 280 * (amount + 4) / (amount + 18) * (bold ? 3 : 2) / 2;
	int toneK = bold ? 45 : 30, mean = texMean();
	for (int y = 0; ok && y < H; y++)
		for (int x = 0; x < W; x++) {
			size_t i = (size_t)y * W + x;
			int t = texAt(x, y), tone = (255 - g[i]) * (t < 2 * mean ? t : 2 * mean) / mean * toneK / 100;
			int v = 255 - clampi((255 - s[i]) * k / 140 + tone, 0, colour ? 200 : 255);
			slot[1][i] = colour ? tint(slot[0][i], v) : rgb(v, v, v);
		}
	free(g); free(s);
	return ok;
}

/* type 3 drawing: Sobel lines, gain (amount + 2)/4; mode 1 grey lines on white, mode 2 lines
   in a darker photo colour over a pale wash of the photo */
static int drawing(int mode, int amount)
{
	u8 *g = plane(3), *m = malloc((size_t)W * H);
	int ok = g && m && blur(g, 1);
	if (ok) sobel(g, m);
	for (int i = 0; ok && i < W * H; i++) {
		int l = clampi((m[i] - 6) * (amount + 2) / 4, 0, 255);
		uint32_t c = slot[0][i];
		if (mode == 2) {   /* (1-l)*(white mixed 35% with c) + l*(0.55 c): same hue as c */
			int a = (255 - l) * 35 / 100 + l * 55 / 100, base = (255 - l) * 65 / 100;
			slot[1][i] = rgb(base + R_(c) * a / 255, base + G_(c) * a / 255, base + B_(c) * a / 255);
		}
		else slot[1][i] = rgb(255 - l, 255 - l, 255 - l);
	}
	free(g); free(m);
	return ok;
}

/* ---------------------------------------------------------------- photo effects */

/* smoothed colours cut to few levels; strength: smoothing radius 1 + amount/10 and
   levels 12 - amount/2 (3 at least). Dark Sobel edges unless sk, which multiplies by a sketch. */
static int cartoon(int amount, int sk)
{
	u8 *c[3] = { plane(0), plane(1), plane(2) }, *g = plane(3), *e = malloc((size_t)W * H);
	int ok = c[0] && c[1] && c[2] && g && e, step = 256 / clampi(12 - amount / 2, 3, 12);
	for (int k = 0; ok && k < 3; k++) ok = blur(c[k], 1 + amount / 10);
	if (ok) {
		if (sk) ok = dodge(g, e, 2 + amount / 5);
		else if ((ok = blur(g, 1))) sobel(g, e);
	}
	for (int i = 0; ok && i < W * H; i++) {
		int v[3];
		for (int k = 0; k < 3; k++) v[k] = clampi(c[k][i] / step * step + step / 2, 0, 255);
		int f = sk ? e[i] : 255 - clampi((e[i] - 20) * 6, 0, 255);
		slot[1][i] = shade(rgb(v[0], v[1], v[2]), f);
	}
	for (int k = 0; k < 3; k++) free(c[k]);
	free(g); free(e);
	return ok;
}

/* saturation raised by 1 + amount/10, drawn over with dodge sketch lines */
static int colorArt(int amount)
{
	u8 *g = plane(3), *s = malloc((size_t)W * H);
	int ok = g && s && dodge(g, s, 2);
	int f = 10 + amount;   /* saturation factor in tenths */
	for (int i = 0; ok && i < W * H; i++) {
		uint32_t c = slot[0][i];
		int l = g[i];
		uint32_t v = rgb(l + (R_(c) - l) * f / 10, l + (G_(c) - l) * f / 10, l + (B_(c) - l) * f / 10);
		slot[1][i] = shade(v, s[i]);
	}
	free(g); free(s);
	return ok;
}

/* brightness histogram of a window, with the colour sums of each of its 20 levels */
enum { LV = 20 };
typedef struct { int n[LV], r[LV], g[LV], b[LV]; } Hist;

/* add (sign 1) or remove (sign -1) column cx, rows y-r .. y+r, clamped at the edges */
static void histCol(Hist *h, const u8 *g, int y, int r, int cx, int sign)
{
	cx = clampi(cx, 0, W - 1);
	for (int yy = y - r; yy <= y + r; yy++) {
		size_t i = (size_t)clampi(yy, 0, H - 1) * W + cx;
		int b = g[i] * LV / 256;
		uint32_t c = slot[0][i];
		h->n[b] += sign; h->r[b] += sign * R_(c); h->g[b] += sign * G_(c); h->b[b] += sign * B_(c);
	}
}

/* oil paint: each pixel takes the mean colour of the most common brightness level within
   radius 1 + amount/3 (up to 10), the window sliding along each row. edges: darken Sobel edges. */
static int oilPaint(int amount, int edges)
{
	int r = clampi(1 + amount / 3, 1, 10);
	u8 *g = plane(3), *e = malloc((size_t)W * H);
	int ok = g && e;
	for (int y = 0; ok && y < H; y++) {
		Hist h;
		memset(&h, 0, sizeof h);
		for (int k = -r; k <= r; k++) histCol(&h, g, y, r, k, 1);
		for (int x = 0; x < W; x++) {
			int best = 0;
			for (int b = 1; b < LV; b++) if (h.n[b] > h.n[best]) best = b;
			int n = h.n[best];
			slot[1][(size_t)y * W + x] = rgb(h.r[best] / n, h.g[best] / n, h.b[best] / n);
			histCol(&h, g, y, r, x - r, -1);
			histCol(&h, g, y, r, x + r + 1, 1);
		}
	}
	if (ok && edges && (ok = blur(g, 1))) {
		sobel(g, e);
		for (int i = 0; i < W * H; i++) slot[1][i] = shade(slot[1][i], 255 - clampi((e[i] - 20) * 6, 0, 255));
	}
	free(g); free(e);
	return ok;
}

/* each pixel from a random neighbour within radius amount; fixed seed so runs repeat */
static void diffuse(int amount)
{
	uint32_t seed = 12345u;
	int d = 2 * amount + 1;
	for (int y = 0; y < H; y++)
		for (int x = 0; x < W; x++) {
			seed = seed * 1103515245u + 12345u;
			int dx = (int)((seed >> 8) % (uint32_t)d) - amount;
			seed = seed * 1103515245u + 12345u;
			int dy = (int)((seed >> 8) % (uint32_t)d) - amount;
			slot[1][(size_t)y * W + x] = slot[0][(size_t)clampi(y + dy, 0, H - 1) * W + clampi(x + dx, 0, W - 1)] | 0xFF000000u;
		}
}

/* wave displacement: amplitude amount pixels, wavelength 40 pixels */
static void displace(int amount)
{
	const double tau = 6.283185307179586 / 40;
	for (int y = 0; y < H; y++) {
		int dx = (int)lround(amount * sin(y * tau));
		for (int x = 0; x < W; x++) {
			int dy = (int)lround(amount * sin(x * tau));
			slot[1][(size_t)y * W + x] = slot[0][(size_t)clampi(y + dy, 0, H - 1) * W + clampi(x + dx, 0, W - 1)] | 0xFF000000u;
		}
	}
}

/* grey relief: 128 + (lower right - upper left) * (amount + 5)/10, offset 1 + amount/10 */
static int emboss(int amount)
{
	u8 *g = plane(3);
	int d = 1 + amount / 10;
	if (!g) return 0;
	for (int y = 0; y < H; y++)
		for (int x = 0; x < W; x++) {
			int a = g[(size_t)clampi(y + d, 0, H - 1) * W + clampi(x + d, 0, W - 1)];
			int b = g[(size_t)clampi(y - d, 0, H - 1) * W + clampi(x - d, 0, W - 1)];
			int v = 128 + (a - b) * (amount + 5) / 10;
			slot[1][(size_t)y * W + x] = rgb(v, v, v);
		}
	free(g);
	return 1;
}

/* flat blocks of amount x amount from (0,0), each the mean colour of its block */
static void pixelate(int n)
{
	for (int by = 0; by < H; by += n)
		for (int bx = 0; bx < W; bx += n) {
			int ye = by + n < H ? by + n : H, xe = bx + n < W ? bx + n : W;
			long r = 0, g = 0, b = 0, cnt = (long)(ye - by) * (xe - bx);
			for (int y = by; y < ye; y++)
				for (int x = bx; x < xe; x++) {
					uint32_t c = slot[0][(size_t)y * W + x];
					r += R_(c); g += G_(c); b += B_(c);
				}
			uint32_t v = rgb((int)((r + cnt / 2) / cnt), (int)((g + cnt / 2) / cnt), (int)((b + cnt / 2) / cnt));
			for (int y = by; y < ye; y++)
				for (int x = bx; x < xe; x++) slot[1][(size_t)y * W + x] = v;
		}
}

/* near-Gaussian blur of each channel, radius amount */
static int blurEffect(int amount)
{
	u8 *c[3] = { plane(0), plane(1), plane(2) };
	int ok = c[0] && c[1] && c[2];
	for (int k = 0; ok && k < 3; k++) ok = blur(c[k], amount);
	for (int i = 0; ok && i < W * H; i++) slot[1][i] = rgb(c[0][i], c[1][i], c[2][i]);
	for (int k = 0; k < 3; k++) free(c[k]);
	return ok;
}

/* ---------------------------------------------------------------- JNI entry points */

#define FN(name) JNICALL Java_com_prinotra_android_PenArt_NativeFunc_##name

static void freeSlots(void)
{
	free(slot[0]); free(slot[1]);
	slot[0] = slot[1] = NULL;
	W = H = 0;
	hasResult = 0;
}

static int initLocked(int w, int h)
{
	freeSlots();
	if (w <= 0 || h <= 0 || (size_t)w * h > ((size_t)1 << 28)) return 0;
	slot[0] = calloc((size_t)w * h, 4);
	slot[1] = calloc((size_t)w * h, 4);
	if (!slot[0] || !slot[1]) { freeSlots(); return 0; }
	W = w; H = h;
	return 1;
}

JNIEXPORT jint FN(init)(JNIEnv *env, jclass cls, jint w, jint h)
{
	pthread_mutex_lock(&lock);
	int ok = initLocked(w, h);
	pthread_mutex_unlock(&lock);
	return ok;
}

JNIEXPORT jint FN(exit)(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	freeSlots();
	pthread_mutex_unlock(&lock);
	return 1;
}

JNIEXPORT jint FN(setPenTex)(JNIEnv *env, jclass cls, jintArray arr, jint w, jint h)
{
	if (!arr || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, arr) / w < h) return 0;
	jint *p = malloc((size_t)w * h * sizeof(jint));
	u8 *t = malloc((size_t)w * h);
	if (!p || !t) { free(p); free(t); return 0; }
	(*env)->GetIntArrayRegion(env, arr, 0, w * h, p);
	for (int i = 0; i < w * h; i++) t[i] = 255 - lum((uint32_t)p[i]);
	free(p);
	pthread_mutex_lock(&lock);
	free(tex);
	tex = t; TW = w; TH = h;
	pthread_mutex_unlock(&lock);
	return 1;
}

JNIEXPORT jint FN(initPhoto)(JNIEnv *env, jclass cls, jintArray arr, jint w, jint h)
{
	if (!arr || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, arr) / w < h) return 0;
	pthread_mutex_lock(&lock);
	int ok = (w == W && h == H) || initLocked(w, h);
	if (ok) (*env)->GetIntArrayRegion(env, arr, 0, w * h, (jint *)slot[0]);
	hasResult = 0;
	pthread_mutex_unlock(&lock);
	return ok;
}

/* copy a row of slot s in or out; bad slot, row or state: nothing happens */
static void rowCopy(JNIEnv *env, jint s, jint row, jintArray buf, int out)
{
	if (!buf) return;
	int n = (*env)->GetArrayLength(env, buf);
	pthread_mutex_lock(&lock);
	if (s >= 0 && s <= 1 && row >= 0 && row < H) {
		if (n > W) n = W;
		if (s == 1 && !hasResult && !out) {   /* first write to slot 1: start from the photo */
			memcpy(slot[1], slot[0], (size_t)W * H * 4);
			hasResult = 1;
		}
		uint32_t *p = (s == 1 && hasResult ? slot[1] : slot[0]) + (size_t)row * W;
		if (out) (*env)->SetIntArrayRegion(env, buf, 0, n, (const jint *)p);
		else (*env)->GetIntArrayRegion(env, buf, 0, n, (jint *)p);
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(getRowPixels)(JNIEnv *env, jclass cls, jint s, jint row, jintArray buf)
{
	rowCopy(env, s, row, buf, 1);
}

JNIEXPORT void FN(setRowPixels)(JNIEnv *env, jclass cls, jint s, jint row, jintArray buf)
{
	rowCopy(env, s, row, buf, 0);
}

/* type 1 basic (mode 1 grey, 2 colour), 2 pencil (1 black, 2 colour, 3 bold, 4 bold colour),
   3 drawing (1 grey, 2 colour); amount is the slider value, 0 or more */
JNIEXPORT void FN(sketchFilter)(JNIEnv *env, jclass cls, jint type, jint mode, jint amount)
{
	pthread_mutex_lock(&lock);
	amount = clampi(amount, 0, 1000);
	int ok = 0;
	if (W > 0) {
		if (type == 1) ok = basicSketch(mode, amount);
		else if (type == 2) ok = pencilSketch(mode, amount);
		else if (type == 3) ok = drawing(mode, amount);
		if (!ok) memcpy(slot[1], slot[0], (size_t)W * H * 4);   /* unknown type or no memory */
		hasResult = 1;
	}
	pthread_mutex_unlock(&lock);
}

/* id in SketchEditor.effectNames order; amount below 1 counts as 1 */
JNIEXPORT void FN(photoEffect)(JNIEnv *env, jclass cls, jint id, jint amount)
{
	pthread_mutex_lock(&lock);
	amount = clampi(amount, 1, 1000);
	int ok = 1;
	if (W > 0) {
		switch (id) {
		case 1: ok = cartoon(amount, 0); break;
		case 2: ok = cartoon(amount, 1); break;
		case 3: ok = colorArt(amount); break;
		case 4: ok = oilPaint(amount, 0); break;
		case 5: ok = oilPaint(amount, 1); break;
		case 6: diffuse(amount); break;
		case 7: displace(amount); break;
		case 8: ok = emboss(amount); break;
		case 9: pixelate(amount); break;
		case 10: ok = blurEffect(amount); break;
		default: ok = 0;   /* 0 Original and unknown ids: the photo exactly */
		}
		if (!ok) memcpy(slot[1], slot[0], (size_t)W * H * 4);
		hasResult = 1;
	}
	pthread_mutex_unlock(&lock);
}

/* per-editor set-up: a new editor starts showing the photo in slot 1 */
JNIEXPORT void JNICALL Java_com_prinotra_android_PenArt_SketchEditor_nativeInit(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	hasResult = 0;
	pthread_mutex_unlock(&lock);
}
