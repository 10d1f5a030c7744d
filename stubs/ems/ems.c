/*
 * Stand-in for libems, the native antivirus engine that library.Native loads with
 * System.loadLibrary("ems"). The real engine is outside code that can't be had; this file
 * implements, simply, only the Native members that the Java code calls:
 *  - a signature database of its own format (mkdb.py writes it; layout below), matched by a
 *    plain substring search over each file's bytes;
 *  - the on-demand folder walk in a thread of its own that pauses on each threat until
 *    OdScanContinue, and the memory-card walk that queues threats for OaScanWait;
 *  - quarantine (files moved in XOR-masked, so inert, and restored back);
 *  - the logs, kept under <ScanSetPath>/logs;
 *  - the licence check, which always refuses, and the in-place credential encryption.
 * Worker threads never call Java; Java polls. One mutex guards the state, another the database.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_quanorix_emsw_library_Native_##name
#define DB_FILE "esetav_ad.smp"   /* the name NativeInitTask extracts the database to */
#define ICODER_VALUE 0x45736574
#define MAXPAT 256                 /* longest signature pattern, in bytes */
#define CHUNK 65536
#define NAMELEN 64
#define MAXREC 1000                /* record logs keep the newest MAXREC/2 once past MAXREC */
#define EVENTS_MAX (512 * 1024)    /* the event log rotates past this size */
#define REFUSED 24                 /* iError of the licence check */

/* ---------- state ---------- */

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;   /* everything but the database */
static pthread_mutex_t dbmu = PTHREAD_MUTEX_INITIALIZER; /* the database */
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;

static char base[PATH_MAX], qdir[PATH_MAX];
static int extMask, odHeur = 1, oaHeur = 1, stored[2] = {20, 20};

typedef struct { char name[NAMELEN]; unsigned char pat[MAXPAT]; int len, heur; } Sig;
static Sig *sigs;
static int nsigs, dbOpen, dbVersion, dbMajor;

/* on-demand walk and the "current threat" */
static char odPath[PATH_MAX], curFile[PATH_MAX], curThreat[NAMELEN];
static int odRunning, odAbort, threatFound, total, infected, cleaned;
static long long walkMs, pausedMs, prepareMs;

/* memory-card walk: a small queue of threats for OaScanWait */
#define QMAX 16
static struct { char path[PATH_MAX], threat[NAMELEN]; } oaq[QMAX];
static int oaqHead, oaqLen, oaEnabled, oaRunning, oaAbort;
static char oaPath[PATH_MAX], oaThreat[NAMELEN];

static DIR *qList;                            /* ScanQuarantineGetInfo listing */
static FILE *scanPend, *auditPend;            /* pending children of the next scan / audit log */
static char *scanPendBuf, *auditPendBuf;
static size_t scanPendLen, auditPendLen;
static char *doc, **lines;                    /* the file log opened by LogFileRead */
static int nlines, curT, curD, curP;

/* ---------- helpers ---------- */

static long long clock_ms(clockid_t id)
{
	struct timespec t;
	clock_gettime(id, &t);
	return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}
#define now_ms() clock_ms(CLOCK_REALTIME)
#define mono_ms() clock_ms(CLOCK_MONOTONIC)

static void copy(char *dst, const char *src, size_t n)
{
	snprintf(dst, n, "%s", src ? src : "");
}

/* Copies a Java string into buf; returns 0 for null. */
static int cstr(JNIEnv *env, jstring s, char *buf, size_t n)
{
	if (!s) return 0;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	if (!c) return 0;
	copy(buf, c, n);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return 1;
}

/* A Java string from bytes that may not be UTF-8 (file names): bad bytes become '?'. */
static jstring jstr(JNIEnv *env, const char *s)
{
	char *t = strdup(s ? s : "");
	for (unsigned char *p = (unsigned char *)t; *p;) {
		int n = *p < 0x80 ? 1 : (*p & 0xE0) == 0xC0 ? 2 : (*p & 0xF0) == 0xE0 ? 3 : 0;
		int ok = n > 0;
		for (int i = 1; ok && i < n; i++) ok = (p[i] & 0xC0) == 0x80;
		if (ok) p += n; else *p++ = '?';
	}
	jstring r = (*env)->NewStringUTF(env, t);
	free(t);
	return r;
}

static void mkdirs(const char *path)
{
	char p[PATH_MAX];
	copy(p, path, sizeof p);
	for (char *s = p + 1; *s; s++)
		if (*s == '/') { *s = 0; mkdir(p, 0700); *s = '/'; }
	mkdir(p, 0700);
}

/* Reads a whole regular file, NUL-terminated. */
static char *slurp(const char *path, size_t *len)
{
	struct stat st;
	FILE *f;
	if (stat(path, &st) || !S_ISREG(st.st_mode) || st.st_size > (64 << 20) || !(f = fopen(path, "rb")))
		return NULL;
	char *d = malloc(st.st_size + 1);
	size_t n = fread(d, 1, st.st_size, f);
	fclose(f);
	d[n] = 0;
	if (len) *len = n;
	return d;
}

static void logs_path(char *out, const char *name)
{
	char dir[PATH_MAX];
	snprintf(dir, sizeof dir, "%s/logs", base);
	mkdir(dir, 0700);
	snprintf(out, PATH_MAX, "%s/%s", dir, name);
}

static int ends_with(const char *s, const char *end)
{
	size_t a = strlen(s), b = strlen(end);
	return a >= b && !strcmp(s + a - b, end);
}

/* ---------- text fields: tab-separated, with \\ \t \n \r escaped and \N for null ---------- */

static void put_str(FILE *f, const char *s)
{
	fputc('\t', f);
	if (!s) { fputs("\\N", f); return; }
	for (; *s; s++)
		switch (*s) {
		case '\\': fputs("\\\\", f); break;
		case '\t': fputs("\\t", f); break;
		case '\n': fputs("\\n", f); break;
		case '\r': fputs("\\r", f); break;
		default: fputc(*s, f);
		}
}

/* Cuts the next field off *p and unescapes it in place; NULL for \N. */
static char *next_field(char **p)
{
	char *s = *p, *o = s, *r = s;
	if (!s) return NULL;
	char *tab = strchr(s, '\t');
	if (tab) { *tab = 0; *p = tab + 1; } else *p = NULL;
	if (!strcmp(s, "\\N")) return NULL;
	for (; *r; r++, o++) {
		if (*r == '\\' && r[1]) {
			r++;
			*o = *r == 't' ? '\t' : *r == 'n' ? '\n' : *r == 'r' ? '\r' : *r;
		} else *o = *r;
	}
	*o = 0;
	return s;
}

/*
 * A spec names the fields of a Java record in order: a type letter (I int, J long, S String,
 * A int[]) joined to the field name, space-separated. rec_put writes them as one line after a
 * prefix; rec_get reads such a line back into an object.
 */
#define SPEC_THREAT "JlTime SstrPathFileName SstrVirusName IiScannerId IiAction IiObjectType"
#define SPEC_SPAM "JlTime IiSpam IiMessageType SstrPhoneNumber SstrMessageBody"
#define SPEC_CALL "JlTime IiCallType IiDuration IiBlocked SstrPhoneNumber"
#define SPEC_SCAN "JlTimeStart JlTimeStop JlTimeDuration IiTotal IiInfected IiCleaned SstrVirusDbVer " \
	"IiScannerId IiTaskId IiTaskType IiStatus IiMemoryScan SstrPath"
