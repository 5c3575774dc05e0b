/*
 * Stand-in for the native library MigratorVc, which fendato.report.io.Migrator loads with
 * System.loadLibrary("MigratorVc"). The original is a Windows bridge to another vendor's report
 * engine, which reads that vendor's binary report files; neither can be had here. This stand-in
 * implements every native method Migrator declares over a plain text description of a report, so
 * that the migration code runs on that input. Build (Linux, JDK headers):
 *
 *   gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *       -o target/native/libMigratorVc.so stubs/native/MigratorVc.c
 *
 * and run with -Djava.library.path=target/native.
 *
 * The description
 * ---------------
 * A text file, one statement a line. Blank lines and lines starting with '#' are skipped; leading
 * blanks are only for the reader. A line is either an attribute or a keyword:
 *
 *   Key = Value      an attribute of the item opened last. Keys are matched without regard to
 *                    case; the value is the rest of the line, trimmed, with \n for a line break
 *                    and \\ for a backslash. A key may repeat where a list is meant.
 *   keyword [kind]   opens a new item under the nearest open item that can hold it.
 *   end              closes the subreport opened last (see report).
 *
 * Items and where they go (the attributes are the ones Migrator reads; missing ones read as ""):
 *
 *   (the file)       the main report. PaperSize (0 or 1 Letter, 5 Legal, 9 A4, ...), TopMargin,
 *                    LeftMargin, BottomMargin, RightMargin (twips, 1440 an inch; all four or none
 *                    are used), PaperOrientation (1 portrait, 2 landscape), ReportTitle,
 *                    ReportComments, ReportAuthor.
 *   area KIND        in a report; KIND is reportheader (1), pageheader (2), groupheader (3),
 *                    details (4), groupfooter (5), pagefooter (7), reportfooter (8) or the number.
 *                    Areas come in report order; each groupheader needs a groupfooter, the
 *                    innermost first after the details. Name, Suppress, HideForDrillDown (true or
 *                    false); a group header also GroupConditionField ({Table.Field} or {@Formula})
 *                    and SortDirection (0 ascending, 1 descending).
 *   section          in an area. Name, height (twips), BackColor (none unless given), Suppress.
 *   object KIND      in a section; KIND is field (1), text (2), line (3), box (4), subreport (5),
 *                    ole (6), graph (7), crosstab (8), blob (9), map (10), olap (11) or the number.
 *                    Name, left, top, width, height (twips; line and box: left, top, right,
 *                    bottom), TextColor, BackColor, LineColor, FillColor (colours are numbers:
 *                    red + 256 * green + 65536 * blue, 4294967295 none; BackColor and FillColor
 *                    are none unless given), FontName, FontSize (9750 a point), FontBold,
 *                    FontItalic, FontUnderline, FontStrikethrough, HasDropShadow, HorAlignment
 *                    (1 left, 2 centre, 3 right), TopLineStyle, LeftLineStyle, BottomLineStyle,
 *                    RightLineStyle (0 none, the default; 1 single, 2 double, 3 and 4 dashed),
 *                    LineStyle, LineThickness.
 *                    text: text.  field: Field = the Name of the definition it shows (a database
 *                    field, formula, summary, ...; see below).
 *                    graph: GraphType, GraphDirection, EnableShowLegend, LegendPosition,
 *                    DataPoint, AutoRangeDataAxis, MinDataAxisValue, MaxDataAxisValue,
 *                    XAxisTitle, YAxisTitle, TitleFont...; ConditionField = {Table.Field}
 *                    (repeated, in order) and SummaryField = the Name of a summary (repeated).
 *                    crosstab: EnableRepeatRowLabels, EnableSuppressRowGrandTotals,
 *                    EnableSuppressColumnGrandTotals, SummaryField = the Name of a summary
 *                    (repeated); the groups are rowgroup and columngroup items.
 *                    subreport: subreportlink items, then the subreport itself (report).
 *   rowgroup, columngroup   in a crosstab object. Field, SortDirection, BackColor.
 *   subreportlink    in a subreport object. MainReportField ({Table.Field}), SubReportField
 *                    (the bare field name in the subreport).
 *   report           in a subreport object: the subreport, holding what the main report holds,
 *                    up to its "end" line.
 *   table            in a report. name (the name fields and links use), location (the table in
 *                    the database), sublocation, logOnServerName (the data source name).
 *   field            in a table: a database field definition. databaseFieldName, ValueType (5
 *                    integer, 7 double, 9 boolean, 10 date, 12 string, ...). Its Name is
 *                    {name-of-table.databaseFieldName} unless given.
 *   link             in a report: a join. SourceTable, DestinationTable (table names), JoinType
 *                    (3 equal, 4 left outer, ...), SourceField and DestinationField (repeated,
 *                    paired in order).
 *   formula, summary, runningtotal, groupname, parameter, specialvar, sqlexpression
 *                    in a report: field definitions that field objects name. Name, and
 *                    formula: Text; summary and groupname: the Name holds the field they
 *                    summarize or group on as {Table.Field} or {@Formula}, e.g. Name = Sum of
 *                    {Rota.HOURS} (a Name without it, such as Average, stops Migrator); summary:
 *                    SummarizedField, SummarizedFieldKind, SummaryType,
 *                    SummaryOperationParameter, SecondarySummarizedField; runningtotal:
 *                    SummarizedField, SummaryType, EvaluateCondition, EvaluateConditionField,
 *                    EvaluateGroupNumber, ResetCondition, ResetConditionField, ResetGroupNumber;
 *                    specialvar: SpecialVarType (7 page number, 0 print date, 10 title, ...).
 *
 * Example:
 *
 *   TopMargin = 720
 *   LeftMargin = 720
 *   BottomMargin = 720
 *   RightMargin = 720
 *   table
 *     name = Customers
 *     location = CUSTOMERS
 *     logOnServerName = sample
 *     field
 *       databaseFieldName = NAME
 *       ValueType = 12
 *   area pageheader
 *     section
 *       height = 400
 *       object text
 *         text = Customers
 *         left = 0
 *         top = 0
 *         width = 2880
 *         height = 300
 *   area details
 *     section
 *       height = 300
 *       object field
 *         Field = {Customers.NAME}
 *         left = 0
 *         top = 0
 *         width = 2880
 *         height = 240
 *
 * The calls
 * ---------
 * The native methods form a cursor API over the open report (see Migrator). getXs() positions a
 * list before its first item, getXCount() gives its size, and each getNextX() moves to the next
 * item (returning false, 0 or "" past the end); get...Attr(name) reads the item the cursor is on.
 * getNextArea, getNextReportObject and getFieldDefinition return the kind numbers above (0 for
 * none). Attribute reads return "" for a missing attribute or item (BackColor, FillColor and the
 * four border line styles: the defaults above), never null.
 * The field definition that getFieldDefinition (from the Field attribute of the field object),
 * getNextDatabaseFieldDefinition, getNextTableLinkField, getNextSummaryFieldDefinition,
 * getNextGraphSummaryField, getNextRunningTotalFieldDefinition and
 * getNextGroupNameFieldDefinition reach becomes the current one of its kind, which the
 * get...FieldDefinitionAttr calls read. getSummaryFieldDefinitions (the report's summaries),
 * getCrossTabSummaryFields and getGraphSummaryFields (the summaries the current object names)
 * position the same summary list. openSubreport makes the subreport of the current object the
 * report all cursors read, with cursors of its own, until closeSubreport returns to the report
 * (and cursors) before; meanwhile getSubreportLinks still reads the links of that subreport
 * object. openMainreport(file) and openReport(file) read a description and make it the open
 * report (false if it cannot be read); openMainreport() returns from any open subreport to the
 * main report; closeMainreport() closes everything.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <ctype.h>

/* item types: the keywords */
enum {
    T_REPORT, T_AREA, T_SECTION, T_OBJECT, T_TABLE, T_FIELD, T_LINK, T_ROWGROUP, T_COLUMNGROUP,
    T_SUBREPORTLINK, T_FORMULA, T_SUMMARY, T_RUNNINGTOTAL, T_GROUPNAME, T_PARAMETER,
    T_SPECIALVAR, T_SQLEXPRESSION, T_COUNT
};

