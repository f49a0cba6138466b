/*
 * Stand-in for the game's native library "game" (the C++ game on the Cocos2d-x engine), which is
 * not rebuilt here: each native method of org.wc.JNILib and org.wc.sg only tells on stderr that it
 * was called, and with which values (stdout belongs to the test runner).
 */
#include <jni.h>
#include <stdio.h>

static void print_string(JNIEnv *env, jstring s)
{
	const char *chars;

	if (s == NULL) {
		fputs("null", stderr);
		return;
	}
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	fputs(chars, stderr);
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT void JNICALL Java_org_wc_JNILib_onLogin(JNIEnv *env, jclass cls, jint ret,
		jstring session, jstring uid)
{
	fprintf(stderr, "game: onLogin(%d, ", (int) ret);
	print_string(env, session);
	fputs(", ", stderr);
	print_string(env, uid);
	fputs(")\n", stderr);
}

JNIEXPORT void JNICALL Java_org_wc_JNILib_onPay(JNIEnv *env, jclass cls, jstring pid,
		jstring cpOrderId, jint ret)
{
	fputs("game: onPay(", stderr);
	print_string(env, pid);
	fputs(", ", stderr);
	print_string(env, cpOrderId);
	fprintf(stderr, ", %d)\n", (int) ret);
}

JNIEXPORT void JNICALL Java_org_wc_JNILib_handleOnWindowFocusChanged(JNIEnv *env, jclass cls,
		jboolean has_focus)
{
	fprintf(stderr, "game: handleOnWindowFocusChanged(%s)\n", has_focus ? "true" : "false");
}

JNIEXPORT void JNICALL Java_org_wc_sg_updateProgress(JNIEnv *env, jclass cls, jint offset,
		jint total)
{
	fprintf(stderr, "game: updateProgress(%d, %d)\n", (int) offset, (int) total);
}

JNIEXPORT void JNICALL Java_org_wc_sg_nativeNetworkSetting(JNIEnv *env, jclass cls)
{
	fputs("game: nativeNetworkSetting()\n", stderr);
}
