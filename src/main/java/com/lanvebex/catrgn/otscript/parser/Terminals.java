/*
 * Numbers each terminal token kind of the otscript grammar with a distinct int, running
 * consecutively from 0 to 63.
 */
package com.lanvebex.catrgn.otscript.parser;

public interface Terminals {
	/**
	 * EOF and error occupy codes 0 and 1 ahead of the real tokens; any change must keep every code
	 * unique so kinds stay distinguishable.
	 */
	int EOF = 0;
	int error = 1;
	int NAME = 2;
	int STRING = 3;
	int INTEGER = 4;
	int REAL = 5;
	int ASSIGN = 6;
	int ALL = 7;
	int ADD = 8;
	int MUL = 9;
	int DIV = 10;
	int SUB = 11;
	int THIS = 12;
	int EACH = 13;
	int EACHINDEX = 14;
	int SC = 15;
	int EQ = 16;
	int LT = 17;
	int GT = 18;
	int LE = 19;
	int NE = 20;
	int GE = 21;
	int CL = 22;
	int CM = 23;
	int DOT = 24;
	int PIPE = 25;
	int TRUE = 26;
	int FALSE = 27;
	int VOID = 28;
	int UP = 29;
	int LP = 30;
	int RP = 31;
	int LCB = 32;
	int RCB = 33;
	int LSB = 34;
	int RSB = 35;
	int SET = 36;
	int AND = 37;
	int OR = 38;
	int NOT = 39;
	int TMP = 40;
	int ISA = 41;
	int IF = 42;
	int IFNOT = 43;
	int IFRE = 44;
	int ELSE = 45;
	int DEFAULT = 46;
	int ASK = 47;
	int SORTBY = 48;
	int SELECTUNIQUE = 49;
	int PACKAGE = 50;
	int METHOD = 51;
	int RULE = 52;
	int EXPLAIN = 53;
	int ATTRIBUTE = 54;
	int REPAIR = 55;
	int CATEGORY = 56;
	int LABEL = 57;
	int HELPTEXT = 58;
	int NEW = 59;
	int GETOBJECT = 60;
	int CLASS = 61;
	int CATCH = 62;
	int I18N = 63;
}
