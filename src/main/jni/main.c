/*
 * The app's native library "main": the native methods of Effects on FMOD Ex's C API.
 * Two engines: the preview (cBegin ... cPlaySound ... cEnd) and the save (cInitSave ... cEndSave), which
 * writes the changed take through FMOD's non-real-time WAV writer. The effects apply to the engine begun
 * last. Voices polls from a background thread while the UI thread calls in, so every call holds one lock.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stddef.h>
#include "fmod.h"

#define TAKE "/mnt/sdcard/Temp.wav"
#define SAVED "/sdcard/Modificado.wav"
#define MAX_EFFECTS 8

typedef struct {
    FMOD_SYSTEM *system;
    FMOD_SOUND *sound;
    FMOD_CHANNEL *channel;
    FMOD_DSP *effects[MAX_EFFECTS];
    int effectCount;
} Engine;

static Engine preview, save;
static Engine *active = &preview;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void removeEffects(Engine *engine)
{
    while (engine->effectCount > 0) {
        FMOD_DSP *dsp = engine->effects[--engine->effectCount];
        FMOD_DSP_Remove(dsp);
        FMOD_DSP_Release(dsp);
    }
}

static void closeEngine(Engine *engine)
{
    removeEffects(engine);
    if (engine->sound)
        FMOD_Sound_Release(engine->sound);
    if (engine->system) {
        FMOD_System_Close(engine->system);
        FMOD_System_Release(engine->system);
    }
    engine->system = NULL;
    engine->sound = NULL;
    engine->channel = NULL;
}

/* Opens a system on the given output and loads the take into it; without a take, nothing plays. */
static void openEngine(Engine *engine, FMOD_OUTPUTTYPE output, void *outputFile)
{
    closeEngine(engine);
    active = engine;
    if (FMOD_System_Create(&engine->system) != FMOD_OK) {
        engine->system = NULL;
        return;
    }
    if (FMOD_System_SetOutput(engine->system, output) != FMOD_OK
            || FMOD_System_Init(engine->system, 32, FMOD_INIT_NORMAL, outputFile) != FMOD_OK
            || FMOD_System_CreateSound(engine->system, TAKE, FMOD_SOFTWARE, NULL, &engine->sound) != FMOD_OK)
        engine->sound = NULL;
}

static void play(Engine *engine)
{
    if (!engine->sound
            || FMOD_System_PlaySound(engine->system, FMOD_CHANNEL_FREE, engine->sound, 0, &engine->channel) != FMOD_OK)
        engine->channel = NULL;
}

static jboolean isPlaying(Engine *engine)
{
    FMOD_BOOL playing = 0;
    if (engine->system)
        FMOD_System_Update(engine->system);
    if (engine->channel && FMOD_Channel_IsPlaying(engine->channel, &playing) != FMOD_OK)
        playing = 0;
    return playing ? JNI_TRUE : JNI_FALSE;
}

/* Creates a DSP of the type, sets count pairs of (parameter index, value), and adds it to the system. */
static void addEffect(FMOD_DSP_TYPE type, int count, ...)
{
    FMOD_DSP *dsp;
    va_list parameters;
    pthread_mutex_lock(&lock);
    if (active->system && active->effectCount < MAX_EFFECTS
            && FMOD_System_CreateDSPByType(active->system, type, &dsp) == FMOD_OK) {
        va_start(parameters, count);
        while (count-- > 0) {
            int index = va_arg(parameters, int);
            FMOD_DSP_SetParameter(dsp, index, (float) va_arg(parameters, double));
        }
        va_end(parameters);
        if (FMOD_System_AddDSP(active->system, dsp, NULL) == FMOD_OK)
            active->effects[active->effectCount++] = dsp;
        else
            FMOD_DSP_Release(dsp);
    }
    pthread_mutex_unlock(&lock);
}

#define LOCKED(statement) pthread_mutex_lock(&lock); statement; pthread_mutex_unlock(&lock)
#define EFFECTS(name) JNICALL Java_com_solmerel_voicechanger_Effects_##name

JNIEXPORT void EFFECTS(cBegin)(JNIEnv *env, jobject thiz)
{
    LOCKED(openEngine(&preview, FMOD_OUTPUTTYPE_AUTODETECT, NULL));
}

JNIEXPORT void EFFECTS(cEnd)(JNIEnv *env, jobject thiz)
{
    LOCKED(closeEngine(&preview));
}

JNIEXPORT void EFFECTS(cPlaySound)(JNIEnv *env, jobject thiz)
{
    LOCKED(play(&preview));
}

JNIEXPORT jboolean EFFECTS(cIsPlayingSound)(JNIEnv *env, jobject thiz)
{
    jboolean playing;
    LOCKED(playing = isPlaying(&preview));
    return playing;
}

