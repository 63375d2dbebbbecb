/*
 * Stand-in for the StreamNet streaming engine (libstreamnet_jni.so; the engine is not rebuilt).
 * It has the JNI functions that com.zalverex.hms.streamnet.StreamNetImpl declares and only keeps
 * what it is given: the settings (trackers, limits, cache space), the mounted disks, the playing
 * URL, which GetPlayURL hands back as it came, and the tasks with their state and listeners. It
 * streams and downloads nothing; CreateTask and ChangeTask answer their listeners at once.
 * StreamNetImpl's methods are synchronized, so the state here needs no lock of its own.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define F(name) JNICALL Java_com_zalverex_hms_streamnet_StreamNetImpl_JNI_1StreamNet_1##name
#define PKG "com/zalverex/hms/streamnet/"

/* TaskStateType and TaskErrorCode ordinals */
enum { READY, RUNNING, PAUSED };
#define TASK_ERRORCODE_TASK_EXIST 6

struct task {
	char *uri;
	int type, state;
	jobject listener;
	struct task *next;
};

static struct task *tasks;
static char *trackers, *disks, *play_url;
static jobject event_listener;
static jint connection_limit, download_limit, upload_limit, background_count, download_count;
static jlong cache_space;

static char *dup(JNIEnv *env, jstring s) {
	if (s == NULL) return NULL;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static void keep(JNIEnv *env, jobject *ref, jobject obj) {
	if (*ref) (*env)->DeleteGlobalRef(env, *ref);
	*ref = obj ? (*env)->NewGlobalRef(env, obj) : NULL;
}

static int ordinal(JNIEnv *env, jobject e) {
	jclass c = (*env)->GetObjectClass(env, e);
	return (*env)->CallIntMethod(env, e, (*env)->GetMethodID(env, c, "ordinal", "()I"));
}

static jobject enum_at(JNIEnv *env, const char *name, int i) {
	char sig[128];
	jclass c = (*env)->FindClass(env, name);
	snprintf(sig, sizeof sig, "()[L%s;", name);
	jobjectArray all = (*env)->CallStaticObjectMethod(env, c,
			(*env)->GetStaticMethodID(env, c, "values", sig));
	return (*env)->GetObjectArrayElement(env, all, i);
}

static void call(JNIEnv *env, jobject obj, const char *method, const char *sig, ...) {
	va_list args;
	va_start(args, sig);
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), method, sig);
	(*env)->CallVoidMethodV(env, obj, m, args);
	va_end(args);
}

/* Newline-terminated lists ("a\nb\n"), as StreamNetImpl sends and reads them. */
static char *line_find(char *list, const char *item) {
	size_t n = strlen(item);
	for (char *p = list; p && *p; p = strchr(p, '\n') + 1)
		if (strncmp(p, item, n) == 0 && p[n] == '\n') return p;
	return NULL;
}

static void line_add(char **list, const char *item) {
	if (line_find(*list, item)) return;
	size_t old = *list ? strlen(*list) : 0;
	*list = realloc(*list, old + strlen(item) + 2);
	sprintf(*list + old, "%s\n", item);
}

static int line_remove(char *list, const char *item) {
	char *p = line_find(list, item);
	if (p == NULL) return 0;
	char *next = p + strlen(item) + 1;
	memmove(p, next, strlen(next) + 1);
	return 1;
}

static struct task **task_find(const char *uri) {
	struct task **t = &tasks;
	while (*t && strcmp((*t)->uri, uri) != 0) t = &(*t)->next;
	return t;
}

static struct task **task_of(JNIEnv *env, jstring uri) {
	char *u = dup(env, uri);
	struct task **t = task_find(u ? u : "");
	free(u);
	return t;
}

static void task_free(JNIEnv *env, struct task **t) {
	struct task *gone = *t;
	*t = gone->next;
	keep(env, &gone->listener, NULL);
	free(gone->uri);
	free(gone);
}

