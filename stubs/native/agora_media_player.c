/*
 * Stand-in for the native player behind AgoraMediaPlayer; the real decoder and renderer are not
 * part of this repository. It reads WAV files of PCM samples and Y4M files of 4:2:0 frames from a
 * local path, plays them on a thread of its own paced by the clock and the playback speed, writes
 * each unit into the direct buffers that Java gave it, and posts events back. Only the native
 * methods that AgoraMediaPlayer calls are here.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define JNI(name) Java_io_agora_mediaplayer_internal_AgoraMediaPlayer_##name

/* AgoraMediaPlayer's msg.what codes, and the codes of Constants' enums and MediaStreamInfo. */
enum { MSG_STATE, MSG_POSITION, MSG_EVENT, MSG_METADATA, MSG_BUFFER };
enum { ST_IDLE, ST_OPENING, ST_OPEN_COMPLETED, ST_PLAYING, ST_PAUSED, ST_COMPLETED, ST_STOPPED, ST_FAILED };
enum { ERR_NONE = 0, ERR_INVALID_ARGUMENTS = -1, ERR_URL_NOT_FOUND = -2, ERR_FORMAT_NOT_SUPPORTED = -3 };
enum { EVENT_SEEK_BEGIN, EVENT_SEEK_COMPLETE };
enum { METADATA_SEI };
enum { KIND_NONE, KIND_VIDEO, KIND_AUDIO };
/* Log levels, within the 0x080f that setLogFilter lets through. */
enum { LOG_INFO = 0x0001, LOG_ERROR = 0x0004 };
#define VIDEO_FORMAT_I420 1
#define MAX_OPTIONS 16

typedef struct {
    JavaVM *vm;
    jobject weak;
    jclass player_class, message_class, info_class;
    jmethodID post_event, on_video, on_audio, message_init, info_init;
    uint8_t *video_buf, *audio_buf;
    jlong video_cap, audio_cap;
    pthread_mutex_t lock;
    pthread_cond_t wake;
    pthread_t thread;
    int has_thread, quit;
    FILE *file;
    int kind;
    int64_t duration, pos, generation;
    long data_offset, data_size, frame_count, *frame_offsets;
    int rate, channels, block_align, bits, width, height, fps_num, fps_den;
    int state, muted, volume, render_mode, loop_count, loops_done, speed, audio_track;
    int video_callback, audio_callback, has_view, option_count, log_filter;
    char *subtitle, options[MAX_OPTIONS][2][128];
    FILE *log;
} Player;

static Player *get_player(JNIEnv *env, jobject thiz) {
    jclass c = (*env)->GetObjectClass(env, thiz);
    jfieldID id = (*env)->GetFieldID(env, c, "mNativeMediaPlayerId", "J");
    (*env)->DeleteLocalRef(env, c);
    return (Player *) (intptr_t) (*env)->GetLongField(env, thiz, id);
}

#define PLAYER(fail) Player *p = get_player(env, thiz); if (!p) return fail
#define LOCKED(code) do { pthread_mutex_lock(&p->lock); code; pthread_mutex_unlock(&p->lock); } while (0)

/* Writes one log line for a call, at ERROR when it failed, and returns its result. Called
 * without p->lock held. */
static int done(Player *p, int ret, const char *fmt, ...) {
    int level = ret < 0 ? LOG_ERROR : LOG_INFO;
    va_list ap;
    va_start(ap, fmt);
    LOCKED(if (p->log && (p->log_filter & level)) {
        fputs(level == LOG_ERROR ? "E " : "I ", p->log);
        vfprintf(p->log, fmt, ap);
        fprintf(p->log, " = %d\n", ret);
        fflush(p->log);
    });
    va_end(ap);
    return ret;
}

