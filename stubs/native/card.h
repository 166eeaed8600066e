/* Stand-in support: the settings folder ($EVTATOR_STUB_DIR) and its card folder (card/). */
#ifndef STUB_CARD_H
#define STUB_CARD_H
#include <stddef.h>

/* Reads settings file rel ("card/id_sn", "devinfo/model", ...) into buf; its length or -1. */
int stub_read(const char *rel, unsigned char *buf, size_t max);
/* Writes len bytes at offset off of settings file rel, creating it; 0 or -1. */
int stub_write(const char *rel, const unsigned char *buf, size_t len, long off);
#endif
