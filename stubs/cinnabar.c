/*
 * Stand-in for the native library cinnabar, the maker's Windows library, which can't be had
 * here: a Linux JNI library with only the three functions that CLM calls.
 *  - MacAddress._getMacAddresses: a MacAddress for each network interface that has a 6-byte
 *    hardware address, read with getifaddrs.
 *  - Win32SecureStorageProvider.getFirstUseDate / putFirstUseDate: first-use times in
 *    milliseconds, kept in one file, $HOME/.cinnabar, a line
 *    "product<TAB>feature<TAB>storage_key<TAB>time" each (a null storage key is written empty).
 * A file that can't be read or written throws SecureStorageException; a stored time that no
 * longer reads as a number throws SecureStorageTamperingException.
 */
#include <jni.h>

#include <errno.h>
#include <ifaddrs.h>
#include <netpacket/packet.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>

static int has_mac(struct ifaddrs *ifa)
{
    return ifa->ifa_addr != NULL && ifa->ifa_addr->sa_family == AF_PACKET
        && ((struct sockaddr_ll *) ifa->ifa_addr)->sll_halen == 6;
}

JNIEXPORT jobjectArray JNICALL
Java_com_zalvazo_clm_MacAddress__1getMacAddresses(JNIEnv *env, jclass cls)
{
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;[I)V");
    struct ifaddrs *list, *ifa;
    jobjectArray result;
    jsize count = 0;

    if (init == NULL || getifaddrs(&list) != 0)
        return (*env)->NewObjectArray(env, 0, cls, NULL);
    for (ifa = list; ifa != NULL; ifa = ifa->ifa_next)
        if (has_mac(ifa))
            ++count;
    result = (*env)->NewObjectArray(env, count, cls, NULL);
    count = 0;
    for (ifa = list; result != NULL && ifa != NULL; ifa = ifa->ifa_next) {
        if (has_mac(ifa)) {
            unsigned char *bytes = ((struct sockaddr_ll *) ifa->ifa_addr)->sll_addr;
            jint addr[6];
            jintArray array = (*env)->NewIntArray(env, 6);
            jstring name = (*env)->NewStringUTF(env, ifa->ifa_name);
            jobject mac;
            int i;

            for (i = 0; i < 6; ++i)
                addr[i] = bytes[i];
            (*env)->SetIntArrayRegion(env, array, 0, 6, addr);
            mac = (*env)->NewObject(env, cls, init, name, array);
            (*env)->SetObjectArrayElement(env, result, count++, mac);
            (*env)->DeleteLocalRef(env, mac);
            (*env)->DeleteLocalRef(env, name);
            (*env)->DeleteLocalRef(env, array);
        }
    }
    freeifaddrs(list);
    return result;
}

static void throw_storage(JNIEnv *env, const char *name)
{
    jclass cls = (*env)->FindClass(env, name);
    jmethodID init;

    if (cls == NULL)
        return;
    init = (*env)->GetMethodID(env, cls, "<init>", "()V");
    if (init != NULL)
        (*env)->Throw(env, (jthrowable) (*env)->NewObject(env, cls, init));
}

static void storage_error(JNIEnv *env)
{
    throw_storage(env, "com/zalvazo/clm/SecureStorageException");
}

static char *store_path(void)
{
    const char *home = getenv("HOME");
    char *path;

    if (home == NULL)
        return NULL;
    path = malloc(strlen(home) + sizeof "/.cinnabar");
    if (path != NULL)
        sprintf(path, "%s/.cinnabar", home);
    return path;
}

static char *append(char *key, jstring s, JNIEnv *env)
{
    const char *chars = s == NULL ? "" : (*env)->GetStringUTFChars(env, s, NULL);
    size_t length = strlen(key);
    char *grown = realloc(key, length + strlen(chars) + 2);

    if (grown != NULL)
        sprintf(grown + length, "%s\t", chars);
    else
        free(key);
    if (s != NULL)
        (*env)->ReleaseStringUTFChars(env, s, chars);
    return grown;
}

/* The start of a store line: "product<TAB>feature<TAB>storage_key<TAB>". */
static char *make_key(JNIEnv *env, jstring product, jstring feature, jstring storage_key)
{
    char *key = calloc(1, 1);

    if (key != NULL)
        key = append(key, product, env);
    if (key != NULL)
        key = append(key, feature, env);
    if (key != NULL)
        key = append(key, storage_key, env);
    return key;
}

/* Reads the whole store; an absent file reads as empty. NULL when it can't be read. */
static char *read_store(const char *path)
{
    FILE *file = fopen(path, "r");
    char *data = NULL;
    long size;

    if (file == NULL)
        return errno == ENOENT ? calloc(1, 1) : NULL;
    if (fseek(file, 0, SEEK_END) == 0 && (size = ftell(file)) >= 0 && fseek(file, 0, SEEK_SET) == 0
        && (data = malloc(size + 1)) != NULL) {
        if (fread(data, 1, size, file) == (size_t) size) {
            data[size] = '\0';
        } else {
            free(data);
            data = NULL;
        }
    }
    fclose(file);
    return data;
}

/* The line of the store that starts with key, or NULL. */
static char *find_line(char *data, const char *key)
{
    size_t length = strlen(key);
    char *line;

    for (line = data; *line != '\0'; ) {
        char *end = strchr(line, '\n');

        if (strncmp(line, key, length) == 0)
            return line;
        if (end == NULL)
            break;
        line = end + 1;
    }
    return NULL;
}

JNIEXPORT jlong JNICALL
Java_com_zalvazo_clm_Win32SecureStorageProvider_getFirstUseDate(JNIEnv *env, jobject self,
    jstring product, jstring feature, jstring storage_key)
{
    char *path = store_path();
    char *key = make_key(env, product, feature, storage_key);
    char *data = path == NULL ? NULL : read_store(path);
    jlong date = 0;

    if (data == NULL || key == NULL) {
        storage_error(env);
    } else {
        char *line = find_line(data, key);

        if (line != NULL) {
            char *value = line + strlen(key);
            char *end;

            errno = 0;
            date = strtoll(value, &end, 10);
            if (end == value || errno != 0 || (*end != '\n' && *end != '\0')) {
                date = 0;
                throw_storage(env, "com/zalvazo/clm/SecureStorageTamperingException");
            }
        }
    }
    free(data);
    free(key);
    free(path);
    return date;
}

JNIEXPORT void JNICALL
Java_com_zalvazo_clm_Win32SecureStorageProvider_putFirstUseDate(JNIEnv *env, jobject self,
    jstring product, jstring feature, jstring storage_key, jlong date)
{
    char *path = store_path();
    char *key = make_key(env, product, feature, storage_key);
    char *data = path == NULL ? NULL : read_store(path);
    FILE *file = data == NULL || key == NULL ? NULL : fopen(path, "w");

    if (file == NULL) {
        storage_error(env);
    } else {
        char *line = find_line(data, key);
        int ok;

        /* every other line stays; the key's line is written anew at the end */
        if (line != NULL) {
            char *next = strchr(line, '\n');

            memmove(line, next == NULL ? "" : next + 1, next == NULL ? 1 : strlen(next + 1) + 1);
        }
        ok = fputs(data, file) >= 0 && (*data == '\0' || data[strlen(data) - 1] == '\n' || fputc('\n', file) != EOF)
            && fprintf(file, "%s%lld\n", key, (long long) date) > 0;
        if (fclose(file) != 0 || !ok)
            storage_error(env);
    }
    free(data);
    free(key);
    free(path);
}
