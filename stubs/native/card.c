/* Stand-in support: files of the settings folder named by $EVTATOR_STUB_DIR. */
#include "card.h"
#include <stdio.h>
#include <stdlib.h>

static void stub_path(const char *rel, char *path, size_t n) {
    const char *dir = getenv("EVTATOR_STUB_DIR");
    snprintf(path, n, "%s/%s", dir ? dir : ".", rel);
}

int stub_read(const char *rel, unsigned char *buf, size_t max) {
    char path[4096];
    stub_path(rel, path, sizeof path);
    FILE *f = fopen(path, "rb");
    if (!f) return -1;
    size_t n = fread(buf, 1, max, f);
    fclose(f);
    return (int)n;
}

int stub_write(const char *rel, const unsigned char *buf, size_t len, long off) {
    char path[4096];
    stub_path(rel, path, sizeof path);
    FILE *f = fopen(path, "r+b");
    if (!f) f = fopen(path, "w+b");
    if (!f) return -1;
    int ok = fseek(f, off, SEEK_SET) == 0 && fwrite(buf, 1, len, f) == len;
    fclose(f);
    return ok ? 0 : -1;
}
