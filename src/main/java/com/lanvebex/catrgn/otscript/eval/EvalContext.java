package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.core.OtsEvaluator;
import com.lanvebex.catrgn.otscript.list.ListAdd;

import java.util.List;

/** Interface to access to a memory that is an evaluation context.
 * {@link ListAdd} that specify if the given value is a new list (finaly copied for mutation if it is modified)
 */
public interface EvalContext {
	/** Get the value (immutable) stored in the context */
	public List<Object> get(int pos);
	/** set the value, this become immutable */
	public void set(int pos, List<Object> data);
	/** add the value, allocate a mutable list, and copy the list if it is already set */
	public List<Object> add(int pos, List<Object> val, ListAdd.ListAddFunc<Object> addFn);
	/** Remove the value from the list, allocate a mutable list, and copy the list if it is already set */
	public List<Object> remove(int pos, List<Object> val);
	/** Get evaluator used for this context */
	public OtsEvaluator getEvaluator();
}
