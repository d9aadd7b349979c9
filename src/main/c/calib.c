/*
 * calib: the native six-position sensor calibration behind CalibrationActivity.loopcalib.
 *
 * Rule. Each call gets one batch: the accelerometer in g (SensorSampleWindow divides by 9.80665) and
 * the gyroscope in rad/s. The state arrays carry the progress from batch to batch.
 *   1. The batch is still when the RMS gyroscope magnitude is at most firstLimit degrees/s (20) and
 *      every accelerometer axis moves by at most secondLimit percent of g (6) over the batch
 *      (max - min).
 *   2. Every still batch feeds the gyroscope bias, its mean at rest: accumulators[3] counts the still
 *      batches and accumulators[0..2] hold the mean gyroscope reading per axis over them (rad/s).
 *   3. A still batch lies on a face when one axis carries gravity, bounds[0] <= |mean| <= bounds[1]
 *      (0.7 to 1.3 g), and the other two carry at most bounds[2] (0.2 g). Faces: 0 x up (x reads
 *      about +1 g), 1 x down, 2 y up, 3 y down, 4 z up, 5 z down. sampleCounts[face] counts the
 *      batches on it up to 5, and axisLimits[face] is the mean reading of that axis over them (999
 *      until the first); at 5 the face is done and stays as it is. sampleCounts[6] counts all batches.
 *   4. Once both faces of an axis are done: scaleSums[axis] = gain = |up - down| / 2 (in g, 1 for an
 *      ideal sensor) and biasSums[axis] = offset = (up + down) / (2 gain), as
 *      CalibrationActivity.applyCalibration stores them; pairValues gets the (gain, offset) of the
 *      axis of the batch's face.
 * thresholdValues[0] keeps the batch's RMS gyroscope rate in degrees/s (the value held against
 * firstLimit) and scratchValue[0] the number of faces done. Returns the face the batch counted for,
 * or -1. initialGuess and the timestamps are not needed by this closed-form rule and stay untouched.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define FACES 6
#define BATCHES_PER_FACE 5
#define UNSET_LIMIT 999.0
#define DEGREES_PER_RADIAN 57.29577951308232

/* Reads up to cap values of a Java array into out, which keeps its defaults past the end. */
static void read_into(JNIEnv *env, jdoubleArray arr, double *out, jsize cap)
{
    jsize n = arr == NULL ? 0 : (*env)->GetArrayLength(env, arr);

    if (n > cap) n = cap;
    if (n > 0) (*env)->GetDoubleArrayRegion(env, arr, 0, n, out);
}

static void write_from(JNIEnv *env, jdoubleArray arr, const double *in, jsize cap)
{
    jsize n = arr == NULL ? 0 : (*env)->GetArrayLength(env, arr);

    if (n > cap) n = cap;
    if (n > 0) (*env)->SetDoubleArrayRegion(env, arr, 0, n, in);
}

/* Copies a Java array into a new C array; *len gets its length (0 for null or empty). */
static double *copy_in(JNIEnv *env, jdoubleArray arr, jsize *len)
{
    double *out;

    *len = arr == NULL ? 0 : (*env)->GetArrayLength(env, arr);
    out = malloc(sizeof(double) * (size_t) (*len > 0 ? *len : 1));
    if (out != NULL && *len > 0) {
        (*env)->GetDoubleArrayRegion(env, arr, 0, *len, out);
    }
    return out;
}

static jsize min3(jsize a, jsize b, jsize c)
{
    jsize m = a < b ? a : b;
    return m < c ? m : c;
}

