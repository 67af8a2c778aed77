/*
 * BsPatchUtil.bspatch(oldPath, newPath, patchPath): applies a BSDIFF40 patch to the old file and
 * writes the new one. 0 on success; 1 when a file can't be read or written; 2 for a bad patch.
 *
 * BSDIFF40: a 32-byte header ("BSDIFF40", the compressed lengths of the control and diff blocks,
 * the new file's size), then three bzip2 blocks: control triples (copy-with-add length, extra
 * length, old position step), the bytes to add to the old file, and the extra bytes.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* The format's 8-byte integer: little-endian magnitude, sign in the top bit. */
static long long offtin(const unsigned char *buf) {
    long long y = buf[7] & 0x7F;
    for (int i = 6; i >= 0; i--) {
        y = y * 256 + buf[i];
    }
    return (buf[7] & 0x80) ? -y : y;
}

static unsigned char *read_file(const char *path, long long *size) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return NULL;
    unsigned char *data = NULL;
    if (fseek(f, 0, SEEK_END) == 0 && (*size = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0
            && (data = malloc(*size + 1)) != NULL && fread(data, 1, *size, f) != (size_t) *size) {
        free(data);
        data = NULL;
    }
    fclose(f);
    return data;
}

/* A bzip2 reader over the patch file, starting at offset. */
typedef struct {
    FILE *file;
    BZFILE *bz;
} block;

static int block_open(block *b, const char *path, long long offset) {
    int err;
    b->bz = NULL;
    b->file = fopen(path, "rb");
    if (b->file == NULL || fseek(b->file, offset, SEEK_SET) != 0) return -1;
    b->bz = BZ2_bzReadOpen(&err, b->file, 0, 0, NULL, 0);
    return err == BZ_OK ? 0 : -1;
}

static int block_read(block *b, unsigned char *buf, long long len) {
    int err;
    if (len == 0) return 0;
    int n = BZ2_bzRead(&err, b->bz, buf, (int) len);
    return (n == len && (err == BZ_OK || err == BZ_STREAM_END)) ? 0 : -1;
}

static void block_close(block *b) {
    int err;
    if (b->bz != NULL) BZ2_bzReadClose(&err, b->bz);
    if (b->file != NULL) fclose(b->file);
}

static int apply(const char *old_path, const char *new_path, const char *patch_path) {
    unsigned char header[32], buf[8];
    FILE *f = fopen(patch_path, "rb");
    if (f == NULL) return 1;
    size_t got = fread(header, 1, 32, f);
    fclose(f);
    if (got != 32 || memcmp(header, "BSDIFF40", 8) != 0) return 2;
    long long ctrl_len = offtin(header + 8), diff_len = offtin(header + 16), new_size = offtin(header + 24);
    if (ctrl_len < 0 || diff_len < 0 || new_size < 0) return 2;

    long long old_size;
    unsigned char *old = read_file(old_path, &old_size);
    if (old == NULL) return 1;
    unsigned char *out = malloc(new_size + 1);
    if (out == NULL) {
        free(old);
        return 1;
    }

    block ctrl, diff, extra;
    int rc = 0;
    if (block_open(&ctrl, patch_path, 32) || block_open(&diff, patch_path, 32 + ctrl_len)
            || block_open(&extra, patch_path, 32 + ctrl_len + diff_len)) {
        rc = 2;
    }
    long long new_pos = 0, old_pos = 0;
    while (rc == 0 && new_pos < new_size) {
        long long c[3];
        for (int i = 0; i < 3 && rc == 0; i++) {
            if (block_read(&ctrl, buf, 8)) rc = 2;
            else c[i] = offtin(buf);
        }
        if (rc) break;
        if (c[0] < 0 || c[1] < 0 || new_pos + c[0] > new_size || block_read(&diff, out + new_pos, c[0])) {
            rc = 2;
            break;
        }
        for (long long i = 0; i < c[0]; i++) {
            if (old_pos + i >= 0 && old_pos + i < old_size) out[new_pos + i] += old[old_pos + i];
        }
        new_pos += c[0];
        old_pos += c[0];
        if (new_pos + c[1] > new_size || block_read(&extra, out + new_pos, c[1])) {
            rc = 2;
            break;
        }
        new_pos += c[1];
        old_pos += c[2];
    }
    block_close(&ctrl);
    block_close(&diff);
    block_close(&extra);

    if (rc == 0) {
        FILE *nf = fopen(new_path, "wb");
        if (nf == NULL || fwrite(out, 1, new_size, nf) != (size_t) new_size) rc = 1;
        if (nf != NULL && fclose(nf) != 0) rc = 1;
    }
    free(old);
    free(out);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_zenbevio_bspatch_BsPatchUtil_bspatch(JNIEnv *env, jclass cls,
        jstring old_path, jstring new_path, jstring patch_path) {
    const char *o = (*env)->GetStringUTFChars(env, old_path, NULL);
    const char *n = (*env)->GetStringUTFChars(env, new_path, NULL);
    const char *p = (*env)->GetStringUTFChars(env, patch_path, NULL);
    int rc = apply(o, n, p);
    (*env)->ReleaseStringUTFChars(env, old_path, o);
    (*env)->ReleaseStringUTFChars(env, new_path, n);
    (*env)->ReleaseStringUTFChars(env, patch_path, p);
    return rc;
}
