/*
 * Builds and shows an input dialog for the variables of an ASK expression. At compile time
 * addAskField picks, for each variable, the callback that adds the right kind of input field, from
 * the variable's type, the requested kind and the options. At run time eval goes through the
 * fields in order and evaluates each field's label and available-values nodes. It creates the
 * dialog once, from the first field's labels, and passes each field to its callback. It then shows
 * the dialog.
 */
package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.ast.OTAskExpression;
import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.CompilerContext;
import com.lanvebex.catrgn.otscript.core.AskMethods;
import com.lanvebex.catrgn.otscript.core.AskMethods.AskDialog;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsRuntime;

import java.util.Collections;
import java.util.List;

/*
 * the ask eval: builds and shows a dialog for the ASK fields
 */
public final class EvalAsk extends EvalNode {

	/**
	 * Callback fixed at compile time; valuestring is the field label or null, varid is the
	 * variable index, and availValues is null when the field has no available-values node.
	 */
	public interface AskFieldFunc {
		void addAskField(AskDialog askDialog, EvalContext ctx, String valuestring, int varid, List<Object> availValues);
	}

	public static enum AskKind {
		unknown,
		list,
		combo,
		file,
		duallist,
		radio,
		image;
	}

	public static enum AskOption {
		multiple,
		multiline,
		focus,
		completion,
		width200,
		width300,
		width400,
		width500,
		password;
	}

	/**
	 * The node that addAskField receives as valueNode is stored here as labelNode; its first value
	 * is the field label, and for the first field its second value is the dialog title.
	 */
	public static class AskField {
		final AskFieldFunc askFieldFunc;
		final EvalNode availNode;
		final int varpos;
		final EvalNode labelNode;

		AskField(final int varpos, final AskFieldFunc askFieldFunc, final EvalNode availnode, final EvalNode labelNode) {
			this.availNode = availnode;
			this.askFieldFunc = askFieldFunc;
			this.varpos = varpos;
			this.labelNode = labelNode;
		}

		/**
		 * Either node may be absent, so only the non-null ones are reported as children.
		 */
		public void getChildNodes(final List<EvalNode> nodes) {
			if(availNode!=null) {
				nodes.add(availNode);
			}
			if(labelNode!=null) {
				nodes.add(labelNode);
			}
		}
	}

	/**
	 * The order matters, because only the first field decides the dialog title.
	 */
	final AskField[] fields;

	public EvalAsk(final OtsClass typ,final AskField... f) {
		super(typ);
		fields = f;
	}

	@Override
	public void getChildNodes(final List<EvalNode> nodes) {
		for(final AskField f : fields) {
			f.getChildNodes(nodes);
		}
	}

	@Override
	public List<Object> eval(final EvalContext ctx) throws EvalException {
		final AskMethods askImpl = ctx.getEvaluator();
		AskDialog askDialog = null;
		for(int i=0; i < fields.length; i++) {
			final AskField f = fields[i];
			// Both nodes are evaluated for every field before anything is added, including when
			// the dialog could not be created.
			final List<?> labelValues = f.labelNode==null ? null : f.labelNode.eval(ctx);
			final List<Object> availValues = f.availNode==null ? null : f.availNode.eval(ctx);

			// An absent or empty label list gives a null label, and a non-String first value fails
			// with a ClassCastException.
			String label = labelValues!=null && !labelValues.isEmpty() ? (String)labelValues.get(0) : null;
			// Example: a first field with labels ["Name", "Settings"] gets the label "Name" and a
			// dialog titled "Settings"; a one-element list gives a null title.
			if(i == 0) {
				String title = labelValues!=null && labelValues.size()>=2 ? (String)labelValues.get(1) : null;
				askDialog = askImpl.createAskDialog(title);
			}
			// With no fields, or when createAskDialog returned null, no field is added and nothing
			// is shown.
			if(askDialog != null) {
				 f.askFieldFunc.addAskField(askDialog, ctx, label, f.varpos, availValues);
			}
		}
		if(askDialog != null) {
			askDialog.showAskDialog(ctx);
		}
		// The result is the evaluator wrapped in a one-element list, not the values that were
		// entered.
		return Collections.singletonList(ctx.getEvaluator());
	}

