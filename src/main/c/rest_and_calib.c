/*
 * rest_and_calib: the native rest detection behind RestManager.intFromJNI.
 *
 * Rule. RestManager hands over one window of samples: the accelerometer in g (BaseSensorService
 * divides by 9.80665) and the gyroscope in rad/s. The window is still when all three hold:
 *   1. the spread of the accelerometer magnitude, (max |a| - min |a|) in m/s², is below THdiff[0]
 *      (reset value 1 m/s²): no jolt or shake inside the window;
 *   2. the mean accelerometer magnitude is within GEstd m/s² (1.8) of gravity: no sustained push;
 *   3. the RMS of the gyroscope magnitude, its spread about zero (the rate at rest), is below
 *      thresholdStd[0] rad/s (reset value 1 rad/s): no turning.
 * rest[0] counts the consecutive still windows (a moving window sets it to 0); the body is at rest
 * once it reaches Trest[0] (reset value 1: the still window alone is enough).
 * Returned state: before the measure has begun (begin_move_trigger 0) CAN_START (2) at rest and
 * CANT_START (0) moving; after it (begin_move_trigger 1) CAN_STOP (4) at rest and CANT_STOP (3) moving.
 * Also written back: kFactor[0] counts the windows since the last reset and timeInterval[0] adds up
 * their duration in seconds (the span of dr_rot_t_arr, in ms, when it holds two or more times, else
 * the number of accelerometer samples times BufferUpdateTime).
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define STANDARD_GRAVITY 9.80665

#define CANT_START 0.0
#define CAN_START 2.0
#define CANT_STOP 3.0
#define CAN_STOP 4.0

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

static double first_of(JNIEnv *env, jdoubleArray arr, double fallback)
{
    double value = fallback;

    if (arr != NULL && (*env)->GetArrayLength(env, arr) > 0) {
        (*env)->GetDoubleArrayRegion(env, arr, 0, 1, &value);
    }
    return value;
}

static void set_first(JNIEnv *env, jdoubleArray arr, double value)
{
    if (arr != NULL && (*env)->GetArrayLength(env, arr) > 0) {
        (*env)->SetDoubleArrayRegion(env, arr, 0, 1, &value);
    }
}

static jsize min3(jsize a, jsize b, jsize c)
{
    jsize m = a < b ? a : b;
    return m < c ? m : c;
}

JNIEXPORT jdouble JNICALL
Java_com_dalratro_basesdk_managers_RestManager_intFromJNI(JNIEnv *env, jobject thiz,
        jdoubleArray dr_acc_x_arr, jdoubleArray dr_acc_y_arr, jdoubleArray dr_acc_z_arr,
        jdoubleArray dr_rot_x_arr, jdoubleArray dr_rot_y_arr, jdoubleArray dr_rot_z_arr,
        jdoubleArray dr_rot_t_arr, jdoubleArray THdiff, jdoubleArray thresholdStd,
        jdoubleArray kFactor, jdoubleArray timeInterval, jdouble begin_move_trigger,
        jdoubleArray rest, jdoubleArray Trest, jdouble GEstd, jdouble BufferUpdateTime)
{
    jsize nax, nay, naz, ngx, ngy, ngz, nt, na, ng, i;
    double *ax = copy_in(env, dr_acc_x_arr, &nax);
    double *ay = copy_in(env, dr_acc_y_arr, &nay);
    double *az = copy_in(env, dr_acc_z_arr, &naz);
    double *gx = copy_in(env, dr_rot_x_arr, &ngx);
    double *gy = copy_in(env, dr_rot_y_arr, &ngy);
    double *gz = copy_in(env, dr_rot_z_arr, &ngz);
    double *t = copy_in(env, dr_rot_t_arr, &nt);
    double th_diff = first_of(env, THdiff, 1.0);
    double th_std = first_of(env, thresholdStd, 1.0);
    double rest_needed = first_of(env, Trest, 1.0);
    double still_windows = first_of(env, rest, 0.0);
    double duration;
    int still;
    double state;

    (void) thiz;

    if (ax == NULL || ay == NULL || az == NULL || gx == NULL || gy == NULL || gz == NULL || t == NULL) {
        free(ax); free(ay); free(az); free(gx); free(gy); free(gz); free(t);
        return begin_move_trigger != 0 ? CANT_STOP : CANT_START;
    }

    na = min3(nax, nay, naz);
    ng = min3(ngx, ngy, ngz);

    /* No accelerometer sample: nothing shows the phone is still. */
    still = na > 0;

    if (na > 0) {
        double mn = INFINITY, mx = -INFINITY, sum = 0;
        for (i = 0; i < na; i++) {
            double m = sqrt(ax[i] * ax[i] + ay[i] * ay[i] + az[i] * az[i]) * STANDARD_GRAVITY;
            if (m < mn) mn = m;
            if (m > mx) mx = m;
            sum += m;
        }
        if (!(mx - mn < th_diff)) still = 0;
        if (!(fabs(sum / na - STANDARD_GRAVITY) < GEstd)) still = 0;
    }

    if (ng > 0) {
        double sq = 0;
        for (i = 0; i < ng; i++) {
            sq += gx[i] * gx[i] + gy[i] * gy[i] + gz[i] * gz[i];
        }
        if (!(sqrt(sq / ng) < th_std)) still = 0;
    }

    if (nt >= 2 && t[nt - 1] > t[0]) {
        duration = (t[nt - 1] - t[0]) / 1000.0;
    } else {
        duration = na * BufferUpdateTime;
    }

    still_windows = still ? still_windows + 1 : 0;
    if (rest_needed < 1) rest_needed = 1;

    if (still_windows >= rest_needed) {
        state = begin_move_trigger != 0 ? CAN_STOP : CAN_START;
    } else {
        state = begin_move_trigger != 0 ? CANT_STOP : CANT_START;
    }

    set_first(env, rest, still_windows);
    set_first(env, kFactor, first_of(env, kFactor, 0.0) + 1);
    set_first(env, timeInterval, first_of(env, timeInterval, 0.0) + duration);

    free(ax); free(ay); free(az); free(gx); free(gy); free(gz); free(t);
    return state;
}
