/* Stands in for the native ffmpegcmd library: runs Debian's ffmpeg program with the command's arguments
   and reports the output position (ms) to FfmpegUtil.progress. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/wait.h>

static int debug;

JNIEXPORT void JNICALL Java_com_jalrorix_ffmpeg_FfmpegUtil_setDebug(JNIEnv *env, jobject thiz, jboolean on) {
    debug = on;
}

JNIEXPORT jstring JNICALL Java_com_jalrorix_ffmpeg_FfmpegUtil_getFFmpegConfig(JNIEnv *env, jobject thiz) {
    char config[8192] = "";
    FILE *p = popen("ffmpeg -version | sed -n 's/^configuration: //p'", "r");
    if (p) {
        fgets(config, sizeof config, p);
        pclose(p);
    }
    config[strcspn(config, "\n")] = 0;
    return (*env)->NewStringUTF(env, config);
}

/* command[0] is the program name, as in ffmpeg's main(); the options that give progress on fd 3 go after it. */
JNIEXPORT jint JNICALL Java_com_jalrorix_ffmpeg_FfmpegUtil_ffmpegRun(JNIEnv *env, jobject thiz, jobjectArray command) {
    const char *extra[] = {"-nostdin", "-v", debug ? "info" : "error", "-progress", "pipe:3"};
    int n = (*env)->GetArrayLength(env, command), fd[2], status, i;
    char **argv = calloc(n + 6, sizeof(char *)), line[256];
    long long us;
    for (i = 0; i < n; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, command, i);
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        argv[i ? i + 5 : 0] = strdup(c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    memcpy(argv + 1, extra, sizeof extra);
    pipe(fd);
    pid_t pid = fork();
    if (pid == 0) {
        dup2(fd[1], 3);
        execvp("ffmpeg", argv);
        _exit(127);
    }
    close(fd[1]);
    jmethodID progress = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "progress", "(I)V");
    FILE *in = fdopen(fd[0], "r");
    while (fgets(line, sizeof line, in))
        if (sscanf(line, "out_time_us=%lld", &us) == 1)
            (*env)->CallVoidMethod(env, thiz, progress, (jint) (us / 1000));
    fclose(in);
    waitpid(pid, &status, 0);
    for (i = 0; i < n; i++)
        free(argv[i ? i + 5 : 0]);
    free(argv);
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}
