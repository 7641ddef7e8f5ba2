package dev.alnomex.client;

import java.util.Arrays;

/**
 * Ray-marches the design through a 16x16x1 voxel grid, producing a software-rendered frame for the
 * rotating totem preview.
 *
 * <p>Faces are axis-aligned, so a ray can be marched in integer cells (Amanatides-Woo) with no
 * interpolation: every hit pixel is a real source pixel, shaded by the face it was entered through.
 */
public final class TotemVoxelPreview {
    /** Thickness of the voxel grid, in cells. */
    private static final int DEPTH = 1;

    private static final int W = TotemDesign.SIZE;

    /**
     * Half-extent of the visible region at zoom 1.0. The actual half-extent is base / zoom, so
     * zooming in shrinks the visible region.
     */
    private static final float BASE_HALF_EXTENT = 11f;

    private TotemVoxelPreview() {
    }

    /**
     * Fills the {@code size x size} block {@code out} with ARGB pixels for the given camera state,
     * everything the rays miss transparent. {@code alpha} fades the whole frame by scaling each hit
     * pixel's own alpha byte.
     */
    public static void render(TotemDesign design, int[] out, int size, float yaw, float pitch, float zoom, float alpha) {
        // out must hold at least size * size entries; it is cleared even when nothing is drawn.
        Arrays.fill(out, 0);
        // Below about 1/255 every alpha would round to 0, so the frame stays empty.
        if (alpha <= 0.004f) {
            return;
        }

        float cosYaw = (float) Math.cos(-yaw);
        float sinYaw = (float) Math.sin(-yaw);
        float cosPitch = (float) Math.cos(-pitch);
        float sinPitch = (float) Math.sin(-pitch);

        // Camera basis: right (r), up (u) and view direction (d), rotated by yaw and pitch.
        float rx = cosYaw;
        float ry = 0f;
        float rz = -sinYaw;
        float ux = -sinPitch * sinYaw;
        float uy = cosPitch;
        float uz = -sinPitch * cosYaw;
        float dx = -cosPitch * sinYaw;
        float dy = -sinPitch;
        float dz = -cosPitch * cosYaw;

        // Zoom is floored at 0.05, capping the half-extent at 220; zoom 2 gives 5.5.
        float half = BASE_HALF_EXTENT / Math.max(0.05f, zoom);
        float centreX = W * 0.5f;
        float centreY = W * 0.5f;
        float centreZ = DEPTH * 0.5f;
        // Eye behind the grid along -ray, at a fixed distance across every zoom level.
        float eyeX = centreX - dx * 40f;
        float eyeY = centreY - dy * 40f;
        float eyeZ = centreZ - dz * 40f;

        int alpha255 = Math.round(Math.min(1f, alpha) * 255f);
        for (int py = 0; py < size; py++) {
            // Samples pixel centres; v is flipped so screen row 0 is the top of the view.
            float v = (1f - 2f * (py + 0.5f) / size) * half;
            for (int px = 0; px < size; px++) {
                float u = (2f * (px + 0.5f) / size - 1f) * half;
                float ox = eyeX + rx * u + ux * v;
                float oy = eyeY + ry * u + uy * v;
                float oz = eyeZ + rz * u + uz * v;

                int argb = trace(design, ox, oy, oz, dx, dy, dz);
                if (argb != 0 && alpha255 < 255) {
                    // Scales the hit pixel's own alpha: 200 at alpha255 128 becomes 200 * 128 /
                    // 255 = 100.
                    int a = (argb >>> 24) * alpha255 / 255;
                    argb = (a << 24) | (argb & 0xFFFFFF);
                }
                out[py * size + px] = argb;
            }
        }
    }