static const char *keywords[T_COUNT] = {
    "report", "area", "section", "object", "table", "field", "link", "rowgroup", "columngroup",
    "subreportlink", "formula", "summary", "runningtotal", "groupname", "parameter",
    "specialvar", "sqlexpression"
};

/* the type of the item that holds each type */
static const int holders[T_COUNT] = {
    T_OBJECT, T_REPORT, T_AREA, T_SECTION, T_REPORT, T_TABLE, T_REPORT, T_OBJECT, T_OBJECT,
    T_OBJECT, T_REPORT, T_REPORT, T_REPORT, T_REPORT, T_REPORT, T_REPORT, T_REPORT
};

/* field definition kinds (getFieldDefinition), indexed by item type; 0 = not a definition */
static const int defkinds[T_COUNT] = {
    0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 2, 3, 7, 5, 6, 4, 8
};

static const char *areakinds[] = {
    "", "reportheader", "pageheader", "groupheader", "details", "groupfooter", "",
    "pagefooter", "reportfooter", NULL
};

static const char *objectkinds[] = {
    "", "field", "text", "line", "box", "subreport", "ole", "graph", "crosstab", "blob", "map",
    "olap", NULL
};

typedef struct Attr {
    char *key;
    char *value;
    struct Attr *next;
} Attr;

typedef struct Item {
    int type;
    int kind;               /* area, object or definition kind */
    Attr *attrs;
    Attr *lastattr;
    char *name;             /* computed Name of a database field definition */
    struct Item *parent;
    struct Item **children;
    int count;
    int size;
} Item;

/* a list of items, positioned before its first item */
typedef struct {
    Item **items;
    int count;
    int pos;
} Cursor;

/* a list of attribute values */
typedef struct {
    const char **values;
    int count;
    int pos;
} Values;