	public static AskField addAskField(final OTAskExpression askExpr, final List<Integer> opidx, final OtsRuntime rt, final CompilerContext.VarEntry ve, final EvalNode valueNode,final  EvalNode availableNode, final AskKind kind,final  List<AskOption> options) throws CompileException {
		AskFieldFunc askFieldFunc = null;

		// A Bool variable always becomes a checkbox, whatever kind or options were requested.
		if(ve.type == rt.corePkg.clsBool) {
			askFieldFunc = new AskFieldFunc(){
				@Override
				public  void addAskField(final AskDialog askDialog, final EvalContext ctx, final String valuestring, final int varid, final List<Object> availValues) {
					askDialog.addAskCheckField(ctx, valuestring, varid);
				}
			};
		} else {
			switch(kind) {
			case unknown:
				// Only an unknown kind with no available values becomes a text field, and the
				// converter is chosen from the variable's type.
				if(availableNode == null) {
					final AskMethods.TextFieldConv conv;
					if(ve.type == rt.corePkg.clsString) {
						conv = AskMethods.TEXTFIELD_STRING_CONV;
					} else if(ve.type == rt.corePkg.clsInt) {
						conv = AskMethods.TEXTFIELD_INT_CONV;
					} else if(ve.type == rt.corePkg.clsReal) {
						conv = AskMethods.TEXTFIELD_REAL_CONV;
					} else {
						throw new CompileException(askExpr, opidx, "Cannot ASK "+ve.type+" with TextField");
					}
					// Options are read once here and captured by the callback, so every evaluation
					// reuses the same flags.
					final boolean multiline = options.contains( AskOption.multiline );
					final boolean password  = options.contains( AskOption.password  );
					askFieldFunc = new AskFieldFunc(){
						@Override
						public  void addAskField(final AskDialog askDialog, final EvalContext ctx, final String valuestring, final int varid, final List<Object> availValues) {
							askDialog.addAskTextField(ctx, valuestring, varid, conv, multiline, password);
						}
					};
					break;
				}
				// with available values an unknown kind is shown as a combo
				//$FALL-THROUGH$
			case combo:
				askFieldFunc = new AskFieldFunc(){
					@Override
					public  void addAskField(final AskDialog askDialog, final EvalContext ctx, final String valuestring, final int varid, final List<Object> availValues) {
						askDialog.addAskComboField(ctx, valuestring, varid, availValues);
				}};
				break;
			// Each available value is "description extension" split at the first space; "Text
			// .txt" gives pattern "*.txt" and description "Text (*.txt)", while ".csv" gives
			// "*.csv" and "(*.csv)". A null list gives empty arrays.
			case file:
				askFieldFunc = new AskFieldFunc(){
					@Override
					public  void addAskField(final AskDialog askDialog, final EvalContext ctx, final String valuestring, final int varid, final List<Object> availValues) {
						final String[] filterPatterns;
						final String[] fileTypeDescs;
						final int ftm = availValues==null ? 0 : availValues.size();
						filterPatterns = new String[ftm];
						fileTypeDescs = new String[ftm];
						for(int j=0; j < ftm; j++) {
							final String allowed = (String) availValues.get(j);
							final int fsp = allowed.indexOf(' ');
							if(fsp == -1) {
								filterPatterns[j] = "*"+allowed;
								fileTypeDescs[j] = "("+filterPatterns[j]+")";
							} else {
								filterPatterns[j] = "*"+allowed.substring(fsp+1);
								fileTypeDescs[j] = allowed.substring(0, fsp)+" ("+filterPatterns[j]+")";
							}
						}
						askDialog.addAskFileField(ctx, valuestring, varid, filterPatterns, fileTypeDescs);
				}};
				break;
			case list:
				final boolean multiple = options.contains( AskOption.multiple );
				askFieldFunc = new AskFieldFunc(){
					@Override
					public  void addAskField(final AskDialog askDialog, final EvalContext ctx, final String valuestring, final int varid, final List<Object> availValues) {
						askDialog.addAskListField(ctx, valuestring, varid, availValues, multiple);
				}};
				break;
			case radio:
				askFieldFunc = new AskFieldFunc(){
					@Override
					public  void addAskField(final AskDialog askDialog, final EvalContext ctx, final String valuestring, final int varid, final List<Object> availValues) {
						askDialog.addAskRadioField(ctx, valuestring, varid, availValues);
				}};
				break;
			// Kinds with no case here, duallist and image, are rejected at compile time.
			default:
				throw new CompileException(askExpr, opidx, "Unsupported AskKind "+kind);
			}
		}
		return new AskField(ve.index, askFieldFunc, availableNode, valueNode);
	}

}
