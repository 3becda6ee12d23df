/*
 * Stand-in for the native MuPDF page engine (libmupdf1), which is not in this build: a renderer,
 * so it draws no real page. It opens a PDF file, counts its pages by their /Type/Page objects,
 * takes each page's size from its MediaBox (the document's first MediaBox, else US Letter, when
 * the page has none), and draws every page as a plain white sheet. It reads no outline.
 * Built with gcc by pom.xml into target/native; the tests find it on java.library.path.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* MuPDFCore's natives take no document handle: one open document, one current page. */
static char *data;
static long size;
static int pageCount;
static long *pageStarts;
static int currentPage;

static const char *find(const char *from, const char *end, const char *needle) {
    size_t n = strlen(needle);
    for (const char *p = from; p + n <= end; p++) {
        if (memcmp(p, needle, n) == 0) {
            return p;
        }
    }
    return NULL;
}

static const char *skipSpace(const char *p, const char *end) {
    while (p < end && (*p == ' ' || *p == '\r' || *p == '\n' || *p == '\t')) {
        p++;
    }
    return p;
}

/* Offsets of the "/Type /Page" entries, not "/Type /Pages". */
static void indexPages(void) {
    const char *end = data + size;
    const char *p = data;
    int capacity = 16;
    pageStarts = malloc(capacity * sizeof(long));
    pageCount = 0;
    while ((p = find(p, end, "/Type")) != NULL) {
        const char *q = skipSpace(p + 5, end);
        if (q + 5 <= end && memcmp(q, "/Page", 5) == 0 && (q + 5 == end || q[5] != 's')) {
            if (pageCount == capacity) {
                capacity *= 2;
                pageStarts = realloc(pageStarts, capacity * sizeof(long));
            }
            pageStarts[pageCount++] = p - data;
        }
        p += 5;
    }
}

/* The MediaBox width or height in points, looked up in the page's object, then in the file. */
static float mediaBox(int page, int height) {
    float box[4] = {0, 0, 612, 792};
    const char *end = data + size;
    const char *at = NULL;
    if (page >= 0 && page < pageCount) {
        const char *start = data + pageStarts[page];
        const char *objectEnd = find(start, end, "endobj");
        const char *objectStart = start;
        while (objectStart > data && memcmp(objectStart, "obj", 3) != 0) {
            objectStart--;
        }
        at = find(objectStart, objectEnd != NULL ? objectEnd : end, "/MediaBox");
    }
    if (at == NULL) {
        at = find(data, end, "/MediaBox");
    }
    if (at != NULL) {
        const char *p = skipSpace(at + 9, end);
        if (p < end && *p == '[') {
            char buffer[128];
            size_t n = end - p - 1 < (long) sizeof(buffer) - 1 ? (size_t) (end - p - 1) : sizeof(buffer) - 1;
            memcpy(buffer, p + 1, n);
            buffer[n] = 0;
            float read[4];
            if (sscanf(buffer, "%f %f %f %f", &read[0], &read[1], &read[2], &read[3]) == 4) {
                memcpy(box, read, sizeof(box));
            }
        }
    }
    return height ? box[3] - box[1] : box[2] - box[0];
}

static void closeDocument(void) {
    free(data);
    free(pageStarts);
    data = NULL;
    pageStarts = NULL;
    size = 0;
    pageCount = 0;
    currentPage = 0;
}

JNIEXPORT jint JNICALL Java_com_artifex_mupdf_MuPDFCore_openFile(JNIEnv *env, jclass cls, jstring path) {
    closeDocument();
    if (path == NULL) {
        return 0;
    }
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (file == NULL) {
        return 0;
    }
    fseek(file, 0, SEEK_END);
    size = ftell(file);
    fseek(file, 0, SEEK_SET);
    data = malloc(size + 1);
    size = (long) fread(data, 1, size, file);
    fclose(file);
    if (size < 5 || memcmp(data, "%PDF-", 5) != 0) {
        closeDocument();
        return 0;
    }
    indexPages();
    if (pageCount == 0) {
        closeDocument();
        return 0;
    }
    return 1;
}

JNIEXPORT jint JNICALL Java_com_artifex_mupdf_MuPDFCore_countPagesInternal(JNIEnv *env, jclass cls) {
    return pageCount;
}

JNIEXPORT void JNICALL Java_com_artifex_mupdf_MuPDFCore_gotoPageInternal(JNIEnv *env, jclass cls, jint page) {
    currentPage = page;
}

JNIEXPORT jfloat JNICALL Java_com_artifex_mupdf_MuPDFCore_getPageWidth(JNIEnv *env, jclass cls) {
    return data != NULL ? mediaBox(currentPage, 0) : 0;
}

JNIEXPORT jfloat JNICALL Java_com_artifex_mupdf_MuPDFCore_getPageHeight(JNIEnv *env, jclass cls) {
    return data != NULL ? mediaBox(currentPage, 1) : 0;
}

/* The page, whatever its content, as a plain white sheet: the bitmap is erased to white. */
JNIEXPORT void JNICALL Java_com_artifex_mupdf_MuPDFCore_drawPage(JNIEnv *env, jclass cls, jobject bitmap,
        jint pageW, jint pageH, jint patchX, jint patchY, jint patchW, jint patchH) {
    if (data == NULL || bitmap == NULL) {
        return;
    }
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jmethodID eraseColor = (*env)->GetMethodID(env, bitmapClass, "eraseColor", "(I)V");
    (*env)->CallVoidMethod(env, bitmap, eraseColor, (jint) 0xFFFFFFFF);
}

JNIEXPORT jboolean JNICALL Java_com_artifex_mupdf_MuPDFCore_hasOutlineInternal(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}

JNIEXPORT jobjectArray JNICALL Java_com_artifex_mupdf_MuPDFCore_getOutlineInternal(JNIEnv *env, jclass cls) {
    jclass item = (*env)->FindClass(env, "com/artifex/mupdf/OutlineItem");
    return item != NULL ? (*env)->NewObjectArray(env, 0, item, NULL) : NULL;
}

JNIEXPORT void JNICALL Java_com_artifex_mupdf_MuPDFCore_destroying(JNIEnv *env, jclass cls) {
    closeDocument();
}
