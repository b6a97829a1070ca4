/*
 * Stand-in for libess.so, the closed native engine of the app (scanner, quarantine, ECP server
 * protocol, licensing, updates, URL rating). It implements, by their JNI names, exactly the native
 * methods that the Java classes under com.quanorix.ems2.nativeapi and com.quanorix.nativeapi
 * declare, and does their work plainly:
 * - ECP: messages, containers, commands, properties, error responses and resources live in one
 *   table of non-zero handles; a message is written as the XML below, sent over HTTP through the
 *   Java bridge (NetworkApi.handleNativeCommand) and the reply, written in the same XML, is read
 *   into a new message. With a proxy set, the request goes to the proxy's host and port with the
 *   whole target URL as its path (the bridge's connection opens it through that proxy), and a
 *   proxy login goes in a Proxy-Authorization header. A property added under a name that its
 *   container holds replaces the one held.
 *       <ECP><RESPONSE CODE MESSAGE/><CONTAINER TYPE DOMAIN><COMMAND NAME VERSION>
 *       <PROPERTY NAME VALUE><ATTRIBUTE NAME VALUE/>...</PROPERTY>...</COMMAND>
 *       <RESOURCE TYPE ID CONTENT DESCRIPTION/></CONTAINER></ECP>
 * - Commands of NativeCommandHandler in the item format of ItemWriter/ItemReader (big-endian
 *   int32 id, uint8 type, int32 size, data).
 * - Scanning reads every file and reports one holding the EICAR anti-virus test string.
 * - Quarantine files (".qf") hold a text header (original path, type, size, time) and the file's
 *   bytes XOR 0x5A, so that they are not found again by a scan.
 * - The licence check always refuses and the signature check refuses: no key or setting passes.
 * - URL rating rule: the score is the given rating, plus 50 when the URL names its host by the
 *   bare address it resolved to, plus 25 when the URL is not https (the key is for the vendor's
 *   reputation service, which is not rebuilt).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <arpa/inet.h>
#include <dirent.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define ESS_MAJOR 1
#define ESS_MINOR 0
#define ESS_BUILD 1

#define NATIVEAPI(cls, m) Java_com_quanorix_ems2_nativeapi_##cls##_##m
#define ECP(cls, m) Java_com_quanorix_ems2_nativeapi_ecp_##cls##_##m

static pthread_mutex_t lock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
#define LOCK pthread_mutex_lock(&lock)
#define UNLOCK pthread_mutex_unlock(&lock)

static char *data_dir;

/* ---------- small helpers ---------- */

typedef struct { char *p; size_t n, cap; } buf;

static void buf_add(buf *b, const void *data, size_t len) {
	if (b->n + len + 1 > b->cap) {
		b->cap = (b->n + len + 1) * 2;
		b->p = realloc(b->p, b->cap);
	}
	memcpy(b->p + b->n, data, len);
	b->n += len;
	b->p[b->n] = 0;
}

static void buf_str(buf *b, const char *s) { buf_add(b, s, strlen(s)); }

static void buf_free(buf *b) { free(b->p); b->p = NULL; b->n = b->cap = 0; }

static char *dupstr(const char *s) { return s ? strdup(s) : NULL; }

static char *jstr(JNIEnv *env, jstring s) {
	if (!s) return NULL;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

/* A byte array as a NUL-terminated text. */
static char *jbytes(JNIEnv *env, jbyteArray a) {
	if (!a) return NULL;
	jsize n = (*env)->GetArrayLength(env, a);
	char *r = malloc(n + 1);
	(*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) r);
	r[n] = 0;
	return r;
}

static jbyteArray to_jbytes(JNIEnv *env, const void *p, size_t n) {
	jbyteArray a = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) p);
	return a;
}

static void set_int(JNIEnv *env, jintArray a, int i, jint v) {
	if (a && (*env)->GetArrayLength(env, a) > i) (*env)->SetIntArrayRegion(env, a, i, 1, &v);
}

/* Copies text into a Java byte array, cut to its length; returns the bytes written. */
static int put_text(JNIEnv *env, jbyteArray a, const char *s) {
	int n = strlen(s), max = (*env)->GetArrayLength(env, a);
	if (n > max) n = max;
	(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) s);
	return n;
}

static void mkdirs(const char *path) {
	char *p = strdup(path);
	for (char *s = p + 1; *s; s++) {
		if (*s == '/') { *s = 0; mkdir(p, 0700); *s = '/'; }
	}
	mkdir(p, 0700);
	free(p);
}

static int is_dir(const char *path) {
	struct stat st;
	return stat(path, &st) == 0 && S_ISDIR(st.st_mode);
}

static char *read_file(const char *path, long *len) {
	FILE *f = fopen(path, "rb");
	if (!f) return NULL;
	fseek(f, 0, SEEK_END);
	*len = ftell(f);
	fseek(f, 0, SEEK_SET);
	char *p = malloc(*len + 1);
	if (fread(p, 1, *len, f) != (size_t) *len) { free(p); p = NULL; } else p[*len] = 0;
	fclose(f);
	return p;
}

static void base64(buf *b, const char *s) {
	static const char t[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	size_t n = strlen(s);
	for (size_t i = 0; i < n; i += 3) {
		uint32_t v = (unsigned char) s[i] << 16;
		if (i + 1 < n) v |= (unsigned char) s[i + 1] << 8;
		if (i + 2 < n) v |= (unsigned char) s[i + 2];
		char o[4] = { t[v >> 18], t[(v >> 12) & 63], i + 1 < n ? t[(v >> 6) & 63] : '=', i + 2 < n ? t[v & 63] : '=' };
		buf_add(b, o, 4);
	}
}

/* ---------- items (ItemWriter / ItemReader format) ---------- */

enum { T_INT = 0, T_LONG = 1, T_STRING = 2, T_BYTES = 3 };

static void be32(buf *b, uint32_t v) {
	unsigned char o[4] = { v >> 24, v >> 16, v >> 8, v };
	buf_add(b, o, 4);
}

static uint32_t rd32(const unsigned char *p) { return (uint32_t) p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3]; }

static void item_head(buf *b, int id, int type, int size) {
	unsigned char t = type;
	be32(b, id);
	buf_add(b, &t, 1);
	be32(b, size);
}

static void item_int(buf *b, int id, int v) { item_head(b, id, T_INT, 4); be32(b, v); }

static void item_long(buf *b, int id, int64_t v) {
	item_head(b, id, T_LONG, 8);
	be32(b, (uint64_t) v >> 32);
	be32(b, (uint32_t) v);
}

static void item_bytes(buf *b, int id, const void *p, int n) { item_head(b, id, T_BYTES, n); buf_add(b, p, n); }

static void item_str(buf *b, int id, const char *s) {
	int n = s ? strlen(s) : 0;
	item_head(b, id, T_STRING, n + 1);
	buf_add(b, s ? s : "", n);
	buf_add(b, "", 1);
}

