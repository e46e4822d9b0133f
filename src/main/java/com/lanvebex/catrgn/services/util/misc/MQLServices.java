/*
 * Builds MQL command strings with numbered $n placeholders, binds caller values as separate
 * arguments, and runs them through MqlUtil.mqlCommand, or through runMQLCommand in the case of
 * mqlPrintSelect and tclPrintSelect. Results come back either as dump text split on newlines and
 * pipes, or as TCL-formatted output handed to TclParser. The query builders share
 * basicAddArgument, which numbers each placeholder from the size of a shared argument list, so
 * keywords and arguments must be appended in the order they should appear in the command. Helpers
 * also create a business object and step it through its policy states.
 */
package com.lanvebex.catrgn.services.util.misc;

import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclParser;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;
import matrix.util.UUID;

/**
 * MQL statements wrappers
 */
@Deprecated
@SuppressWarnings({"nls", "javadoc"})
public class MQLServices {
	
	// PUBLIC
	
	public static final Pattern LINE_SPLITTER = Pattern.compile("\n") ;
	// The pipe is escaped because an unescaped "|" is regex alternation and would match the empty
	// string at every position.
	public static final Pattern PIPE_SPLITTER = Pattern.compile("\\|") ;
	// Passed as the dump separator argument so that dump output can be split back into fields with
	// PIPE_SPLITTER.
	public static final String PIPE_CHAR = "|" ;
	
	@Deprecated
	/**
	 * @deprecated use {@link MqlUtil#mqlCommand(Context, String, String)} instead
	 */
	static public String mqlPrintBusSelect(Context context, String busId, String selector) throws MatrixException {
		// The id and the selectable are bound as $1 and $2, and the raw dump text is returned
		// unsplit.
		return MqlUtil.mqlCommand(
				context, 
				"print bus $1 select $2 dump;", 
				new String[] {busId, selector});
	}
	
	@Deprecated
	/**
	 * @deprecated use {@link MqlUtil#mqlCommand(Context, String, String)} instead
	 */
	static public String mqlPrintBusSelect(Context context, String type, String name, String revision, String selector) throws MatrixException {
		return MqlUtil.mqlCommand(
				context, 
				"print bus $1 $2 $3 select $4 dump;", 
				new String[] {type, name, revision, selector});
	}
	
	// Delegates to mqlPrintSelect with the "bus" keyword, so the value order follows the order of
	// the selects.
	public static String[] mqlPrintBusSelects(Context context, String busId, String... selects) throws MatrixException {
		return mqlPrintSelect(context, "bus", busId, selects);
	}

	public static String[] mqlQueryBusSelect(Context context, String type, String name, String revision, String selector) throws FrameworkException {
		String string = MqlUtil.mqlCommand(
				context, 
				"temp query bus $1 $2 $3 select $4 dump $5;", 
				new String[] {type, name, revision, selector, PIPE_CHAR});
		// Each output line is one matching object, with its fields joined by the pipe separator
		// bound as $5.
		String[] ret = LINE_SPLITTER.split(string);
		// An empty result splits into a single empty string, so a leading empty line is treated as
		// no matches and returns an empty array.
		if (ret.length > 0 && ret[0].isEmpty()) {
			return new String[] {};
		}
		return ret;
	}

	public static String[] mqlQueryBusSelect(Context context, String type, String name, String revision, String selector, String where) throws FrameworkException {
		String string = MqlUtil.mqlCommand(
				context, 
				"temp query bus $1 $2 $3 where $4 select $5 dump $6;", 
				new String[] {type, name, revision, where, selector, PIPE_CHAR});
		String[] ret = LINE_SPLITTER.split(string);
		if (ret.length > 0 && ret[0].isEmpty()) {
			return new String[] {};
		}
		return ret;
	}

	public static String[] mqlQueryPathEndingWithSelect(Context context, String type, String ending, String where, String select) throws FrameworkException {
		// The query has no trailing semicolon, unlike the bus queries above.
		String string = MqlUtil.mqlCommand(context, "query path type $1 ending with $2 where $3 select $4 dump $5",
				new String[] {type, ending,  where, select, PIPE_CHAR});
		String[] ret = LINE_SPLITTER.split(string);
		if (ret.length > 0 && ret[0].isEmpty()) {
			return new String[] {};

		}
		return ret;
	}
	
	public static String[] mqlPrintConnectionSelects(Context context, String connectionId, String... selects) throws MatrixException {
		return mqlPrintSelect(context, "connection", connectionId, selects);
	}
	
