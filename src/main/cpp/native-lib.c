#include <jni.h>

/* The app's server; the build passes -DSERVER_URL (pom.xml's server.url). */
#ifndef SERVER_URL
#define SERVER_URL "http://localhost:8089"
#endif

/* The server's keys: key1 for the wallpaper lists, key2 for the sticker packs. */
#define KEY1 "krishna-wallpaper-key"
#define KEY2 "krishna-sticker-key"

JNIEXPORT jstring JNICALL
Java_com_example_testwallpaper_ui_activity_MainActivity_getKey1(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, KEY1);
}

JNIEXPORT jstring JNICALL
Java_com_example_testwallpaper_ui_activity_MainActivity_getKey2(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, KEY2);
}

JNIEXPORT jstring JNICALL
Java_com_example_testwallpaper_ui_activity_StickerDetailsActivity_getKeyAnimated(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, SERVER_URL);
}

JNIEXPORT jstring JNICALL
Java_com_example_testwallpaper_WallApp_getServer(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, SERVER_URL);
}