/* The data of the first item with this id, when it has this type (as ItemReader reads it). */
static const unsigned char *item_find(const buf *b, int id, int type, int *size) {
	const unsigned char *p = (const unsigned char *) b->p;
	size_t off = 0;
	while (off + 9 <= b->n) {
		int rid = rd32(p + off), rtype = p[off + 4];
		uint32_t rsize = rd32(p + off + 5);
		if (rsize > b->n - off - 9) break;
		if (rid == id) {
			if (rtype != type) return NULL;
			*size = rsize;
			return p + off + 9;
		}
		off += 9 + rsize;
	}
	return NULL;
}

static int item_get_int(const buf *b, int id, int def) {
	int size;
	const unsigned char *p = item_find(b, id, T_INT, &size);
	return p && size == 4 ? (int) rd32(p) : def;
}

static char *item_get_str(const buf *b, int id) {
	int size;
	const unsigned char *p = item_find(b, id, T_STRING, &size);
	return p && size > 0 ? strndup((const char *) p, size - 1) : NULL;
}

static void items_of(JNIEnv *env, jbyteArray a, buf *b) {
	jsize n = (*env)->GetArrayLength(env, a);
	char *p = malloc(n + 1);
	(*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) p);
	buf_add(b, p, n);
	free(p);
}

/* ---------- the Java HTTP bridge ---------- */

static jclass bridge_cls;
static jmethodID bridge_mid;
/* The bridge keeps its connections in a map without a lock: one exchange at a time. */
static pthread_mutex_t http_lock = PTHREAD_MUTEX_INITIALIZER;

/* Sends one bridge command; the reply lands in rep; returns its status item, -1 when no reply. */
static int bridge(JNIEnv *env, int cmd, buf *req, buf *rep) {
	buf_free(rep);
	if (!bridge_cls) { buf_free(req); return -1; }
	jbyteArray arr = to_jbytes(env, req->p ? req->p : "", req->n);
	buf_free(req);
	jbyteArray res = (*env)->CallStaticObjectMethod(env, bridge_cls, bridge_mid, cmd, arr);
	(*env)->DeleteLocalRef(env, arr);
	if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return -1; }
	if (!res) return -1;
	items_of(env, res, rep);
	(*env)->DeleteLocalRef(env, res);
	return item_get_int(rep, 6, 1);
}

/*
 * One HTTP exchange through the bridge: connect (100), read to the end (102), close (103).
 * Returns the HTTP status, or -1 when there was no answer; the body goes to out.
 */
static int http(JNIEnv *env, int post, const char *host, int port, int ssl, const char *path, const char *query,
		const char *body, const char *ctype, const char *headers, int timeout_ms, buf *out) {
	buf req = {0}, rep = {0};
	item_str(&req, 21, host);
	item_long(&req, 22, port);
	item_str(&req, 23, path);
	item_int(&req, 26, ssl);
	item_int(&req, 10, post);
	if (query) item_str(&req, 41, query);
	if (body) item_bytes(&req, 40, body, strlen(body));
	if (ctype) item_str(&req, 42, ctype);
	if (headers) item_str(&req, 51, headers);
	if (timeout_ms > 0) item_int(&req, 52, timeout_ms);
	pthread_mutex_lock(&http_lock);
	int st = bridge(env, 100, &req, &rep);
	int id = item_get_int(&rep, 50, 0), status = -1;
	while (st == 0) {
		item_int(&req, 50, id);
		item_int(&req, 61, 4096);
		if (bridge(env, 102, &req, &rep) != 0) { status = -1; break; }
		int n = item_get_int(&rep, 61, -1), size;
		status = item_get_int(&rep, 54, -1);
		const unsigned char *p = item_find(&rep, 60, T_BYTES, &size);
		if (n < 0) break;
		if (p && n <= size) buf_add(out, p, n);
	}
	if (id) {
		item_int(&req, 50, id);
		bridge(env, 103, &req, &rep);
	}
	pthread_mutex_unlock(&http_lock);
	buf_free(&rep);
	return status;
}

/* ---------- NativeCommandHandler ---------- */

static char *ecp_host, *ecp_path, *proxy_host, *proxy_login;
static int ecp_port, ecp_timeout, proxy_port;

/* Keeps the proxy and its login ("user:password", none without a user); takes the strings. */
static void set_proxy(char *host, int port, char *user, char *password) {
	LOCK;
	free(proxy_host); free(proxy_login);
	proxy_host = host && *host ? host : (free(host), NULL);
	proxy_port = port;
	proxy_login = NULL;
	if (user && *user) asprintf(&proxy_login, "%s:%s", user, password ? password : "");
	free(user); free(password);
	UNLOCK;
}

JNIEXPORT jbyteArray JNICALL Java_com_quanorix_nativeapi_framework_NativeCommandHandler_registerNative(JNIEnv *env, jclass c, jint id, jbyteArray data) {
	buf req = {0}, rep = {0};
	items_of(env, data, &req);
	char *name = item_get_str(&req, 5);
	buf_free(&req);
	if (id != 1500 || !name) { free(name); return NULL; }
	jclass cls = (*env)->FindClass(env, name);
	free(name);
	jmethodID mid = cls ? (*env)->GetStaticMethodID(env, cls, "handleNativeCommand", "(I[B)[B") : NULL;
	if (!mid) { (*env)->ExceptionClear(env); return NULL; }
	if (bridge_cls) (*env)->DeleteGlobalRef(env, bridge_cls);
	bridge_cls = (*env)->NewGlobalRef(env, cls);
	bridge_mid = mid;
	item_int(&rep, 6, 0);
	jbyteArray r = to_jbytes(env, rep.p, rep.n);
	buf_free(&rep);
	return r;
}

JNIEXPORT jbyteArray JNICALL Java_com_quanorix_nativeapi_framework_NativeCommandHandler_executeNative(JNIEnv *env, jclass c, jint id, jbyteArray data) {
	buf req = {0}, rep = {0};
	items_of(env, data, &req);
	if (id == 0x1F4) {
		set_proxy(item_get_str(&req, 0), item_get_int(&req, 1, 0), item_get_str(&req, 2), item_get_str(&req, 3));
	} else if (id == 0x1F5) {
		char *host = item_get_str(&req, 5);
		int port = item_get_int(&req, 1, 0), ok = host && *host && port > 0 && port < 65536;
		LOCK;
		free(ecp_host); free(ecp_path);
		ecp_host = ok ? host : (free(host), NULL);
		ecp_path = item_get_str(&req, 6);
		ecp_port = port;
		UNLOCK;
		item_int(&rep, 6, ok);
	} else if (id == 0x1F6) {
		ecp_timeout = item_get_int(&req, 4, 0);
	} else {
		buf_free(&req);
		return NULL;
	}
	buf_free(&req);
	jbyteArray r = to_jbytes(env, rep.p ? rep.p : "", rep.n);
	buf_free(&rep);
	return r;
}