#define SPEC_SCAN_THREAT "SstrObject SstrVirusName IiTypeFlag IiAction IiLevel"
#define SPEC_AUDIT "IiLogApiAuditTaskId JlLogApiAuditTimeStart IiLogApiAuditAuditDemand " \
	"SstrLogApiAuditUserName AiLogApiAuditSectionValues"
#define SPEC_DISK "SstrDisk IiFreeSizeLo IiFreeSizeHi IiTotalSizeLo IiTotalSizeHi IbSpaceOk"
#define SPEC_PROC "SstrLogApiAuditProcName SstrLogApiAuditProcPath IiLogApiAuditProcMemoryUsage"

/* Steps through a spec: fills type and name, returns the rest or NULL at the end. */
static const char *spec_next(const char *sp, char *type, char *name)
{
	if (!*sp) return NULL;
	*type = *sp++;
	int n = 0;
	while (*sp && *sp != ' ' && n < 47) name[n++] = *sp++;
	name[n] = 0;
	return *sp == ' ' ? sp + 1 : sp;
}

static jfieldID field(JNIEnv *env, jobject o, char type, const char *name)
{
	const char *sig = type == 'I' ? "I" : type == 'J' ? "J" : type == 'S' ? "Ljava/lang/String;" : "[I";
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig);
}

static int rec_put(JNIEnv *env, FILE *f, const char *prefix, jobject o, const char *spec)
{
	char type, name[48];
	fputs(prefix, f);
	for (const char *sp = spec; (sp = spec_next(sp, &type, name));) {
		jfieldID id = field(env, o, type, name);
		if (!id) return 0;   /* NoSuchFieldError is pending */
		if (type == 'I') fprintf(f, "\t%d", (*env)->GetIntField(env, o, id));
		else if (type == 'J') fprintf(f, "\t%lld", (long long)(*env)->GetLongField(env, o, id));
		else if (type == 'S') {
			jstring s = (*env)->GetObjectField(env, o, id);
			const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
			put_str(f, c);
			if (c) (*env)->ReleaseStringUTFChars(env, s, c);
		} else {
			jintArray a = (*env)->GetObjectField(env, o, id);
			jsize n = a ? (*env)->GetArrayLength(env, a) : 0;
			jint v[n ? n : 1];
			if (n) (*env)->GetIntArrayRegion(env, a, 0, n, v);
			fputc('\t', f);
			for (jsize i = 0; i < n; i++) fprintf(f, i ? ",%d" : "%d", v[i]);
		}
	}
	fputc('\n', f);
	return 1;
}

static void rec_get(JNIEnv *env, jobject o, const char *spec, const char *line)
{
	char type, name[48], *copyLine = strdup(line), *p = strchr(copyLine, '\t');
	if (p) p++;
	for (const char *sp = spec; p && (sp = spec_next(sp, &type, name));) {
		char *v = next_field(&p);
		jfieldID id = field(env, o, type, name);
		if (!id) break;
		if (type == 'I') (*env)->SetIntField(env, o, id, v ? atoi(v) : 0);
		else if (type == 'J') (*env)->SetLongField(env, o, id, v ? atoll(v) : 0);
		else if (type == 'S') {
			jstring s = v ? jstr(env, v) : NULL;
			(*env)->SetObjectField(env, o, id, s);
			if (s) (*env)->DeleteLocalRef(env, s);
		} else {   /* fill the caller's array (LogApiAudit preallocates it), else make one */
			jint vals[256];
			int n = 0;
			for (char *t = v; t && *t && n < 256; t = strchr(t, ',') ? strchr(t, ',') + 1 : NULL)
				vals[n++] = atoi(t);
			jintArray a = (*env)->GetObjectField(env, o, id);
			if (!a) { a = (*env)->NewIntArray(env, n); (*env)->SetObjectField(env, o, id, a); }
			jsize len = (*env)->GetArrayLength(env, a);
			(*env)->SetIntArrayRegion(env, a, 0, n < len ? n : len, vals);
		}
	}
	free(copyLine);
}

/* ---------- signature database ---------- */

/*
 * Layout (little-endian): "EMSD", u16 version at 4, u16 record count at 6, u16 major at 8,
 * u32 CRC-32 of the body at 10, then the body from 14: one line per record,
 * "<S|H> <name> <hex pattern>\n"; H records are used only with heuristics on.
 */
static unsigned crc32(const unsigned char *p, size_t n)
{
	unsigned c = 0xFFFFFFFF;
	while (n--) {
		c ^= *p++;
		for (int k = 0; k < 8; k++) c = (c >> 1) ^ (0xEDB88320 & -(c & 1));
	}
	return ~c;
}

static int nib(int c)
{
	return c >= '0' && c <= '9' ? c - '0' : c >= 'a' && c <= 'f' ? c - 'a' + 10 : c >= 'A' && c <= 'F' ? c - 'A' + 10 : -1;
}

/* Parses and checks a database file; returns 0 and the records, or -1. */
static int db_parse(const char *path, Sig **out, int *count, int *version, int *major)
{
	size_t len;
	unsigned char *d = (unsigned char *)slurp(path, &len);
	if (!d) return -1;
	int ok = len >= 14 && !memcmp(d, "EMSD", 4)
		&& (unsigned)(d[10] | d[11] << 8 | d[12] << 16 | (unsigned)d[13] << 24) == crc32(d + 14, len - 14);
	int n = ok ? d[6] | d[7] << 8 : 0;
	Sig *s = calloc(n ? n : 1, sizeof *s);
	char *p = (char *)d + 14, *end = (char *)d + len;
	for (int i = 0; ok && i < n; i++) {
		char *nl = memchr(p, '\n', end - p), kind, hex[2 * MAXPAT + 1];
		int used = 0;
		if (!nl) { ok = 0; break; }
		*nl = 0;
		ok = sscanf(p, "%c %63s %512s%n", &kind, s[i].name, hex, &used) == 3 && !p[used]
			&& (kind == 'S' || kind == 'H') && strlen(hex) % 2 == 0;
		s[i].heur = kind == 'H';
		s[i].len = strlen(hex) / 2;
		for (int j = 0; ok && j < s[i].len; j++) {
			int hi = nib(hex[2 * j]), lo = nib(hex[2 * j + 1]);
			ok = hi >= 0 && lo >= 0;
			s[i].pat[j] = hi << 4 | lo;
		}
		p = nl + 1;
	}
	if (ok && p == end) {
		*out = s, *count = n, *version = d[4] | d[5] << 8, *major = d[8] | d[9] << 8;
	} else {
		free(s);
		ok = 0;
	}
	free(d);
	return ok ? 0 : -1;
}

/* Loads <ScanSetPath>/DB_FILE in place of the current database. */
static int db_load(void)
{
	char path[PATH_MAX];
	Sig *s;
	int n, v, m;
	snprintf(path, sizeof path, "%s/%s", base, DB_FILE);
	if (db_parse(path, &s, &n, &v, &m)) return -1;
	pthread_mutex_lock(&dbmu);
	free(sigs);
	sigs = s, nsigs = n, dbVersion = v, dbMajor = m, dbOpen = 1;
	pthread_mutex_unlock(&dbmu);
	return 0;
}