/* the report the calls read, with its cursors; parent is the report a subreport was opened from */
typedef struct State {
    Item *report;
    Item *owner;            /* the subreport object this report was opened from */
    struct State *parent;
    Cursor areas, sections, objects, tables, fields, links, summaries, runningtotals,
	groupnames, groups, sublinks;
    Values linkfields, conditions;
    Item *linktable;        /* the table of the link fields listed */
    Item *current[9];       /* the current field definition of each kind; 0: the one
			       getFieldDefinition reached last */
} State;

static Item *mainreport = NULL;
static State *state = NULL;
static Item emptyreport = { T_REPORT, 0, NULL, NULL, NULL, NULL, NULL, 0, 0 };

/* ---------------------------------------------------------------- the tree */

static char *copy(const char *s) {
    char *c = malloc(strlen(s) + 1);
    strcpy(c, s);
    return c;
}

static Item *newItem(Item *parent, int type, int kind) {
    Item *item = calloc(1, sizeof(Item));
    item->type = type;
    item->kind = kind;
    item->parent = parent;
    if(parent != NULL) {
	if(parent->count == parent->size) {
	    parent->size = parent->size * 2 + 4;
	    parent->children = realloc(parent->children, parent->size * sizeof(Item *));
	}
	parent->children[parent->count++] = item;
    }
    return item;
}

static void freeItem(Item *item) {
    int i;
    Attr *a, *next;

    for(i = 0; i < item->count; i++) {
	freeItem(item->children[i]);
    }
    for(a = item->attrs; a != NULL; a = next) {
	next = a->next;
	free(a->key);
	free(a->value);
	free(a);
    }
    free(item->children);
    free(item->name);
    free(item);
}

static void addAttr(Item *item, const char *key, const char *value) {
    Attr *a = calloc(1, sizeof(Attr));
    a->key = copy(key);
    a->value = copy(value);
    if(item->lastattr == NULL) {
	item->attrs = a;
    }
    else {
	item->lastattr->next = a;
    }
    item->lastattr = a;
}

/* the first value of an attribute, or NULL */
static const char *attr(Item *item, const char *key) {
    Attr *a;

    if(item == NULL) {
	return NULL;
    }
    for(a = item->attrs; a != NULL; a = a->next) {
	if(strcasecmp(a->key, key) == 0) {
	    return a->value;
	}
    }
    return NULL;
}

/* the Name of a field definition: a database field is {table.field} unless it has a Name */
static const char *defName(Item *item) {
    const char *name = attr(item, "Name");
    const char *table, *field;

    if(name != NULL || item->type != T_FIELD) {
	return name;
    }
    if(item->name == NULL) {
	table = attr(item->parent, "name");
	field = attr(item, "databaseFieldName");
	table = table == NULL ? "" : table;
	field = field == NULL ? "" : field;
	item->name = malloc(strlen(table) + strlen(field) + 4);
	sprintf(item->name, "{%s.%s}", table, field);
    }
    return item->name;
}

/* the values the other engine gives where nothing is set, unlike "" (black, a thin line):
 * no background or fill colour, no border line */
static const char *defaults[][2] = {
    { "BackColor", "4294967295" }, { "FillColor", "4294967295" }, { "TopLineStyle", "0" },
    { "LeftLineStyle", "0" }, { "BottomLineStyle", "0" }, { "RightLineStyle", "0" }
};

/* the attribute read by a get...Attr call: the Name of a definition may be computed, and some
 * attributes have defaults */
static const char *itemAttr(Item *item, const char *key) {
    const char *value;
    unsigned int i;

    if(item == NULL) {
	return NULL;
    }
    value = strcasecmp(key, "Name") == 0 ? defName(item) : attr(item, key);
    for(i = 0; value == NULL && i < sizeof(defaults) / sizeof(defaults[0]); i++) {
	if(strcasecmp(key, defaults[i][0]) == 0) {
	    value = defaults[i][1];
	}
    }
    return value;
}

/* ---------------------------------------------------------------- reading a description */

static int kindOf(const char **names, const char *word) {
    int i;

    for(i = 0; names[i] != NULL; i++) {
	if(names[i][0] != 0 && strcasecmp(names[i], word) == 0) {
	    return i;
	}
    }
    i = atoi(word);
    return i > 0 || strcmp(word, "0") == 0 ? i : -1;
}

/* the value with \n and \\ replaced, in place */
static void unescape(char *s) {
    char *d = s;

    for(; *s != 0; s++) {
	if(*s == '\\' && s[1] == 'n') {
	    *d++ = '\n';
	    s++;
	}
	else if(*s == '\\' && s[1] == '\\') {
	    *d++ = '\\';
	    s++;
	}
	else {
	    *d++ = *s;
	}
    }
    *d = 0;
}

static char *trim(char *s) {
    char *e;

    while(isspace((unsigned char)*s)) {
	s++;
    }
    e = s + strlen(s);
    while(e > s && isspace((unsigned char)e[-1])) {
	*--e = 0;
    }
    return s;
}