static void clear_exception(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* Never called with p->lock held: postEvent takes the player's Java lock. */
static void post(JNIEnv *env, Player *p, int what, int state, int error, int value, const char *info) {
    jbyteArray bytes = NULL;
    if (info) {
        bytes = (*env)->NewByteArray(env, (jsize) strlen(info));
        (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) strlen(info), (const jbyte *) info);
    }
    jobject message = (*env)->NewObject(env, p->message_class, p->message_init, what, state, error, value, bytes, p->weak);
    (*env)->CallStaticVoidMethod(env, p->player_class, p->post_event, message);
    clear_exception(env);
    (*env)->DeleteLocalRef(env, message);
    if (bytes) {
        (*env)->DeleteLocalRef(env, bytes);
    }
}

static void set_state(JNIEnv *env, Player *p, int state, int error) {
    LOCKED(p->state = state);
    post(env, p, MSG_STATE, state, error, 0, NULL);
}

static int64_t now_ns(clockid_t clock) {
    struct timespec t;
    clock_gettime(clock, &t);
    return (int64_t) t.tv_sec * 1000000000LL + t.tv_nsec;
}

static int64_t frame_time(Player *p, long index) {
    return (int64_t) index * 1000 * p->fps_den / p->fps_num;
}

/* Reads the unit that starts at pos into its direct buffer, hands it to Java when the callback is
 * on, and returns the position after it, or -1 at the end of the media. A Y4M frame's X
 * parameter is copied to sei. */
static int64_t deliver(JNIEnv *env, Player *p, int64_t pos, int callback, char *sei) {
    sei[0] = 0;
    if (p->kind == KIND_AUDIO) {
        long total = p->data_size / p->block_align;
        long first = (long) (pos * p->rate / 1000), next = (long) ((pos + 10) * p->rate / 1000);
        if (first >= total) {
            return -1;
        }
        next = next > total ? total : next;
        fseek(p->file, p->data_offset + first * p->block_align, SEEK_SET);
        if (fread(p->audio_buf, p->block_align, next - first, p->file) && callback) {
            (*env)->CallStaticVoidMethod(env, p->player_class, p->on_audio, p->weak, (jint) (next - first), p->rate,
                                         p->channels, p->block_align, (jlong) pos);
        }
        clear_exception(env);
        return pos + 10;
    }
    long index = (long) ((pos * p->fps_num + 1000LL * p->fps_den - 1) / (1000LL * p->fps_den));
    char line[4096], *rest, *t;
    if (index >= p->frame_count) {
        return -1;
    }
    fseek(p->file, p->frame_offsets[index], SEEK_SET);
    if (fgets(line, sizeof line, p->file)) {
        for (t = strtok_r(line + 5, " \n", &rest); t; t = strtok_r(NULL, " \n", &rest)) {
            if (t[0] == 'X') {
                snprintf(sei, sizeof line, "%s", t + 1);
            }
        }
    }
    if (fread(p->video_buf, (size_t) p->width * p->height * 3 / 2, 1, p->file) && callback) {
        (*env)->CallStaticVoidMethod(env, p->player_class, p->on_video, p->weak, VIDEO_FORMAT_I420, p->width, p->height,
                                     p->width, 0, (jlong) frame_time(p, index));
    }
    clear_exception(env);
    return frame_time(p, index + 1);
}