/* Looks for the signatures in a regular file, in chunks that overlap by MAXPAT-1 bytes. */
static int match_file(const char *path, int heur, char *name)
{
	struct stat st;
	int fd, hit = 0;
	if (!path || stat(path, &st) || !S_ISREG(st.st_mode) || (fd = open(path, O_RDONLY)) < 0)
		return 0;
	unsigned char *buf = malloc(CHUNK + MAXPAT);
	size_t keep = 0;
	ssize_t r;
	pthread_mutex_lock(&dbmu);
	while (!hit && (r = read(fd, buf + keep, CHUNK)) > 0) {
		size_t len = keep + r;
		for (int i = 0; i < nsigs && !hit; i++)
			if ((heur || !sigs[i].heur) && memmem(buf, len, sigs[i].pat, sigs[i].len)) {
				copy(name, sigs[i].name, NAMELEN);
				hit = 1;
			}
		keep = len < MAXPAT - 1 ? len : MAXPAT - 1;
		memmove(buf, buf + len - keep, keep);
	}
	pthread_mutex_unlock(&dbmu);
	free(buf);
	close(fd);
	return hit;
}

/* ---------- walks ---------- */

/* ScanSetExtensions bits: 1 dex, 2 so, 4 archives, 8 all other files; 0 = no filter. */
static int ext_ok(const char *path)
{
	static const char *arch[] = {"zip", "apk", "jar", "rar", "7z", "gz", "tar"};
	const char *slash = strrchr(path, '/'), *dot = strrchr(slash ? slash : path, '.');
	int bit = 8;
	if (!extMask) return 1;
	if (dot && !strcasecmp(dot + 1, "dex")) bit = 1;
	else if (dot && !strcasecmp(dot + 1, "so")) bit = 2;
	else for (int i = 0; dot && i < 7; i++) if (!strcasecmp(dot + 1, arch[i])) bit = 4;
	return (extMask & bit) != 0;
}

/* Depth-first walk without following links; fn returns nonzero to stop. */
static int walk(char *path, int depth, int (*fn)(const char *))
{
	struct stat st;
	if (lstat(path, &st)) return 0;
	if (S_ISREG(st.st_mode)) return fn(path);
	if (!S_ISDIR(st.st_mode) || depth > 64 || !strcmp(path, "/proc") || !strcmp(path, "/sys")
		|| !strcmp(path, "/dev") || (qdir[0] && !strcmp(path, qdir)))
		return 0;
	DIR *d = opendir(path);
	struct dirent *e;
	size_t len = strlen(path);
	int stop = 0;
	while (d && !stop && (e = readdir(d))) {
		if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, "..")) continue;
		if (len + strlen(e->d_name) + 2 >= PATH_MAX) continue;
		sprintf(path + len, "%s%s", len && path[len - 1] == '/' ? "" : "/", e->d_name);
		stop = walk(path, depth + 1, fn);
		path[len] = 0;
	}
	if (d) closedir(d);
	return stop;
}

/* One file of the on-demand walk: counts it and, on a threat, pauses until continued. */
static int od_file(const char *path)
{
	char name[NAMELEN];
	pthread_mutex_lock(&mu);
	int stop = odAbort, scan = !stop && ext_ok(path), heur = odHeur;
	if (scan) { copy(odPath, path, PATH_MAX); total++; }
	pthread_mutex_unlock(&mu);
	if (!scan || !match_file(path, heur, name)) return stop;
	pthread_mutex_lock(&mu);
	infected++;
	copy(curFile, path, PATH_MAX);
	copy(curThreat, name, NAMELEN);
	threatFound = 1;
	long long p0 = mono_ms();
	while (threatFound && !odAbort) pthread_cond_wait(&cv, &mu);
	pausedMs += mono_ms() - p0;   /* time spent waiting for the user is no scan time */
	threatFound = 0;
	stop = odAbort;
	pthread_mutex_unlock(&mu);
	return stop;
}

static void *od_main(void *arg)
{
	long long t0 = mono_ms();
	char path[PATH_MAX];
	copy(path, arg, PATH_MAX);
	free(arg);
	walk(path, 0, od_file);
	pthread_mutex_lock(&mu);
	odPath[0] = 0;
	walkMs = mono_ms() - t0 - pausedMs;
	odRunning = 0;
	pthread_cond_broadcast(&cv);
	pthread_mutex_unlock(&mu);
	return NULL;
}

/* One file of the memory-card walk: queues a threat, waiting while the queue is full. */
static int oa_file(const char *path)
{
	char name[NAMELEN];
	pthread_mutex_lock(&mu);
	int stop = oaAbort, heur = oaHeur;
	pthread_mutex_unlock(&mu);
	if (stop || !match_file(path, heur, name)) return stop;
	pthread_mutex_lock(&mu);
	while (oaqLen == QMAX && !oaAbort) pthread_cond_wait(&cv, &mu);
	if (!oaAbort) {
		int i = (oaqHead + oaqLen++) % QMAX;
		copy(oaq[i].path, path, PATH_MAX);
		copy(oaq[i].threat, name, NAMELEN);
		pthread_cond_broadcast(&cv);
	}
	stop = oaAbort;
	pthread_mutex_unlock(&mu);
	return stop;
}

static void *oa_main(void *arg)
{
	char path[PATH_MAX];
	copy(path, arg, PATH_MAX);
	free(arg);
	walk(path, 0, oa_file);
	pthread_mutex_lock(&mu);
	oaRunning = 0;
	pthread_cond_broadcast(&cv);
	pthread_mutex_unlock(&mu);
	return NULL;
}

static void spawn(void *(*fn)(void *), const char *path)
{
	pthread_t t;
	pthread_attr_t a;
	pthread_attr_init(&a);
	pthread_attr_setdetachstate(&a, PTHREAD_CREATE_DETACHED);
	pthread_create(&t, &a, fn, strdup(path));
	pthread_attr_destroy(&a);
}

/* ---------- quarantine: <id>.q (contents XOR 0xA5) beside <id>.meta ("time\tpath") ---------- */

/* Copies src to a new file dst, XOR-ing every byte; the mask undoes itself. */
static int xor_copy(const char *src, const char *dst)
{
	int in = open(src, O_RDONLY), out = in < 0 ? -1 : open(dst, O_WRONLY | O_CREAT | O_EXCL, 0600);
	unsigned char buf[8192];
	ssize_t n = 0;
	int ok = out >= 0;
	while (ok && (n = read(in, buf, sizeof buf)) > 0) {
		for (ssize_t i = 0; i < n; i++) buf[i] ^= 0xA5;
		ok = write(out, buf, n) == n;
	}
	ok = ok && n == 0 && fsync(out) == 0;
	if (in >= 0) close(in);
	if (out >= 0) { close(out); if (!ok) unlink(dst); }
	return ok;
}

