/*
 * JNI glue for info.soldevik.Driver.wt.speex.WSpeexEncoder / WSpeexDecoder over libspeex
 * (narrowband, 8 kHz, 160-sample frames, one frame per packet). Handles are indexes into a table,
 * since a pointer does not fit a Java int. Built as libspeex.so (System.loadLibrary("speex")), so
 * it must come before the codec's own libspeex.so on java.library.path. Linked with -lspeex, it
 * needs the codec by its soname, libspeex.so.1.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <speex/speex.h>

#define SLOTS 64

static struct {
	void *state;
	int encoder;
	int frameSize;
	SpeexBits bits;
} slots[SLOTS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static jint allocate(int encoder, int quality, int complexity)
{
	jint id = -1;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < SLOTS && id < 0; i++) {
		if (slots[i].state == NULL)
			id = i;
	}
	if (id >= 0) {
		const SpeexMode *mode = speex_lib_get_mode(SPEEX_MODEID_NB);
		if (encoder) {
			slots[id].state = speex_encoder_init(mode);
			speex_encoder_ctl(slots[id].state, SPEEX_SET_QUALITY, &quality);
			speex_encoder_ctl(slots[id].state, SPEEX_SET_COMPLEXITY, &complexity);
			speex_encoder_ctl(slots[id].state, SPEEX_GET_FRAME_SIZE, &slots[id].frameSize);
		} else {
			slots[id].state = speex_decoder_init(mode);
			speex_decoder_ctl(slots[id].state, SPEEX_GET_FRAME_SIZE, &slots[id].frameSize);
		}
		slots[id].encoder = encoder;
		speex_bits_init(&slots[id].bits);
	}
	pthread_mutex_unlock(&lock);
	return id;
}

static void deallocate(jint id)
{
	if (id < 0 || id >= SLOTS)
		return;
	pthread_mutex_lock(&lock);
	if (slots[id].state != NULL) {
		if (slots[id].encoder)
			speex_encoder_destroy(slots[id].state);
		else
			speex_decoder_destroy(slots[id].state);
		speex_bits_destroy(&slots[id].bits);
		slots[id].state = NULL;
	}
	pthread_mutex_unlock(&lock);
}

/* The Java side passes quality 0 and the microphone type as complexity. */
JNIEXPORT jint JNICALL Java_info_soldevik_Driver_wt_speex_WSpeexEncoder_allocate(JNIEnv *env, jclass cls,
		jint quality, jint complexity)
{
	return allocate(1, quality, complexity);
}

JNIEXPORT void JNICALL Java_info_soldevik_Driver_wt_speex_WSpeexEncoder_deallocate(JNIEnv *env, jclass cls, jint id)
{
	deallocate(id);
}

JNIEXPORT jbyteArray JNICALL Java_info_soldevik_Driver_wt_speex_WSpeexEncoder_encode(JNIEnv *env, jclass cls,
		jint id, jshortArray frame)
{
	spx_int16_t in[640];
	char out[1024];
	if (id < 0 || id >= SLOTS || slots[id].state == NULL || !slots[id].encoder || frame == NULL)
		return NULL;
	jsize n = (*env)->GetArrayLength(env, frame);
	if (n > slots[id].frameSize)
		n = slots[id].frameSize;
	memset(in, 0, sizeof(in));
	(*env)->GetShortArrayRegion(env, frame, 0, n, in);
	speex_bits_reset(&slots[id].bits);
	speex_encode_int(slots[id].state, in, &slots[id].bits);
	int bytes = speex_bits_write(&slots[id].bits, out, sizeof(out));
	jbyteArray result = (*env)->NewByteArray(env, bytes);
	if (result != NULL)
		(*env)->SetByteArrayRegion(env, result, 0, bytes, (jbyte *) out);
	return result;
}

/* A decoder has no quality setting: the mode comes with the bits. */
JNIEXPORT jint JNICALL Java_info_soldevik_Driver_wt_speex_WSpeexDecoder_allocate(JNIEnv *env, jclass cls,
		jint quality)
{
	return allocate(0, 0, 0);
}

JNIEXPORT void JNICALL Java_info_soldevik_Driver_wt_speex_WSpeexDecoder_deallocate(JNIEnv *env, jclass cls, jint id)
{
	deallocate(id);
}

/* A null frame (empty packet) is decoded as a lost frame. */
JNIEXPORT jshortArray JNICALL Java_info_soldevik_Driver_wt_speex_WSpeexDecoder_decode(JNIEnv *env, jclass cls,
		jint id, jbyteArray frame)
{
	spx_int16_t out[640];
	char in[1024];
	if (id < 0 || id >= SLOTS || slots[id].state == NULL || slots[id].encoder)
		return NULL;
	memset(out, 0, sizeof(out));
	if (frame == NULL) {
		speex_decode_int(slots[id].state, NULL, out);
	} else {
		jsize n = (*env)->GetArrayLength(env, frame);
		if (n > (jsize) sizeof(in))
			n = sizeof(in);
		(*env)->GetByteArrayRegion(env, frame, 0, n, (jbyte *) in);
		speex_bits_read_from(&slots[id].bits, in, n);
		speex_decode_int(slots[id].state, &slots[id].bits, out);
	}
	jshortArray result = (*env)->NewShortArray(env, slots[id].frameSize);
	if (result != NULL)
		(*env)->SetShortArrayRegion(env, result, 0, slots[id].frameSize, out);
	return result;
}