JNIEXPORT void JNICALL NATIVEAPI(common_ProxyServer, setup)(JNIEnv *env, jclass c, jstring address, jint port, jstring login, jstring password) {
	set_proxy(jstr(env, address), port, jstr(env, login), jstr(env, password));
}

/* ---------- ECP objects ---------- */

enum { K_MSG = 1, K_CONT, K_CMD, K_PROP, K_RESP, K_RES };
static const char *TAG[] = { "", "ECP", "CONTAINER", "COMMAND", "PROPERTY", "RESPONSE", "RESOURCE" };
static const char *ATTR_A[] = { "", "", "TYPE", "NAME", "NAME", "CODE", "CONTENT" };
static const char *ATTR_B[] = { "", "", "DOMAIN", "VERSION", "VALUE", "MESSAGE", "DESCRIPTION" };

typedef struct {
	int kind, parent, response, nkids, nattrs, self_closing, type, id;
	char *a, *b; /* type/domain, name/version, name/value, code/message, content/description */
	int *kids;
	char **keys, **vals;
} node;

static node **objs;
static int nobjs;

static int new_node(int kind, char *a, char *b) {
	LOCK;
	objs = realloc(objs, (nobjs + 2) * sizeof(node *));
	int h = ++nobjs;
	node *n = objs[h] = calloc(1, sizeof(node));
	n->kind = kind;
	n->a = a ? a : strdup("");
	n->b = b ? b : strdup("");
	UNLOCK;
	return h;
}

static node *get(int h) { return h > 0 && h <= nobjs ? objs[h] : NULL; }

static void detach(int h) {
	node *n = get(h), *p = n ? get(n->parent) : NULL;
	if (!p) return;
	if (p->response == h) p->response = 0;
	for (int i = 0; i < p->nkids; i++) {
		if (p->kids[i] == h) { memmove(p->kids + i, p->kids + i + 1, (--p->nkids - i) * sizeof(int)); break; }
	}
	n->parent = 0;
}

static void add_kid(int parent, int child) {
	LOCK;
	node *p = get(parent), *c = get(child);
	if (p && c && parent != child) {
		detach(child);
		p->kids = realloc(p->kids, (p->nkids + 1) * sizeof(int));
		p->kids[p->nkids++] = child;
		c->parent = parent;
	}
	UNLOCK;
}

static void free_node(int h) {
	node *n = get(h);
	if (!n) return;
	for (int i = 0; i < n->nkids; i++) free_node(n->kids[i]);
	free_node(n->response);
	for (int i = 0; i < n->nattrs; i++) { free(n->keys[i]); free(n->vals[i]); }
	free(n->keys); free(n->vals); free(n->kids); free(n->a); free(n->b); free(n);
	objs[h] = NULL;
}

static void add_attr(node *n, char *key, char *val) {
	for (int i = 0; i < n->nattrs; i++) {
		if (!strcmp(n->keys[i], key)) { free(key); free(n->vals[i]); n->vals[i] = val; return; }
	}
	n->keys = realloc(n->keys, (n->nattrs + 1) * sizeof(char *));
	n->vals = realloc(n->vals, (n->nattrs + 1) * sizeof(char *));
	n->keys[n->nattrs] = key;
	n->vals[n->nattrs++] = val;
}

static jintArray kids_of(JNIEnv *env, int h, int kind) {
	LOCK;
	node *n = get(h);
	int count = 0, *k = malloc(((n ? n->nkids : 0) + 1) * sizeof(int));
	for (int i = 0; n && i < n->nkids; i++) {
		if (get(n->kids[i]) && get(n->kids[i])->kind == kind) k[count++] = n->kids[i];
	}
	UNLOCK;
	jintArray r = (*env)->NewIntArray(env, count);
	(*env)->SetIntArrayRegion(env, r, 0, count, k);
	free(k);
	return r;
}

static jstring text_of(JNIEnv *env, int h, int second) {
	LOCK;
	node *n = get(h);
	char *s = n ? strdup(second ? n->b : n->a) : NULL;
	UNLOCK;
	jstring r = s ? (*env)->NewStringUTF(env, s) : NULL;
	free(s);
	return r;
}

static jint response_of(int h) {
	LOCK;
	node *n = get(h);
	int r = n ? n->response : 0;
	UNLOCK;
	return r;
}

/* ---------- ECP XML ---------- */

static void xml_esc(buf *b, const char *s) {
	for (; *s; s++) {
		switch (*s) {
			case '&': buf_str(b, "&amp;"); break;
			case '<': buf_str(b, "&lt;"); break;
			case '>': buf_str(b, "&gt;"); break;
			case '"': buf_str(b, "&quot;"); break;
			case '\'': buf_str(b, "&apos;"); break;
			default: buf_add(b, s, 1);
		}
	}
}

static void xml_attr(buf *b, const char *name, const char *value) {
	buf_str(b, " ");
	buf_str(b, name);
	buf_str(b, "=\"");
	xml_esc(b, value);
	buf_str(b, "\"");
}

static void xml_node(buf *b, int h, int depth) {
	node *n = get(h);
	if (!n) return;
	for (int i = 0; i < depth; i++) buf_str(b, "\t");
	buf_str(b, "<");
	buf_str(b, TAG[n->kind]);
	if (n->kind == K_RES) {
		char num[32];
		snprintf(num, sizeof num, "%d", n->type);
		xml_attr(b, "TYPE", num);
		snprintf(num, sizeof num, "%d", n->id);
		xml_attr(b, "ID", num);
	}
	if (n->kind != K_MSG) xml_attr(b, ATTR_A[n->kind], n->a);
	if (n->kind != K_MSG && !n->self_closing) xml_attr(b, ATTR_B[n->kind], n->b);
	if (!n->response && !n->nkids && !n->nattrs) { buf_str(b, "/>\n"); return; }
	buf_str(b, ">\n");
	xml_node(b, n->response, depth + 1);
	for (int i = 0; i < n->nattrs; i++) {
		for (int j = 0; j <= depth; j++) buf_str(b, "\t");
		buf_str(b, "<ATTRIBUTE");
		xml_attr(b, "NAME", n->keys[i]);
		xml_attr(b, "VALUE", n->vals[i]);
		buf_str(b, "/>\n");
	}
	for (int i = 0; i < n->nkids; i++) xml_node(b, n->kids[i], depth + 1);
	for (int i = 0; i < depth; i++) buf_str(b, "\t");
	buf_str(b, "</");
	buf_str(b, TAG[n->kind]);
	buf_str(b, ">\n");
}