JNIEXPORT void EFFECTS(cInitSave)(JNIEnv *env, jobject thiz)
{
    LOCKED(openEngine(&save, FMOD_OUTPUTTYPE_WAVWRITER_NRT, SAVED));
}

JNIEXPORT void EFFECTS(cPlaySave)(JNIEnv *env, jobject thiz)
{
    LOCKED(play(&save));
}

JNIEXPORT jboolean EFFECTS(cIsPlayingSave)(JNIEnv *env, jobject thiz)
{
    jboolean playing;
    LOCKED(playing = isPlaying(&save));
    return playing;
}

JNIEXPORT void EFFECTS(cEndSave)(JNIEnv *env, jobject thiz)
{
    LOCKED(closeEngine(&save); active = &preview);
}

JNIEXPORT void EFFECTS(cRemoveEffects)(JNIEnv *env, jobject thiz)
{
    LOCKED(removeEffects(active));
}

JNIEXPORT void EFFECTS(cChangeFrequency)(JNIEnv *env, jobject thiz, jfloat frequency)
{
    LOCKED(if (active->channel) FMOD_Channel_SetFrequency(active->channel, frequency));
}

/* Plays the take backwards from its end. */
JNIEXPORT void EFFECTS(cReverseAudio)(JNIEnv *env, jobject thiz)
{
    float frequency;
    unsigned int length;
    pthread_mutex_lock(&lock);
    if (active->channel && FMOD_Channel_GetFrequency(active->channel, &frequency) == FMOD_OK
            && FMOD_Sound_GetLength(active->sound, &length, FMOD_TIMEUNIT_PCM) == FMOD_OK && length > 0
            && FMOD_Channel_SetFrequency(active->channel, -frequency) == FMOD_OK)
        FMOD_Channel_SetPosition(active->channel, length - 1, FMOD_TIMEUNIT_PCM);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void EFFECTS(cApplyPitch)(JNIEnv *env, jobject thiz, jfloat pitch, jint fftSize)
{
    addEffect(FMOD_DSP_TYPE_PITCHSHIFT, 2, FMOD_DSP_PITCHSHIFT_PITCH, (double) pitch,
              FMOD_DSP_PITCHSHIFT_FFTSIZE, (double) fftSize);
}

JNIEXPORT void EFFECTS(cApplyDistortion)(JNIEnv *env, jobject thiz, jfloat amount)
{
    addEffect(FMOD_DSP_TYPE_DISTORTION, 1, FMOD_DSP_DISTORTION_LEVEL, (double) amount);
}

JNIEXPORT void EFFECTS(cApplyEcho)(JNIEnv *env, jobject thiz, jint delay, jfloat decay, jfloat wet, jfloat dry)
{
    addEffect(FMOD_DSP_TYPE_ECHO, 4, FMOD_DSP_ECHO_DELAY, (double) delay, FMOD_DSP_ECHO_DECAYRATIO, (double) decay,
              FMOD_DSP_ECHO_WETMIX, (double) wet, FMOD_DSP_ECHO_DRYMIX, (double) dry);
}

JNIEXPORT void EFFECTS(cApplyTremolo)(JNIEnv *env, jobject thiz, jfloat frequency, jfloat depth, jfloat shape,
                                      jfloat skew, jfloat duty)
{
    addEffect(FMOD_DSP_TYPE_TREMOLO, 5, FMOD_DSP_TREMOLO_FREQUENCY, (double) frequency,
              FMOD_DSP_TREMOLO_DEPTH, (double) depth, FMOD_DSP_TREMOLO_SHAPE, (double) shape,
              FMOD_DSP_TREMOLO_SKEW, (double) skew, FMOD_DSP_TREMOLO_DUTY, (double) duty);
}

JNIEXPORT void EFFECTS(cApplyHighPass)(JNIEnv *env, jobject thiz, jint cutoff, jfloat resonance)
{
    addEffect(FMOD_DSP_TYPE_HIGHPASS, 2, FMOD_DSP_HIGHPASS_CUTOFF, (double) cutoff,
              FMOD_DSP_HIGHPASS_RESONANCE, (double) resonance);
}

JNIEXPORT void EFFECTS(cApplyLowPass)(JNIEnv *env, jobject thiz, jint cutoff, jfloat resonance)
{
    addEffect(FMOD_DSP_TYPE_LOWPASS, 2, FMOD_DSP_LOWPASS_CUTOFF, (double) cutoff,
              FMOD_DSP_LOWPASS_RESONANCE, (double) resonance);
}

JNIEXPORT void EFFECTS(cApplyFlange)(JNIEnv *env, jobject thiz, jfloat flangedepth, jfloat flangerate)
{
    addEffect(FMOD_DSP_TYPE_FLANGE, 2, FMOD_DSP_FLANGE_DEPTH, (double) flangedepth,
              FMOD_DSP_FLANGE_RATE, (double) flangerate);
}