static int q_insert(const char *path)
{
	struct stat st;
	char meta[PATH_MAX], q[PATH_MAX];
	int fd = -1;
	if (!path || !qdir[0] || lstat(path, &st) || !S_ISREG(st.st_mode)) return 0;
	mkdirs(qdir);
	for (int id = 1; fd < 0 && id < 100000; id++) {
		snprintf(meta, sizeof meta, "%s/%d.meta", qdir, id);
		snprintf(q, sizeof q, "%s/%d.q", qdir, id);
		fd = open(meta, O_WRONLY | O_CREAT | O_EXCL, 0600);
		if (fd < 0 && errno != EEXIST) return 0;
	}
	if (fd < 0) return 0;
	unlink(q);   /* a .q left without its .meta is garbage */
	FILE *f = fdopen(fd, "w");
	fprintf(f, "%lld", now_ms());
	put_str(f, path);
	fclose(f);
	if (xor_copy(path, q) && unlink(path) == 0) return 1;
	unlink(q);
	unlink(meta);
	return 0;
}

/* Reads <id>.meta beside the given <id>.q into path and time. */
static int q_meta(const char *real, char *path, long long *time)
{
	char meta[PATH_MAX];
	if (!ends_with(real, ".q")) return 0;
	snprintf(meta, sizeof meta, "%.*smeta", (int)strlen(real) - 1, real);
	char *d = slurp(meta, NULL), *p = d ? strchr(d, '\t') : NULL;
	int ok = p != NULL;
	if (ok) {
		*time = atoll(d);
		p++;
		copy(path, next_field(&p), PATH_MAX);
	}
	free(d);
	return ok;
}

/* ---------- file logs: logs/scan_N.log (type 3) and logs/audit_N.log (type 4) ---------- */

static int file_kind(int t)
{
	return t == 3 ? 0 : t == 4 || t == 0x03010100 ? 1 : -1;
}

static const char *const kindName[] = {"scan", "audit"};

static int cmp_int(const void *a, const void *b)
{
	return *(const int *)a - *(const int *)b;
}

/* The numbers N of a kind's logs, ascending; returns how many (at most max). */
static int log_ids(int k, int *ids, int max)
{
	char dir[PATH_MAX], fmt[16];
	int n = 0, id, used;
	snprintf(dir, sizeof dir, "%s/logs", base);
	snprintf(fmt, sizeof fmt, "%s_%%d.log%%n", kindName[k]);
	DIR *d = opendir(dir);
	struct dirent *e;
	while (d && n < max && (e = readdir(d))) {
		used = 0;
		if (sscanf(e->d_name, fmt, &id, &used) == 1 && used && !e->d_name[used] && id > 0) ids[n++] = id;
	}
	if (d) closedir(d);
	qsort(ids, n, sizeof *ids, cmp_int);
	return n;
}

/* Opens a new log of the kind for writing and drops the oldest beyond the stored count. */
static FILE *log_create(int k)
{
	int ids[1024], n = log_ids(k, ids, 1024);
	char name[64], path[PATH_MAX];
	for (int i = 0; i < n + 1 - stored[k]; i++) {
		snprintf(name, sizeof name, "%s_%d.log", kindName[k], ids[i]);
		logs_path(path, name);
		unlink(path);
	}
	snprintf(name, sizeof name, "%s_%d.log", kindName[k], n ? ids[n - 1] + 1 : 1);
	logs_path(path, name);
	return fopen(path, "w");
}

/* The next line of the opened log that starts with kind, from *cur on. */
static const char *doc_next(char kind, int *cur)
{
	for (; *cur < nlines; (*cur)++)
		if (lines[*cur][0] == kind && lines[*cur][1] == '\t') return lines[(*cur)++];
	return NULL;
}

static jint doc_read(JNIEnv *env, char kind, int *cur, jobject o, const char *spec)
{
	int start = 0;
	if (!o) return 0;
	pthread_mutex_lock(&mu);
	const char *line = doc_next(kind, cur ? cur : &start);
	if (line) rec_get(env, o, spec, line);
	pthread_mutex_unlock(&mu);
	return line != NULL;
}

static void pend_reset(FILE **f, char **buf, size_t *len)
{
	if (*f) fclose(*f);
	free(*buf);
	*buf = NULL;
	*f = open_memstream(buf, len);
}

/* ---------- record logs: logs/threats.log (0), antispam.log (5), calls.log (7) ---------- */

static int rec_path(int t, char *path)
{
	const char *name = t == 0 ? "threats.log" : t == 5 ? "antispam.log" : t == 7 ? "calls.log" : NULL;
	if (name) logs_path(path, name);
	return name != NULL;
}

/* Id of the newest record (each line starts with its id); 0 when empty. */
static int rec_last(int t)
{
	char path[PATH_MAX], *d, *last = NULL, *save;
	if (!rec_path(t, path) || !(d = slurp(path, NULL))) return 0;
	for (char *p = strtok_r(d, "\n", &save); p; p = strtok_r(NULL, "\n", &save)) last = p;
	int id = last ? atoi(last) : 0;
	free(d);
	return id;
}

static jint rec_add(JNIEnv *env, int t, jobject o, const char *spec)
{
	char path[PATH_MAX], prefix[16];
	if (!o || !base[0]) return 0;
	jfieldID tf = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), "lTime", "J");
	if (tf && !(*env)->GetLongField(env, o, tf)) (*env)->SetLongField(env, o, tf, now_ms());
	pthread_mutex_lock(&mu);
	int id = rec_last(t) + 1;
	rec_path(t, path);
	FILE *f = fopen(path, "a");
	snprintf(prefix, sizeof prefix, "%d", id);
	int ok = f && rec_put(env, f, prefix, o, spec);
	if (f) fclose(f);
	if (ok && id % 100 == 0) {   /* past MAXREC lines, keep the newest half */
		char *d = slurp(path, NULL), *p = d;
		int n = 0;
		for (char *s = d; s && *s; s++) n += *s == '\n';
		for (int skip = n - MAXREC / 2; n > MAXREC && skip > 0; skip--) p = strchr(p, '\n') + 1;
		if (d && p != d && (f = fopen(path, "w"))) { fputs(p, f); fclose(f); }
		free(d);
	}
	pthread_mutex_unlock(&mu);
	return ok ? id : 0;
}

static jint rec_read(JNIEnv *env, int t, int idx, jobject o, const char *spec)
{
	char path[PATH_MAX], *d, *save;
	int found = 0;
	if (!o || idx <= 0) return 0;
	pthread_mutex_lock(&mu);
	if (rec_path(t, path) && (d = slurp(path, NULL))) {
		for (char *p = strtok_r(d, "\n", &save); p && !found; p = strtok_r(NULL, "\n", &save))
			if (atoi(p) == idx) { rec_get(env, o, spec, p); found = 1; }
		free(d);
	}
	pthread_mutex_unlock(&mu);
	return found;
}

/* ---------- engine life ---------- */

JNI(void, ScanSetPath)(JNIEnv *env, jclass c, jstring p)
{
	pthread_mutex_lock(&mu);
	cstr(env, p, base, sizeof base);
	while (strlen(base) > 1 && ends_with(base, "/")) base[strlen(base) - 1] = 0;
	pthread_mutex_unlock(&mu);
}

JNI(void, ScanSetQuarantinePath)(JNIEnv *env, jclass c, jstring p)
{
	pthread_mutex_lock(&mu);
	cstr(env, p, qdir, sizeof qdir);
	while (strlen(qdir) > 1 && ends_with(qdir, "/")) qdir[strlen(qdir) - 1] = 0;
	if (qdir[0]) mkdirs(qdir);
	pthread_mutex_unlock(&mu);
}