static char *message_xml(int h) {
	buf b = {0};
	buf_str(&b, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	LOCK;
	xml_node(&b, h, 0);
	UNLOCK;
	return b.p;
}

#define MAX_ATTRS 8

typedef struct { const char *p; int nattrs; char *keys[MAX_ATTRS], *vals[MAX_ATTRS]; } parser;

static void skip_ws(parser *x) { while (*x->p == ' ' || *x->p == '\t' || *x->p == '\r' || *x->p == '\n') x->p++; }

static int name_len(const char *p) {
	int n = 0;
	while (p[n] && !strchr(" \t\r\n=/>\"", p[n])) n++;
	return n;
}

static char *unescape(const char *p, int len) {
	static const char *ent[] = { "&amp;", "&", "&lt;", "<", "&gt;", ">", "&quot;", "\"", "&apos;", "'" };
	char *r = malloc(len + 1), *o = r;
	for (const char *e = p + len; p < e;) {
		int done = 0;
		for (int i = 0; i < 10 && !done; i += 2) {
			int n = strlen(ent[i]);
			if (p + n <= e && !strncmp(p, ent[i], n)) { *o++ = ent[i + 1][0]; p += n; done = 1; }
		}
		if (!done) *o++ = *p++;
	}
	*o = 0;
	return r;
}

static char *take_attr(parser *x, const char *name) {
	for (int i = 0; i < x->nattrs; i++) {
		if (x->keys[i] && !strcmp(x->keys[i], name)) { char *v = x->vals[i]; x->vals[i] = NULL; return v; }
	}
	return NULL;
}

/* Reads one element and its children under parent; returns its handle (0 for ATTRIBUTE), -1 on error. */
static int parse_element(parser *x, int parent) {
	skip_ws(x);
	if (*x->p != '<') return -1;
	x->p++;
	int len = name_len(x->p), kind = 0, h = 0, closed = 0;
	for (int k = K_MSG; k <= K_RES; k++) {
		if ((int) strlen(TAG[k]) == len && !strncmp(x->p, TAG[k], len)) kind = k;
	}
	int is_attr = len == 9 && !strncmp(x->p, "ATTRIBUTE", 9);
	x->p += len;
	x->nattrs = 0;
	for (;;) {
		skip_ws(x);
		if (*x->p == '/' && x->p[1] == '>') { x->p += 2; closed = 1; break; }
		if (*x->p == '>') { x->p++; break; }
		int n = name_len(x->p);
		if (!n || x->p[n] != '=' || x->p[n + 1] != '"' || x->nattrs == MAX_ATTRS) return -1;
		const char *v = x->p + n + 2, *end = strchr(v, '"');
		if (!end) return -1;
		x->keys[x->nattrs] = strndup(x->p, n);
		x->vals[x->nattrs++] = unescape(v, end - v);
		x->p = end + 1;
	}
	node *p = get(parent);
	int pk = p ? p->kind : 0, ok = kind == K_MSG ? !p : kind == K_CONT ? pk == K_MSG : kind == K_CMD ? pk == K_CONT
		: kind == K_PROP ? pk == K_CONT || pk == K_CMD || pk == K_PROP : kind == K_RESP ? pk == K_MSG || pk == K_CMD
		: kind == K_RES ? pk == K_CONT : is_attr && pk == K_PROP;
	if (ok && is_attr) {
		char *k = take_attr(x, "NAME"), *v = take_attr(x, "VALUE");
		if (k && v) add_attr(p, k, v); else { free(k); free(v); ok = 0; }
	} else if (ok) {
		h = new_node(kind, kind == K_MSG ? NULL : take_attr(x, ATTR_A[kind]), kind == K_MSG ? NULL : take_attr(x, ATTR_B[kind]));
		if (kind == K_RES) {
			char *t = take_attr(x, "TYPE"), *i = take_attr(x, "ID");
			get(h)->type = t ? atoi(t) : 0;
			get(h)->id = i ? atoi(i) : 0;
			free(t); free(i);
		}
		if (kind == K_RESP) { p->response = h; get(h)->parent = parent; } else if (p) add_kid(parent, h);
	}
	for (int i = 0; i < x->nattrs; i++) { free(x->keys[i]); free(x->vals[i]); }
	if (!ok) return -1;
	while (!closed) {
		skip_ws(x);
		if (x->p[0] == '<' && x->p[1] == '/') {
			const char *end = strchr(x->p, '>');
			if (!end) return -1;
			x->p = end + 1;
			closed = 1;
		} else if (parse_element(x, h) < 0) {
			return -1;
		}
	}
	return h;
}

/* Reads a message written in the XML above; 0 when it is not one. */
static int parse_message(const char *xml) {
	parser x = { xml };
	skip_ws(&x);
	if (!strncmp(x.p, "<?", 2)) {
		x.p = strstr(x.p, "?>");
		if (!x.p) return 0;
		x.p += 2;
	}
	skip_ws(&x);
	if (strncmp(x.p, "<ECP", 4)) return 0;
	int h = nobjs + 1;
	LOCK;
	int r = parse_element(&x, 0);
	if (r < 0 && get(h)) free_node(h);
	UNLOCK;
	return r < 0 ? 0 : r;
}

/* ---------- ECP natives ---------- */

JNIEXPORT void JNICALL ECP(NativeHandle, destroyNative)(JNIEnv *env, jobject o, jint h) {
	LOCK;
	detach(h);
	free_node(h);
	UNLOCK;
}

JNIEXPORT jint JNICALL ECP(ECPMessage, createNative)(JNIEnv *env, jobject o) { return new_node(K_MSG, NULL, NULL); }

JNIEXPORT void JNICALL ECP(ECPMessage, addContainerNative)(JNIEnv *env, jobject o, jint m, jint c) { add_kid(m, c); }

JNIEXPORT jintArray JNICALL ECP(ECPMessage, getContainersNative)(JNIEnv *env, jobject o, jint h) { return kids_of(env, h, K_CONT); }

JNIEXPORT jint JNICALL ECP(ECPMessage, getResponseNative)(JNIEnv *env, jobject o, jint h) { return response_of(h); }

JNIEXPORT jstring JNICALL ECP(ECPMessage, getMessageXmlNative)(JNIEnv *env, jobject o, jint h) {
	char *xml = message_xml(h);
	jstring r = (*env)->NewStringUTF(env, xml);
	free(xml);
	return r;
}

/* Posts the message to the ECP server and reads the reply into a new message; 0 when none came. */
JNIEXPORT jint JNICALL ECP(ECPMessage, sendNative)(JNIEnv *env, jobject o, jint h) {
	buf reply = {0}, headers = {0};
	LOCK;
	char *host = dupstr(proxy_host ? proxy_host : ecp_host), *path = dupstr(ecp_path ? ecp_path : "");
	int port = proxy_host ? proxy_port : ecp_port, configured = ecp_host != NULL;
	if (configured && proxy_host) {
		char *target;
		asprintf(&target, "http://%s:%d%s%s", ecp_host, ecp_port, *path == '/' ? "" : "/", path);
		free(path);
		path = target;
		if (proxy_login) {
			buf_str(&headers, "Proxy-Authorization:Basic ");
			base64(&headers, proxy_login);
		}
	}
	UNLOCK;
	int r = 0;
	if (configured) {
		char *xml = message_xml(h);
		int status = http(env, 1, host, port, 0, path, NULL, xml, "text/xml; charset=utf-8", headers.p,
				ecp_timeout * 1000, &reply);
		r = status == 200 && reply.p ? parse_message(reply.p) : 0;
		free(xml);
	}
	free(host); free(path); buf_free(&reply); buf_free(&headers);
	return r;
}

JNIEXPORT jint JNICALL ECP(ECPContainer, createNative)(JNIEnv *env, jobject o, jstring type, jstring domain) {
	return new_node(K_CONT, jstr(env, type), jstr(env, domain));
}

JNIEXPORT jstring JNICALL ECP(ECPContainer, getTypeNative)(JNIEnv *env, jobject o, jint h) { return text_of(env, h, 0); }

JNIEXPORT jstring JNICALL ECP(ECPContainer, getDomainNative)(JNIEnv *env, jobject o, jint h) { return text_of(env, h, 1); }

JNIEXPORT void JNICALL ECP(ECPContainer, addCommandNative)(JNIEnv *env, jobject o, jint c, jint cmd) { add_kid(c, cmd); }

JNIEXPORT void JNICALL ECP(ECPContainer, addResourceNative)(JNIEnv *env, jobject o, jint c, jint res) { add_kid(c, res); }

JNIEXPORT jintArray JNICALL ECP(ECPContainer, getCommandsNative)(JNIEnv *env, jobject o, jint h) { return kids_of(env, h, K_CMD); }

JNIEXPORT jint JNICALL ECP(ECPCommand, createNative)(JNIEnv *env, jobject o, jstring name, jstring version) {
	return new_node(K_CMD, jstr(env, name), jstr(env, version));
}

JNIEXPORT jstring JNICALL ECP(ECPCommand, getNameNative)(JNIEnv *env, jobject o, jint h) { return text_of(env, h, 0); }

JNIEXPORT jstring JNICALL ECP(ECPCommand, getVersionNative)(JNIEnv *env, jobject o, jint h) { return text_of(env, h, 1); }

JNIEXPORT jint JNICALL ECP(ECPCommand, getResponseNative)(JNIEnv *env, jobject o, jint h) { return response_of(h); }

JNIEXPORT void JNICALL ECP(ECPPropertyContainer, addPropertyNative)(JNIEnv *env, jobject o, jint c, jint p) {
	LOCK;
	node *n = get(c), *prop = get(p);
	for (int i = 0; n && prop && i < n->nkids; i++) {
		node *old = get(n->kids[i]);
		if (old && n->kids[i] != p && old->kind == K_PROP && !strcmp(old->a, prop->a)) {
			int h = n->kids[i];
			detach(h);
			free_node(h);
			break;
		}
	}
	add_kid(c, p);
	UNLOCK;
}

JNIEXPORT jintArray JNICALL ECP(ECPPropertyContainer, getPropertiesNative)(JNIEnv *env, jobject o, jint h) { return kids_of(env, h, K_PROP); }

JNIEXPORT jint JNICALL ECP(ECPProperty, createNative)(JNIEnv *env, jobject o, jstring name, jstring value, jboolean self_closing) {
	int h = new_node(K_PROP, jstr(env, name), jstr(env, value));
	LOCK;
	get(h)->self_closing = self_closing;
	UNLOCK;
	return h;
}

JNIEXPORT jstring JNICALL ECP(ECPProperty, getNameNative)(JNIEnv *env, jobject o, jint h) { return text_of(env, h, 0); }

JNIEXPORT jstring JNICALL ECP(ECPProperty, getValueNative)(JNIEnv *env, jobject o, jint h) { return text_of(env, h, 1); }

JNIEXPORT void JNICALL ECP(ECPProperty, addAttributeNative)(JNIEnv *env, jobject o, jint h, jstring name, jstring value) {
	char *k = jstr(env, name), *v = jstr(env, value);
	LOCK;
	if (get(h) && k && v) add_attr(get(h), k, v); else { free(k); free(v); }
	UNLOCK;
}

JNIEXPORT jstring JNICALL ECP(ECPProperty, getAttributeValueNative)(JNIEnv *env, jobject o, jint h, jstring name) {
	char *k = jstr(env, name), *v = NULL;
	LOCK;
	node *n = get(h);
	for (int i = 0; n && k && i < n->nattrs; i++) {
		if (!strcmp(n->keys[i], k)) v = strdup(n->vals[i]);
	}
	UNLOCK;
	jstring r = v ? (*env)->NewStringUTF(env, v) : NULL;
	free(k); free(v);
	return r;
}

JNIEXPORT jobjectArray JNICALL ECP(ECPProperty, getAttributesKeysNative)(JNIEnv *env, jobject o, jint h) {
	LOCK;
	node *n = get(h);
	int count = n ? n->nattrs : 0;
	char **keys = calloc(count + 1, sizeof(char *));
	for (int i = 0; i < count; i++) keys[i] = strdup(n->keys[i]);
	UNLOCK;
	jobjectArray r = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (int i = 0; i < count; i++) {
		jstring s = (*env)->NewStringUTF(env, keys[i]);
		(*env)->SetObjectArrayElement(env, r, i, s);
		(*env)->DeleteLocalRef(env, s);
		free(keys[i]);
	}
	free(keys);
	return r;
}

JNIEXPORT jint JNICALL ECP(ECPErrorResponse, createNative)(JNIEnv *env, jobject o, jstring code, jstring message) {
	return new_node(K_RESP, jstr(env, code), jstr(env, message));
}

JNIEXPORT jstring JNICALL ECP(ECPErrorResponse, getResponseCodeNative)(JNIEnv *env, jobject o, jint h) { return text_of(env, h, 0); }

JNIEXPORT jstring JNICALL ECP(ECPErrorResponse, getResponseMessageNative)(JNIEnv *env, jobject o, jint h) { return text_of(env, h, 1); }

JNIEXPORT jint JNICALL ECP(ECPResource, createNative)(JNIEnv *env, jobject o, jint type, jint id, jstring content, jstring description) {
	int h = new_node(K_RES, jstr(env, content), jstr(env, description));
	LOCK;
	get(h)->type = type;
	get(h)->id = id;
	UNLOCK;
	return h;
}

/* ---------- engine start, version, modules ---------- */

JNIEXPORT jint JNICALL NATIVEAPI(common_NativeInit, doInitializeAPI)(JNIEnv *env, jclass c, jstring dir) {
	char *d = jstr(env, dir);
	if (!d) return 1;
	mkdirs(d);
	if (!is_dir(d)) { free(d); return 2; }
	LOCK;
	free(data_dir);
	data_dir = d;
	UNLOCK;
	return 0;
}

JNIEXPORT jint JNICALL NATIVEAPI(common_NativeInit, initDebugLogsDirectory)(JNIEnv *env, jclass c, jstring dir) {
	char *d = jstr(env, dir);
	if (!d) return 1;
	mkdirs(d);
	int r = is_dir(d) ? 0 : 2;
	free(d);
	return r;
}

JNIEXPORT void JNICALL NATIVEAPI(common_Version, getESSLibVersion)(JNIEnv *env, jclass c, jintArray v) {
	set_int(env, v, 0, ESS_MAJOR);
	set_int(env, v, 1, ESS_MINOR);
	set_int(env, v, 2, ESS_BUILD);
}

JNIEXPORT jint JNICALL NATIVEAPI(scanner_ScannerModule, loadScannerModule)(JNIEnv *env, jclass c) { return data_dir ? 0 : 1; }

JNIEXPORT jboolean JNICALL NATIVEAPI(common_UtilityModule, load)(JNIEnv *env, jclass c) { return JNI_TRUE; }

/* The licence check: always refused, with no name, version, quantity or expiry. */
JNIEXPORT jint JNICALL NATIVEAPI(common_UtilityModule, nativeMethod1)(JNIEnv *env, jclass c, jbyteArray cert, jbyteArray device,
		jbyteArray auth, jlongArray expiration, jbyteArray names, jintArray pos, jintArray len, jobject xml, jintArray quantity) {
	jlong never = 0;
	if (expiration && (*env)->GetArrayLength(env, expiration) > 0) (*env)->SetLongArrayRegion(env, expiration, 0, 1, &never);
	set_int(env, pos, 0, 0);
	set_int(env, len, 0, 0);
	set_int(env, quantity, 0, 0);
	return 1;
}

/* ---------- SecurityModule ---------- */

/* XOR with a running key: applying it twice gives the input back. */
JNIEXPORT jint JNICALL NATIVEAPI(common_SecurityModule, nativeMethod1)(JNIEnv *env, jclass c, jbyteArray a, jint off, jint len) {
	if (!a || off < 0 || len < 0 || off + len > (*env)->GetArrayLength(env, a)) return 1;
	jbyte *p = (*env)->GetByteArrayElements(env, a, NULL);
	for (int i = 0; i < len; i++) p[off + i] ^= (jbyte) (0xA7 + 31 * i);
	(*env)->ReleaseByteArrayElements(env, a, p, 0);
	return 0;
}

/* A 128-bit digest (two FNV-1a 64-bit hashes with different starts) as 32 hex characters. */
JNIEXPORT jint JNICALL NATIVEAPI(common_SecurityModule, nativeMethod2)(JNIEnv *env, jclass c, jbyteArray out, jintArray size, jbyteArray in) {
	if (!out || !in || (*env)->GetArrayLength(env, out) < 32) return 1;
	jsize n = (*env)->GetArrayLength(env, in);
	jbyte *p = (*env)->GetByteArrayElements(env, in, NULL);
	uint64_t h1 = 0xcbf29ce484222325ULL, h2 = 0x84222325cbf29ce4ULL;
	for (jsize i = 0; i < n; i++) {
		h1 = (h1 ^ (uint8_t) p[i]) * 0x100000001b3ULL;
		h2 = (h2 ^ (uint8_t) p[n - 1 - i]) * 0x100000001b3ULL;
	}
	(*env)->ReleaseByteArrayElements(env, in, p, JNI_ABORT);
	char hex[33];
	snprintf(hex, sizeof hex, "%016llx%016llx", (unsigned long long) h1, (unsigned long long) h2);
	put_text(env, out, hex);
	set_int(env, size, 0, 32);
	return 0;
}

/* The signature check: the stand-in holds no vendor key, so it refuses every signature. */
JNIEXPORT jint JNICALL NATIVEAPI(common_SecurityModule, nativeMethod3)(JNIEnv *env, jclass c, jintArray id, jbyteArray sig, jbyteArray data) {
	return 1;
}

/* ---------- updates ---------- */

/* Splits http[s]://host[:port][/path][?query]; returns 0 when it is such a URL. */
static int split_url(const char *url, int *ssl, char **host, int *port, char **path, char **query) {
	*ssl = !strncmp(url, "https://", 8);
	if (!*ssl && strncmp(url, "http://", 7)) return 1;
	const char *h = url + (*ssl ? 8 : 7), *end = h + strcspn(h, ":/?#");
	*host = strndup(h, end - h);
	*port = *ssl ? 443 : 80;
	if (*end == ':') *port = strtol(end + 1, (char **) &end, 10);
	const char *q = strchr(end, '?');
	*path = strndup(end, q ? (size_t) (q - end) : strcspn(end, "#"));
	*query = q ? strndup(q + 1, strcspn(q + 1, "#")) : NULL;
	return 0;
}

/*
 * Fetches the module that the URL names (arguments as ModuleUpdateTask passes them) and keeps it
 * in <data dir>/modules/; 0 when the server answered 200, 2 for any other answer or none. The
 * update flags are not used by the stand-in.
 */
JNIEXPORT jint JNICALL NATIVEAPI(common_UpdaterModule, performUpdate)(JNIEnv *env, jclass c, jstring jurl, jint flags,
		jstring agent, jstring user, jstring key, jint timeout) {
	char *url = jstr(env, jurl), *ua = jstr(env, agent), *u = jstr(env, user), *k = jstr(env, key), *host, *path, *query;
	int ssl, port, r = 2;
	if (url && !split_url(url, &ssl, &host, &port, &path, &query)) {
		buf headers = {0}, body = {0};
		buf_str(&headers, "User-Agent:");
		buf_str(&headers, ua ? ua : "");
		if (u && *u) {
			buf login = {0};
			buf_str(&login, u);
			buf_str(&login, ":");
			buf_str(&login, k ? k : "");
			buf_str(&headers, "\r\nAuthorization:Basic ");
			base64(&headers, login.p);
			buf_free(&login);
		}
		if (http(env, 0, host, port, ssl, path, query, NULL, NULL, headers.p, timeout * 1000, &body) == 200 && data_dir) {
			const char *name = strrchr(path, '/');
			char *file;
			asprintf(&file, "%s/modules/%s", data_dir, name && name[1] ? name + 1 : "module");
			*strrchr(file, '/') = 0;
			mkdirs(file);
			file[strlen(file)] = '/';
			FILE *f = fopen(file, "wb");
			if (f) {
				r = body.n && fwrite(body.p, 1, body.n, f) != body.n;
				r |= fclose(f) != 0;
				r = r ? 2 : 0;
			}
			free(file);
		}
		free(host); free(path); free(query); buf_free(&headers); buf_free(&body);
	}
	free(url); free(ua); free(u); free(k);
	return r;
}

/* ---------- URL rating ---------- */

JNIEXPORT jint JNICALL NATIVEAPI(antiphising_AntiphisingAPI, httpResolve)(JNIEnv *env, jclass c, jstring jurl, jbyteArray address, jbyteArray key, jint rating) {
	char *url = jstr(env, jurl), text[INET6_ADDRSTRLEN] = "";
	unsigned char a[16];
	jsize n = address ? (*env)->GetArrayLength(env, address) : 0;
	if (!url || (n != 4 && n != 16)) { free(url); return -1; }
	(*env)->GetByteArrayRegion(env, address, 0, n, (jbyte *) a);
	inet_ntop(n == 4 ? AF_INET : AF_INET6, a, text, sizeof text);
	const char *h = strstr(url, "://");
	h = h ? h + 3 : url;
	for (const char *p = h; *p && !strchr("/?#", *p); p++) if (*p == '@') h = p + 1; /* user info is not the host */
	size_t len = strcspn(h, ":/?#");
	int score = rating;
	if (strlen(text) == len && !strncmp(h, text, len)) score += 50;
	if (strncmp(url, "https://", 8)) score += 25;
	free(url);
	return score;
}

/* ---------- scanning ---------- */

enum { S_SCANNING = 1, S_SUSPENDED, S_FINISHED, S_TERMINATED };

/* The EICAR test string, in two parts so that this source is not taken for the test file. */
static const char EICAR[] = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$" "EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

typedef struct { char name[256], path[4096]; int offset; } threat;

typedef struct {
	volatile int terminate, suspend;
	int state, scanned, threats, errors, nqueue;
	int params[7];
	char current[4096];
	threat *queue;
} scan;

static scan **scans;
static int nscans;
static unsigned char up_hash[64];

static scan *get_scan(int h) {
	LOCK;
	scan *s = h > 0 && h <= nscans ? scans[h] : NULL;
	UNLOCK;
	return s;
}

/* Searches the file in chunks that overlap by the string's length; -1 when it is not there. */
static long find_eicar(FILE *f) {
	static const size_t n = sizeof EICAR - 1;
	char chunk[65536];
	size_t have = 0, got;
	long base = 0;
	while ((got = fread(chunk + have, 1, sizeof chunk - have, f)) > 0) {
		have += got;
		char *p = memmem(chunk, have, EICAR, n);
		if (p) return base + (p - chunk);
		if (have >= n) {
			memmove(chunk, chunk + have - (n - 1), n - 1);
			base += have - (n - 1);
			have = n - 1;
		}
	}
	return -1;
}

static void scan_file(scan *s, const char *path) {
	while (s->suspend && !s->terminate) {
		s->state = S_SUSPENDED;
		usleep(10000);
	}
	if (s->terminate) return;
	LOCK;
	s->state = S_SCANNING;
	snprintf(s->current, sizeof s->current, "%s", path);
	UNLOCK;
	FILE *f = fopen(path, "rb");
	if (!f) { s->errors++; return; }
	long at = find_eicar(f);
	fclose(f);
	LOCK;
	s->scanned++;
	if (at >= 0) {
		s->queue = realloc(s->queue, (s->nqueue + 1) * sizeof(threat));
		threat *t = &s->queue[s->nqueue++];
		snprintf(t->name, sizeof t->name, "%s", "Eicar test file");
		snprintf(t->path, sizeof t->path, "%s", path);
		t->offset = at;
		s->threats++;
	}
	UNLOCK;
}

/* A file, or a folder with all below it; links are not followed. */
static void scan_tree(scan *s, const char *path) {
	struct stat st;
	if (s->terminate || lstat(path, &st) != 0) return;
	if (S_ISREG(st.st_mode)) { scan_file(s, path); return; }
	if (!S_ISDIR(st.st_mode)) return;
	DIR *d = opendir(path);
	if (!d) { s->errors++; return; }
	struct dirent *e;
	while (!s->terminate && (e = readdir(d))) {
		if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, "..")) continue;
		char *child;
		asprintf(&child, "%s/%s", path, e->d_name);
		scan_tree(s, child);
		free(child);
	}
	closedir(d);
}

