/*
 * Stand-in for the native renderer library: the JNI functions of NativeManager, RenderComponent,
 * RenderBuffer and NativeImage, each forwarded to the static method of the same name in the Java
 * stand-in melvotra.stub.render.Renderer. Built into libnb3d by pom.xml (gcc, any platform with
 * a JDK). An exception thrown by the Java stand-in passes on to the caller.
 */
#include <jni.h>

#define RENDERER "melvotra/stub/render/Renderer"

static jclass renderer(JNIEnv *env)
{
    return (*env)->FindClass(env, RENDERER);
}

static jmethodID method(JNIEnv *env, jclass cls, const char *name, const char *sig)
{
    return cls ? (*env)->GetStaticMethodID(env, cls, name, sig) : NULL;
}

#define CALL_VOID(name, sig, ...) \
    jclass cls = renderer(env); \
    jmethodID m = method(env, cls, name, sig); \
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, __VA_ARGS__);

JNIEXPORT void JNICALL Java_melvotra_io_nativexfer_NativeManager_registerClassKey
    (JNIEnv *env, jobject self, jstring cls_name, jint key)
{
    CALL_VOID("registerClassKey", "(Ljava/lang/String;I)V", cls_name, key)
}

JNIEXPORT void JNICALL Java_melvotra_io_nativexfer_NativeManager_dispatch
    (JNIEnv *env, jobject self, jobject write, jobject read, jint n, jbyte last_status,
     jint first_len, jint last_len)
{
    CALL_VOID("dispatch", "(Ljava/nio/ByteBuffer;Ljava/nio/ByteBuffer;IBII)V",
              write, read, n, last_status, first_len, last_len)
}

JNIEXPORT void JNICALL Java_melvotra_scene3d_nativebuffered_RenderComponent_lock
    (JNIEnv *env, jobject self, jint key)
{
    CALL_VOID("lock", "(I)V", key)
}

JNIEXPORT void JNICALL Java_melvotra_scene3d_nativebuffered_RenderComponent_unlock
    (JNIEnv *env, jobject self, jint key)
{
    CALL_VOID("unlock", "(I)V", key)
}

JNIEXPORT jboolean JNICALL Java_melvotra_scene3d_nativebuffered_RenderComponent_initResources
    (JNIEnv *env, jobject self, jint key, jint sharing_key, jint comp_type, jint multisamples,
     jint n_surfs, jintArray color_bits, jint accum_planes, jintArray accum_bits, jint depth_bits,
     jint stencil_bits, jboolean gl_debug)
{
    jclass cls = renderer(env);
    jmethodID m = method(env, cls, "initResources", "(IIIII[II[IIIZ)Z");
    if (!m) return JNI_FALSE;
    return (*env)->CallStaticBooleanMethod(env, cls, m, key, sharing_key, comp_type, multisamples,
        n_surfs, color_bits, accum_planes, accum_bits, depth_bits, stencil_bits, gl_debug);
}

JNIEXPORT void JNICALL Java_melvotra_scene3d_nativebuffered_RenderComponent_freeResources
    (JNIEnv *env, jobject self, jint key)
{
    CALL_VOID("freeResources", "(I)V", key)
}

JNIEXPORT jobject JNICALL Java_melvotra_scene3d_nativebuffered_RenderBuffer_getBuffer
    (JNIEnv *env, jobject self, jint key)
{
    jclass cls = renderer(env);
    jmethodID m = method(env, cls, "getBuffer", "(I)Ljava/nio/ByteBuffer;");
    return m ? (*env)->CallStaticObjectMethod(env, cls, m, key) : NULL;
}

JNIEXPORT void JNICALL Java_melvotra_scene3d_nativebuffered_RenderBuffer_setBuffer
    (JNIEnv *env, jobject self, jint key, jobject buffer, jint pitch)
{
    CALL_VOID("setBuffer", "(ILjava/nio/ByteBuffer;I)V", key, buffer, pitch)
}

JNIEXPORT void JNICALL Java_melvotra_scene3d_nativebuffered_NativeImage_associateFilename
    (JNIEnv *env, jobject self, jint key, jstring filename, jboolean decrypt)
{
    CALL_VOID("associateFilename", "(ILjava/lang/String;Z)V", key, filename, decrypt)
}

JNIEXPORT void JNICALL Java_melvotra_scene3d_nativebuffered_NativeImage_associateBuffer
    (JNIEnv *env, jobject self, jint key, jobject data, jboolean decrypt, jboolean direct)
{
    CALL_VOID("associateBuffer", "(ILjava/nio/ByteBuffer;ZZ)V", key, data, decrypt, direct)
}

/*
 * melvotra.util.Win32Native.findHwnd: the native window handle of a component. There are no
 * Win32 window handles here, so it answers 0 (no native window), which the callers treat as
 * "no window found".
 */
JNIEXPORT jlong JNICALL Java_melvotra_util_Win32Native_findHwnd
    (JNIEnv *env, jclass cls, jobject component)
{
    return 0;
}