/* Reads or sets an int of the state under the lock. */
static jint get(const int *v)
{
	pthread_mutex_lock(&mu);
	int r = *v;
	pthread_mutex_unlock(&mu);
	return r;
}

static void set(int *v, int value)
{
	pthread_mutex_lock(&mu);
	*v = value;
	pthread_mutex_unlock(&mu);
}

JNI(void, ScanSetExtensions)(JNIEnv *env, jclass c, jint mask) { set(&extMask, mask); }

/* Of the settings only iHeuristics has a meaning here (the stand-in unpacks no archives). */
static int heuristics(JNIEnv *env, jobject s)
{
	jfieldID id = s ? (*env)->GetFieldID(env, (*env)->GetObjectClass(env, s), "iHeuristics", "I") : NULL;
	return id ? (*env)->GetIntField(env, s, id) != 0 : 1;
}

JNI(void, ScanSetOd)(JNIEnv *env, jclass c, jobject s) { set(&odHeur, heuristics(env, s)); }
JNI(void, ScanSetOa)(JNIEnv *env, jclass c, jobject s) { set(&oaHeur, heuristics(env, s)); }

JNI(jint, Initialize)(JNIEnv *env, jclass c)
{
	if (!base[0] || db_load()) return 1;
	set(&oaEnabled, 1);
	return 0;
}

JNI(void, Deinitialize)(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&mu);
	odAbort = oaAbort = 1;
	oaEnabled = 0;
	pthread_cond_broadcast(&cv);
	while (odRunning || oaRunning) pthread_cond_wait(&cv, &mu);
	if (qList) closedir(qList);
	qList = NULL;
	free(doc), free(lines);
	doc = NULL, lines = NULL, nlines = 0;
	pthread_mutex_unlock(&mu);
	pthread_mutex_lock(&dbmu);
	free(sigs);
	sigs = NULL, nsigs = 0, dbOpen = 0;
	pthread_mutex_unlock(&dbmu);
}

JNI(jint, ScanReloadDb)(JNIEnv *env, jclass c) { return db_load() ? 0 : 1; }

JNI(jint, ScanIsDbOpened)(JNIEnv *env, jclass c, jintArray v)
{
	pthread_mutex_lock(&dbmu);
	jint ver[2] = {dbMajor, dbVersion}, open = dbOpen;
	pthread_mutex_unlock(&dbmu);
	if (open && v && (*env)->GetArrayLength(env, v) >= 2) (*env)->SetIntArrayRegion(env, v, 0, 2, ver);
	return open;
}

JNI(jint, ScanCheckDbIntegrity)(JNIEnv *env, jclass c, jstring p, jintArray v, jint support)
{
	char path[PATH_MAX];
	Sig *s;
	int n, ver[2];
	if (support != ICODER_VALUE || !cstr(env, p, path, sizeof path) || db_parse(path, &s, &n, &ver[1], &ver[0]))
		return 0;
	free(s);
	jint out[2] = {ver[0], ver[1]};
	if (v && (*env)->GetArrayLength(env, v) >= 2) (*env)->SetIntArrayRegion(env, v, 0, 2, out);
	return 1;
}

/* ---------- on-demand scanning ---------- */

/* 0 resets the counters, 1 starts walking path, 2 aborts the walks. */
JNI(void, Scan)(JNIEnv *env, jclass c, jstring p, jint type)
{
	char path[PATH_MAX];
	pthread_mutex_lock(&mu);
	if (type == 0 && !odRunning) {
		total = infected = cleaned = threatFound = 0;
		walkMs = 0;
	} else if (type == 1 && cstr(env, p, path, sizeof path) && path[0]) {
		while (odRunning && odAbort) pthread_cond_wait(&cv, &mu);   /* an aborted walk ends first */
		if (!odRunning) {
			copy(odPath, path, PATH_MAX);   /* the first poll sees a path, not "" */
			odRunning = 1, odAbort = 0, threatFound = 0, pausedMs = 0;
			spawn(od_main, path);
		}
	} else if (type == 2) {
		odAbort = oaAbort = 1;
		threatFound = 0;
		pthread_cond_broadcast(&cv);
	}
	pthread_mutex_unlock(&mu);
}

JNI(jint, ScanIsScanning)(JNIEnv *env, jclass c) { return get(&odRunning) || get(&oaRunning); }
JNI(jint, OdScanThreatFound)(JNIEnv *env, jclass c) { return get(&threatFound); }
JNI(jint, ScanGetTotal)(JNIEnv *env, jclass c) { return get(&total); }
JNI(jint, ScanGetInfected)(JNIEnv *env, jclass c) { return get(&infected); }
JNI(jint, ScanGetCleaned)(JNIEnv *env, jclass c) { return get(&cleaned); }

/* 1: ms taken by the last walk; 2: ms since LogScanPrepare. */
JNI(jlong, ScanGetTime)(JNIEnv *env, jclass c, jint which)
{
	pthread_mutex_lock(&mu);
	long long r = which == 1 ? walkMs : which == 2 && prepareMs ? mono_ms() - prepareMs : 0;
	pthread_mutex_unlock(&mu);
	return r;
}

static jstring locked_str(JNIEnv *env, const char *s)
{
	char buf[PATH_MAX];
	pthread_mutex_lock(&mu);
	copy(buf, s, sizeof buf);
	pthread_mutex_unlock(&mu);
	return jstr(env, buf);
}

JNI(jstring, ScanGetActualScanningPathFile)(JNIEnv *env, jclass c) { return locked_str(env, odPath); }
JNI(jstring, ScanGetActualThreat)(JNIEnv *env, jclass c) { return locked_str(env, curThreat); }

JNI(void, OdScanContinue)(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&mu);
	threatFound = 0;
	pthread_cond_broadcast(&cv);
	pthread_mutex_unlock(&mu);
}

/* Scans one file; a hit becomes the current threat. */
JNI(jstring, OdScanFile)(JNIEnv *env, jclass c, jstring p)
{
	char path[PATH_MAX], name[NAMELEN] = "";
	if (cstr(env, p, path, sizeof path) && match_file(path, get(&odHeur), name)) {
		pthread_mutex_lock(&mu);
		copy(curFile, path, PATH_MAX);
		copy(curThreat, name, NAMELEN);
		pthread_mutex_unlock(&mu);
	}
	return jstr(env, name);
}

JNI(jint, ScanActualThreatDelete)(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&mu);
	int ok = curFile[0] && unlink(curFile) == 0;
	cleaned += ok;
	pthread_mutex_unlock(&mu);
	return ok;
}

JNI(jint, ScanActualThreatQuarantine)(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&mu);
	int ok = q_insert(curFile);
	pthread_mutex_unlock(&mu);
	return ok;
}

/* ---------- on-access scanning ---------- */

/* type 0 = an installed package, 1 = a download (nothing while on-access is off). */
JNI(jstring, OaScanFile)(JNIEnv *env, jclass c, jstring p, jint type)
{
	char path[PATH_MAX], name[NAMELEN] = "";
	if ((type != 1 || get(&oaEnabled)) && cstr(env, p, path, sizeof path)) match_file(path, get(&oaHeur), name);
	return jstr(env, name);
}

