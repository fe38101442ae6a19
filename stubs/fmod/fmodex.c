/*
 * Stand-in for the FMOD Ex sound engine (libfmodex), an outside engine that is not rebuilt here: a plain
 * engine with only the calls in fmod.h. It loads 16-bit mono PCM WAV files. A channel plays its sound at
 * the channel's frequency, forwards, or backwards when the frequency is negative. With the default output
 * it sounds in real time on no audio device: it plays until its length has passed at that frequency.
 * With FMOD_OUTPUTTYPE_WAVWRITER_NRT, each FMOD_System_Update mixes the next block of the playing channel
 * at 44100 Hz into the WAV file named at FMOD_System_Init, and closing the system finishes its header.
 * DSP units keep their type and parameters and are added and removed, but leave the samples unchanged:
 * the engine's effects are not rebuilt.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "fmod.h"

#define OUTPUT_RATE 44100
#define BLOCK 1024
#define MAX_PARAMETERS 8

struct FMOD_SOUND {
    FMOD_SYSTEM *system;
    short *samples;
    unsigned int length;
    float rate;
};

struct FMOD_CHANNEL {
    FMOD_SOUND *sound;
    double position;
    float frequency;
    FMOD_BOOL playing;
    double clock;
};

struct FMOD_DSP {
    FMOD_DSP_TYPE type;
    float parameters[MAX_PARAMETERS];
    FMOD_SYSTEM *system;
};

struct FMOD_SYSTEM {
    FMOD_OUTPUTTYPE output;
    FILE *file;
    unsigned int written;
    FMOD_CHANNEL channel;
};

static double now(void)
{
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec + t.tv_nsec / 1e9;
}

static int inside(FMOD_CHANNEL *channel)
{
    return channel->position >= 0 && channel->position < channel->sound->length;
}

/* In real time, the channel moves on by the time passed since it last moved, at its frequency. */
static void advance(FMOD_CHANNEL *channel)
{
    double time = now();
    FMOD_SYSTEM *system = channel->sound ? channel->sound->system : NULL;
    if (system && system->output != FMOD_OUTPUTTYPE_WAVWRITER_NRT && channel->playing) {
        channel->position += (time - channel->clock) * channel->frequency;
        channel->playing = inside(channel);
    }
    channel->clock = time;
}

static void put32(unsigned char *at, unsigned int value)
{
    at[0] = value; at[1] = value >> 8; at[2] = value >> 16; at[3] = value >> 24;
}

static unsigned int get32(const unsigned char *at)
{
    return at[0] | at[1] << 8 | at[2] << 16 | (unsigned int) at[3] << 24;
}

static void writeHeader(FMOD_SYSTEM *system)
{
    unsigned char header[44];
    memcpy(header, "RIFF\0\0\0\0WAVEfmt \x10\0\0\0\x01\0\x01\0\0\0\0\0\0\0\0\0\x02\0\x10\0data", 40);
    put32(header + 4, 36 + system->written * 2);
    put32(header + 24, OUTPUT_RATE);
    put32(header + 28, OUTPUT_RATE * 2);
    put32(header + 40, system->written * 2);
    fseek(system->file, 0, SEEK_SET);
    fwrite(header, 1, sizeof header, system->file);
}

FMOD_RESULT FMOD_System_Create(FMOD_SYSTEM **system)
{
    *system = calloc(1, sizeof **system);
    return *system ? FMOD_OK : FMOD_ERR_MEMORY;
}

FMOD_RESULT FMOD_System_SetOutput(FMOD_SYSTEM *system, FMOD_OUTPUTTYPE output)
{
    system->output = output;
    return FMOD_OK;
}

FMOD_RESULT FMOD_System_Init(FMOD_SYSTEM *system, int maxchannels, FMOD_INITFLAGS flags, void *extradriverdata)
{
    if (system->output != FMOD_OUTPUTTYPE_WAVWRITER_NRT)
        return FMOD_OK;
    system->file = fopen(extradriverdata ? extradriverdata : "fmodoutput.wav", "wb");
    if (!system->file)
        return FMOD_ERR_FILE_NOTFOUND;
    writeHeader(system);
    return FMOD_OK;
}

FMOD_RESULT FMOD_System_Update(FMOD_SYSTEM *system)
{
    FMOD_CHANNEL *channel = &system->channel;
    short block[BLOCK];
    size_t count = 0;
    if (system->output != FMOD_OUTPUTTYPE_WAVWRITER_NRT) {
        advance(channel);
        return FMOD_OK;
    }
    while (count < BLOCK && channel->playing) {
        block[count++] = channel->sound->samples[(unsigned int) channel->position];
        channel->position += channel->frequency / OUTPUT_RATE;
        channel->playing = inside(channel);
    }
    system->written += fwrite(block, sizeof *block, count, system->file);
    return FMOD_OK;
}

FMOD_RESULT FMOD_System_Close(FMOD_SYSTEM *system)
{
    system->channel.playing = 0;
    if (system->file) {
        writeHeader(system);
        fclose(system->file);
        system->file = NULL;
    }
    return FMOD_OK;
}

FMOD_RESULT FMOD_System_Release(FMOD_SYSTEM *system)
{
    FMOD_System_Close(system);
    free(system);
    return FMOD_OK;
}

