/*
 * Stand-in for the maker's native activation library (libactivatejar) behind mha.GreenActivation.
 * Only the four natives that sys.ActTool calls: it reads the configuration that convert() is given
 * and reports through the callback that initial() hands in; it activates and starts nothing.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static jobject g_callback = NULL;
static char g_instanceDir[4096] = "";

static void Report(JNIEnv *env, const char *type, const char *msg)
{
	jclass typeClass;
	jclass cbClass;
	jobject value;

	if (g_callback == NULL)
		return;
	typeClass = (*env)->FindClass(env, "mha/GreenActivation$MSG_TYPE");
	value = (*env)->GetStaticObjectField(env, typeClass,
		(*env)->GetStaticFieldID(env, typeClass, type, "Lmha/GreenActivation$MSG_TYPE;"));
	cbClass = (*env)->FindClass(env, "mha/GreenActivation$ICallback");
	(*env)->CallVoidMethod(env, g_callback,
		(*env)->GetMethodID(env, cbClass, "callback", "(Lmha/GreenActivation$MSG_TYPE;Ljava/lang/String;)V"),
		value, (*env)->NewStringUTF(env, msg));
}

JNIEXPORT jint JNICALL Java_mha_GreenActivation_initial(JNIEnv *env, jclass cls, jint module, jobject cb, jstring instanceDir)
{
	char msg[4200];
	const char *dir = (*env)->GetStringUTFChars(env, instanceDir, NULL);

	snprintf(g_instanceDir, sizeof(g_instanceDir), "%s", dir);
	(*env)->ReleaseStringUTFChars(env, instanceDir, dir);
	if (g_callback != NULL)
		(*env)->DeleteGlobalRef(env, g_callback);
	g_callback = (*env)->NewGlobalRef(env, cb);

	snprintf(msg, sizeof(msg), "Initial module %d in %s", (int)module, g_instanceDir);
	Report(env, "GA_MSG_TYPE_INFO", msg);
	return 0;
}

JNIEXPORT jint JNICALL Java_mha_GreenActivation_convert(JNIEnv *env, jclass cls, jstring confPath)
{
	char msg[4200];
	char line[4096];
	int lines = 0;
	int hostLines = 0;
	const char *path = (*env)->GetStringUTFChars(env, confPath, NULL);
	FILE *f = fopen(path, "r");

	if (f == NULL)
	{
		snprintf(msg, sizeof(msg), "Can not read %s", path);
		(*env)->ReleaseStringUTFChars(env, confPath, path);
		Report(env, "GA_MSG_TYPE_ERROR", msg);
		return 1;
	}
	while (fgets(line, sizeof(line), f) != NULL)
	{
		lines++;
		/* a section is opened and closed by the same [host] line */
		if (strstr(line, "[host]") != NULL)
			hostLines++;
	}
	fclose(f);

	snprintf(msg, sizeof(msg), "Convert %s: %d lines, %d [host] sections", path, lines, hostLines / 2);
	(*env)->ReleaseStringUTFChars(env, confPath, path);
	Report(env, "GA_MSG_TYPE_INFO", msg);
	return 0;
}

JNIEXPORT jint JNICALL Java_mha_GreenActivation_startService(JNIEnv *env, jclass cls)
{
	Report(env, "GA_MSG_TYPE_INFO", "Start service");
	return 0;
}

JNIEXPORT void JNICALL Java_mha_GreenActivation_destory(JNIEnv *env, jclass cls)
{
	if (g_callback != NULL)
		(*env)->DeleteGlobalRef(env, g_callback);
	g_callback = NULL;
}