JNI(jint, OaScanEnable)(JNIEnv *env, jclass c, jint on)
{
	pthread_mutex_lock(&mu);
	oaEnabled = on != 0;
	if (!on) { oaAbort = 1; oaqLen = 0; pthread_cond_broadcast(&cv); }
	pthread_mutex_unlock(&mu);
	return 1;
}

/* Starts the memory-card walk of root unless one runs or on-access is off; 1 = started. */
JNI(jint, OaScanSetPath)(JNIEnv *env, jclass c, jstring p)
{
	char path[PATH_MAX];
	int start;
	pthread_mutex_lock(&mu);
	start = oaEnabled && !oaRunning && cstr(env, p, path, sizeof path) && path[0];
	if (start) {
		oaRunning = 1, oaAbort = 0, oaqLen = 0;
		spawn(oa_main, path);
	}
	pthread_mutex_unlock(&mu);
	return start;
}

/* 2: a threat was taken off the queue; 1: still walking; 0: done or off. Waits up to 100 ms. */
JNI(jint, OaScanWait)(JNIEnv *env, jclass c)
{
	int r;
	pthread_mutex_lock(&mu);
	if (!oaqLen && oaRunning) {
		struct timespec t;
		clock_gettime(CLOCK_REALTIME, &t);
		t.tv_nsec += 100000000;
		if (t.tv_nsec >= 1000000000) t.tv_sec++, t.tv_nsec -= 1000000000;
		pthread_cond_timedwait(&cv, &mu, &t);
	}
	if (oaqLen) {
		copy(oaPath, oaq[oaqHead].path, PATH_MAX);
		copy(oaThreat, oaq[oaqHead].threat, NAMELEN);
		oaqHead = (oaqHead + 1) % QMAX, oaqLen--;
		pthread_cond_broadcast(&cv);
		r = 2;
	} else r = oaRunning && oaEnabled ? 1 : 0;
	pthread_mutex_unlock(&mu);
	return r;
}

JNI(jstring, OaScanGetActualThreat)(JNIEnv *env, jclass c) { return locked_str(env, oaThreat); }
JNI(jstring, OaScanGetActualScanningPathFile)(JNIEnv *env, jclass c) { return locked_str(env, oaPath); }

/* ---------- quarantine ---------- */

JNI(jint, ScanQuarantineInsert)(JNIEnv *env, jclass c, jstring p, jint state)
{
	char path[PATH_MAX];
	if (!cstr(env, p, path, sizeof path)) return 0;
	pthread_mutex_lock(&mu);
	int ok = q_insert(path);
	pthread_mutex_unlock(&mu);
	return ok;
}

/* 0 opens the listing (1 even when empty), 1 fills q with the next item, 2 closes. */
JNI(jint, ScanQuarantineGetInfo)(JNIEnv *env, jclass c, jint mode, jobject q)
{
	struct dirent *e;
	char real[PATH_MAX], orig[PATH_MAX];
	long long time;
	int r = mode == 0 || mode == 2;
	pthread_mutex_lock(&mu);
	if (mode != 1 && qList) { closedir(qList); qList = NULL; }
	if (mode == 0) qList = opendir(qdir);
	while (mode == 1 && q && qList && (e = readdir(qList))) {
		if (!ends_with(e->d_name, ".meta")) continue;
		snprintf(real, sizeof real, "%s/%.*sq", qdir, (int)strlen(e->d_name) - 4, e->d_name);
		if (!q_meta(real, orig, &time) || access(real, F_OK)) continue;
		jclass k = (*env)->GetObjectClass(env, q);
		jfieldID fp = (*env)->GetFieldID(env, k, "strPathFileName", "Ljava/lang/String;");
		jfieldID fr = (*env)->GetFieldID(env, k, "strRealPathFileName", "Ljava/lang/String;");
		jfieldID ft = (*env)->GetFieldID(env, k, "lTime", "J");
		if (!fp || !fr || !ft) break;
		(*env)->SetObjectField(env, q, fp, jstr(env, orig));
		(*env)->SetObjectField(env, q, fr, jstr(env, real));
		(*env)->SetLongField(env, q, ft, time);
		r = 1;
		break;
	}
	pthread_mutex_unlock(&mu);
	return r;
}

/* Puts a quarantined <id>.q back at its original path; exactly 1 on success. */
JNI(jint, ScanQuarantineRestore)(JNIEnv *env, jclass c, jstring p, jint state)
{
	char real[PATH_MAX], orig[PATH_MAX], meta[PATH_MAX];
	long long time;
	int ok = 0;
	if (!cstr(env, p, real, sizeof real)) return 0;
	pthread_mutex_lock(&mu);
	if (q_meta(real, orig, &time)) {
		char *slash = strrchr(orig, '/');
		if (slash && slash != orig) { *slash = 0; mkdirs(orig); *slash = '/'; }
		ok = xor_copy(real, orig);
	}
	if (ok) {
		snprintf(meta, sizeof meta, "%.*smeta", (int)strlen(real) - 1, real);
		unlink(real);
		unlink(meta);
	}
	pthread_mutex_unlock(&mu);
	return ok;
}

/* Deletes a file; a quarantined <id>.q takes its <id>.meta with it. */
JNI(jint, ScanDeleteFile)(JNIEnv *env, jclass c, jstring p)
{
	char path[PATH_MAX], meta[PATH_MAX];
	if (!cstr(env, p, path, sizeof path)) return 0;
	pthread_mutex_lock(&mu);
	int ok = unlink(path) == 0;
	size_t n = strlen(qdir);
	if (ok && n && !strncmp(path, qdir, n) && path[n] == '/' && ends_with(path, ".q")) {
		snprintf(meta, sizeof meta, "%.*smeta", (int)strlen(path) - 1, path);
		unlink(meta);
	}
	pthread_mutex_unlock(&mu);
	return ok;
}

/* ---------- logs ---------- */

JNI(void, LogSetStoredLogsCnt)(JNIEnv *env, jclass c, jint t, jint n)
{
	int k = file_kind(t);
	if (k >= 0 && n > 0) set(&stored[k], n);
}

JNI(jint, LogGetLastIdx)(JNIEnv *env, jclass c, jint t)
{
	int ids[1024], k = file_kind(t), r;
	pthread_mutex_lock(&mu);
	if (k >= 0) { int n = log_ids(k, ids, 1024); r = n ? ids[n - 1] : 0; }
	else r = rec_last(t);
	pthread_mutex_unlock(&mu);
	return r;
}

JNI(jint, LogGetCount)(JNIEnv *env, jclass c, jint t)
{
	int ids[1024], k = file_kind(t);
	pthread_mutex_lock(&mu);
	int n = k < 0 ? 0 : log_ids(k, ids, 1024);
	pthread_mutex_unlock(&mu);
	return n;
}

/* The name of the i-th log of a kind, oldest first; NULL past the end. */
static int log_name(int t, int i, char *name)
{
	int ids[1024], k = file_kind(t);
	pthread_mutex_lock(&mu);
	int n = k < 0 ? 0 : log_ids(k, ids, 1024);
	if (i >= 0 && i < n) sprintf(name, "%s_%d.log", kindName[k], ids[i]);
	pthread_mutex_unlock(&mu);
	return i >= 0 && i < n;
}