static void scan_begin(scan *s) {
	LOCK;
	s->terminate = 0;
	s->state = S_SCANNING;
	s->scanned = s->threats = s->errors = 0;
	s->current[0] = 0;
	UNLOCK;
}

static void scan_end(scan *s) { s->state = s->terminate ? S_TERMINATED : S_FINISHED; }

JNIEXPORT jint JNICALL NATIVEAPI(scanner_impl_NativeScanner, openScanHandle)(JNIEnv *env, jclass c, jintArray params) {
	scan *s = calloc(1, sizeof(scan));
	if (params) (*env)->GetIntArrayRegion(env, params, 0, (*env)->GetArrayLength(env, params) < 7 ? 0 : 7, s->params);
	LOCK;
	scans = realloc(scans, (nscans + 2) * sizeof(scan *));
	int h = ++nscans;
	scans[h] = s;
	UNLOCK;
	return h;
}

JNIEXPORT jint JNICALL NATIVEAPI(scanner_impl_NativeScanner, closeScanHandle)(JNIEnv *env, jclass c, jint h) {
	scan *s = get_scan(h);
	if (!s) return 1;
	LOCK;
	scans[h] = NULL;
	UNLOCK;
	free(s->queue);
	free(s);
	return 0;
}

JNIEXPORT jint JNICALL NATIVEAPI(scanner_impl_NativeScanner, terminateScan)(JNIEnv *env, jclass c, jint h) {
	scan *s = get_scan(h);
	if (!s) return 1;
	s->terminate = 1;
	return 0;
}