	public static String[] mqlQueryConnectionSelect(Context context, String from, String to, String rel, String selector) throws FrameworkException {
		String line = MqlUtil.mqlCommand(context, 
				"query connection from $1 to $2 relationship $3 select $4 dump $5",
				new String[] {from, to, rel, selector, PIPE_CHAR});
		String[] ret = LINE_SPLITTER.split(line);
		if (ret.length > 0 && ret[0].isEmpty()) {
			return new String[] {};
		}
		// Only the second pipe-separated field of each line is kept, so the line "x|y" yields "y".
		String[] values = new String[ret.length];
		for (int i=0;i<ret.length;i++) {
			String[] columns = PIPE_SPLITTER.split(ret[i]);
			
			values[i] = columns[1];
		}
		return values;
	}
	
	public static String mqlQueryConnectionSelect(Context context, String rel, String object1, String selector) throws FrameworkException {
		String line = MqlUtil.mqlCommand(context, 
				"query connection type $1 from $2 select $3 dump $4",
				new String[] {rel, object1,  selector, PIPE_CHAR});
		// Multiple result lines defeat the two-column check, because newlines are not split here:
		// "a|b\nc|d" gives the three fields "a", "b\nc" and "d", so the method returns null. Empty
		// output gives one field and also returns null.
		String[] columns = PIPE_SPLITTER.split(line);
		if(columns.length == 2){
			return columns[1];
		}
		return null;
	}
	
	static public String[] mqlPrintTypeSelects(Context context, String type, String... selects) throws MatrixException {
		// The type name itself is the object printed, bound as $1.
		return mqlPrintSelect(context, "type", type, selects);
	}
	
	static public String[] mqlPrintSelect(Context context, String what, String object, String... selects) throws MatrixException {
		// The layout is $1 for the object, $2 up to $(size-1) for the selects, and $size for the
		// separator. Two selects give "print bus $1 select  $2 $3 dump $4" with the arguments [id,
		// s1, s2, "|"].
		int size = 2 + selects.length;
		String[] mqlArgs;
		mqlArgs = new String[size];

		int i = 0;
		mqlArgs[i++] = object;
		
		StringBuilder mql = new StringBuilder();
		mql.append("print ").append(what).append(" $1 select ");
		
		for (String select : selects) {
			mql.append(" $").append(1 + i); // selects use $2..$(size-1)
			mqlArgs[i++] = select;
		}
		mql.append(" dump $").append(size); // last placeholder is the field separator
		mqlArgs[i] = PIPE_CHAR;
		/* construct return array */
		List<String> list = new ArrayList<>();
		// The output is trimmed first, so a trailing newline does not end up inside the last
		// field.
		String trim = runMQLCommand(context, mql.toString(), mqlArgs).trim(); //run the above generate query
		
		int j = 1;
		for (String value : PIPE_SPLITTER.split(trim)) {
			// The first selects.length-1 values are kept even when empty, to preserve positions.
			// Later values are kept only when non-empty. With two selects and the output "a|", the
			// result is ["a"].
			if (value!=null && (j++<selects.length || !value.isEmpty())) //remove last empty data
				list.add(value);			
		}
		
		return list.toArray(new String[list.size()]);

	}
	
	// Unlike mqlPrintSelect, it appends "tcl" after the dump clause and parses the output as a
	// single TCL array.
	static public TclArray tclPrintSelect(Context context, String what, String object, String... selects) throws MatrixException, IOException {
		String[] mqlArgs = new String[2+selects.length];
		int i = 0;
		mqlArgs[i++] = object;
		
		StringBuilder mql = new StringBuilder();
		mql.append("print ").append(what).append(" $1 select");
		
		for (String select : selects) {
			mqlArgs[i++] = select;
			// The index is incremented before appending, so the new value of i is the placeholder
			// number of the argument just stored: the first select lands at index 1 as $2.
			mql.append(" $").append(i);
		}	
		mqlArgs[i++] = PIPE_CHAR;
		mql.append(" dump $").append(i);
		mql.append(" tcl");		
		String tclString = runMQLCommand(context, mql.toString(), mqlArgs);
		
		TclParser pr = new TclParser(tclString);
		TclArray res = pr.read_array();
		
		return res;

	}