static Item *parse(const char *filename) {
    FILE *in = fopen(filename, "r");
    Item *root, *top;
    char buf[8192], *line, *eq, *word, *rest;
    int lineno = 0, type, kind;

    if(in == NULL) {
	return NULL;
    }
    root = top = newItem(NULL, T_REPORT, 0);
    while(fgets(buf, sizeof(buf), in) != NULL) {
	lineno++;
	line = trim(buf);
	if(*line == 0 || *line == '#') {
	    continue;
	}
	eq = strchr(line, '=');
	if(eq != NULL) {
	    *eq = 0;
	    rest = trim(eq + 1);
	    unescape(rest);
	    addAttr(top, trim(line), rest);
	    continue;
	}
	word = line;
	for(rest = line; *rest != 0 && !isspace((unsigned char)*rest); rest++) {
	}
	if(*rest != 0) {
	    *rest++ = 0;
	}
	rest = trim(rest);
	if(strcasecmp(word, "end") == 0) {
	    while(top->type != T_REPORT) {
		top = top->parent;
	    }
	    if(top == root) {
		fprintf(stderr, "MigratorVc: %s:%d: \"end\" outside a subreport\n", filename,
			lineno);
		goto fail;
	    }
	    top = top->parent;
	    continue;
	}
	for(type = 0; type < T_COUNT && strcasecmp(keywords[type], word) != 0; type++) {
	}
	if(type == T_COUNT) {
	    fprintf(stderr, "MigratorVc: %s:%d: unknown keyword \"%s\"\n", filename, lineno, word);
	    goto fail;
	}
	kind = defkinds[type];
	if(type == T_AREA || type == T_OBJECT) {
	    kind = kindOf(type == T_AREA ? areakinds : objectkinds, rest);
	    if(kind < 0) {
		fprintf(stderr, "MigratorVc: %s:%d: unknown %s kind \"%s\"\n", filename, lineno,
			word, rest);
		goto fail;
	    }
	}
	else if(*rest != 0) {
	    fprintf(stderr, "MigratorVc: %s:%d: \"%s\" takes no kind\n", filename, lineno, word);
	    goto fail;
	}
	/* close items up to the one that holds this one, never past a report */
	while(top->type != holders[type] && top->type != T_REPORT) {
	    top = top->parent;
	}
	if(top->type != holders[type]) {
	    fprintf(stderr, "MigratorVc: %s:%d: \"%s\" does not belong here\n", filename, lineno,
		    word);
	    goto fail;
	}
	top = newItem(top, type, kind);
    }
    fclose(in);
    return root;

fail:
    fclose(in);
    freeItem(root);
    return NULL;
}

/* ---------------------------------------------------------------- cursors */

static void position(Cursor *c, Item *parent, int type) {
    int i;

    free(c->items);
    c->items = NULL;
    c->count = 0;
    c->pos = -1;
    if(parent == NULL) {
	return;
    }
    c->items = malloc((parent->count + 1) * sizeof(Item *));
    for(i = 0; i < parent->count; i++) {
	if(parent->children[i]->type == type) {
	    c->items[c->count++] = parent->children[i];
	}
    }
}

static Item *next(Cursor *c) {
    if(c->pos < c->count) {
	c->pos++;
    }
    return c->pos < c->count ? c->items[c->pos] : NULL;
}

static Item *at(Cursor *c) {
    return c->pos >= 0 && c->pos < c->count ? c->items[c->pos] : NULL;
}

static void values(Values *v, Item *item, const char *key) {
    Attr *a;
    int n = 0;

    free(v->values);
    v->values = NULL;
    v->count = 0;
    v->pos = -1;
    if(item == NULL) {
	return;
    }
    for(a = item->attrs; a != NULL; a = a->next) {
	n++;
    }
    v->values = malloc((n + 1) * sizeof(char *));
    for(a = item->attrs; a != NULL; a = a->next) {
	if(strcasecmp(a->key, key) == 0) {
	    v->values[v->count++] = a->value;
	}
    }
}

static const char *nextValue(Values *v) {
    if(v->pos < v->count) {
	v->pos++;
    }
    return v->pos < v->count ? v->values[v->pos] : NULL;
}

/* the field definition of a report with the given Name, or NULL */
static Item *findDefinition(Item *report, const char *name) {
    int i, j;
    Item *item;
    const char *n;

    if(report == NULL || name == NULL) {
	return NULL;
    }
    for(i = 0; i < report->count; i++) {
	item = report->children[i];
	if(item->type == T_TABLE) {
	    for(j = 0; j < item->count; j++) {
		n = defName(item->children[j]);
		if(item->children[j]->type == T_FIELD && n != NULL && strcasecmp(n, name) == 0) {
		    return item->children[j];
		}
	    }
	}
	else if(defkinds[item->type] != 0) {
	    n = defName(item);
	    if(n != NULL && strcasecmp(n, name) == 0) {
		return item;
	    }
	}
    }
    return NULL;
}

