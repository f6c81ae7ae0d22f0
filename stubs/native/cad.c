/*
 * Stand-in for the native CAD import library behind melvotra.cad.in.CadImporter. Each JNI function
 * forwards its call to the Java stand-in melvotra.stub.cad.CadReader (stubs/melvotra/stub/cad),
 * passing the peer handle kept in CadImporter.d_peerObj. A Java exception thrown there stays
 * pending and reaches CadImporter's caller as the native method's exception.
 */
#include <jni.h>

static jclass reader(JNIEnv *env, const char *name, const char *sig, jmethodID *m)
{
    jclass c = (*env)->FindClass(env, "melvotra/stub/cad/CadReader");
    *m = c ? (*env)->GetStaticMethodID(env, c, name, sig) : NULL;
    return *m ? c : NULL;
}

static jfieldID peerField(JNIEnv *env, jobject self)
{
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "d_peerObj", "J");
}

static jlong peer(JNIEnv *env, jobject self)
{
    return (*env)->GetLongField(env, self, peerField(env, self));
}

JNIEXPORT void JNICALL Java_melvotra_cad_in_CadImporter_create(JNIEnv *env, jobject self)
{
    jmethodID m;
    jclass c = reader(env, "create", "()J", &m);
    if (c) {
        jlong h = (*env)->CallStaticLongMethod(env, c, m);
        if (!(*env)->ExceptionCheck(env))
            (*env)->SetLongField(env, self, peerField(env, self), h);
    }
}

JNIEXPORT void JNICALL Java_melvotra_cad_in_CadImporter_destroy(JNIEnv *env, jclass cls, jlong h)
{
    jmethodID m;
    jclass c = reader(env, "destroy", "(J)V", &m);
    if (c)
        (*env)->CallStaticVoidMethod(env, c, m, h);
}

JNIEXPORT jint JNICALL Java_melvotra_cad_in_CadImporter_jniOpen(JNIEnv *env, jobject self, jstring fileName, jobject progress)
{
    jmethodID m;
    jclass c = reader(env, "open", "(JLjava/lang/String;Ljava/nio/ByteBuffer;)I", &m);
    return c ? (*env)->CallStaticIntMethod(env, c, m, peer(env, self), fileName, progress) : -1;
}

JNIEXPORT void JNICALL Java_melvotra_cad_in_CadImporter_jniImportCad(JNIEnv *env, jobject self, jobject session, jobject progress)
{
    jmethodID m;
    jclass c = reader(env, "importCad", "(JLmelvotra/cad/in/IImportSession;Ljava/nio/ByteBuffer;)V", &m);
    if (c)
        (*env)->CallStaticVoidMethod(env, c, m, peer(env, self), session, progress);
}

JNIEXPORT jint JNICALL Java_melvotra_cad_in_CadImporter_jniGetLengthUnit(JNIEnv *env, jobject self)
{
    jmethodID m;
    jclass c = reader(env, "getLengthUnit", "(J)I", &m);
    return c ? (*env)->CallStaticIntMethod(env, c, m, peer(env, self)) : 0;
}

JNIEXPORT jdoubleArray JNICALL Java_melvotra_cad_in_CadImporter_jniGetModelBounds(JNIEnv *env, jobject self)
{
    jmethodID m;
    jclass c = reader(env, "getModelBounds", "(J)[D", &m);
    return c ? (jdoubleArray)(*env)->CallStaticObjectMethod(env, c, m, peer(env, self)) : NULL;
}

JNIEXPORT jint JNICALL Java_melvotra_cad_in_CadImporter_jniSetTriangulationParams(JNIEnv *env, jobject self, jdouble angularTolerance, jint betweenKnots)
{
    jmethodID m;
    jclass c = reader(env, "setTriangulationParams", "(JDI)I", &m);
    return c ? (*env)->CallStaticIntMethod(env, c, m, peer(env, self), angularTolerance, betweenKnots) : -1;
}

JNIEXPORT jint JNICALL Java_melvotra_cad_in_CadImporter_jniSetIfcParameters(JNIEnv *env, jobject self, jint ifcGrouping)
{
    jmethodID m;
    jclass c = reader(env, "setIfcParameters", "(JI)I", &m);
    return c ? (*env)->CallStaticIntMethod(env, c, m, peer(env, self), ifcGrouping) : -1;
}

JNIEXPORT jint JNICALL Java_melvotra_cad_in_CadImporter_jniDetectExporter(JNIEnv *env, jobject self)
{
    jmethodID m;
    jclass c = reader(env, "detectExporter", "(J)I", &m);
    return c ? (*env)->CallStaticIntMethod(env, c, m, peer(env, self)) : 1;
}