	static public TclArray tclPrintBusSelect(Context context, String busId, String... selects) throws MatrixException, IOException {
		// No dump separator is bound here, so the array holds only the id and the selects.
		String[] args = new String[1 + selects.length];
		int i = 0;

		args[i++] = busId;

		StringBuilder mql = new StringBuilder();
		mql.append("print bus $1 select");

		for (String select : selects) {
			args[i++] = select;
			mql.append(" $").append(i);
		}	
		mql.append(" tcl");		

		// This goes through MqlUtil rather than runMQLCommand, which reads the error text itself.
		String res = MqlUtil.mqlCommand(context, mql.toString(), args);

		TclParser pr = new TclParser(res);
		TclArray tclRes = pr.read_array();
		return tclRes;
	}

	static public TclArray tclPrintConnectionSelect(Context context, String connectionId, String... selects) throws MatrixException, IOException {
		String[] args = new String[1 + selects.length];
		int i = 0;

		args[i++] = connectionId;

		StringBuilder mql = new StringBuilder();
		mql.append("print connection $1 select");

		for (String select : selects) {
			args[i++] = select;
			mql.append(" $").append(i);
		}	
		mql.append(" tcl");		
			
		String res = MqlUtil.mqlCommand(context, mql.toString(), args);

		TclParser pr = new TclParser(res);
		TclArray tclRes = pr.read_array();
		return tclRes;
	}
	
	static public TclArray tclQueryBusSelectWithFilter(Context context, String type, String name, String revision, String where, String... selects) throws MatrixException, IOException {
		// Counts how many of type, name and revision contain "*". For example, type "*", name "*"
		// and where null give 2, which throws.
		int nbWilcards = 0 + (type.contains("*") ? 1:0) + (name.contains("*") ? 1:0) + (revision.contains("*") ? 1:0);
		// A where clause allows up to two wildcards; without one, at most a single wildcard is
		// accepted.
		if ( (where == null && nbWilcards > 1) || nbWilcards > 2) {
			throw new IOException("Invalid query: too many whild cards and/or not where clause");
		}
		List<String> args = new ArrayList<>();
		StringBuilder mql = new StringBuilder();
		mql.append("temp query bus");
		
		// Produces "temp query bus $1  $2  $3 ". Each placeholder is padded with spaces, which
		// keeps the keywords appended after it, such as "where", from running into it.
		basicAddArgument(mql, args, type, name, revision);

		if (where != null && !where.isEmpty()) {
			mql.append("where");
			basicAddArgument(mql, args, where);
		}

		mql.append("select");
		basicAddArgument(mql, args, selects);

		mql.append("tcl");		
		String res = MqlUtil.mqlCommand(context, mql.toString(), args.toArray(new String[args.size()]));

		TclParser pr = new TclParser(res);
		// Query output holds one entry per result, so it is parsed with read_array_elements rather
		// than read_array.
		TclArray tclRes = pr.read_array_elements();
		return tclRes;
	}
	
	public static TclArray tclQueryConnectionSelect(Context context, String conntype, String fromRel, String toRel, String... selects) throws MatrixException, IOException {
		return tclQueryConnectionSelectWithFilter(context, conntype, fromRel, toRel, null, selects);
	}

	public static TclArray tclQueryConnectionSelectWithFilter(Context context, String conntype, String fromRel, String toRel, String where, String... selects) throws MatrixException, IOException {
		// The chain fills in null for each missing option, and null or empty clauses are simply
		// left out of the command.
		return tclQueryConnectionSelectWithOrderAndFilter(context, conntype, fromRel, toRel, null, where, selects);
	}

	private static TclArray tclQueryConnectionSelectWithOrderAndFilter(Context context, String conntype, String fromRel, String toRel, String orderBy, String where, String... selects) throws MatrixException, IOException {
		List<String> args = new ArrayList<>();
		StringBuilder mql = new StringBuilder();
		mql.append("query connection type");
		
		basicAddArgument(mql, args, conntype);

		// from, to, orderby and where are each added only when non-empty, and in that fixed order,
		// so the placeholder numbers shift with whichever clauses are present.
		if (fromRel != null && !fromRel.isEmpty()) {
			mql.append("from");
			basicAddArgument(mql, args, fromRel);
		}

		if (toRel != null && !toRel.isEmpty()) {
			mql.append("to");
			basicAddArgument(mql, args, toRel);
		}

		if (orderBy != null && !orderBy.isEmpty()) {
			mql.append("orderby");
			basicAddArgument(mql, args, orderBy);
		}

		if (where != null && !where.isEmpty()) {
			mql.append("where");
			basicAddArgument(mql, args, where);
		}

		mql.append("select");
		basicAddArgument(mql, args, selects);

		mql.append("tcl");		
		String res = MqlUtil.mqlCommand(context, mql.toString(), args.toArray(new String[args.size()]));

		TclParser pr = new TclParser(res);
		TclArray tclRes = pr.read_array_elements();
		return tclRes;
	}