/* the summaries a graph or crosstab names with SummaryField, in order */
static void summaries(State *s, Item *object) {
    Values v = { NULL, 0, -1 };
    const char *name;
    Item *def;

    free(s->summaries.items);
    s->summaries.items = NULL;
    s->summaries.count = 0;
    s->summaries.pos = -1;
    values(&v, object, "SummaryField");
    s->summaries.items = malloc((v.count + 1) * sizeof(Item *));
    while((name = nextValue(&v)) != NULL) {
	def = findDefinition(s->report, name);
	if(def != NULL && def->type == T_SUMMARY) {
	    s->summaries.items[s->summaries.count++] = def;
	}
	else {
	    fprintf(stderr, "MigratorVc: no summary named %s\n", name);
	}
    }
    free(v.values);
}

static void freeState(State *s) {
    Cursor *cursors[] = { &s->areas, &s->sections, &s->objects, &s->tables, &s->fields,
			  &s->links, &s->summaries, &s->runningtotals, &s->groupnames,
			  &s->groups, &s->sublinks };
    unsigned int i;

    for(i = 0; i < sizeof(cursors) / sizeof(cursors[0]); i++) {
	free(cursors[i]->items);
    }
    free(s->linkfields.values);
    free(s->conditions.values);
    free(s);
}

static State *newState(Item *report, Item *owner, State *parent) {
    State *s = calloc(1, sizeof(State));
    s->report = report;
    s->owner = owner;
    s->parent = parent;
    s->areas.pos = s->sections.pos = s->objects.pos = s->tables.pos = s->fields.pos = -1;
    s->links.pos = s->summaries.pos = s->runningtotals.pos = s->groupnames.pos = -1;
    s->groups.pos = s->sublinks.pos = s->linkfields.pos = s->conditions.pos = -1;
    return s;
}

static void closeAll(void) {
    State *parent;

    while(state != NULL) {
	parent = state->parent;
	freeState(state);
	state = parent;
    }
    if(mainreport != NULL) {
	freeItem(mainreport);
	mainreport = NULL;
    }
}

/* ---------------------------------------------------------------- JNI helpers */

#define M(name) Java_fendato_report_io_Migrator_##name

static jstring str(JNIEnv *env, const char *s) {
    return (*env)->NewStringUTF(env, s == NULL ? "" : s);
}

/* reads the attribute named by a Java string of an item */
static jstring get(JNIEnv *env, Item *item, jstring name) {
    const char *key;
    jstring value;

    if(name == NULL) {
	return str(env, NULL);
    }
    key = (*env)->GetStringUTFChars(env, name, NULL);
    value = str(env, itemAttr(item, key));
    (*env)->ReleaseStringUTFChars(env, name, key);
    return value;
}

static Item *currentObject(void) {
    return state == NULL ? NULL : at(&state->objects);
}

static Item *currentDefinition(int kind) {
    return state == NULL ? NULL : state->current[kind];
}

static jboolean openFile(JNIEnv *env, jstring filename) {
    const char *file;
    Item *report;

    if(filename == NULL) {
	return JNI_FALSE;
    }
    file = (*env)->GetStringUTFChars(env, filename, NULL);
    report = parse(file);
    (*env)->ReleaseStringUTFChars(env, filename, file);
    if(report == NULL) {
	return JNI_FALSE;
    }
    closeAll();
    mainreport = report;
    state = newState(report, NULL, NULL);
    return JNI_TRUE;
}

/* ---------------------------------------------------------------- the report */

JNIEXPORT jboolean JNICALL M(openMainreport__Ljava_lang_String_2)(JNIEnv *env, jobject self,
								   jstring filename) {
    return openFile(env, filename);
}

JNIEXPORT jboolean JNICALL M(openReport)(JNIEnv *env, jobject self, jstring filename) {
    return openFile(env, filename);
}

JNIEXPORT void JNICALL M(openMainreport__)(JNIEnv *env, jobject self) {
    State *parent;

    while(state != NULL && state->parent != NULL) {
	parent = state->parent;
	freeState(state);
	state = parent;
    }
}

JNIEXPORT void JNICALL M(closeMainreport)(JNIEnv *env, jobject self) {
    closeAll();
}

JNIEXPORT jstring JNICALL M(getReportAttr)(JNIEnv *env, jobject self, jstring name) {
    return get(env, state == NULL ? NULL : state->report, name);
}

/* ---------------------------------------------------------------- areas and sections */