static jobject task_info(JNIEnv *env, const char *uri, int type, int state) {
	jclass c = (*env)->FindClass(env, PKG "TaskInfo");
	jmethodID init = (*env)->GetMethodID(env, c, "<init>",
			"(Ljava/lang/String;L" PKG "TaskType;L" PKG "TaskStateType;)V");
	return (*env)->NewObject(env, c, init, (*env)->NewStringUTF(env, uri),
			enum_at(env, PKG "TaskType", type), enum_at(env, PKG "TaskStateType", state));
}

JNIEXPORT jboolean F(Initialize)(JNIEnv *env, jobject self, jstring peerid, jstring home_path,
		jstring storage_1, jboolean memory_storage) {
	return JNI_TRUE;
}

JNIEXPORT void F(Finalize)(JNIEnv *env, jobject self) {
	while (tasks) task_free(env, &tasks);
	keep(env, &event_listener, NULL);
	free(trackers); free(disks); free(play_url);
	trackers = disks = play_url = NULL;
	connection_limit = download_limit = upload_limit = background_count = download_count = 0;
	cache_space = 0;
}

JNIEXPORT jboolean F(OnDiskMount)(JNIEnv *env, jobject self, jstring diskdev) {
	char *d = dup(env, diskdev);
	if (d) line_add(&disks, d);
	free(d);
	return d != NULL;
}

JNIEXPORT jboolean F(OnDiskEject)(JNIEnv *env, jobject self, jstring diskdev) {
	char *d = dup(env, diskdev);
	int r = d && line_remove(disks, d);
	free(d);
	return r;
}

JNIEXPORT jboolean F(IsDiskReady)(JNIEnv *env, jobject self, jstring diskdev) {
	char *d = dup(env, diskdev);
	int r = d && line_find(disks, d);
	free(d);
	return r;
}

JNIEXPORT void F(SetEventListener)(JNIEnv *env, jobject self, jobject listener, jboolean bind) {
	keep(env, &event_listener, bind ? listener : NULL);
}

JNIEXPORT jstring F(GetPlayURL)(JNIEnv *env, jobject self, jstring url, jstring keys, jstring values) {
	free(play_url);
	play_url = dup(env, url);
	return url;
}

JNIEXPORT void F(UpdatePlayingURL)(JNIEnv *env, jobject self, jstring newurl) {
	free(play_url);
	play_url = dup(env, newurl);
}

JNIEXPORT void F(StopPlayingTask)(JNIEnv *env, jobject self) {
	free(play_url);
	play_url = NULL;
}

JNIEXPORT void F(CreateTask)(JNIEnv *env, jobject self, jstring uri, jstring keys, jstring values,
		jstring out_path, jstring resume_path, jobject type, jobject storage_type,
		jobject url_type, jobject listener) {
	struct task **t = task_of(env, uri);
	if (*t) {
		if (listener) call(env, listener, "OnError", "(L" PKG "TaskErrorCode;Ljava/lang/String;)V",
				enum_at(env, PKG "TaskErrorCode", TASK_ERRORCODE_TASK_EXIST), uri);
		return;
	}
	*t = calloc(1, sizeof **t);
	(*t)->uri = dup(env, uri);
	(*t)->type = ordinal(env, type);
	if (listener) {
		jclass c = (*env)->FindClass(env, "java/util/ArrayList");
		jobject list = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
		(*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, c, "add", "(Ljava/lang/Object;)Z"),
				task_info(env, (*t)->uri, (*t)->type, READY));
		call(env, listener, "OnCreated", "(Ljava/util/ArrayList;)V", list);
	}
}

JNIEXPORT void F(ChangeTask)(JNIEnv *env, jobject self, jstring uri, jobject action_type) {
	struct task **t = task_of(env, uri);
	int action = ordinal(env, action_type);
	if (*t == NULL) return;
	if (action >= 2) { /* REMOVE_TASK, REMOVE_TASK_AND_FILE */
		task_free(env, t);
		return;
	}
	(*t)->state = action == 0 ? RUNNING : PAUSED;
	if ((*t)->listener) call(env, (*t)->listener, "OnTaskChanged", "(L" PKG "TaskStateType;)V",
			enum_at(env, PKG "TaskStateType", (*t)->state));
}

