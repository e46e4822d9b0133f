/*
 * Parses otscript source into an OTCompilationUnit; the file, byte-stream and string entry points
 * each narrow down to parseCharStream, which runs the lexer and parser. Every failure, whether I/O
 * or parsing, surfaces as an OtsParseException.
 */
package com.lanvebex.catrgn.otscript.parser;

import com.lanvebex.catrgn.otscript.ast.OTCompilationUnit;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.pervasive.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;

import java_cup.runtime.Symbol;

abstract public class OTCompiler {
	
	public static OTCompilationUnit parseCharStream(Reader r, String sourceDescription, long modTime) throws OtsParseException {
		OtscriptLex l = new OtscriptLex(r);
		OtscriptParser p = new OtscriptParser(l);
		Symbol result;
		
		try {
			result = p.parse();
		} catch (Exception ex) {
			// Parse exceptions pass through unchanged; anything else is wrapped with its message
			// and kept as the cause.
			throw ex instanceof OtsParseException ? (OtsParseException)ex : new OtsParseException(ex.getMessage(), ex);
		}
		// A null result is treated as failure and the parser's collected errors form the message;
		// otherwise the lexer's line positions, filled while it scanned, go into the unit.
		if (result != null) {
			@SuppressWarnings({"unchecked", "rawtypes"})
			List stmts = (List)result.value;
			
			return new OTCompilationUnit(sourceDescription, modTime, stmts, l.linePositions);
		} else {
			throw new OtsParseException(StringUtil.strsep(p.getErrors(), Collections.singletonList("\n")));
		}
	}
	
	public static OTCompilationUnit parseByteStream(InputStream is, String sourceDescription, long modTime) throws OtsParseException {
		try {
			return parseCharStream(StreamUtil.matchBomAndReadStream(new BufferedInputStream(is),
					"ISO-8859-1"), sourceDescription, modTime);
		} catch (IOException e) {
			throw new OtsParseException(e.getMessage(), e);
		}
	}
	
	public static OTCompilationUnit parseFile(File f) throws OtsParseException {
		try {
			// The file's path and last-modified time label the unit; a missing file is rethrown as
			// a parse exception.
			return parseByteStream(new FileInputStream(f), f.getPath(), f.lastModified());
		} catch (FileNotFoundException e) {
			throw new OtsParseException(e.getMessage(), e);
		}
	}
	
	public static OTCompilationUnit parseString(String s, String sourceDescription, long modTime) throws OtsParseException {
		return parseCharStream(new StringReader(s), sourceDescription, modTime);
	}
	
}
