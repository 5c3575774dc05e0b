/*
 * Integer token type codes shared by the parser's nodes. A node's type field is compared against
 * these with ==, and each converter picks its JavaScript form from the result. Values run upward
 * from 3, with 2 unused, and each name has its own number, so no two tokens are confused in those
 * comparisons. A new code needs an unused value.
 */
package fendato.report.vbscript.parser;

public interface VBParserTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	/**
	 * VBOperatorNode checks this type to redirect an assignment to the enclosing function's name
	 * onto ret_var.
	 */
	int ASSIGNMENT = 4;
	/**
	 * Every VBNestedExpressionNode gets this type from its constructor, paired with an
	 * open-parenthesis value.
	 */
	int NESTED_EXPRESSION = 5;
	int STATEMENT = 6;
	int TRANSLATE = 7;
	int UNARY_OP = 8;
	int LOG_OP = 9;
	int MULT_OP = 10;
	int ADD_OP = 11;
	int REL_OP = 12;
	/**
	 * Under this type, VBOperatorNode rewrites = as == and <> as !=; other operator text is kept.
	 */
	int COMP_OP = 13;
	/**
	 * VBOperatorNode emits + for this type, whatever the node's own text is.
	 */
	int CONCAT_OP = 14;
	int DECLARATION = 15;
	/**
	 * VBObjectReferenceNode treats only this type as subscripted; every other type just appends
	 * its children after the name.
	 */
	int ARRAY_ELEMENT = 16;
	int NON_ARRAY_ELEMENT = 17;
	/**
	 * Marks an omitted argument; VBFunctionNodeSplit replaces it with a single-space string as the
	 * delimiter.
	 */
	int BLANK_OPTIONAL = 18;
	int VALID_FUNC = 19;
	int PARAMETER_LIST = 20;
	int ELSEIF = 21;
	int EOL = 22;
	int DIM = 23; 
	int COMMA = 24;
	int ERASE = 25;
	int OBJ_NAME = 26;
	int EXECUTE = 27;
	int REDIM = 28;
	int PRESERVE = 29;
	int OPEN_PAREN = 30;
	int CLOSE_PAREN = 31;
	int CALL = 32;
	int JAVACALL = 33;
	int NEW = 34;
	int EXIT = 35;
	int DO = 36;
	int FOR = 37;
	int FUNCTION = 38;
	int SUB = 39;
	int BOOL_FUNC_CBOOL = 40;
	int BOOL_FUNC_ISARRAY = 41;
	int BOOL_FUNC_ISDATE = 42;
	int BOOL_FUNC_ISEMPTY = 43;
	int BOOL_FUNC_ISNULL = 44;
	int BOOL_FUNC_ISNUMERIC = 45;
	int FLOAT_FUNC_ABS = 46;
	int FLOAT_FUNC_ATN = 47;
	int FLOAT_FUNC_CCUR = 48;
	int FLOAT_FUNC_CDBL = 49;
	/**
	 * VBFunctionNodeTrig maps this type to Math.cos.
	 */
	int FLOAT_FUNC_COS = 50;
	int FLOAT_FUNC_CSNG = 51;
	int FLOAT_FUNC_EXP = 52;
	int FLOAT_FUNC_LOG = 53;
	int FLOAT_FUNC_RND = 54;
	int FLOAT_FUNC_ROUND = 55;
	/**
	 * VBFunctionNodeTrig maps this type to Math.sin.
	 */
	int FLOAT_FUNC_SIN = 56;
	int FLOAT_FUNC_SQR = 57;
	/**
	 * VBFunctionNodeTrig never tests this value, because tangent is its fallback for any type
	 * besides sine and cosine.
	 */
	int FLOAT_FUNC_TAN = 58;
	int INT_FUNC_ASC = 59;
	int INT_FUNC_CBYTE = 60;
	int INT_FUNC_CINT = 61;
	int INT_FUNC_CLNG = 62;
	int INT_FUNC_DATE_DIFF = 63;
	int TIME_INTERVAL_STRING = 64;
	int NUM = 65;
	int INT_FUNC_DATE_PART = 66;
	int INT_FUNC_INSTR = 67;
	int INT_FUNC_INSTR_REV = 68;
	int INT_FUNC_INT = 69;
	int INT_FUNC_LBOUND = 70;
	int INT_FUNC_LEN = 71;
	int INT_FUNC_RGB = 72;
	int INT_FUNC_SGN = 73;
	int INT_FUNC_UBOUND = 74;
	int INT_FUNC_WEEKDAY = 75;
	int CHR_FUNC_CHR = 76;
	int LOG_FUNC_WRITE = 77;
	int LOG_FUNC_WRITELINE = 78;
	int STR_FUNC_CSTR = 79;
	int STR_FUNC_ESCAPE = 80; 
	int STR_FUNC_FILTER = 81;
	int STR_FUNC_FORMAT_CUR = 82;
	int STR_FUNC_FORMAT_DATE_TIME = 83;
	int STR_FUNC_FORMAT_NUM = 84;
	int STR_FUNC_FORMAT_PERCENT = 85;
	int STR_FUNC_HEX = 86;
	int STR_FUNC_JOIN = 87;
	int STR_FUNC_LCASE = 88;
	int STR_FUNC_LEFT = 89;
	int STR_FUNC_MONTHNAME = 90;
	int STR_FUNC_MID = 91;
	int STR_FUNC_OCT = 92;
	int STR_FUNC_REPLACE = 93;
	int STR_FUNC_RIGHT = 94;
	int STR_FUNC_SPACE = 95;
	int STR_FUNC_SPLIT = 96;
	int STR_FUNC_STRING = 97;
	int STR_FUNC_STR_COMP = 98;
	int STR_FUNC_STR_REVERSE = 99;
	int STR_FUNC_TRIM = 100;
	int STR_FUNC_UCASE = 101;
	int STR_FUNC_UNESCAPE = 102;
	int STR_FUNC_WEEKDAYNAME = 103;
	int DATE_FUNC_CDATE = 104;
	int DATE_FUNC_DATE = 105;
	int DATE_FUNC_DATE_ADD = 106;
	int DATE_FUNC_DATE_PART= 107;
	int DATE_FUNC_DATE_SERIAL = 108;
	int DATE_FUNC_DATE_VALUE = 109;
	int DATE_FUNC_TIME_SERIAL = 110;
	int DATE_FUNC_TIME_VALUE = 111;
	int ANY_EVAL= 112; //eval
	int ARRAY_FUNC = 113;
	int OBJ_ID_FUNC_GET_LOCALE = 114;
	int OBJ_PIC_FUNC_LOAD_PICTURE = 115;
	int DER_FUNC_SEC = 116;
	int DER_FUNC_COSEC = 117; 
	int DER_FUNC_COTAN = 118; 
	int DER_FUNC_ARCSIN = 119; 
	int DER_FUNC_ARCCOS = 120; 
	int DER_FUNC_ARCSEC = 121; 
	int DER_FUNC_ARCCOSEC = 122;
	int DER_FUNC_ARCCOTAN = 123;
	int DER_FUNC_HSIN = 124;
	int DER_FUNC_HCOS = 125;
	int DER_FUNC_HTAN = 126;
	int DER_FUNC_HSEC = 127;
	int DER_FUNC_HCOSEC = 128;
	int DER_FUNC_HCOTAN = 129;
	int DER_FUNC_HARCSIN = 130;
	int DER_FUNC_HARCCOS = 131;
	int DER_FUNC_HARCTAN = 132;
	int DER_FUNC_HARCSEC = 133;
	int DER_FUNC_HARCCOSEC = 134;
	int DER_FUNC_HARCCOTAN = 135;
	int DER_FUNC_LOGN = 136;
	/**
	 * VBOperatorNode writes this operator without surrounding spaces, so member access stays
	 * joined as a.b.
	 */
	int DOT = 137;
	/**
	 * VBOperatorNode emits the forms noted on these three lines in place of the node's own text.
	 */
	int LOR = 138;      //  ||
	int LAND = 139;      //  &&
	int LXOR = 140;      //  ^
	int EQUAL = 141;      //  ==
	int NOT_EQUAL = 142;      //  !=
	int LT = 143;      //  <
	int GT = 144;      //  >
	int LTE = 145;      //  <=
	int GTE = 146;      //  >=
	int PLUS = 147;      //  +
	int MINUS = 148;      //  -
	int OR = 149;      //  |
	int MUL = 150;      //  *
	int DIV = 151;      //  /
	int MOD = 152;      //  %
	int CONCAT = 153;
	int BOOL = 154;
	int HEX_NUM = 155;
	int OCT_NUM = 156;
	int LNOT = 157;      //  !
	int QUOTED_STRING = 158;
	int TRISTATE_CONSTANT = 159;
	int COLOR_CONSTANT = 160;
	int DATE_TIME_CONSTANT = 161;
	int DATE_FORMAT_CONSTANT = 162;
	int STRING_CONSTANT = 163;
	int NOTHING = 164;
	int IF = 165;
	int THEN = 166;
	int END = 167;
	int ELSE = 168;
	int TO = 169;
	int NEXT = 170;
	int STEP = 171;
	int LOOP = 172;
	int WHILE = 173;
	int UNTIL = 174;
	int EACH = 175;
	int IN = 176;
	int PUBLIC = 177;
	int DEFAULT = 178;
	int PRIVATE = 179;
	int SELECT = 180;
	int CASE = 181;
	int BYVAL = 182;
	int BYREF = 183;
	int WEND = 184;
	int WHITE_SPACE = 185;
	int CHARACTER = 186;
	int DIGIT = 187;
	int SET = 188;
	int OPEN_BRAC = 189;
	int CLOSE_BRAC = 190;
	int SEMI = 191;
	int COLON = 192;
	int FLOAT_NUM = 193;
	int EXP_NUM = 194;
	/**
	 * VBOperatorNode rebuilds nodes of this type as Math.pow(left, right) and drops the infix
	 * form.
	 */
	int EXPONENT = 195;
	int RED = 196;
	int GREEN = 197;
	int YELLOW = 198;
	int BLUE = 199;
	int CYAN = 200;
	int MAGENTA = 201;
	int WHITE = 202;
	int MONDAY = 203;
	int TUESDAY = 204;
	int WEDNESDAY = 205;
	int THURSDAY = 206;
	int FRIDAY = 207;
	int SATURDAY = 208;
	int USESYSTEMDOW = 209;
	int FIRSTJAN1 = 210;
	int FIRSTFOURDAYS = 211;
	int FIRSTFULLWEEK = 212;
	int SHORTDATE = 213;
	int SHORTTIME = 214;
	int LONGDATE = 215;
	int LONGTIME = 216;
	int CR = 217;
	int FORMFEED = 218;
	int NEWLINE = 219;
	int NULLCHAR = 220;
	int NULLSTRING = 221;
	int TAB = 222;
	int VERTICAL = 223;
	int VBTRUE = 224;
	int VBFALSE = 225;
	int TIME_INTERVAL = 226;
	int DATE_FUNC_NOW = 227;
	int DATE_FUNC_TIME = 228;
	int HOUR = 229;
	int MINUTE = 230;
	int MONTH = 231;
	int YEAR = 232;
	int SECOND = 233;
	int INT_FUNC_FIX = 234;
	int RANDOMIZE = 235;
	int SL_COMMENT = 236;
	int JCOMMENT_START = 237;
	int JCOMMENT_END = 238;
	int JCOMMENT = 239;
}