JNIEXPORT void F(UpdateDownloadURL)(JNIEnv *env, jobject self, jstring url, jstring newurl) {
	struct task **t = task_of(env, url);
	if (*t && newurl) {
		free((*t)->uri);
		(*t)->uri = dup(env, newurl);
	}
}

JNIEXPORT jboolean F(SetTaskListener)(JNIEnv *env, jobject self, jstring uri, jobject listener,
		jboolean bind) {
	struct task **t = task_of(env, uri);
	if (*t) keep(env, &(*t)->listener, bind ? listener : NULL);
	return *t != NULL;
}

JNIEXPORT jobject F(GetTaskInfo)(JNIEnv *env, jobject self, jstring uri) {
	struct task **t = task_of(env, uri);
	return *t ? task_info(env, (*t)->uri, (*t)->type, (*t)->state) : NULL;
}

JNIEXPORT jobject F(GetPlayingTaskInfo)(JNIEnv *env, jobject self) {
	return play_url ? task_info(env, play_url, 0 /* TASK_PLAYING */, RUNNING) : NULL;
}

JNIEXPORT jint F(GetDownloadSpeed)(JNIEnv *env, jobject self) {
	return 0; /* nothing is downloaded */
}

JNIEXPORT jstring F(GetTrackers)(JNIEnv *env, jobject self) {
	return (*env)->NewStringUTF(env, trackers ? trackers : "");
}

JNIEXPORT void F(SetTrackers)(JNIEnv *env, jobject self, jstring list) {
	free(trackers);
	trackers = dup(env, list);
}

JNIEXPORT void F(AddTracker)(JNIEnv *env, jobject self, jstring newurl) {
	char *u = dup(env, newurl);
	if (u) line_add(&trackers, u);
	free(u);
}

JNIEXPORT void F(RemoveTracker)(JNIEnv *env, jobject self, jstring url) {
	char *u = dup(env, url);
	if (u) line_remove(trackers, u);
	free(u);
}

JNIEXPORT void F(SetMaxConnectionLimit)(JNIEnv *env, jobject self, jint count) { connection_limit = count; }
JNIEXPORT jint F(GetMaxConnectionLimit)(JNIEnv *env, jobject self) { return connection_limit; }
JNIEXPORT void F(SetDownloadLimit)(JNIEnv *env, jobject self, jint limit) { download_limit = limit; }
JNIEXPORT jint F(GetDownloadLimit)(JNIEnv *env, jobject self) { return download_limit; }
JNIEXPORT void F(SetUploadLimit)(JNIEnv *env, jobject self, jint limit) { upload_limit = limit; }
JNIEXPORT jint F(GetUploadLimit)(JNIEnv *env, jobject self) { return upload_limit; }
JNIEXPORT void F(SetMaxBackgroundTaskCount)(JNIEnv *env, jobject self, jint count) { background_count = count; }
JNIEXPORT jint F(GetMaxBackgroundTaskCount)(JNIEnv *env, jobject self) { return background_count; }
JNIEXPORT void F(SetMaxDownloadTaskCount)(JNIEnv *env, jobject self, jint count) { download_count = count; }
JNIEXPORT jint F(GetMaxDownloadTaskCount)(JNIEnv *env, jobject self) { return download_count; }
JNIEXPORT void F(SetMaxCacheSpace)(JNIEnv *env, jobject self, jlong bytes) { cache_space = bytes; }
JNIEXPORT jlong F(GetMaxCacheSpace)(JNIEnv *env, jobject self) { return cache_space; }

JNIEXPORT jstring F(GetDownloadTaskList)(JNIEnv *env, jobject self) {
	char *list = NULL;
	for (struct task *t = tasks; t; t = t->next)
		if (t->type == 1 /* TASK_DOWNLOAD */) line_add(&list, t->uri);
	jstring r = (*env)->NewStringUTF(env, list ? list : "");
	free(list);
	return r;
}

JNIEXPORT void F(NotifyNetwork)(JNIEnv *env, jobject self, jboolean available) {
	/* has no connection of its own */
}

JNIEXPORT void F(ClearCache)(JNIEnv *env, jobject self) {
	/* keeps no cached data */
}