FMOD_RESULT FMOD_System_CreateSound(FMOD_SYSTEM *system, const char *name_or_data, FMOD_MODE mode,
                                    FMOD_CREATESOUNDEXINFO *exinfo, FMOD_SOUND **sound)
{
    FILE *file = fopen(name_or_data, "rb");
    unsigned char chunk[8], format[16];
    unsigned int size;
    FMOD_SOUND *loaded;
    *sound = NULL;
    if (!file)
        return FMOD_ERR_FILE_NOTFOUND;
    if (fread(chunk, 1, 8, file) != 8 || memcmp(chunk, "RIFF", 4) || fread(chunk, 1, 4, file) != 4
            || memcmp(chunk, "WAVE", 4)) {
        fclose(file);
        return FMOD_ERR_FORMAT;
    }
    memset(format, 0, sizeof format);
    while (fread(chunk, 1, 8, file) == 8) {
        size = get32(chunk + 4);
        if (!memcmp(chunk, "fmt ", 4) && size >= 16) {
            if (fread(format, 1, 16, file) != 16)
                break;
            fseek(file, size - 16 + (size & 1), SEEK_CUR);
        } else if (!memcmp(chunk, "data", 4)) {
            /* mono 16-bit PCM only */
            if (format[0] != 1 || format[1] || format[2] != 1 || format[3] || format[14] != 16)
                break;
            loaded = calloc(1, sizeof *loaded);
            loaded->samples = malloc(size ? size : 1);
            loaded->length = fread(loaded->samples, 2, size / 2, file);
            loaded->rate = get32(format + 4);
            loaded->system = system;
            fclose(file);
            *sound = loaded;
            return FMOD_OK;
        } else {
            fseek(file, size + (size & 1), SEEK_CUR);
        }
    }
    fclose(file);
    return FMOD_ERR_FORMAT;
}

FMOD_RESULT FMOD_System_PlaySound(FMOD_SYSTEM *system, FMOD_CHANNELINDEX channelid, FMOD_SOUND *sound,
                                  FMOD_BOOL paused, FMOD_CHANNEL **channel)
{
    FMOD_CHANNEL *playing = &system->channel;
    if (!sound)
        return FMOD_ERR_INVALID_PARAM;
    playing->sound = sound;
    playing->position = 0;
    playing->frequency = sound->rate;
    playing->playing = sound->length > 0;
    playing->clock = now();
    if (channel)
        *channel = playing;
    return FMOD_OK;
}

FMOD_RESULT FMOD_System_CreateDSPByType(FMOD_SYSTEM *system, FMOD_DSP_TYPE type, FMOD_DSP **dsp)
{
    *dsp = calloc(1, sizeof **dsp);
    if (!*dsp)
        return FMOD_ERR_MEMORY;
    (*dsp)->type = type;
    return FMOD_OK;
}

FMOD_RESULT FMOD_System_AddDSP(FMOD_SYSTEM *system, FMOD_DSP *dsp, FMOD_DSPCONNECTION **connection)
{
    dsp->system = system;
    if (connection)
        *connection = NULL;
    return FMOD_OK;
}

FMOD_RESULT FMOD_Sound_GetLength(FMOD_SOUND *sound, unsigned int *length, FMOD_TIMEUNIT lengthtype)
{
    if (lengthtype != FMOD_TIMEUNIT_PCM)
        return FMOD_ERR_FORMAT;
    *length = sound->length;
    return FMOD_OK;
}

FMOD_RESULT FMOD_Sound_Release(FMOD_SOUND *sound)
{
    FMOD_CHANNEL *channel = &sound->system->channel;
    if (channel->sound == sound) {
        channel->sound = NULL;
        channel->playing = 0;
    }
    free(sound->samples);
    free(sound);
    return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_IsPlaying(FMOD_CHANNEL *channel, FMOD_BOOL *isplaying)
{
    advance(channel);
    *isplaying = channel->playing;
    return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_SetFrequency(FMOD_CHANNEL *channel, float frequency)
{
    if (!channel->playing)
        return FMOD_ERR_INVALID_HANDLE;
    advance(channel);
    channel->frequency = frequency;
    return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_GetFrequency(FMOD_CHANNEL *channel, float *frequency)
{
    if (!channel->playing)
        return FMOD_ERR_INVALID_HANDLE;
    *frequency = channel->frequency;
    return FMOD_OK;
}

FMOD_RESULT FMOD_Channel_SetPosition(FMOD_CHANNEL *channel, unsigned int position, FMOD_TIMEUNIT postype)
{
    if (!channel->playing)
        return FMOD_ERR_INVALID_HANDLE;
    if (postype != FMOD_TIMEUNIT_PCM || position >= channel->sound->length)
        return FMOD_ERR_INVALID_PARAM;
    advance(channel);
    channel->position = position;
    return FMOD_OK;
}

FMOD_RESULT FMOD_DSP_SetParameter(FMOD_DSP *dsp, int index, float value)
{
    if (index < 0 || index >= MAX_PARAMETERS)
        return FMOD_ERR_INVALID_PARAM;
    dsp->parameters[index] = value;
    return FMOD_OK;
}

FMOD_RESULT FMOD_DSP_Remove(FMOD_DSP *dsp)
{
    dsp->system = NULL;
    return FMOD_OK;
}

FMOD_RESULT FMOD_DSP_Release(FMOD_DSP *dsp)
{
    free(dsp);
    return FMOD_OK;
}