JNIEXPORT jint JNICALL NATIVEAPI(scanner_impl_NativeScanner, suspendScan)(JNIEnv *env, jclass c, jint h) {
	scan *s = get_scan(h);
	if (!s) return 1;
	s->suspend = 1;
	return 0;
}

JNIEXPORT jint JNICALL NATIVEAPI(scanner_impl_NativeScanner, resumeScan)(JNIEnv *env, jclass c, jint h) {
	scan *s = get_scan(h);
	if (!s) return 1;
	s->suspend = 0;
	return 0;
}

/* Scans path1, then path2 when given; the arguments text is not used by the stand-in. */
JNIEXPORT jint JNICALL NATIVEAPI(scanner_impl_NativeScanner, scanPath2)(JNIEnv *env, jclass c, jint h, jbyteArray path1,
		jbyteArray args, jint mode, jbyteArray path2) {
	scan *s = get_scan(h);
	if (!s || !path1) return 1;
	char *p1 = jbytes(env, path1), *p2 = jbytes(env, path2);
	scan_begin(s);
	scan_tree(s, p1);
	if (p2) scan_tree(s, p2);
	scan_end(s);
	free(p1); free(p2);
	return 0;
}

JNIEXPORT jint JNICALL NATIVEAPI(scanner_impl_NativeScanner, scanPathArray)(JNIEnv *env, jclass c, jint h, jobjectArray roots) {
	scan *s = get_scan(h);
	if (!s || !roots) return 1;
	scan_begin(s);
	for (jsize i = 0; i < (*env)->GetArrayLength(env, roots); i++) {
		jstring js = (*env)->GetObjectArrayElement(env, roots, i);
		char *root = jstr(env, js);
		if (root) scan_tree(s, root);
		free(root);
		(*env)->DeleteLocalRef(env, js);
	}
	scan_end(s);
	return 0;
}