static void *play_loop(void *arg) {
    Player *p = arg;
    JNIEnv *env;
    char sei[4096];
    (*p->vm)->AttachCurrentThreadAsDaemon(p->vm, (void **) &env, NULL);
    int64_t due = 0, generation = -1, last_posted = -1;
    pthread_mutex_lock(&p->lock);
    while (!p->quit) {
        if (p->state != ST_PLAYING) {
            pthread_cond_wait(&p->wake, &p->lock);
            continue;
        }
        if (generation != p->generation) {
            generation = p->generation;
            due = now_ns(CLOCK_MONOTONIC);
        }
        int64_t wait = due - now_ns(CLOCK_MONOTONIC);
        if (wait > 0) {
            int64_t at = now_ns(CLOCK_REALTIME) + wait;
            struct timespec until = {at / 1000000000LL, at % 1000000000LL};
            pthread_cond_timedwait(&p->wake, &p->lock, &until);
            continue;
        }
        int64_t pos = p->pos;
        int callback = p->kind == KIND_AUDIO ? p->audio_callback : p->video_callback;
        pthread_mutex_unlock(&p->lock);
        int64_t next = deliver(env, p, pos, callback, sei);
        pthread_mutex_lock(&p->lock);
        if (next < 0) {
            /* A loop count below zero replays forever; n replays n more times. */
            if (p->loop_count < 0 || p->loops_done < p->loop_count) {
                p->loops_done++;
                p->pos = 0;
                continue;
            }
            p->state = ST_COMPLETED;
            pthread_mutex_unlock(&p->lock);
            post(env, p, MSG_STATE, ST_COMPLETED, ERR_NONE, 0, NULL);
            pthread_mutex_lock(&p->lock);
            continue;
        }
        if (generation == p->generation) {
            p->pos = next;
        }
        due += (next - pos) * 1000000LL * 100 / p->speed;
        pthread_mutex_unlock(&p->lock);
        if (sei[0]) {
            post(env, p, MSG_METADATA, 0, 0, METADATA_SEI, sei);
        }
        /* Position changes are posted at most once per 100 ms of media. */
        if (pos / 100 != last_posted) {
            last_posted = pos / 100;
            post(env, p, MSG_POSITION, 0, 0, (int) pos, NULL);
        }
        pthread_mutex_lock(&p->lock);
    }
    pthread_mutex_unlock(&p->lock);
    (*p->vm)->DetachCurrentThread(p->vm);
    return NULL;
}

/* Stops and joins the playback thread, then closes the source. */
static void close_source(Player *p) {
    int had;
    LOCKED(had = p->has_thread; p->has_thread = 0; p->quit = 1; pthread_cond_broadcast(&p->wake));
    if (had) {
        pthread_join(p->thread, NULL);
    }
    LOCKED(if (p->file) fclose(p->file);
           free(p->frame_offsets);
           p->file = NULL; p->frame_offsets = NULL; p->frame_count = 0;
           p->kind = KIND_NONE; p->duration = p->pos = 0; p->quit = 0);
}

static long le(const uint8_t *b, int n) {
    long v = 0;
    while (n--) {
        v = v << 8 | b[n];
    }
    return v;
}

static int open_wav(Player *p, FILE *f, long file_size) {
    uint8_t head[16];
    int has_format = 0;
    if (fread(head, 1, 12, f) != 12 || memcmp(head + 8, "WAVE", 4)) {
        return ERR_FORMAT_NOT_SUPPORTED;
    }
    while (fread(head, 1, 8, f) == 8 && memcmp(head, "data", 4)) {
        long size = le(head + 4, 4);
        if (!memcmp(head, "fmt ", 4)) {
            if (size < 16 || fread(head, 1, 16, f) != 16 || le(head, 2) != 1) {
                return ERR_FORMAT_NOT_SUPPORTED;
            }
            p->channels = (int) le(head + 2, 2);
            p->rate = (int) le(head + 4, 4);
            p->block_align = (int) le(head + 12, 2);
            p->bits = (int) le(head + 14, 2);
            size -= 16;
            has_format = 1;
        }
        fseek(f, size + (size & 1), SEEK_CUR);
    }
    p->data_offset = ftell(f);
    p->data_size = memcmp(head, "data", 4) ? 0 : le(head + 4, 4);
    if (p->data_size > file_size - p->data_offset) {
        p->data_size = file_size - p->data_offset;
    }
    if (!has_format || p->data_size <= 0 || p->rate <= 0 || p->block_align <= 0
        || (long) (p->rate / 100 + 1) * p->block_align > p->audio_cap) {
        return ERR_FORMAT_NOT_SUPPORTED;
    }
    p->duration = (int64_t) (p->data_size / p->block_align) * 1000 / p->rate;
    p->kind = KIND_AUDIO;
    return ERR_NONE;
}