JNIEXPORT jboolean JNICALL M(getAreas)(JNIEnv *env, jobject self) {
    if(state == NULL) {
	return JNI_FALSE;
    }
    position(&state->areas, state->report, T_AREA);
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL M(getAreaCount)(JNIEnv *env, jobject self) {
    return state == NULL ? 0 : state->areas.count;
}

JNIEXPORT jlong JNICALL M(getNextArea)(JNIEnv *env, jobject self) {
    Item *area = state == NULL ? NULL : next(&state->areas);
    return area == NULL ? 0 : area->kind;
}

JNIEXPORT jstring JNICALL M(getAreaAttr)(JNIEnv *env, jobject self, jstring name) {
    return get(env, state == NULL ? NULL : at(&state->areas), name);
}

JNIEXPORT jboolean JNICALL M(getSections)(JNIEnv *env, jobject self) {
    if(state == NULL) {
	return JNI_FALSE;
    }
    position(&state->sections, at(&state->areas), T_SECTION);
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL M(getSectionCount)(JNIEnv *env, jobject self) {
    return state == NULL ? 0 : state->sections.count;
}

JNIEXPORT jboolean JNICALL M(getNextSection)(JNIEnv *env, jobject self) {
    return state != NULL && next(&state->sections) != NULL;
}

JNIEXPORT jstring JNICALL M(getSectionAttr)(JNIEnv *env, jobject self, jstring name) {
    return get(env, state == NULL ? NULL : at(&state->sections), name);
}

/* ---------------------------------------------------------------- tables, fields and links */

JNIEXPORT jboolean JNICALL M(getDatabase)(JNIEnv *env, jobject self) {
    return state != NULL;
}

JNIEXPORT jboolean JNICALL M(getDatabaseTables)(JNIEnv *env, jobject self) {
    if(state == NULL) {
	return JNI_FALSE;
    }
    position(&state->tables, state->report, T_TABLE);
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL M(getDatabaseTableCount)(JNIEnv *env, jobject self) {
    return state == NULL ? 0 : state->tables.count;
}

JNIEXPORT jboolean JNICALL M(getNextDatabaseTable)(JNIEnv *env, jobject self) {
    return state != NULL && next(&state->tables) != NULL;
}

JNIEXPORT jstring JNICALL M(getDatabaseTableAttr)(JNIEnv *env, jobject self, jstring name) {
    return get(env, state == NULL ? NULL : at(&state->tables), name);
}

JNIEXPORT jboolean JNICALL M(getDatabaseFieldDefinitions)(JNIEnv *env, jobject self) {
    if(state == NULL) {
	return JNI_FALSE;
    }
    position(&state->fields, at(&state->tables), T_FIELD);
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL M(getDatabaseFieldDefinitionCount)(JNIEnv *env, jobject self) {
    return state == NULL ? 0 : state->fields.count;
}

JNIEXPORT jboolean JNICALL M(getNextDatabaseFieldDefinition)(JNIEnv *env, jobject self) {
    if(state == NULL) {
	return JNI_FALSE;
    }
    state->current[1] = next(&state->fields);
    return state->current[1] != NULL;
}

JNIEXPORT jstring JNICALL M(getDatabaseFieldDefinitionAttr)(JNIEnv *env, jobject self,
							     jstring name) {
    return get(env, currentDefinition(1), name);
}

JNIEXPORT jboolean JNICALL M(getTableLinks)(JNIEnv *env, jobject self) {
    if(state == NULL) {
	return JNI_FALSE;
    }
    position(&state->links, state->report, T_LINK);
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL M(getTableLinkCount)(JNIEnv *env, jobject self) {
    return state == NULL ? 0 : state->links.count;
}

JNIEXPORT jboolean JNICALL M(getNextTableLink)(JNIEnv *env, jobject self) {
    return state != NULL && next(&state->links) != NULL;
}

JNIEXPORT jstring JNICALL M(getTableLinkAttr)(JNIEnv *env, jobject self, jstring name) {
    return get(env, state == NULL ? NULL : at(&state->links), name);
}

/* lists the SourceField or DestinationField values of the current link; side is "Source" or
 * "Destination" */
JNIEXPORT jlong JNICALL M(getTableLinkFields)(JNIEnv *env, jobject self, jstring side) {
    const char *s;
    char key[64];
    const char *table;
    Item *link;
    int i;

    if(state == NULL || side == NULL) {
	return 0;
    }
    link = at(&state->links);
    s = (*env)->GetStringUTFChars(env, side, NULL);
    snprintf(key, sizeof(key), "%sField", s);
    table = attr(link, strcasecmp(s, "Source") == 0 ? "SourceTable" : "DestinationTable");
    (*env)->ReleaseStringUTFChars(env, side, s);
    values(&state->linkfields, link, key);
    state->linktable = NULL;
    for(i = 0; table != NULL && i < state->report->count; i++) {
	if(state->report->children[i]->type == T_TABLE &&
	   attr(state->report->children[i], "name") != NULL &&
	   strcasecmp(attr(state->report->children[i], "name"), table) == 0) {
	    state->linktable = state->report->children[i];
	}
    }
    return state->linkfields.count;
}

/* moves to the next link field; its field definition in the link's table becomes current */
JNIEXPORT jstring JNICALL M(getNextTableLinkField)(JNIEnv *env, jobject self) {
    const char *field;
    const char *n;
    Item *table;
    int i;

    if(state == NULL) {
	return str(env, NULL);
    }
    field = nextValue(&state->linkfields);
    table = state->linktable;
    state->current[1] = NULL;
    for(i = 0; field != NULL && table != NULL && i < table->count; i++) {
	n = attr(table->children[i], "databaseFieldName");
	if(n != NULL && strcasecmp(n, field) == 0) {
	    state->current[1] = table->children[i];
	}
    }
    return str(env, field);
}

/* ---------------------------------------------------------------- report objects */

JNIEXPORT jboolean JNICALL M(getReportObjects)(JNIEnv *env, jobject self) {
    if(state == NULL) {
	return JNI_FALSE;
    }
    position(&state->objects, at(&state->sections), T_OBJECT);
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL M(getReportObjectCount)(JNIEnv *env, jobject self) {
    return state == NULL ? 0 : state->objects.count;
}

JNIEXPORT jlong JNICALL M(getNextReportObject)(JNIEnv *env, jobject self) {
    Item *object = state == NULL ? NULL : next(&state->objects);
    return object == NULL ? 0 : object->kind;
}

#define OBJECT_ATTR(method) \
JNIEXPORT jstring JNICALL M(method)(JNIEnv *env, jobject self, jstring name) { \
    return get(env, currentObject(), name); \
}

OBJECT_ATTR(getReportObjectAttr)
OBJECT_ATTR(getFieldObjectAttr)
OBJECT_ATTR(getTextObjectAttr)
OBJECT_ATTR(getBoxObjectAttr)
OBJECT_ATTR(getLineObjectAttr)
OBJECT_ATTR(getGraphObjectAttr)
OBJECT_ATTR(getCrossTabObjectAttr)
OBJECT_ATTR(getBlobFieldObjectAttr)
OBJECT_ATTR(getMapObjectAttr)
OBJECT_ATTR(getOleObjectAttr)
OBJECT_ATTR(getOlapGridObjectAttr)
OBJECT_ATTR(getSubreportObjectAttr)

/* ---------------------------------------------------------------- field definitions */

/* the definition the current field object shows becomes current; returns its kind or 0 */
JNIEXPORT jlong JNICALL M(getFieldDefinition)(JNIEnv *env, jobject self) {
    Item *def;

    if(state == NULL) {
	return 0;
    }
    def = findDefinition(state->report, attr(currentObject(), "Field"));
    if(def == NULL) {
	return 0;
    }
    state->current[def->kind] = def;
    state->current[0] = def;
    return def->kind;
}

#define DEFINITION_ATTR(method, kind) \
JNIEXPORT jstring JNICALL M(method)(JNIEnv *env, jobject self, jstring name) { \
    return get(env, currentDefinition(kind), name); \
}

DEFINITION_ATTR(getFieldDefinitionAttr, 0)
DEFINITION_ATTR(getFormulaFieldDefinitionAttr, 2)
DEFINITION_ATTR(getSummaryFieldDefinitionAttr, 3)
DEFINITION_ATTR(getSpecialVarFieldDefinitionAttr, 4)
DEFINITION_ATTR(getGroupNameFieldDefinitionAttr, 5)
DEFINITION_ATTR(getParameterFieldDefinitionAttr, 6)
DEFINITION_ATTR(getRunningTotalFieldDefinitionAttr, 7)
DEFINITION_ATTR(getSQLExpressionFieldDefinitionAttr, 8)

JNIEXPORT jboolean JNICALL M(getRunningTotalFieldDefinitions)(JNIEnv *env, jobject self) {
    if(state == NULL) {
	return JNI_FALSE;
    }
    position(&state->runningtotals, state->report, T_RUNNINGTOTAL);
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL M(getRunningTotalFieldDefinitionCount)(JNIEnv *env, jobject self) {
    return state == NULL ? 0 : state->runningtotals.count;
}

JNIEXPORT jboolean JNICALL M(getNextRunningTotalFieldDefinition)(JNIEnv *env, jobject self) {
    if(state == NULL) {
	return JNI_FALSE;
    }
    state->current[7] = next(&state->runningtotals);
    return state->current[7] != NULL;
}

JNIEXPORT jboolean JNICALL M(getGroupNameFieldDefinitions)(JNIEnv *env, jobject self) {
    if(state == NULL) {
	return JNI_FALSE;
    }
    position(&state->groupnames, state->report, T_GROUPNAME);
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL M(getGroupNameFieldDefinitionCount)(JNIEnv *env, jobject self) {
    return state == NULL ? 0 : state->groupnames.count;
}

JNIEXPORT jboolean JNICALL M(getNextGroupNameFieldDefinition)(JNIEnv *env, jobject self) {
    if(state == NULL) {
	return JNI_FALSE;
    }
    state->current[5] = next(&state->groupnames);
    return state->current[5] != NULL;
}

JNIEXPORT jboolean JNICALL M(getSummaryFieldDefinitions)(JNIEnv *env, jobject self) {
    if(state == NULL) {
	return JNI_FALSE;
    }
    position(&state->summaries, state->report, T_SUMMARY);
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL M(getSummaryFieldDefinitionCount)(JNIEnv *env, jobject self) {
    return state == NULL ? 0 : state->summaries.count;
}

JNIEXPORT jboolean JNICALL M(getNextSummaryFieldDefinition)(JNIEnv *env, jobject self) {
    if(state == NULL) {
	return JNI_FALSE;
    }
    state->current[3] = next(&state->summaries);
    return state->current[3] != NULL;
}

/* ---------------------------------------------------------------- graphs */

JNIEXPORT jboolean JNICALL M(getGraphConditionFields)(JNIEnv *env, jobject self) {
    if(state == NULL) {
	return JNI_FALSE;
    }
    values(&state->conditions, currentObject(), "ConditionField");
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL M(getGraphConditionFieldCount)(JNIEnv *env, jobject self) {
    return state == NULL ? 0 : state->conditions.count;
}

/* returns the number of the condition field moved to (from 1), or 0 past the end */
JNIEXPORT jlong JNICALL M(getNextGraphConditionField)(JNIEnv *env, jobject self) {
    if(state == NULL || nextValue(&state->conditions) == NULL) {
	return 0;
    }
    return state->conditions.pos + 1;
}

JNIEXPORT jstring JNICALL M(getCurGraphConditionFieldName)(JNIEnv *env, jobject self) {
    Values *v;

    if(state == NULL) {
	return str(env, NULL);
    }
    v = &state->conditions;
    return str(env, v->pos >= 0 && v->pos < v->count ? v->values[v->pos] : NULL);
}

JNIEXPORT jboolean JNICALL M(getGraphSummaryFields)(JNIEnv *env, jobject self) {
    if(state == NULL) {
	return JNI_FALSE;
    }
    summaries(state, currentObject());
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL M(getGraphSummaryFieldCount)(JNIEnv *env, jobject self) {
    return state == NULL ? 0 : state->summaries.count;
}

/* moves to the next summary of the graph, which becomes current; returns its Name */
JNIEXPORT jstring JNICALL M(getNextGraphSummaryField)(JNIEnv *env, jobject self) {
    if(state == NULL) {
	return str(env, NULL);
    }
    state->current[3] = next(&state->summaries);
    return str(env, state->current[3] == NULL ? NULL : defName(state->current[3]));
}

/* ---------------------------------------------------------------- cross tabs */

/* lists the rowgroup ("Row") or columngroup ("Column") items of the current cross tab */
JNIEXPORT jboolean JNICALL M(getCrossTabGroups)(JNIEnv *env, jobject self, jstring name) {
    const char *s;
    int type;

    if(state == NULL || name == NULL) {
	return JNI_FALSE;
    }
    s = (*env)->GetStringUTFChars(env, name, NULL);
    type = strcasecmp(s, "Row") == 0 ? T_ROWGROUP : T_COLUMNGROUP;
    (*env)->ReleaseStringUTFChars(env, name, s);
    position(&state->groups, currentObject(), type);
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL M(getCrossTabGroupCount)(JNIEnv *env, jobject self) {
    return state == NULL ? 0 : state->groups.count;
}

JNIEXPORT jboolean JNICALL M(getNextCrossTabGroup)(JNIEnv *env, jobject self) {
    return state != NULL && next(&state->groups) != NULL;
}

JNIEXPORT jstring JNICALL M(getCrossTabGroupAttr)(JNIEnv *env, jobject self, jstring name) {
    return get(env, state == NULL ? NULL : at(&state->groups), name);
}

JNIEXPORT jboolean JNICALL M(getCrossTabSummaryFields)(JNIEnv *env, jobject self) {
    if(state == NULL) {
	return JNI_FALSE;
    }
    summaries(state, currentObject());
    return JNI_TRUE;
}

/* ---------------------------------------------------------------- subreports */

/* the subreport object whose links are read: the one the open subreport came from, else the
 * current object */
static Item *linkObject(void) {
    if(state == NULL) {
	return NULL;
    }
    return state->owner != NULL ? state->owner : currentObject();
}

JNIEXPORT jboolean JNICALL M(getSubreportLinks)(JNIEnv *env, jobject self) {
    if(state == NULL) {
	return JNI_FALSE;
    }
    position(&state->sublinks, linkObject(), T_SUBREPORTLINK);
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL M(getSubreportLinkCount)(JNIEnv *env, jobject self) {
    return state == NULL ? 0 : state->sublinks.count;
}

JNIEXPORT jboolean JNICALL M(getNextSubreportLink)(JNIEnv *env, jobject self) {
    return state != NULL && next(&state->sublinks) != NULL;
}

JNIEXPORT jstring JNICALL M(getSubreportLinkAttr)(JNIEnv *env, jobject self, jstring name) {
    return get(env, state == NULL ? NULL : at(&state->sublinks), name);
}

/* the subreport of the current object (an empty one if it holds none) becomes the open report */
JNIEXPORT void JNICALL M(openSubreport)(JNIEnv *env, jobject self) {
    Item *object, *report = &emptyreport;
    int i;

    if(state == NULL) {
	return;
    }
    object = currentObject();
    for(i = 0; object != NULL && i < object->count; i++) {
	if(object->children[i]->type == T_REPORT) {
	    report = object->children[i];
	}
    }
    state = newState(report, object, state);
}

JNIEXPORT void JNICALL M(closeSubreport)(JNIEnv *env, jobject self) {
    State *parent;

    if(state != NULL && state->parent != NULL) {
	parent = state->parent;
	freeState(state);
	state = parent;
    }
}