/* Takes the oldest threat found: object into text/textLen, name into name/nameLen, offset into value. */
JNIEXPORT jint JNICALL NATIVEAPI(scanner_impl_NativeScanner, takeNextThreat)(JNIEnv *env, jclass c, jint h, jbyteArray text,
		jintArray textLen, jbyteArray name, jintArray nameLen, jintArray value) {
	scan *s = get_scan(h);
	threat t;
	LOCK;
	int found = s && s->nqueue > 0;
	if (found) {
		t = s->queue[0];
		memmove(s->queue, s->queue + 1, --s->nqueue * sizeof(threat));
	}
	UNLOCK;
	if (!found) return 1;
	set_int(env, textLen, 0, put_text(env, text, t.path));
	set_int(env, nameLen, 0, put_text(env, name, t.name));
	set_int(env, value, 0, t.offset);
	return 0;
}

/* info: [0] length of the current object's text, [1] files scanned, [2] threats, [4] unreadable, [5] state. */
JNIEXPORT jint JNICALL NATIVEAPI(scanner_impl_NativeScanner, getCurrentScanProgressStatus)(JNIEnv *env, jclass c, jint h,
		jbyteArray text, jintArray info) {
	scan *s = get_scan(h);
	if (!s) return 1;
	LOCK;
	char current[4096];
	snprintf(current, sizeof current, "%s", s->current);
	int v[6] = { 0, s->scanned, s->threats, 0, s->errors, s->state };
	UNLOCK;
	v[0] = put_text(env, text, current);
	for (int i = 0; i < 6; i++) set_int(env, info, i, v[i]);
	return 0;
}