static int open_y4m(Player *p, FILE *f, long file_size) {
    char line[4096], *rest;
    if (!fgets(line, sizeof line, f) || strncmp(line, "YUV4MPEG2 ", 10)) {
        return ERR_FORMAT_NOT_SUPPORTED;
    }
    p->width = p->height = 0;
    p->fps_num = 25;
    p->fps_den = 1;
    for (char *t = strtok_r(line + 9, " \n", &rest); t; t = strtok_r(NULL, " \n", &rest)) {
        if ((t[0] == 'C' && strncmp(t + 1, "420", 3))
            || (t[0] == 'F' && sscanf(t + 1, "%d:%d", &p->fps_num, &p->fps_den) != 2)) {
            return ERR_FORMAT_NOT_SUPPORTED;
        }
        p->width = t[0] == 'W' ? atoi(t + 1) : p->width;
        p->height = t[0] == 'H' ? atoi(t + 1) : p->height;
    }
    long frame_size = (long) p->width * p->height * 3 / 2;
    if (p->width <= 0 || p->height <= 0 || p->width % 2 || p->height % 2 || p->fps_num <= 0 || p->fps_den <= 0
        || frame_size > p->video_cap) {
        return ERR_FORMAT_NOT_SUPPORTED;
    }
    for (long at = ftell(f); fgets(line, sizeof line, f); at = ftell(f)) {
        if (strncmp(line, "FRAME", 5)) {
            return ERR_FORMAT_NOT_SUPPORTED;
        }
        if (ftell(f) + frame_size > file_size) {
            break;
        }
        p->frame_offsets = realloc(p->frame_offsets, (p->frame_count + 1) * sizeof(long));
        p->frame_offsets[p->frame_count++] = at;
        fseek(f, frame_size, SEEK_CUR);
    }
    p->duration = frame_time(p, p->frame_count);
    p->kind = KIND_VIDEO;
    return ERR_NONE;
}

JNIEXPORT void JNICALL JNI(nativeSetupPlayer)(JNIEnv *env, jobject thiz, jobject weak, jobject context, jobject video,
                                              jobject audio) {
    Player *p = calloc(1, sizeof *p);
    (*env)->GetJavaVM(env, &p->vm);
    p->weak = (*env)->NewGlobalRef(env, weak);
    /* Cached as global refs: the playback thread cannot find the app's classes by name. */
    jclass c = (*env)->GetObjectClass(env, thiz);
    p->player_class = (*env)->NewGlobalRef(env, c);
    p->post_event = (*env)->GetStaticMethodID(env, c, "postEvent", "(Lio/agora/mediaplayer/internal/CallbackMessage;)V");
    p->on_video = (*env)->GetStaticMethodID(env, c, "onVideoFrame", "(Ljava/lang/Object;IIIIIJ)V");
    p->on_audio = (*env)->GetStaticMethodID(env, c, "onAudioFrame", "(Ljava/lang/Object;IIIIJ)V");
    jfieldID id = (*env)->GetFieldID(env, c, "mNativeMediaPlayerId", "J");
    c = (*env)->FindClass(env, "io/agora/mediaplayer/internal/CallbackMessage");
    p->message_class = (*env)->NewGlobalRef(env, c);
    p->message_init = (*env)->GetMethodID(env, c, "<init>", "(IIII[BLjava/lang/Object;)V");
    c = (*env)->FindClass(env, "io/agora/mediaplayer/data/MediaStreamInfo");
    p->info_class = (*env)->NewGlobalRef(env, c);
    p->info_init = (*env)->GetMethodID(env, c, "<init>", "(IILjava/lang/String;IIIIIIJ)V");
    p->video_buf = (*env)->GetDirectBufferAddress(env, video);
    p->video_cap = (*env)->GetDirectBufferCapacity(env, video);
    p->audio_buf = (*env)->GetDirectBufferAddress(env, audio);
    p->audio_cap = (*env)->GetDirectBufferCapacity(env, audio);
    pthread_mutex_init(&p->lock, NULL);
    pthread_cond_init(&p->wake, NULL);
    p->volume = 100;
    p->speed = 100;
    p->log_filter = 0x080f;
    (*env)->SetLongField(env, thiz, id, (jlong) (intptr_t) p);
}