JNI(jstring, LogGetFileName)(JNIEnv *env, jclass c, jint t, jint i)
{
	char name[64];
	return log_name(t, i, name) ? jstr(env, name) : NULL;
}

JNI(jlong, LogGetFileTime)(JNIEnv *env, jclass c, jint t, jint i)
{
	char name[64], path[PATH_MAX];
	struct stat st;
	if (!log_name(t, i, name)) return 0;
	logs_path(path, name);
	return stat(path, &st) ? 0 : st.st_mtim.tv_sec * 1000LL + st.st_mtim.tv_nsec / 1000000;
}

/* Opens a scan or audit log by name for the Read calls; 0 when it is missing. */
JNI(jint, LogFileRead)(JNIEnv *env, jclass c, jint t, jstring name)
{
	char buf[PATH_MAX], path[PATH_MAX];
	if (file_kind(t) < 0 || !cstr(env, name, buf, sizeof buf)) return 0;
	char *b = strrchr(buf, '/') ? strrchr(buf, '/') + 1 : buf;
	pthread_mutex_lock(&mu);
	logs_path(path, b);
	char *d = slurp(path, NULL);
	if (d) {
		free(doc), free(lines);
		doc = d, nlines = 0, curT = curD = curP = 0;
		char *save;
		lines = malloc(sizeof *lines);
		for (char *p = strtok_r(d, "\n", &save); p; p = strtok_r(NULL, "\n", &save)) {
			lines = realloc(lines, (nlines + 1) * sizeof *lines);
			lines[nlines++] = p;
		}
	}
	pthread_mutex_unlock(&mu);
	return d != NULL;
}

/* Scan logs: the threats handled between LogScanPrepare and LogScanFinish go with the log. */
JNI(void, LogScanPrepare)(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&mu);
	pend_reset(&scanPend, &scanPendBuf, &scanPendLen);
	prepareMs = mono_ms();
	pthread_mutex_unlock(&mu);
}

/* Adds the current threat with the level the caller gives (2 deleted, 3 quarantined, 0 other). */
JNI(void, LogScanAddThreat)(JNIEnv *env, jclass c, jint level)
{
	pthread_mutex_lock(&mu);
	if (!scanPend) pend_reset(&scanPend, &scanPendBuf, &scanPendLen);
	fputc('T', scanPend);
	put_str(scanPend, curFile);
	put_str(scanPend, curThreat);
	fprintf(scanPend, "\t0\t%d\t0\n", level);
	pthread_mutex_unlock(&mu);
}

/*
 * count = {taskId, taskType, scannerId, memoryScan, total, infected, cleaned, status}; stop holds
 * elapsed ms and is not used; the log's stop time is start + duration.
 */
JNI(void, LogScanFinish)(JNIEnv *env, jclass c, jintArray count, jlong start, jlong stop, jlong dur,
	jstring dbVer, jstring task)
{
	jint v[8] = {0};
	char ver[64] = "", path[PATH_MAX];
	jsize n = count ? (*env)->GetArrayLength(env, count) : 0;
	if (n) (*env)->GetIntArrayRegion(env, count, 0, n < 8 ? n : 8, v);
	cstr(env, dbVer, ver, sizeof ver);
	if (!cstr(env, task, path, sizeof path)) path[0] = 0;
	pthread_mutex_lock(&dbmu);
	if (dbOpen) snprintf(ver, sizeof ver, "%d.%d", dbMajor, dbVersion);   /* the real version */
	pthread_mutex_unlock(&dbmu);
	pthread_mutex_lock(&mu);
	FILE *f = base[0] ? log_create(0) : NULL;
	if (f) {
		fprintf(f, "M\t%lld\t%lld\t%lld\t%d\t%d\t%d", (long long)start, (long long)(start + dur), (long long)dur, v[4], v[5], v[6]);
		put_str(f, ver);
		fprintf(f, "\t%d\t%d\t%d\t%d\t%d", v[2], v[0], v[1], v[7], v[3]);
		put_str(f, path);
		fputc('\n', f);
		if (scanPend) { fflush(scanPend); fwrite(scanPendBuf, 1, scanPendLen, f); }
		fclose(f);
	}
	if (scanPend) { fclose(scanPend); free(scanPendBuf); scanPend = NULL; scanPendBuf = NULL; }
	pthread_mutex_unlock(&mu);
}

JNI(jint, LogScanReadMain)(JNIEnv *env, jclass c, jobject o) { return doc_read(env, 'M', NULL, o, SPEC_SCAN); }
JNI(jint, LogScanGetThreat)(JNIEnv *env, jclass c, jobject o) { return doc_read(env, 'T', &curT, o, SPEC_SCAN_THREAT); }

/* Audit logs: disks and processes added after LogAuditPrepare go with the next LogAuditFinish. */
JNI(void, LogAuditPrepare)(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&mu);
	pend_reset(&auditPend, &auditPendBuf, &auditPendLen);
	pthread_mutex_unlock(&mu);
}

static void audit_add(JNIEnv *env, const char *prefix, jobject o, const char *spec)
{
	if (!o) return;
	pthread_mutex_lock(&mu);
	if (!auditPend) pend_reset(&auditPend, &auditPendBuf, &auditPendLen);
	rec_put(env, auditPend, prefix, o, spec);
	pthread_mutex_unlock(&mu);
}

JNI(void, LogAuditAddDisk)(JNIEnv *env, jclass c, jobject o) { audit_add(env, "D", o, SPEC_DISK); }
JNI(void, LogAuditAddProc)(JNIEnv *env, jclass c, jobject o) { audit_add(env, "P", o, SPEC_PROC); }

JNI(jint, LogAuditFinish)(JNIEnv *env, jclass c, jobject o)
{
	int ok = 0;
	if (!o) return 0;
	pthread_mutex_lock(&mu);
	FILE *f = base[0] ? log_create(1) : NULL;
	if (f) {
		ok = rec_put(env, f, "M", o, SPEC_AUDIT);
		if (auditPend) { fflush(auditPend); fwrite(auditPendBuf, 1, auditPendLen, f); }
		fclose(f);
	}
	if (auditPend) { fclose(auditPend); free(auditPendBuf); auditPend = NULL; auditPendBuf = NULL; }
	pthread_mutex_unlock(&mu);
	return ok;
}

JNI(jint, LogAuditReadMain)(JNIEnv *env, jclass c, jobject o) { return doc_read(env, 'M', NULL, o, SPEC_AUDIT); }
JNI(jint, LogAuditReadDisk)(JNIEnv *env, jclass c, jobject o) { return doc_read(env, 'D', &curD, o, SPEC_DISK); }
JNI(jint, LogAuditReadProc)(JNIEnv *env, jclass c, jobject o) { return doc_read(env, 'P', &curP, o, SPEC_PROC); }

/* Record logs: ids start at 1; Add stamps lTime when the caller left it 0 and returns the id. */
JNI(jint, LogThreatAdd)(JNIEnv *env, jclass c, jobject o) { return rec_add(env, 0, o, SPEC_THREAT); }
JNI(jint, LogThreatRead)(JNIEnv *env, jclass c, jint i, jobject o) { return rec_read(env, 0, i, o, SPEC_THREAT); }
JNI(jint, LogAntispamAdd)(JNIEnv *env, jclass c, jobject o) { return rec_add(env, 5, o, SPEC_SPAM); }
JNI(jint, LogAntispamRead)(JNIEnv *env, jclass c, jint i, jobject o) { return rec_read(env, 5, i, o, SPEC_SPAM); }
JNI(jint, LogCallAdd)(JNIEnv *env, jclass c, jobject o) { return rec_add(env, 7, o, SPEC_CALL); }
JNI(jint, LogCallRead)(JNIEnv *env, jclass c, jint i, jobject o) { return rec_read(env, 7, i, o, SPEC_CALL); }