JNIEXPORT void JNICALL NATIVEAPI(scanner_impl_NativeScanner, setUPHash)(JNIEnv *env, jclass c, jbyteArray key) {
	jsize n = key ? (*env)->GetArrayLength(env, key) : 0;
	memset(up_hash, 0, sizeof up_hash);
	if (n) (*env)->GetByteArrayRegion(env, key, 0, n < 64 ? n : 64, (jbyte *) up_hash);
}

/* The cloud hash database is the vendor's service; the stand-in keeps none, so there is nothing to maintain. */
JNIEXPORT void JNICALL NATIVEAPI(scanner_impl_NativeScanner, runCloudMaintenance)(JNIEnv *env, jclass c, jstring sql, jstring type, jint action) {
}

/* ---------- quarantine ---------- */

#define QMAGIC "ESSQ1\n"
static int qcounter;

static void xor_bytes(char *p, long n) { for (long i = 0; i < n; i++) p[i] ^= 0x5A; }

/* Reads a quarantine file: header fields and the original bytes; NULL when it is not one. */
static char *q_read(const char *qfile, char **path, char **type, long *size, long *when) {
	long len;
	char *all = read_file(qfile, &len), *p, *nl1, *nl2, *nl3;
	if (!all || strncmp(all, QMAGIC, strlen(QMAGIC)) || !(nl1 = strchr(p = all + strlen(QMAGIC), '\n'))
			|| !(nl2 = strchr(nl1 + 1, '\n')) || !(nl3 = strchr(nl2 + 1, '\n'))
			|| sscanf(nl2 + 1, "%ld %ld", size, when) != 2 || *size != len - (nl3 + 1 - all)) {
		free(all);
		return NULL;
	}
	*path = strndup(p, nl1 - p);
	*type = strndup(nl1 + 1, nl2 - nl1 - 1);
	char *data = malloc(*size + 1);
	memcpy(data, nl3 + 1, *size);
	xor_bytes(data, *size);
	free(all);
	return data;
}

/* Moves the file (subject value) into a new quarantine file in the quarantine folder (identifier). */
JNIEXPORT jint JNICALL NATIVEAPI(quarantine_QuarantineAPI, insert)(JNIEnv *env, jclass c, jbyteArray ident, jbyteArray type, jbyteArray value) {
	char *dir = jbytes(env, ident), *t = jbytes(env, type), *path = jbytes(env, value), *qfile = NULL;
	long len;
	char *data = path ? read_file(path, &len) : NULL;
	int r = !dir || !t ? 1 : !data ? 2 : 0;
	if (!r) {
		long now = time(NULL);
		mkdirs(dir);
		LOCK;
		asprintf(&qfile, "%s/%ld_%06d.qf", dir, now, ++qcounter);
		UNLOCK;
		FILE *f = fopen(qfile, "wb");
		xor_bytes(data, len);
		r = !f || fprintf(f, QMAGIC "%s\n%s\n%ld %ld\n", path, t, len, now) < 0 || (len && fwrite(data, 1, len, f) != (size_t) len);
		if (f && fclose(f)) r = 1;
		r = r || unlink(path) ? 3 : 0;
		if (r) unlink(qfile);
	}
	free(dir); free(t); free(path); free(data); free(qfile);
	return r;
}

/* Puts the file back, to its old place or into the given folder, and removes the quarantine file. */
JNIEXPORT jint JNICALL NATIVEAPI(quarantine_QuarantineAPI, restore)(JNIEnv *env, jclass c, jbyteArray file, jint mode, jbyteArray dir) {
	char *qfile = jbytes(env, file), *d = jbytes(env, dir), *path = NULL, *type = NULL, *target = NULL;
	long size, when;
	char *data = qfile ? q_read(qfile, &path, &type, &size, &when) : NULL;
	int r = 1;
	if (data) {
		const char *base = strrchr(path, '/');
		if (d) {
			mkdirs(d);
			asprintf(&target, "%s/%s", d, base ? base + 1 : path);
		} else {
			target = strdup(path);
		}
		FILE *f = fopen(target, "wb");
		r = !f || (size && fwrite(data, 1, size, f) != (size_t) size);
		if (f && fclose(f)) r = 1;
		if (!r) unlink(qfile);
	}
	free(qfile); free(d); free(path); free(type); free(target); free(data);
	return r;
}

/* params[0] size of the original, [1] time it was quarantined (seconds); texts: original path, type. */
JNIEXPORT jint JNICALL NATIVEAPI(quarantine_QuarantineAPI, query)(JNIEnv *env, jclass c, jbyteArray file, jintArray params,
		jbyteArray text1, jintArray size1, jbyteArray text2, jintArray size2) {
	char *qfile = jbytes(env, file), *path = NULL, *type = NULL;
	long size, when;
	char *data = qfile ? q_read(qfile, &path, &type, &size, &when) : NULL;
	free(qfile);
	if (!data) return 1;
	set_int(env, params, 0, size);
	set_int(env, params, 1, when);
	set_int(env, size1, 0, put_text(env, text1, path));
	set_int(env, size2, 0, put_text(env, text2, type));
	free(data); free(path); free(type);
	return 0;
}

JNIEXPORT jint JNICALL NATIVEAPI(quarantine_QuarantineAPI, removeFile)(JNIEnv *env, jclass c, jbyteArray file) {
	char *qfile = jbytes(env, file);
	int r = !qfile || unlink(qfile) ? 1 : 0;
	free(qfile);
	return r;
}