	public static TclArray tclQueryRelatedPath(Context context, String type, String rel, String id, String... selects) throws FrameworkException, IOException {
		
		// A null rel defaults to "containing". Any other value is lowercased and inserted
		// literally as a keyword, not bound, so "Ending" becomes "ending".
		String direction = (rel == null) ? "containing" : rel.toLowerCase();
		List<String> args = new ArrayList<>();
		StringBuilder mql = new StringBuilder();
		mql.append("query path type ");
		
		basicAddArgument(mql, args, type);

		mql.append(direction);
		basicAddArgument(mql, args, id);

		mql.append("select");
		basicAddArgument(mql, args, selects);

		mql.append("tcl");		
		String res = MqlUtil.mqlCommand(context, mql.toString(), args.toArray(new String[args.size()]));
		
		TclParser pr = new TclParser(res);
		TclArray tclRes = pr.read_array_elements();
		return tclRes;
	}

	public static TclArray tclQueryOwnedPath(Context context, String type, String parentId, String... selects) throws FrameworkException, IOException {

		List<String> args = new ArrayList<>();
		StringBuilder mql = new StringBuilder();
		mql.append("query path type ");
		
		basicAddArgument(mql, args, type);

		mql.append("where");
		// The whole condition, including parentId, is bound as the single where argument.
		basicAddArgument(mql, args, "owner.physicalid==" + parentId);

		mql.append("select");
		basicAddArgument(mql, args, selects);

		mql.append("tcl");		
		String res = MqlUtil.mqlCommand(context, mql.toString(), args.toArray(new String[args.size()]));

		TclParser pr = new TclParser(res);
		TclArray tclRes = pr.read_array_elements();
		return tclRes;
	}

	public static TclArray tclQueryPathWithOptions(Context context, String pathType, Map<String, String> options, String where, String... selects) throws FrameworkException, IOException {
		
		// Wildcard type names are rejected before any command is built.
		if (pathType.contains("*")) {
			throw new IOException("queryPaths type parameter must not contain any wildcards");
		}
		List<String> args = new ArrayList<>();
		StringBuilder mql = new StringBuilder();
		mql.append("query path type ");
		
		basicAddArgument(mql, args, pathType);

		if (options != null && !options.isEmpty()) {
			// The map's keys go into the command text as keywords and its values become bound
			// arguments, in the map's iteration order.
			basicAddArguments(mql, args, options);
		}
		
		if (where != null && !where.isEmpty()) {
			mql.append("where");
			basicAddArgument(mql, args, where);
		}
		
		mql.append("select");
		basicAddArgument(mql, args, selects);
		
		mql.append("tcl");		
		String res = MqlUtil.mqlCommand(context, mql.toString(), args.toArray(new String[args.size()]));

		TclParser pr = new TclParser(res);
		TclArray tclRes = pr.read_array_elements();
		return tclRes;
	}

	public static TclArray tclListAdmin(Context context, String objType, String searchPattern, String... selects) throws FrameworkException, IOException {
		return tclListAdminWithFilter(context, objType, searchPattern, null, selects);
	}

	public static TclArray tclListAdminWithFilter(Context context, String objType, String searchPattern, String where, String... selects) throws FrameworkException, IOException {
		
		List<String> args = new ArrayList<>();
		StringBuilder mql = new StringBuilder();
		// objType is part of the command text, while searchPattern is bound as $1.
		mql.append("list ").append(objType);
		
		basicAddArgument(mql, args, searchPattern);

		if (where != null && !where.isEmpty()) {
			mql.append("where");
			basicAddArgument(mql, args, where);
		}
		
		mql.append("select");
		basicAddArgument(mql, args, selects);
		
		mql.append("tcl");		
		String res = MqlUtil.mqlCommand(context, mql.toString(), args.toArray(new String[args.size()]));

		TclParser pr = new TclParser(res);
		TclArray tclRes = pr.read_array_elements();
		return tclRes;
	}

	public static TclArray tclPrintAdmin(Context context, String objType, String objName, String... selects) throws FrameworkException, IOException {
		// Delegates with a null where, so no where clause is appended.
		return tclPrintAdminWithFilter(context, objType, objName, null, selects);
	}