    /** Marches one ray through the grid; face-shades the first opaque cell it enters, 0 if it misses. */
    private static int trace(TotemDesign design, float ox, float oy, float oz, float dx, float dy, float dz) {
        // Ray vs grid AABB (slab method): the entry parameter tells which face the ray came through.
        float tMin = -1e9f;
        float tMax = 1e9f;
        int face = 2;      // 0 = x, 1 = y, 2 = z
        int faceSign = 1;  // the face normal's sign along that axis (for shading)

        // The 0 for a zero component is never used for slab maths; those axes take the parallel
        // branch below.
        float invX = dx == 0f ? 0f : 1f / dx;
        float invY = dy == 0f ? 0f : 1f / dy;
        float invZ = dz == 0f ? 0f : 1f / dz;

        if (dx == 0f) {
            if (ox < 0f || ox > W) return 0;
        } else {
            float ta = (0f - ox) * invX;
            float tb = (W - ox) * invX;
            // Entering at the low plane means the entry face normal points negative; a swap means
            // the ray came in through the high plane.
            int sign = -1;
            if (ta > tb) {
                float swap = ta; ta = tb; tb = swap;
                sign = 1;
            }
            if (ta > tMin) { tMin = ta; face = 0; faceSign = sign; }
            tMax = Math.min(tMax, tb);
        }
        if (dy == 0f) {
            if (oy < 0f || oy > W) return 0;
        } else {
            float ta = (0f - oy) * invY;
            float tb = (W - oy) * invY;
            int sign = -1;
            if (ta > tb) {
                float swap = ta; ta = tb; tb = swap;
                sign = 1;
            }
            if (ta > tMin) { tMin = ta; face = 1; faceSign = sign; }
            tMax = Math.min(tMax, tb);
        }
        if (dz == 0f) {
            if (oz < 0f || oz > DEPTH) return 0;
        } else {
            float ta = (0f - oz) * invZ;
            float tb = (DEPTH - oz) * invZ;
            int sign = -1;
            if (ta > tb) {
                float swap = ta; ta = tb; tb = swap;
                sign = 1;
            }
            if (ta > tMin) { tMin = ta; face = 2; faceSign = sign; }
            tMax = Math.min(tMax, tb);
        }
        // Disjoint slab intervals mean the ray misses the box.
        if (tMin > tMax) {
            return 0;
        }

        // Starts just past the entry point so the floor lands inside the first cell; an origin
        // inside the box starts at t 0.
        float t = Math.max(tMin, 0f) + 1e-4f;
        float hx = ox + dx * t;
        float hy = oy + dy * t;
        float hz = oz + dz * t;
        // The clamp absorbs float error that would place the entry point one cell outside the
        // grid.
        int ix = clamp((int) Math.floor(hx), W);
        int iy = clamp((int) Math.floor(hy), W);
        int iz = clamp((int) Math.floor(hz), DEPTH);

        int stepX = dx > 0f ? 1 : -1;
        int stepY = dy > 0f ? 1 : -1;
        int stepZ = dz > 0f ? 1 : -1;
        float tDeltaX = dx == 0f ? Float.MAX_VALUE : Math.abs(invX);
        float tDeltaY = dy == 0f ? Float.MAX_VALUE : Math.abs(invY);
        float tDeltaZ = dz == 0f ? Float.MAX_VALUE : Math.abs(invZ);
        // Parameter of the next boundary crossing on each axis; each later crossing is one tDelta
        // further.
        float tNextX = dx == 0f ? Float.MAX_VALUE : t + (dx > 0f ? ix + 1 - hx : hx - ix) * tDeltaX;
        float tNextY = dy == 0f ? Float.MAX_VALUE : t + (dy > 0f ? iy + 1 - hy : hy - iy) * tDeltaY;
        float tNextZ = dz == 0f ? Float.MAX_VALUE : t + (dz > 0f ? iz + 1 - hz : hz - iz) * tDeltaZ;

        // A ray crosses far fewer cells than this; the guard only bounds the walk against float drift.
        for (int guard = 0; guard < W * 4; guard++) {
            if (ix < 0 || ix >= W || iy < 0 || iy >= W || iz < 0 || iz >= DEPTH) {
                return 0;
            }
            // Grid y grows up while art y grows down, so rows are flipped.
            int argb = design.get(ix, (W - 1) - iy);
            if ((argb >>> 24) != 0) {
                return shade(argb, face, faceSign);
            }
            if (tNextX < tNextY && tNextX < tNextZ) {
                ix += stepX;
                tNextX += tDeltaX;
                // The face entered is the opposite of the step direction, which drives shading on
                // a later hit.
                face = 0;
                faceSign = -stepX;
            } else if (tNextY < tNextZ) {
                iy += stepY;
                tNextY += tDeltaY;
                face = 1;
                faceSign = -stepY;
            } else {
                iz += stepZ;
                tNextZ += tDeltaZ;
                face = 2;
                faceSign = -stepZ;
            }
        }
        return 0;
    }

    private static int clamp(int cell, int size) {
        return cell < 0 ? 0 : Math.min(cell, size - 1);
    }

    /** Cheap Minecraft-ish shading from the hit face, keeping alpha. */
    private static int shade(int argb, int face, int faceSign) {
        float brightness;
        // Brightness multipliers only; alpha is kept and each channel stays within 0..255.
        if (face == 2) {
            // Coin faces: front / back.
            brightness = faceSign > 0 ? 1.0f : 0.55f;
        } else if (face == 1) {
            // Top / bottom rim.
            brightness = faceSign > 0 ? 0.90f : 0.50f;
        } else {
            // Side rim.
            brightness = 0.72f;
        }
        int r = Math.round(((argb >> 16) & 0xFF) * brightness);
        int g = Math.round(((argb >> 8) & 0xFF) * brightness);
        int b = Math.round((argb & 0xFF) * brightness);
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }
}