JNIEXPORT jint JNICALL JNI(nativeOpen)(JNIEnv *env, jobject thiz, jstring src, jlong start_pos) {
    PLAYER(ERR_INVALID_ARGUMENTS);
    close_source(p);
    set_state(env, p, ST_OPENING, ERR_NONE);
    const char *path = src ? (*env)->GetStringUTFChars(env, src, NULL) : NULL;
    FILE *f = path ? fopen(path, "rb") : NULL;
    int err = f ? ERR_FORMAT_NOT_SUPPORTED : ERR_URL_NOT_FOUND;
    char magic[4] = {0};
    LOCKED(p->file = f);
    if (f && !fseek(f, 0, SEEK_END)) {
        long size = ftell(f);
        rewind(f);
        size_t got = fread(magic, 1, 4, f);
        rewind(f);
        LOCKED(err = got < 4 ? err : !memcmp(magic, "RIFF", 4) ? open_wav(p, f, size)
                   : !memcmp(magic, "YUV4", 4) ? open_y4m(p, f, size) : err;
               p->pos = start_pos < 0 ? 0 : start_pos > p->duration ? p->duration : start_pos;
               p->loops_done = 0);
    }
    if (err) {
        close_source(p);
    }
    set_state(env, p, err ? ST_FAILED : ST_OPEN_COMPLETED, err);
    if (!err) {
        /* A local file is whole at once: what is buffered is its duration. */
        post(env, p, MSG_BUFFER, 0, 0, (int) p->duration, NULL);
    }
    done(p, err, "nativeOpen %s %lld", path ? path : "", (long long) start_pos);
    if (path) {
        (*env)->ReleaseStringUTFChars(env, src, path);
    }
    return err;
}

JNIEXPORT jint JNICALL JNI(nativePlay)(JNIEnv *env, jobject thiz) {
    PLAYER(ERR_INVALID_ARGUMENTS);
    int state;
    LOCKED(state = p->state;
           if (state == ST_OPEN_COMPLETED || state == ST_PAUSED || state == ST_COMPLETED) {
               p->pos = state == ST_COMPLETED ? 0 : p->pos;
               p->loops_done = state == ST_COMPLETED ? 0 : p->loops_done;
               p->state = ST_PLAYING;
               p->generation++;
           });
    if (state != ST_OPEN_COMPLETED && state != ST_PAUSED && state != ST_COMPLETED) {
        return done(p, ERR_INVALID_ARGUMENTS, "nativePlay");
    }
    post(env, p, MSG_STATE, ST_PLAYING, ERR_NONE, 0, NULL);
    LOCKED(if (!p->has_thread) {
               p->has_thread = 1;
               pthread_create(&p->thread, NULL, play_loop, p);
           }
           pthread_cond_broadcast(&p->wake));
    return done(p, 0, "nativePlay");
}

JNIEXPORT jint JNICALL JNI(nativePause)(JNIEnv *env, jobject thiz) {
    PLAYER(ERR_INVALID_ARGUMENTS);
    int playing;
    LOCKED(playing = p->state == ST_PLAYING);
    if (playing) {
        set_state(env, p, ST_PAUSED, ERR_NONE);
    }
    return done(p, playing ? 0 : ERR_INVALID_ARGUMENTS, "nativePause");
}

JNIEXPORT jint JNICALL JNI(nativeStop)(JNIEnv *env, jobject thiz) {
    PLAYER(ERR_INVALID_ARGUMENTS);
    int opened;
    LOCKED(opened = p->kind != KIND_NONE);
    close_source(p);
    if (opened) {
        set_state(env, p, ST_STOPPED, ERR_NONE);
    }
    return done(p, opened ? 0 : ERR_INVALID_ARGUMENTS, "nativeStop");
}

