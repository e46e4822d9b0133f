/*
 * Compiler errors that carry the syntax element where they arose and turn its character offset
 * into a line and column using a table of line start offsets. Subclasses only override
 * getSimpleMessage, while getMessage prefixes that text with the position, so each error type
 * formats its own text and gets the location from the base class. printCodeExtract uses the same
 * stored line to copy the surrounding source lines to an output.
 */
package com.lanvebex.catrgn.otscript.compile;

import com.lanvebex.catrgn.otscript.ast.OTSyntaxElement;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.exceptions.UnloadedException;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

public class CompileException extends Exception {
	private static final long serialVersionUID = -5161474363571973665L;

	/**
	 * linetab holds the start offset of each line; the found line index selects an entry, and
	 * subtracting that entry from leftpos gives the column. With a null pos, line and column stay
	 * at zero and getMessage leaves them out.
	 */
	public CompileException(OTSyntaxElement pos, List<Integer> linetab) {
		this.pos = pos;
		if (pos != null) {
			line = OTSyntaxElement.findLinePos(linetab, pos.leftpos);
			column = pos.leftpos - linetab.get(line);
		}
	}

	public CompileException(OTSyntaxElement pos, List<Integer> linetab, String string) {
		super(string);
		this.pos = pos;
		if (pos != null) {
			line = OTSyntaxElement.findLinePos(linetab, pos.leftpos);
			column = pos.leftpos - linetab.get(line);
		}
	}

	public CompileException(OTSyntaxElement pos, List<Integer> linetab, Throwable cause) {
		super(cause);
		this.pos = pos;
		if (pos != null) {
			line = OTSyntaxElement.findLinePos(linetab, pos.leftpos);
			column = pos.leftpos - linetab.get(line);
		}
	}

	OTSyntaxElement pos;
	int line = 0, column = 0;

	/**
	 * A cause's message takes precedence over this exception's own, so wrapped errors such as the
	 * loading error report the underlying text; def is used only when the chosen message is null.
	 */
	final String getMessageOrDefault(String def) {
		Throwable cause = getCause();
		String message = cause == null ? super.getMessage() : cause.getMessage();
		return message == null ? def : message;
	}

	public String getSimpleMessage() {
		return getMessageOrDefault("Compile Exception");
	}

	@Override
	public String getMessage() {
		if (pos == null)
			return getSimpleMessage();

		return String.format("%d:%d %s", line + 1, column + 1, getSimpleMessage());
	}

	/**
	 * Copies the lines from before lines above to after lines below the error line, and writes
	 * nothing when pos is null. For a stored line of 10 with before 2 and after 1, the range
	 * passed is 8 to 11.
	 */
	public void printCodeExtract(Reader reader, Appendable out, int before, int after) throws IOException {
		if (pos != null)
			StreamUtil.appendLinesFromReader(reader, out, line - before, line + after);
	}

	public static class ProgressiveLoadingException extends CompileException {
		private static final long serialVersionUID = -6305462201335219628L;

		public ProgressiveLoadingException(OTSyntaxElement exp, List<Integer> linetab, UnloadedException ude) {
			super(exp, linetab, ude);
		}

	}

	public static class IncompatibleTypes extends CompileException {
		private static final long serialVersionUID = -7048034371826786762L;

		public final OtsClass c1, c2;

		public IncompatibleTypes(OTSyntaxElement exp, List<Integer> linetab, OtsClass c1, OtsClass c2) {
			super(exp, linetab);
			this.c1 = c1;
			this.c2 = c2;
		}

		@Override
		public String getSimpleMessage() {
			// c1 and c2 must be non-null, since their names are read when the message is built.
			return "Incompatible types " + c1.name + "/" + c2.name;
		}

	}

	public static class UnaryUnsupportedType extends CompileException {
		private static final long serialVersionUID = -2415183945256925521L;
		public final String operator;
		public final OtsClass c1;

		public UnaryUnsupportedType(OTSyntaxElement exp, List<Integer> linetab, String operator, OtsClass c1) {
			super(exp, linetab);
			this.operator = operator;
			this.c1 = c1;
		}

		@Override
		public String getSimpleMessage() {
			return operator + " not supported for " + c1.name;
		}

	}

	public static class BinaryUnsupportedType extends CompileException {
		private static final long serialVersionUID = 6108297542618373148L;
		public final String operator;
		public final OtsClass c1, c2;

		public BinaryUnsupportedType(OTSyntaxElement exp, List<Integer> linetab, String operator, OtsClass c1,
				OtsClass c2) {
			super(exp, linetab);
			this.operator = operator;
			this.c1 = c1;
			this.c2 = c2;
		}

		@Override
		public String getSimpleMessage() {
			return operator + " not supported for " + c1.name + "/" + c2.name;
		}

	}

	public static class NotImplemented extends CompileException {
		private static final long serialVersionUID = -5161474363571973665L;

		public NotImplemented(OTSyntaxElement pos, List<Integer> linetab, String string) {
			super(pos, linetab, string);
		}

		public NotImplemented(OTSyntaxElement pos, List<Integer> linetab) {
			super(pos, linetab);
		}

		@Override
		public String getSimpleMessage() {
			return getMessageOrDefault("Not Implemented");
		}
	}

	/**
	 * Extends Exception directly, unlike the other nested types, so it carries no position and is
	 * not caught as a CompileException.
	 */
	public static class BasicCompileException extends Exception {
		private static final long serialVersionUID = -5467719253221909853L;

		public BasicCompileException(String errorMessage) {
			super(errorMessage);
		}
	}

}