JNIEXPORT jdouble JNICALL
Java_com_dalratro_basesdk_activities_CalibrationActivity_loopcalib(JNIEnv *env, jobject thiz,
        jdoubleArray initialGuess, jdoubleArray accelX, jdoubleArray accelY, jdoubleArray accelZ,
        jdoubleArray accelTimestamps, jdoubleArray gyroX, jdoubleArray gyroY, jdoubleArray gyroZ,
        jdoubleArray gyroTimestamps, jdoubleArray axisLimits, jdoubleArray sampleCounts,
        jdoubleArray accumulators, jdoubleArray biasSums, jdoubleArray scaleSums,
        jdoubleArray thresholdValues, jdoubleArray pairValues, jdoubleArray bounds,
        jdoubleArray scratchValue, jdouble firstLimit, jdouble secondLimit)
{
    double limits[FACES] = {UNSET_LIMIT, UNSET_LIMIT, UNSET_LIMIT, UNSET_LIMIT, UNSET_LIMIT, UNSET_LIMIT};
    double counts[FACES + 1] = {0, 0, 0, 0, 0, 0, 0};
    double acc[4] = {0, 0, 0, 0};
    double offsets[3] = {0, 0, 0};
    double gains[3] = {0, 0, 0};
    double rate[1] = {0};
    double pair[2] = {0, 0};
    double bnd[3] = {0.7, 1.3, 0.2};
    double done[1] = {0};
    double mean[3] = {0, 0, 0};
    double gmean[3] = {0, 0, 0};
    jsize nax, nay, naz, ngx, ngy, ngz, na, ng, i;
    double *a[3], *g[3];
    int still, face = -1, counted = -1, k;

    (void) thiz;
    (void) initialGuess;
    (void) accelTimestamps;
    (void) gyroTimestamps;

    a[0] = copy_in(env, accelX, &nax);
    a[1] = copy_in(env, accelY, &nay);
    a[2] = copy_in(env, accelZ, &naz);
    g[0] = copy_in(env, gyroX, &ngx);
    g[1] = copy_in(env, gyroY, &ngy);
    g[2] = copy_in(env, gyroZ, &ngz);
    if (a[0] == NULL || a[1] == NULL || a[2] == NULL || g[0] == NULL || g[1] == NULL || g[2] == NULL) {
        for (k = 0; k < 3; k++) { free(a[k]); free(g[k]); }
        return -1;
    }
    na = min3(nax, nay, naz);
    ng = min3(ngx, ngy, ngz);

    read_into(env, axisLimits, limits, FACES);
    read_into(env, sampleCounts, counts, FACES + 1);
    read_into(env, accumulators, acc, 4);
    read_into(env, biasSums, offsets, 3);
    read_into(env, scaleSums, gains, 3);
    read_into(env, bounds, bnd, 3);

    counts[FACES] += 1;

    /* 1. Stillness: gyroscope rate and accelerometer spread. */
    still = na > 0;
    if (ng > 0) {
        double sq = 0;
        for (i = 0; i < ng; i++) {
            for (k = 0; k < 3; k++) {
                sq += g[k][i] * g[k][i];
                gmean[k] += g[k][i];
            }
        }
        for (k = 0; k < 3; k++) gmean[k] /= ng;
        rate[0] = sqrt(sq / ng) * DEGREES_PER_RADIAN;
        if (!(rate[0] <= firstLimit)) still = 0;
    }
    for (k = 0; k < 3 && na > 0; k++) {
        double mn = INFINITY, mx = -INFINITY, sum = 0;
        for (i = 0; i < na; i++) {
            if (a[k][i] < mn) mn = a[k][i];
            if (a[k][i] > mx) mx = a[k][i];
            sum += a[k][i];
        }
        mean[k] = sum / na;
        if (!(mx - mn <= secondLimit / 100.0)) still = 0;
    }

    if (still) {
        /* 2. Gyroscope bias: running mean over the still batches. */
        if (ng > 0) {
            acc[3] += 1;
            for (k = 0; k < 3; k++) acc[k] += (gmean[k] - acc[k]) / acc[3];
        }

        /* 3. Face: the axis that carries gravity, the other two nearly level. */
        for (k = 0; k < 3; k++) {
            double m = fabs(mean[k]);
            double o1 = fabs(mean[(k + 1) % 3]), o2 = fabs(mean[(k + 2) % 3]);
            if (m >= bnd[0] && m <= bnd[1] && o1 <= bnd[2] && o2 <= bnd[2]) {
                face = 2 * k + (mean[k] > 0 ? 0 : 1);
                break;
            }
        }
        if (face >= 0 && counts[face] < BATCHES_PER_FACE) {
            double n = counts[face] + 1;
            limits[face] = counts[face] < 1 ? mean[face / 2] : limits[face] + (mean[face / 2] - limits[face]) / n;
            counts[face] = n;
            counted = face;
        }
    }

    /* 4. Gain and offset of every axis whose two faces are done. */
    for (k = 0; k < 3; k++) {
        if (counts[2 * k] >= BATCHES_PER_FACE && counts[2 * k + 1] >= BATCHES_PER_FACE) {
            gains[k] = fabs(limits[2 * k] - limits[2 * k + 1]) / 2.0;
            offsets[k] = gains[k] > 0 ? (limits[2 * k] + limits[2 * k + 1]) / (2.0 * gains[k]) : 0;
            if (face >= 0 && face / 2 == k) {
                pair[0] = gains[k];
                pair[1] = offsets[k];
            }
        }
    }
    for (k = 0; k < FACES; k++) {
        if (counts[k] >= BATCHES_PER_FACE) done[0] += 1;
    }

    write_from(env, axisLimits, limits, FACES);
    write_from(env, sampleCounts, counts, FACES + 1);
    write_from(env, accumulators, acc, 4);
    write_from(env, biasSums, offsets, 3);
    write_from(env, scaleSums, gains, 3);
    write_from(env, thresholdValues, rate, 1);
    write_from(env, pairValues, pair, 2);
    write_from(env, scratchValue, done, 1);

    for (k = 0; k < 3; k++) { free(a[k]); free(g[k]); }
    return counted;
}