	private static TclArray tclPrintAdminWithFilter(Context context, String objType, String objName, String where, String... selects) throws FrameworkException, IOException {
		
		List<String> args = new ArrayList<>();
		StringBuilder mql = new StringBuilder();
		mql.append("print ").append(objType);
		
		basicAddArgument(mql, args, objName);

		if (where != null && !where.isEmpty()) {
			mql.append("where");
			basicAddArgument(mql, args, where);
		}
		
		mql.append("select");
		basicAddArgument(mql, args, selects);
		
		mql.append("tcl");		
		String res = MqlUtil.mqlCommand(context, mql.toString(), args.toArray(new String[args.size()]));

		TclParser pr = new TclParser(res);
		TclArray tclRes = pr.read_array_elements();
		return tclRes;
	}

    private static void basicAddArgument(StringBuilder mql, List<String> args, String... prmArg) {
		for(String arg: prmArg) {
			args.add(arg);
			// The placeholder number is the list size after adding, so numbering continues across
			// calls that share the same list: a first call with one value writes $1, and the next
			// writes $2.
			mql.append(' ').append('$').append(args.size()).append(' ');
		}
	}
    
    private static void basicAddArguments(StringBuilder mql, List<String> args, Map<String, String> prmArgs) {
		prmArgs.forEach((k, v) -> {
			args.add(v);
			// Each entry becomes " key $n ", for example {"ending": id} gives " ending $2 " when
			// one argument is already present.
			mql.append(' ').append(k).append(' ').append('$').append(args.size()).append(' ');
		});
	}

    /**
     * @param context context
     * @param cmd cmd
     * @param args args
     * @return result
     * @throws MatrixException exception
     */
    private static String runMQLCommand(Context context, String cmd, String... args) throws MatrixException {
    	// A separate MQLCommand is opened on the context so that its error text can be read after
    	// execution.
    	MQLCommand mqlCmd = new MQLCommand();
        mqlCmd.open(context);
        try {
            mqlCmd.executeCommand(context, cmd, args);
            String result = mqlCmd.getResult();
            String mxResult = mqlCmd.getError();
            // Any non-empty error text is raised as a FrameworkException, even when a result was
            // also produced.
            if (!mxResult.isEmpty()) {
            	throw new FrameworkException(mxResult);
            }
            return result;
        } finally {
            // The close runs in finally, so the command is closed whether execution succeeds or
            // throws.
            mqlCmd.close(context);
        }
    }

    public static String newBus(Context iContext, String type, String name, String rev, String policy) throws FrameworkException {
    	// A null name is replaced by a new UUID hex string.
    	if (name == null) {
    		name = UUID.getNewUUIDHEXString();
    	}
		// Returns the physicalid of the created object through the select/dump clause.
		return MqlUtil.mqlCommand(iContext, "add bus $1 $2 $3 policy $4 select $5 dump", new String[] {type, name, rev, policy, "physicalid"});
	}

	public static void promoteBus(Context iContext, String id) throws FrameworkException {
		MqlUtil.mqlCommand(iContext, "promote bus $1", new String[] { id });
	}
	
	public static void promoteDemoteToState(Context iContext, String id, String state) throws FrameworkException {
		final String CURRENT_STATE = "current";
		// The comparison uses the raw dump text of the current state, and equal states need no
		// commands.
		String currState = MqlUtil.mqlCommand(iContext, "print bus $1 select $2 dump", new String[] {id, CURRENT_STATE});
		if(!Objects.equals(state, currState)) {
			String res = MqlUtil.mqlCommand(iContext, "print bus $1 select $2 dump $3", new String[] {id, "policy.state", "|"});
			// The policy states are split into their dump order. For example, [Create, Review,
			// Release] with the current state Create (0) and the target Release (2) gives two
			// promotes.
			List<String> states = Arrays.asList(res.split("\\|"));
			int curr_pos = states.indexOf(currState);
			int state_pos = states.indexOf(state);
			// A target missing from the policy's state list raises an exception before any promote
			// or demote is issued.
			if(state_pos < 0)
				throw new FrameworkException(String.format("System Error: #1500178: state '%s' does not exist", state));

			if (state_pos > curr_pos) {
				for(int i=0; i<state_pos-curr_pos; i++) {
					MqlUtil.mqlCommand(iContext, "promote bus $1", new String[] {id});
				}
			}
			else {
				// When the target comes earlier than the current state, one demote is issued per
				// position between them.
				for(int i=0; i<curr_pos-state_pos; i++) {
					MqlUtil.mqlCommand(iContext, "demote bus $1", new String[] {id});
				}
			}
		} 
	}

}