/*
 * The app event log, event.log in the ScanSetPath folder, where the app's own screens copy it from:
 * "time level flag text" lines. LogHelper passes its priority
 * as the first argument, so every call goes to this log whatever that argument is.
 */
JNI(jint, LogEventAdd)(JNIEnv *env, jclass c, jint level, jint flag, jstring text)
{
	char path[PATH_MAX], old[PATH_MAX];
	struct stat st;
	const char *s = text ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
	pthread_mutex_lock(&mu);
	FILE *f = NULL;
	if (base[0]) {
		snprintf(path, sizeof path, "%s/event.log", base);
		snprintf(old, sizeof old, "%s/event.old.log", base);
		if (!stat(path, &st) && st.st_size > EVENTS_MAX) rename(path, old);
		f = fopen(path, "a");
	}
	if (f) {
		fprintf(f, "%lld\t%d\t%d", now_ms(), level, flag);
		put_str(f, s ? s : "");
		fputc('\n', f);
		fclose(f);
	}
	pthread_mutex_unlock(&mu);
	if (s) (*env)->ReleaseStringUTFChars(env, text, s);
	return f ? 0 : -1;
}

/* Copies the event log (type 2) to out: 0 on success. */
JNI(jint, LogCopyLogFile)(JNIEnv *env, jclass c, jint t, jint idx, jstring out)
{
	char path[PATH_MAX], dst[PATH_MAX];
	size_t len = 0;
	int ok = 0;
	if (t != 2 || !cstr(env, out, dst, sizeof dst) || !base[0]) return -1;
	pthread_mutex_lock(&mu);
	snprintf(path, sizeof path, "%s/event.log", base);
	char *d = slurp(path, &len);   /* no log yet: an empty copy */
	FILE *f = fopen(dst, "wb");
	if (f) { ok = !d || fwrite(d, 1, len, f) == len; ok &= fclose(f) == 0; }
	free(d);
	pthread_mutex_unlock(&mu);
	return ok ? 0 : -1;
}

/* ---------- licence ---------- */

/* The licence check always refuses: 0, iError REFUSED, no expiry, no login. */
JNI(jint, ScanCheckActivationCode)(JNIEnv *env, jclass c, jobject p)
{
	if (!p) return 0;
	jclass k = (*env)->GetObjectClass(env, p);
	jfieldID err = (*env)->GetFieldID(env, k, "iError", "I");
	jfieldID exp = err ? (*env)->GetFieldID(env, k, "pExpiration", "J") : NULL;
	jfieldID login = exp ? (*env)->GetFieldID(env, k, "strLoginPssw", "Ljava/lang/String;") : NULL;
	if (!login) return 0;
	(*env)->SetIntField(env, p, err, REFUSED);
	(*env)->SetLongField(env, p, exp, 0);
	(*env)->SetObjectField(env, p, login, NULL);
	return 0;
}

/*
 * Encrypts buf[0..len) in place for the licence protocol: XTEA in counter mode with a fixed key
 * and block numbers as counters, so the same call decrypts and the length is kept.
 */
static void xtea(uint32_t v[2])
{
	static const uint32_t k[4] = {0x45736574, 0x53746e64, 0x2d496e45, 0x6d734b79};
	uint32_t v0 = v[0], v1 = v[1], sum = 0;
	for (int i = 0; i < 32; i++) {
		v0 += (((v1 << 4) ^ (v1 >> 5)) + v1) ^ (sum + k[sum & 3]);
		sum += 0x9E3779B9;
		v1 += (((v0 << 4) ^ (v0 >> 5)) + v0) ^ (sum + k[(sum >> 11) & 3]);
	}
	v[0] = v0, v[1] = v1;
}

JNI(void, ScanIceEncrypt)(JNIEnv *env, jclass c, jbyteArray buf, jint bufSize, jint len)
{
	if (!buf) return;
	jsize n = (*env)->GetArrayLength(env, buf);
	if (len < n) n = len;
	if (n <= 0) return;
	jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
	uint32_t ks[2];
	for (jsize i = 0; i < n; i++) {
		if (i % 8 == 0) { ks[0] = i / 8, ks[1] = 0; xtea(ks); }
		b[i] ^= (jbyte)(ks[(i % 8) / 4] >> (8 * (i % 4)));
	}
	(*env)->ReleaseByteArrayElements(env, buf, b, 0);
}

/*
 * Support codes for a forgotten password. ScanCreateUserData makes the code the user tells the
 * support (8 digits from the device id and the day, in strData); the support answers with the
 * check code that ScanCheckSupportData accepts (1) for that device and day.
 */
static uint32_t code_hash(const char *s, uint32_t h)
{
	uint32_t v[2];
	for (; *s; s++) h = (h ^ (unsigned char)*s) * 16777619u;
	v[0] = h, v[1] = ~h;
	xtea(v);
	return v[0] % 100000000u;
}

static uint32_t user_code(JNIEnv *env, jobject d, jclass k)
{
	char buf[512] = "";
	const char *f[2] = {"strImei", "strTime"};
	for (int i = 0; i < 2; i++) {
		jstring s = (*env)->GetObjectField(env, d, (*env)->GetFieldID(env, k, f[i], "Ljava/lang/String;"));
		if (!s) continue;
		const char *u = (*env)->GetStringUTFChars(env, s, NULL);
		strncat(buf, u, sizeof(buf) - strlen(buf) - 2);
		strcat(buf, "|");
		(*env)->ReleaseStringUTFChars(env, s, u);
	}
	return code_hash(buf, 2166136261u);
}

JNI(jint, ScanCreateUserData)(JNIEnv *env, jclass c, jobject d)
{
	if (!d) return -1;
	jclass k = (*env)->GetObjectClass(env, d);
	char out[16];
	snprintf(out, sizeof(out), "%08u", user_code(env, d, k));
	(*env)->SetObjectField(env, d, (*env)->GetFieldID(env, k, "strData", "Ljava/lang/String;"),
		(*env)->NewStringUTF(env, out));
	return 0;
}

JNI(jint, ScanCheckSupportData)(JNIEnv *env, jclass c, jobject d)
{
	if (!d) return 0;
	jclass k = (*env)->GetObjectClass(env, d);
	jstring s = (*env)->GetObjectField(env, d, (*env)->GetFieldID(env, k, "strData", "Ljava/lang/String;"));
	if (!s) return 0;
	char code[16], expect[16];
	snprintf(code, sizeof(code), "%08u", user_code(env, d, k));
	snprintf(expect, sizeof(expect), "%08u", code_hash(code, 0x811c9dc5u ^ ICODER_VALUE));
	const char *u = (*env)->GetStringUTFChars(env, s, NULL);
	int ok = strcmp(u, expect) == 0;
	(*env)->ReleaseStringUTFChars(env, s, u);
	return ok;
}