JNIEXPORT jint JNICALL JNI(nativeSeek)(JNIEnv *env, jobject thiz, jlong pos) {
    PLAYER(ERR_INVALID_ARGUMENTS);
    int valid;
    LOCKED(valid = p->kind != KIND_NONE && pos >= 0 && pos <= p->duration);
    if (!valid) {
        return done(p, ERR_INVALID_ARGUMENTS, "nativeSeek %lld", (long long) pos);
    }
    post(env, p, MSG_EVENT, 0, 0, EVENT_SEEK_BEGIN, NULL);
    LOCKED(p->pos = pos; p->generation++; pthread_cond_broadcast(&p->wake));
    post(env, p, MSG_EVENT, 0, 0, EVENT_SEEK_COMPLETE, NULL);
    return done(p, 0, "nativeSeek %lld", (long long) pos);
}

/* Calls that keep one value, and calls that read one; check is what makes a value invalid. */
#define SETTER(name, type, field, check) \
    JNIEXPORT jint JNICALL JNI(name)(JNIEnv *env, jobject thiz, type value) { \
        PLAYER(ERR_INVALID_ARGUMENTS); \
        int bad; \
        LOCKED(bad = (check); if (!bad) p->field = value); \
        return done(p, bad ? ERR_INVALID_ARGUMENTS : 0, #name " %d", (int) value); \
    }
#define GETTER(name, type, expr) \
    JNIEXPORT type JNICALL JNI(name)(JNIEnv *env, jobject thiz) { \
        PLAYER(0); \
        type value; \
        LOCKED(value = (type) (expr)); \
        done(p, 0, #name " %lld", (long long) value); \
        return value; \
    }

SETTER(nativeMute, jboolean, muted, 0)
SETTER(nativeAdjustPlayoutVolume, jint, volume, 0)
SETTER(nativeSetRenderMode, jint, render_mode, 0)
SETTER(nativeEnableAudioFrameCallback, jboolean, audio_callback, 0)
SETTER(nativeEnableVideoFrameCallback, jboolean, video_callback, 0)
SETTER(nativeSetLoopCount, jint, loop_count, 0)
SETTER(nativeSetLogFilter, jint, log_filter, 0)
SETTER(nativeChangePlaybackSpeed, jint, speed, value <= 0)
SETTER(nativeSelectAudioTrack, jint, audio_track, p->kind != KIND_AUDIO || value != 0)
GETTER(nativeIsmuted, jboolean, p->muted)
GETTER(nativeGetPlayoutVolume, jint, p->volume)
GETTER(nativeGetPlayPosition, jint, p->pos)
GETTER(nativeGetDuration, jint, p->duration)
GETTER(nativeGetState, jint, p->state)
GETTER(nativeGetStreamCount, jint, p->kind != KIND_NONE)

JNIEXPORT jint JNICALL JNI(nativeSetview)(JNIEnv *env, jobject thiz, jobject view) {
    PLAYER(ERR_INVALID_ARGUMENTS);
    LOCKED(p->has_view = view != NULL);
    return done(p, 0, "nativeSetview %d", view != NULL);
}

/* Keeps the newest value of each key. */
static int keep_option(JNIEnv *env, Player *p, jstring key, const char *value) {
    const char *name = (*env)->GetStringUTFChars(env, key, NULL);
    int i = 0, ret;
    LOCKED(while (i < p->option_count && strcmp(p->options[i][0], name)) i++;
           ret = i < MAX_OPTIONS ? 0 : ERR_INVALID_ARGUMENTS;
           if (!ret) {
               snprintf(p->options[i][0], 128, "%s", name);
               snprintf(p->options[i][1], 128, "%s", value);
               p->option_count += i == p->option_count;
           });
    done(p, ret, "nativeSetPlayerOption %s %s", name, value);
    (*env)->ReleaseStringUTFChars(env, key, name);
    return ret;
}

JNIEXPORT jint JNICALL JNI(nativeSetPlayerOption)(JNIEnv *env, jobject thiz, jstring key, jint value) {
    PLAYER(ERR_INVALID_ARGUMENTS);
    char text[16];
    snprintf(text, sizeof text, "%d", value);
    return keep_option(env, p, key, text);
}

JNIEXPORT jint JNICALL JNI(nativeSetPlayerOptionString)(JNIEnv *env, jobject thiz, jstring key, jstring value) {
    PLAYER(ERR_INVALID_ARGUMENTS);
    const char *text = (*env)->GetStringUTFChars(env, value, NULL);
    int ret = keep_option(env, p, key, text);
    (*env)->ReleaseStringUTFChars(env, value, text);
    return ret;
}

JNIEXPORT jint JNICALL JNI(nativeSetLogFile)(JNIEnv *env, jobject thiz, jstring path) {
    PLAYER(ERR_INVALID_ARGUMENTS);
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    int ok;
    LOCKED(if (p->log) fclose(p->log); p->log = fopen(name, "a"); ok = p->log != NULL);
    done(p, ok ? 0 : ERR_INVALID_ARGUMENTS, "nativeSetLogFile %s", name);
    (*env)->ReleaseStringUTFChars(env, path, name);
    return ok ? 0 : ERR_INVALID_ARGUMENTS;
}

JNIEXPORT jint JNICALL JNI(nativeSetExternalSubtitle)(JNIEnv *env, jobject thiz, jstring url) {
    PLAYER(ERR_INVALID_ARGUMENTS);
    const char *name = (*env)->GetStringUTFChars(env, url, NULL);
    LOCKED(free(p->subtitle); p->subtitle = strdup(name));
    done(p, 0, "nativeSetExternalSubtitle %s", name);
    (*env)->ReleaseStringUTFChars(env, url, name);
    return 0;
}

JNIEXPORT jstring JNICALL JNI(nativeGetPlayerSdkVersion)(JNIEnv *env, jobject thiz) {
    PLAYER(NULL);
    done(p, 0, "nativeGetPlayerSdkVersion");
    return (*env)->NewStringUTF(env, "1.0.0-native-stand-in");
}

JNIEXPORT jobject JNICALL JNI(nativeGetStreamInfo)(JNIEnv *env, jobject thiz, jint index) {
    PLAYER(NULL);
    Player s;
    LOCKED(s = *p);
    int kind = index == 0 ? s.kind : KIND_NONE, video = kind == KIND_VIDEO;
    done(p, kind ? 0 : ERR_INVALID_ARGUMENTS, "nativeGetStreamInfo %d", index);
    if (kind == KIND_NONE) {
        return NULL;
    }
    jstring codec = (*env)->NewStringUTF(env, video ? "rawvideo" : "pcm");
    return (*env)->NewObject(env, p->info_class, p->info_init, 0, kind, codec,
                             video ? (s.fps_num + s.fps_den / 2) / s.fps_den : 0, video ? s.width : 0, video ? s.height : 0,
                             video ? 0 : s.rate, video ? 0 : s.channels, video ? 0 : s.bits, (jlong) s.duration);
}

JNIEXPORT jint JNICALL JNI(nativeDestory)(JNIEnv *env, jobject thiz) {
    PLAYER(ERR_INVALID_ARGUMENTS);
    close_source(p);
    done(p, 0, "nativeDestory");
    if (p->log) {
        fclose(p->log);
    }
    free(p->subtitle);
    (*env)->DeleteGlobalRef(env, p->weak);
    (*env)->DeleteGlobalRef(env, p->player_class);
    (*env)->DeleteGlobalRef(env, p->message_class);
    (*env)->DeleteGlobalRef(env, p->info_class);
    pthread_mutex_destroy(&p->lock);
    pthread_cond_destroy(&p->wake);
    free(p);
    return 0;
}
