/*
 * Turns each reduction of an LR parse into an Otscript syntax-tree value. The java_cup lr_parser
 * calls CUP$OtscriptParser$do_action with the number of the production it is reducing and its
 * symbol stack. The matching case reads that production's symbols from the stack top downward,
 * builds an AST node, a list or a plain value, and returns it inside a new Symbol that carries a
 * nonterminal number and a source span. Small values built by low-level cases, such as name part
 * lists, option lists, argument lists, blocks and literals, are picked up by higher-level cases as
 * the parse climbs through expressions to instructions and then to the instruction list. Several
 * list-building cases append to the object an earlier reduction created, so those lists are
 * mutated in place rather than copied. Case 1 ends the parse by calling done_parsing on the
 * lr_parser.
 */
package com.lanvebex.catrgn.otscript.parser;

import com.lanvebex.catrgn.otscript.ast.OTAllExpression;
import com.lanvebex.catrgn.otscript.ast.OTAskExpression;
import com.lanvebex.catrgn.otscript.ast.OTAssignExpression;
import com.lanvebex.catrgn.otscript.ast.OTAttribute;
import com.lanvebex.catrgn.otscript.ast.OTBinaryExpression;
import com.lanvebex.catrgn.otscript.ast.OTBinaryOperator;
import com.lanvebex.catrgn.otscript.ast.OTBlockExpression;
import com.lanvebex.catrgn.otscript.ast.OTCatchExpression;
import com.lanvebex.catrgn.otscript.ast.OTClass;
import com.lanvebex.catrgn.otscript.ast.OTCollectExpression;
import com.lanvebex.catrgn.otscript.ast.OTConditionalExpression;
import com.lanvebex.catrgn.otscript.ast.OTConstructorExpression;
import com.lanvebex.catrgn.otscript.ast.OTDeclarationExpression;
import com.lanvebex.catrgn.otscript.ast.OTDeclareAssignExpression;
import com.lanvebex.catrgn.otscript.ast.OTDefaultExpression;
import com.lanvebex.catrgn.otscript.ast.OTEachExpression;
import com.lanvebex.catrgn.otscript.ast.OTEachIndexExpression;
import com.lanvebex.catrgn.otscript.ast.OTExpression;
import com.lanvebex.catrgn.otscript.ast.OTFilterExpression;
import com.lanvebex.catrgn.otscript.ast.OTGetObjectExpression;
import com.lanvebex.catrgn.otscript.ast.OTISAExpression;
import com.lanvebex.catrgn.otscript.ast.OTIfExpression;
import com.lanvebex.catrgn.otscript.ast.OTInstruction;
import com.lanvebex.catrgn.otscript.ast.OTLiteral;
import com.lanvebex.catrgn.otscript.ast.OTLoopWhenAbsentExpression;
import com.lanvebex.catrgn.otscript.ast.OTMethod;
import com.lanvebex.catrgn.otscript.ast.OTMethodCallExpression;
import com.lanvebex.catrgn.otscript.ast.OTOption;
import com.lanvebex.catrgn.otscript.ast.OTPackage;
import com.lanvebex.catrgn.otscript.ast.OTParameter;
import com.lanvebex.catrgn.otscript.ast.OTRecursiveLoopExpression;
import com.lanvebex.catrgn.otscript.ast.OTRule;
import com.lanvebex.catrgn.otscript.ast.OTSelectUniqueExpression;
import com.lanvebex.catrgn.otscript.ast.OTSortByExpression;
import com.lanvebex.catrgn.otscript.ast.OTThisExpression;
import com.lanvebex.catrgn.otscript.ast.OTTopLevelBlock;
import com.lanvebex.catrgn.otscript.ast.OTTryCatchExpression;
import com.lanvebex.catrgn.otscript.ast.OTUnaryExpression;
import com.lanvebex.catrgn.otscript.ast.OTUnaryOperator;
import com.lanvebex.catrgn.otscript.ast.OTVarOrCallExpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

/**
 * Holds the semantic actions of the Otscript grammar behind a single dispatch method. It has
 * package access and is tied to the OtscriptParser given to its constructor.
 */
class CUP$OtscriptParser$actions {
   /**
    * Parser this action object was created for; the field is final, so it stays fixed for the
    * object's lifetime.
    */
   private final OtscriptParser parser;

   /**
    * Binds the actions to one parser. The constructor is package-private, so only code in this
    * package can create an action object.
    */
   CUP$OtscriptParser$actions(OtscriptParser parser) {
      this.parser = parser;
   }

   /**
    * Runs the action for production actionId and returns the Symbol that stands for the whole
    * production. The element at index top is the production's rightmost symbol, so elementAt(top -
    * k) is the k-th symbol counting leftward, and an n-symbol production spans top-(n-1) to top-0.
    * The returned Symbol holds a nonterminal number, a left and a right position, and the value
    * built here. A failed cast (ClassCastException) or an exception from a node constructor
    * propagates out to the lr_parser.
    */
   public final Symbol CUP$OtscriptParser$do_action(int actionId, lr_parser cupParser, Stack stack, int top) throws Exception {
      // Scratch locals shared by all cases. Each case assigns the ones it reads before reading
      // them, so no value passes from one case, or one call, to the next.
      Object result;
      int left;
      int right;
      int left1;
      int right1;
      Object value;
      Object value1;
      int left2;
      int right2;
      int left3;
      int right3;
      int left4;
      int right4;
      int left5;
      int right5;
      int left6;
      int right6;
      int left7;
      int right7;
      // There is one case per production number from 0 to 137. Any other number falls to the
      // default branch and throws, so the parse tables and this switch must stay numbered alike.
      switch(actionId) {
      // Empty production for symbol 1. No stack symbol belongs to it, so left and right are both
      // the right position of the current top symbol, which gives a zero-width span just after it;
      // the value is null.
      case 0:
         return new Symbol(1, ((Symbol)stack.elementAt(top - 0)).right, ((Symbol)stack.elementAt(top - 0)).right, null);
      // Reduces to symbol 0, which ends the parse. The list at top-1 becomes the final value, and
      // the span runs from that list's left edge to the right edge of the last symbol at top-0.
      case 1: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 1)).left;
         right = ((Symbol)stack.elementAt(top - 1)).right;
         List instructions = (List)((Symbol)stack.elementAt(top - 1)).value;
         Symbol symbol = new Symbol(0, ((Symbol)stack.elementAt(top - 1)).left, ((Symbol)stack.elementAt(top - 0)).right, instructions);
         // This is the only case in the switch that calls done_parsing, so it is the only way a
         // successful parse stops the lr_parser's loop. The Symbol is built first and returned
         // afterwards.
         cupParser.done_parsing();
         return symbol;
      }
      // Two-symbol form of symbol 1. It keeps the instruction list from top-1 as is and only
      // widens the span to take in the trailing symbol at top-0.
      case 2: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 1)).left;
         right = ((Symbol)stack.elementAt(top - 1)).right;
         List instructions = (List)((Symbol)stack.elementAt(top - 1)).value;
         return new Symbol(1, ((Symbol)stack.elementAt(top - 1)).left, ((Symbol)stack.elementAt(top - 0)).right, instructions);
      }
      // Starts the instruction list for symbol 2 with a single instruction in a fresh ArrayList.
      // Case 4 later appends to this same object, so the list has to stay growable.
      case 3: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTInstruction instruction = (OTInstruction)((Symbol)stack.elementAt(top - 0)).value;
         List list = new ArrayList<>();
         list.add(instruction);
         return new Symbol(2, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, list);
      }
      // Extends symbol 2 from three symbols: the list at top-2, a separator at top-1 that is not
      // read, and the next instruction at top-0. The instruction is appended in place and the same
      // list object is returned. With three instructions, for example, one list grows from size 1
      // to 3 across two reductions of this case.
      case 4: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         List instructions = (List)((Symbol)stack.elementAt(top - 2)).value;
         left1 = ((Symbol)stack.elementAt(top - 0)).left;
         right1 = ((Symbol)stack.elementAt(top - 0)).right;
         instructions.add((OTInstruction)((Symbol)stack.elementAt(top - 0)).value);
         return new Symbol(2, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, instructions);
      }
      // Builds an OTMethod from an eleven-symbol production spanning top-10 to top-0. The keyword
      // at top-10 gives both the Symbol's left edge and the node's own position. Name, parameters,
      // options and body come from top-9, top-7, top-5 and top-3, and three string literals come
      // from top-2 through top-0; top-8, top-6 and top-4 are not read. Casting null succeeds in
      // Java, so any part that reduced to null reaches the constructor as null.
      case 5: {
         result = null;
         int keywordLeft = ((Symbol)stack.elementAt(top - 10)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 10)).right;
         value = ((Symbol)stack.elementAt(top - 10)).value;
         left1 = ((Symbol)stack.elementAt(top - 9)).left;
         right1 = ((Symbol)stack.elementAt(top - 9)).right;
         List name = (List)((Symbol)stack.elementAt(top - 9)).value;
         left2 = ((Symbol)stack.elementAt(top - 7)).left;
         right2 = ((Symbol)stack.elementAt(top - 7)).right;
         List parameters = (List)((Symbol)stack.elementAt(top - 7)).value;
         left3 = ((Symbol)stack.elementAt(top - 5)).left;
         right3 = ((Symbol)stack.elementAt(top - 5)).right;
         List options = (List)((Symbol)stack.elementAt(top - 5)).value;
         left4 = ((Symbol)stack.elementAt(top - 3)).left;
         right4 = ((Symbol)stack.elementAt(top - 3)).right;
         OTExpression body = (OTExpression)((Symbol)stack.elementAt(top - 3)).value;
         left5 = ((Symbol)stack.elementAt(top - 2)).left;
         right5 = ((Symbol)stack.elementAt(top - 2)).right;
         OTLiteral.OTStringLiteral string1 = (OTLiteral.OTStringLiteral)((Symbol)stack.elementAt(top - 2)).value;
         left6 = ((Symbol)stack.elementAt(top - 1)).left;
         right6 = ((Symbol)stack.elementAt(top - 1)).right;
         OTLiteral.OTStringLiteral string2 = (OTLiteral.OTStringLiteral)((Symbol)stack.elementAt(top - 1)).value;
         left7 = ((Symbol)stack.elementAt(top - 0)).left;
         right7 = ((Symbol)stack.elementAt(top - 0)).right;
         OTLiteral.OTStringLiteral string3 = (OTLiteral.OTStringLiteral)((Symbol)stack.elementAt(top - 0)).value;
         // The name arrives as a list of parts and goes through Util.dotName before it reaches the
         // node. Every single name list that this switch hands to a node goes through that same
         // call.
         OTMethod method = new OTMethod(Util.dotName(name), parameters, body, options, string1, string2, string3, keywordLeft, keywordRight);
         return new Symbol(3, ((Symbol)stack.elementAt(top - 10)).left, ((Symbol)stack.elementAt(top - 0)).right, method);
      }
      // Builds an OTRule with no parameter from nine symbols: keyword at top-8, name at top-7,
      // options at top-6, body at top-4, then a string literal and two expressions in the last
      // three slots. top-5 and top-3 are not read, and null goes in the parameter position. Case 7
      // has the same offsets from the options onward; only the keyword and name sit three slots
      // further down there.
      case 6: {
         result = null;
         int keywordLeft = ((Symbol)stack.elementAt(top - 8)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 8)).right;
         value = ((Symbol)stack.elementAt(top - 8)).value;
         left1 = ((Symbol)stack.elementAt(top - 7)).left;
         right1 = ((Symbol)stack.elementAt(top - 7)).right;
         List name = (List)((Symbol)stack.elementAt(top - 7)).value;
         left2 = ((Symbol)stack.elementAt(top - 6)).left;
         right2 = ((Symbol)stack.elementAt(top - 6)).right;
         List options = (List)((Symbol)stack.elementAt(top - 6)).value;
         left3 = ((Symbol)stack.elementAt(top - 4)).left;
         right3 = ((Symbol)stack.elementAt(top - 4)).right;
         OTExpression body = (OTExpression)((Symbol)stack.elementAt(top - 4)).value;
         left4 = ((Symbol)stack.elementAt(top - 2)).left;
         right4 = ((Symbol)stack.elementAt(top - 2)).right;
         OTLiteral.OTStringLiteral string1 = (OTLiteral.OTStringLiteral)((Symbol)stack.elementAt(top - 2)).value;
         left5 = ((Symbol)stack.elementAt(top - 1)).left;
         right5 = ((Symbol)stack.elementAt(top - 1)).right;
         OTExpression expression1 = (OTExpression)((Symbol)stack.elementAt(top - 1)).value;
         left6 = ((Symbol)stack.elementAt(top - 0)).left;
         right6 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression expression2 = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTRule rule = new OTRule(Util.dotName(name), null, body, options, string1, expression1, expression2, keywordLeft, keywordRight);
         return new Symbol(3, ((Symbol)stack.elementAt(top - 8)).left, ((Symbol)stack.elementAt(top - 0)).right, rule);
      }
      // Rule form with a single OTParameter at top-8, between the name at top-10 and the options
      // at top-6; top-9 and top-7 around it are not read. The production has twelve symbols, so
      // the span starts at the keyword at top-11. The parameter is one node, not a list, so this
      // form carries exactly one parameter.
      case 7: {
         result = null;
         int keywordLeft = ((Symbol)stack.elementAt(top - 11)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 11)).right;
         value = ((Symbol)stack.elementAt(top - 11)).value;
         left1 = ((Symbol)stack.elementAt(top - 10)).left;
         right1 = ((Symbol)stack.elementAt(top - 10)).right;
         List name = (List)((Symbol)stack.elementAt(top - 10)).value;
         left2 = ((Symbol)stack.elementAt(top - 8)).left;
         right2 = ((Symbol)stack.elementAt(top - 8)).right;
         OTParameter parameter = (OTParameter)((Symbol)stack.elementAt(top - 8)).value;
         left3 = ((Symbol)stack.elementAt(top - 6)).left;
         right3 = ((Symbol)stack.elementAt(top - 6)).right;
         List options = (List)((Symbol)stack.elementAt(top - 6)).value;
         left4 = ((Symbol)stack.elementAt(top - 4)).left;
         right4 = ((Symbol)stack.elementAt(top - 4)).right;
         OTExpression body = (OTExpression)((Symbol)stack.elementAt(top - 4)).value;
         left5 = ((Symbol)stack.elementAt(top - 2)).left;
         right5 = ((Symbol)stack.elementAt(top - 2)).right;
         OTLiteral.OTStringLiteral string1 = (OTLiteral.OTStringLiteral)((Symbol)stack.elementAt(top - 2)).value;
         left6 = ((Symbol)stack.elementAt(top - 1)).left;
         right6 = ((Symbol)stack.elementAt(top - 1)).right;
         OTExpression expression1 = (OTExpression)((Symbol)stack.elementAt(top - 1)).value;
         left7 = ((Symbol)stack.elementAt(top - 0)).left;
         right7 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression expression2 = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTRule rule = new OTRule(Util.dotName(name), parameter, body, options, string1, expression1, expression2, keywordLeft, keywordRight);
         return new Symbol(3, ((Symbol)stack.elementAt(top - 11)).left, ((Symbol)stack.elementAt(top - 0)).right, rule);
      }
      // Package instruction from a keyword at top-1 and a name list at top-0. The node takes the
      // keyword's position, and the Symbol spans both symbols.
      case 8: {
         result = null;
         int keywordLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 1)).right;
         value = ((Symbol)stack.elementAt(top - 1)).value;
         left1 = ((Symbol)stack.elementAt(top - 0)).left;
         right1 = ((Symbol)stack.elementAt(top - 0)).right;
         List name = (List)((Symbol)stack.elementAt(top - 0)).value;
         OTPackage otPackage = new OTPackage(Util.dotName(name), keywordLeft, keywordRight);
         return new Symbol(3, ((Symbol)stack.elementAt(top - 1)).left, ((Symbol)stack.elementAt(top - 0)).right, otPackage);
      }
      // Package instruction without a name list. The symbol at top-0 supplies only the span's
      // right edge, and the node gets Util.DEFAULT_PKG in place of a converted name.
      case 9: {
         result = null;
         int keywordLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 1)).right;
         value = ((Symbol)stack.elementAt(top - 1)).value;
         OTPackage otPackage = new OTPackage(Util.DEFAULT_PKG, keywordLeft, keywordRight);
         return new Symbol(3, ((Symbol)stack.elementAt(top - 1)).left, ((Symbol)stack.elementAt(top - 0)).right, otPackage);
      }
      // Builds an OTClass from seven symbols: keyword at top-6, name at top-5, options at top-4, a
      // list of super-type names at top-2, and two string literals at top-1 and top-0; top-3 is
      // not read. The super-type value is a list whose elements are themselves name lists, which
      // is the shape cases 106 and 107 build. It is converted as a whole with Util.dotNames.
      case 10: {
         result = null;
         int keywordLeft = ((Symbol)stack.elementAt(top - 6)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 6)).right;
         value = ((Symbol)stack.elementAt(top - 6)).value;
         left1 = ((Symbol)stack.elementAt(top - 5)).left;
         right1 = ((Symbol)stack.elementAt(top - 5)).right;
         List name = (List)((Symbol)stack.elementAt(top - 5)).value;
         left2 = ((Symbol)stack.elementAt(top - 4)).left;
         right2 = ((Symbol)stack.elementAt(top - 4)).right;
         List options = (List)((Symbol)stack.elementAt(top - 4)).value;
         left3 = ((Symbol)stack.elementAt(top - 2)).left;
         right3 = ((Symbol)stack.elementAt(top - 2)).right;
         List superNames = (List)((Symbol)stack.elementAt(top - 2)).value;
         left4 = ((Symbol)stack.elementAt(top - 1)).left;
         right4 = ((Symbol)stack.elementAt(top - 1)).right;
         OTLiteral.OTStringLiteral string1 = (OTLiteral.OTStringLiteral)((Symbol)stack.elementAt(top - 1)).value;
         left5 = ((Symbol)stack.elementAt(top - 0)).left;
         right5 = ((Symbol)stack.elementAt(top - 0)).right;
         OTLiteral.OTStringLiteral string2 = (OTLiteral.OTStringLiteral)((Symbol)stack.elementAt(top - 0)).value;
         OTClass otClass = new OTClass(Util.dotName(name), Util.dotNames(superNames), options, string1, string2, keywordLeft, keywordRight);
         return new Symbol(3, ((Symbol)stack.elementAt(top - 6)).left, ((Symbol)stack.elementAt(top - 0)).right, otClass);
      }
      // Uses the same seven-symbol layout as case 10. Here top-2 is a single name list, converted
      // with Util.dotName, and it becomes the type name of an OTAttribute.
      case 11: {
         result = null;
         int keywordLeft = ((Symbol)stack.elementAt(top - 6)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 6)).right;
         value = ((Symbol)stack.elementAt(top - 6)).value;
         left1 = ((Symbol)stack.elementAt(top - 5)).left;
         right1 = ((Symbol)stack.elementAt(top - 5)).right;
         List name = (List)((Symbol)stack.elementAt(top - 5)).value;
         left2 = ((Symbol)stack.elementAt(top - 4)).left;
         right2 = ((Symbol)stack.elementAt(top - 4)).right;
         List options = (List)((Symbol)stack.elementAt(top - 4)).value;
         left3 = ((Symbol)stack.elementAt(top - 2)).left;
         right3 = ((Symbol)stack.elementAt(top - 2)).right;
         List typeName = (List)((Symbol)stack.elementAt(top - 2)).value;
         left4 = ((Symbol)stack.elementAt(top - 1)).left;
         right4 = ((Symbol)stack.elementAt(top - 1)).right;
         OTLiteral.OTStringLiteral string1 = (OTLiteral.OTStringLiteral)((Symbol)stack.elementAt(top - 1)).value;
         left5 = ((Symbol)stack.elementAt(top - 0)).left;
         right5 = ((Symbol)stack.elementAt(top - 0)).right;
         OTLiteral.OTStringLiteral string2 = (OTLiteral.OTStringLiteral)((Symbol)stack.elementAt(top - 0)).value;
         OTAttribute attribute = new OTAttribute(Util.dotName(name), Util.dotName(typeName), options, string1, string2, keywordLeft, keywordRight);
         return new Symbol(3, ((Symbol)stack.elementAt(top - 6)).left, ((Symbol)stack.elementAt(top - 0)).right, attribute);
      }
      // Wraps a lone expression as an OTTopLevelBlock so it can stand in the instruction list
      // beside packages, classes, methods and rules. The block node takes the expression's span.
      case 12: {
         result = null;
         int blockLeft = ((Symbol)stack.elementAt(top - 0)).left;
         int blockRight = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression expression = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTTopLevelBlock block = new OTTopLevelBlock(expression, blockLeft, blockRight);
         return new Symbol(3, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, block);
      }
      // Empty production that starts every options list for symbol 4. It creates a new empty
      // ArrayList rather than null and places it at a zero-width span after the current top
      // symbol. Cases 14 and 15 only append to such a list, so a node given options from symbol 4
      // receives a list that may be empty but is never null.
      case 13: {
         result = null;
         ArrayList list = new ArrayList<>(0);
         return new Symbol(4, ((Symbol)stack.elementAt(top - 0)).right, ((Symbol)stack.elementAt(top - 0)).right, list);
      }
      // Appends an option without a value. The list is at top-2, a separator at top-1 is not read,
      // and the option name string is at top-0. The OTOption gets null as its value and the name
      // token's position, and the span grows to the name's right edge.
      case 14: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         List options = (List)((Symbol)stack.elementAt(top - 2)).value;
         int optionLeft = ((Symbol)stack.elementAt(top - 0)).left;
         int optionRight = ((Symbol)stack.elementAt(top - 0)).right;
         String optionName = (String)((Symbol)stack.elementAt(top - 0)).value;
         options.add(new OTOption(optionName, null, optionLeft, optionRight));
         return new Symbol(4, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, options);
      }
      // Appends an option with a value from six symbols: the list at top-5, the name at top-3 and
      // the value expression at top-1; top-4, top-2 and top-0 are not read. The Symbol's right
      // edge is the closing symbol at top-0, while the OTOption keeps the name token's position.
      // With two options already present, for example, this leaves the same list holding three.
      case 15: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 5)).left;
         right = ((Symbol)stack.elementAt(top - 5)).right;
         List options = (List)((Symbol)stack.elementAt(top - 5)).value;
         int optionLeft = ((Symbol)stack.elementAt(top - 3)).left;
         int optionRight = ((Symbol)stack.elementAt(top - 3)).right;
         String optionName = (String)((Symbol)stack.elementAt(top - 3)).value;
         left2 = ((Symbol)stack.elementAt(top - 1)).left;
         right2 = ((Symbol)stack.elementAt(top - 1)).right;
         OTExpression optionValue = (OTExpression)((Symbol)stack.elementAt(top - 1)).value;
         options.add(new OTOption(optionName, optionValue, optionLeft, optionRight));
         return new Symbol(4, ((Symbol)stack.elementAt(top - 5)).left, ((Symbol)stack.elementAt(top - 0)).right, options);
      }
      // Empty form of the optional symbol 5: a null value at a zero-width span after the current
      // top symbol. Cases 18, 20, 22, 24, 26, 50, 52, 54 and 136 follow the same pattern for their
      // own symbols.
      case 16:
         return new Symbol(5, ((Symbol)stack.elementAt(top - 0)).right, ((Symbol)stack.elementAt(top - 0)).right, null);
      // Present form of symbol 5. A leading symbol at top-1 is not read, and the string literal is
      // at top-0. The span starts at the leading symbol so that the whole clause is covered, while
      // the literal keeps its own position.
      case 17: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTLiteral.OTStringLiteral string = (OTLiteral.OTStringLiteral)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(5, ((Symbol)stack.elementAt(top - 1)).left, ((Symbol)stack.elementAt(top - 0)).right, string);
      }
      case 18:
         return new Symbol(6, ((Symbol)stack.elementAt(top - 0)).right, ((Symbol)stack.elementAt(top - 0)).right, null);
      // Present form of symbol 6, with the same two-symbol layout as case 17. The literal at top-0
      // is the value.
      case 19: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTLiteral.OTStringLiteral string = (OTLiteral.OTStringLiteral)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(6, ((Symbol)stack.elementAt(top - 1)).left, ((Symbol)stack.elementAt(top - 0)).right, string);
      }
      case 20:
         return new Symbol(7, ((Symbol)stack.elementAt(top - 0)).right, ((Symbol)stack.elementAt(top - 0)).right, null);
      // Present form of symbol 7, laid out like case 17 but carrying an expression instead of a
      // string literal.
      case 21: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression expression = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(7, ((Symbol)stack.elementAt(top - 1)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      case 22:
         return new Symbol(8, ((Symbol)stack.elementAt(top - 0)).right, ((Symbol)stack.elementAt(top - 0)).right, null);
      // Present form of symbol 8, with the same two-symbol layout as case 17 and a string literal
      // value.
      case 23: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTLiteral.OTStringLiteral string = (OTLiteral.OTStringLiteral)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(8, ((Symbol)stack.elementAt(top - 1)).left, ((Symbol)stack.elementAt(top - 0)).right, string);
      }
      case 24:
         return new Symbol(9, ((Symbol)stack.elementAt(top - 0)).right, ((Symbol)stack.elementAt(top - 0)).right, null);
      // Present form of symbol 9, with the same two-symbol layout as case 21 and an expression
      // value.
      case 25: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression expression = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(9, ((Symbol)stack.elementAt(top - 1)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // The empty form of symbol 10 is null, not an empty list, so a node built from symbol 10
      // must accept a null parameter list. Options behave differently: case 13 starts them as an
      // empty list.
      case 26:
         return new Symbol(10, ((Symbol)stack.elementAt(top - 0)).right, ((Symbol)stack.elementAt(top - 0)).right, null);
      // Forwards the parameter list from top-0 as symbol 10, keeping the same object and the same
      // span.
      case 27: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         List parameters = (List)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(10, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, parameters);
      }
      // Starts a parameter list holding one OTParameter in a new ArrayList; case 29 appends to it.
      case 28: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTParameter parameter = (OTParameter)((Symbol)stack.elementAt(top - 0)).value;
         List list = new ArrayList<>();
         list.add(parameter);
         return new Symbol(11, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, list);
      }
      // Appends the parameter at top-0 to the list at top-2 in place, skipping the separator at
      // top-1. Each new parameter goes to the end, so the list keeps source order.
      case 29: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         List parameters = (List)((Symbol)stack.elementAt(top - 2)).value;
         left1 = ((Symbol)stack.elementAt(top - 0)).left;
         right1 = ((Symbol)stack.elementAt(top - 0)).right;
         parameters.add((OTParameter)((Symbol)stack.elementAt(top - 0)).value);
         return new Symbol(11, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, parameters);
      }
      // Builds one OTParameter from four symbols: the name string at top-3, the options list at
      // top-2 and the type name list at top-0; top-1 is not read. The node's position is the name
      // token's, while the Symbol's span runs from the name to the end of the type name.
      case 30: {
         result = null;
         int nameLeft = ((Symbol)stack.elementAt(top - 3)).left;
         int nameRight = ((Symbol)stack.elementAt(top - 3)).right;
         String name = (String)((Symbol)stack.elementAt(top - 3)).value;
         left1 = ((Symbol)stack.elementAt(top - 2)).left;
         right1 = ((Symbol)stack.elementAt(top - 2)).right;
         List options = (List)((Symbol)stack.elementAt(top - 2)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         List typeName = (List)((Symbol)stack.elementAt(top - 0)).value;
         OTParameter parameter = new OTParameter(name, Util.dotName(typeName), options, nameLeft, nameRight);
         return new Symbol(12, ((Symbol)stack.elementAt(top - 3)).left, ((Symbol)stack.elementAt(top - 0)).right, parameter);
      }
      // Forwards the expression at top-0 as symbol 13 with its span unchanged. Cases 32 to 36
      // build the other forms of that symbol.
      case 31: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression expression = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(13, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Declaration with an initializer, from four symbols: keyword at top-3, variable name string
      // at top-2 and initializer expression at top-0; top-1 is not read. The node takes the
      // keyword's position.
      case 32: {
         result = null;
         int keywordLeft = ((Symbol)stack.elementAt(top - 3)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 3)).right;
         value = ((Symbol)stack.elementAt(top - 3)).value;
         left1 = ((Symbol)stack.elementAt(top - 2)).left;
         right1 = ((Symbol)stack.elementAt(top - 2)).right;
         String name = (String)((Symbol)stack.elementAt(top - 2)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression initializer = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTDeclareAssignExpression expression = new OTDeclareAssignExpression(name, initializer, keywordLeft, keywordRight);
         return new Symbol(13, ((Symbol)stack.elementAt(top - 3)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Declaration with a type instead of an initializer. It uses the same four-symbol layout as
      // case 32, but top-0 is a type name list converted with Util.dotName.
      case 33: {
         result = null;
         int keywordLeft = ((Symbol)stack.elementAt(top - 3)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 3)).right;
         value = ((Symbol)stack.elementAt(top - 3)).value;
         left1 = ((Symbol)stack.elementAt(top - 2)).left;
         right1 = ((Symbol)stack.elementAt(top - 2)).right;
         String name = (String)((Symbol)stack.elementAt(top - 2)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         List typeName = (List)((Symbol)stack.elementAt(top - 0)).value;
         OTDeclarationExpression expression = new OTDeclarationExpression(name, Util.dotName(typeName), keywordLeft, keywordRight);
         return new Symbol(13, ((Symbol)stack.elementAt(top - 3)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Builds an OTAskExpression from five symbols: keyword at top-4, name string at top-3,
      // options list at top-2, and two expressions at top-1 and top-0. The constructor takes the
      // two expressions before the options, so its argument order differs from the stack order.
      case 34: {
         result = null;
         int keywordLeft = ((Symbol)stack.elementAt(top - 4)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 4)).right;
         value = ((Symbol)stack.elementAt(top - 4)).value;
         left1 = ((Symbol)stack.elementAt(top - 3)).left;
         right1 = ((Symbol)stack.elementAt(top - 3)).right;
         String name = (String)((Symbol)stack.elementAt(top - 3)).value;
         left2 = ((Symbol)stack.elementAt(top - 2)).left;
         right2 = ((Symbol)stack.elementAt(top - 2)).right;
         List options = (List)((Symbol)stack.elementAt(top - 2)).value;
         left3 = ((Symbol)stack.elementAt(top - 1)).left;
         right3 = ((Symbol)stack.elementAt(top - 1)).right;
         OTExpression expression1 = (OTExpression)((Symbol)stack.elementAt(top - 1)).value;
         left4 = ((Symbol)stack.elementAt(top - 0)).left;
         right4 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression expression2 = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTAskExpression expression = new OTAskExpression(name, expression1, expression2, options, keywordLeft, keywordRight);
         return new Symbol(13, ((Symbol)stack.elementAt(top - 4)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Assignment from three symbols: the target expression at top-2, the operator token's String
      // value at top-1 and the assigned expression at top-0. The operator text is passed through
      // as is. The node's position is the target's, not the operator's.
      case 35: {
         result = null;
         int targetLeft = ((Symbol)stack.elementAt(top - 2)).left;
         int targetRight = ((Symbol)stack.elementAt(top - 2)).right;
         OTExpression target = (OTExpression)((Symbol)stack.elementAt(top - 2)).value;
         left1 = ((Symbol)stack.elementAt(top - 1)).left;
         right1 = ((Symbol)stack.elementAt(top - 1)).right;
         String operator = (String)((Symbol)stack.elementAt(top - 1)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression assigned = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTAssignExpression expression = new OTAssignExpression(operator, target, assigned, targetLeft, targetRight);
         return new Symbol(13, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Try-catch from two symbols: the tried expression at top-1 and the catch list at top-0.
      // This production has no keyword symbol of its own, so the node's position comes from the
      // tried expression.
      case 36: {
         result = null;
         int tryLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int tryRight = ((Symbol)stack.elementAt(top - 1)).right;
         OTExpression tried = (OTExpression)((Symbol)stack.elementAt(top - 1)).value;
         left1 = ((Symbol)stack.elementAt(top - 0)).left;
         right1 = ((Symbol)stack.elementAt(top - 0)).right;
         List catches = (List)((Symbol)stack.elementAt(top - 0)).value;
         OTTryCatchExpression expression = new OTTryCatchExpression(tried, catches, tryLeft, tryRight);
         return new Symbol(13, ((Symbol)stack.elementAt(top - 1)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Starts the catch list with one OTCatchExpression in an ArrayList of initial capacity 1.
      // The list grows as usual if case 38 appends more catches.
      case 37: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTCatchExpression catchExpression = (OTCatchExpression)((Symbol)stack.elementAt(top - 0)).value;
         List list = new ArrayList<>(1);
         list.add(catchExpression);
         return new Symbol(14, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, list);
      }
      // Appends the catch at top-0 to the list at top-1. There is no separator symbol between
      // catches, and the list object from case 37 is reused.
      case 38: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 1)).left;
         right = ((Symbol)stack.elementAt(top - 1)).right;
         List catches = (List)((Symbol)stack.elementAt(top - 1)).value;
         left1 = ((Symbol)stack.elementAt(top - 0)).left;
         right1 = ((Symbol)stack.elementAt(top - 0)).right;
         catches.add((OTCatchExpression)((Symbol)stack.elementAt(top - 0)).value);
         return new Symbol(14, ((Symbol)stack.elementAt(top - 1)).left, ((Symbol)stack.elementAt(top - 0)).right, catches);
      }
      // Catch clause without a name: keyword at top-1 and handler at top-0, with null passed as
      // the name.
      case 39: {
         result = null;
         int keywordLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 1)).right;
         value = ((Symbol)stack.elementAt(top - 1)).value;
         left1 = ((Symbol)stack.elementAt(top - 0)).left;
         right1 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression handler = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTCatchExpression expression = new OTCatchExpression(null, handler, keywordLeft, keywordRight);
         return new Symbol(15, ((Symbol)stack.elementAt(top - 1)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Catch clause with a name: keyword at top-3, name string at top-2 and handler at top-0;
      // top-1 is not read.
      case 40: {
         result = null;
         int keywordLeft = ((Symbol)stack.elementAt(top - 3)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 3)).right;
         value = ((Symbol)stack.elementAt(top - 3)).value;
         left1 = ((Symbol)stack.elementAt(top - 2)).left;
         right1 = ((Symbol)stack.elementAt(top - 2)).right;
         String name = (String)((Symbol)stack.elementAt(top - 2)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression handler = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTCatchExpression expression = new OTCatchExpression(name, handler, keywordLeft, keywordRight);
         return new Symbol(15, ((Symbol)stack.elementAt(top - 3)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Forwards the expression at top-0 as symbol 16, unchanged.
      case 41: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression expression = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(16, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Conditional expression from three symbols: the subject at top-2, the list of
      // OTIfExpression branches at top-1, and the otherwise part at top-0, which is passed as is,
      // null included. The node takes the subject's position.
      case 42: {
         result = null;
         int subjectLeft = ((Symbol)stack.elementAt(top - 2)).left;
         int subjectRight = ((Symbol)stack.elementAt(top - 2)).right;
         OTExpression subject = (OTExpression)((Symbol)stack.elementAt(top - 2)).value;
         left1 = ((Symbol)stack.elementAt(top - 1)).left;
         right1 = ((Symbol)stack.elementAt(top - 1)).right;
         List ifs = (List)((Symbol)stack.elementAt(top - 1)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression otherwise = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTConditionalExpression expression = new OTConditionalExpression(subject, ifs, otherwise, subjectLeft, subjectRight);
         return new Symbol(16, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Default expression: subject at top-2 and fallback at top-0, with top-1 not read. The node
      // takes the subject's position.
      case 43: {
         result = null;
         int subjectLeft = ((Symbol)stack.elementAt(top - 2)).left;
         int subjectRight = ((Symbol)stack.elementAt(top - 2)).right;
         OTExpression subject = (OTExpression)((Symbol)stack.elementAt(top - 2)).value;
         left1 = ((Symbol)stack.elementAt(top - 0)).left;
         right1 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression fallback = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTDefaultExpression expression = new OTDefaultExpression(subject, fallback, subjectLeft, subjectRight);
         return new Symbol(16, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Starts the branch list with one OTIfExpression in an ArrayList of initial capacity 1; case
      // 45 appends to it.
      case 44: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTIfExpression ifExpression = (OTIfExpression)((Symbol)stack.elementAt(top - 0)).value;
         List list = new ArrayList<>(1);
         list.add(ifExpression);
         return new Symbol(18, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, list);
      }
      // Appends the branch at top-0 to the list at top-1 in place. Branches follow one another
      // with no separator symbol.
      case 45: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 1)).left;
         right = ((Symbol)stack.elementAt(top - 1)).right;
         List ifs = (List)((Symbol)stack.elementAt(top - 1)).value;
         left1 = ((Symbol)stack.elementAt(top - 0)).left;
         right1 = ((Symbol)stack.elementAt(top - 0)).right;
         ifs.add((OTIfExpression)((Symbol)stack.elementAt(top - 0)).value);
         return new Symbol(18, ((Symbol)stack.elementAt(top - 1)).left, ((Symbol)stack.elementAt(top - 0)).right, ifs);
      }
      // One branch of a conditional: the kind Integer at top-3 (the values cases 47 to 49 supply),
      // a literal at top-2 and the then-expression at top-0; top-1 is not read. The node's
      // position is the kind symbol's.
      case 46: {
         result = null;
         int kindLeft = ((Symbol)stack.elementAt(top - 3)).left;
         int kindRight = ((Symbol)stack.elementAt(top - 3)).right;
         Integer kind = (Integer)((Symbol)stack.elementAt(top - 3)).value;
         left1 = ((Symbol)stack.elementAt(top - 2)).left;
         right1 = ((Symbol)stack.elementAt(top - 2)).right;
         OTLiteral literal = (OTLiteral)((Symbol)stack.elementAt(top - 2)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression then = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTIfExpression expression = new OTIfExpression(kind, literal, then, kindLeft, kindRight);
         return new Symbol(17, ((Symbol)stack.elementAt(top - 3)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Cases 47 to 49 each map a single-symbol form to an OTIfExpression constant: IF here, IFNOT
      // in case 48 and IFRE in case 49. The span is that one symbol's.
      case 47: {
         result = null;
         Integer kind = OTIfExpression.IF;
         return new Symbol(19, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, kind);
      }
      case 48: {
         result = null;
         Integer kind = OTIfExpression.IFNOT;
         return new Symbol(19, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, kind);
      }
      case 49: {
         result = null;
         Integer kind = OTIfExpression.IFRE;
         return new Symbol(19, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, kind);
      }
      // Empty form of symbol 20: a null value at a zero-width span.
      case 50:
         return new Symbol(20, ((Symbol)stack.elementAt(top - 0)).right, ((Symbol)stack.elementAt(top - 0)).right, null);
      // Present form of symbol 20, from three symbols. Two leading symbols at top-2 and top-1 are
      // not read, and the expression is at top-0. The span starts at top-2.
      case 51: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression expression = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(20, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Empty form of symbol 21: a null value at a zero-width span.
      case 52:
         return new Symbol(21, ((Symbol)stack.elementAt(top - 0)).right, ((Symbol)stack.elementAt(top - 0)).right, null);
      // Present form of symbol 21: one leading symbol at top-1 that is not read, then the
      // expression, with the span starting at the leading symbol.
      case 53: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression expression = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(21, ((Symbol)stack.elementAt(top - 1)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Empty form of symbol 22: a null value at a zero-width span.
      case 54:
         return new Symbol(22, ((Symbol)stack.elementAt(top - 0)).right, ((Symbol)stack.elementAt(top - 0)).right, null);
      // Present form of symbol 22, laid out like case 53.
      case 55: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression expression = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(22, ((Symbol)stack.elementAt(top - 1)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Forwards the operand from top-0 to symbol 23. Each expression level from here down follows
      // one shape: one case forwards an operand unchanged, and the others wrap operands in a node
      // at that level.
      case 56: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression expression = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(23, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Binary form with three symbols: left operand at top-2, operator token at top-1, right
      // operand at top-0. The node records the operator token's position rather than the left
      // operand's, and gets false as its boolean argument. Cases 59, 63 to 68, 77, 78, 80 and 81
      // use this same layout with other operators.
      case 57: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         OTExpression leftOperand = (OTExpression)((Symbol)stack.elementAt(top - 2)).value;
         int operatorLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int operatorRight = ((Symbol)stack.elementAt(top - 1)).right;
         value1 = ((Symbol)stack.elementAt(top - 1)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression rightOperand = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTBinaryExpression expression = new OTBinaryExpression(leftOperand, rightOperand, OTBinaryOperator.or, false, operatorLeft, operatorRight);
         return new Symbol(23, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Forwards the operand at top-0 to symbol 24, unchanged.
      case 58: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression expression = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(24, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Builds an and node at symbol 24, with the same layout and false flag as case 57.
      case 59: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         OTExpression leftOperand = (OTExpression)((Symbol)stack.elementAt(top - 2)).value;
         int operatorLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int operatorRight = ((Symbol)stack.elementAt(top - 1)).right;
         value1 = ((Symbol)stack.elementAt(top - 1)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression rightOperand = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTBinaryExpression expression = new OTBinaryExpression(leftOperand, rightOperand, OTBinaryOperator.and, false, operatorLeft, operatorRight);
         return new Symbol(24, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Forwards the operand at top-0 to symbol 25, unchanged.
      case 60: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression expression = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(25, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Prefix not: the operator is at top-1 and the operand at top-0. The OTUnaryExpression gets
      // the operand's position, not the operator's, while the Symbol span starts at the operator.
      case 61: {
         result = null;
         int operandLeft = ((Symbol)stack.elementAt(top - 0)).left;
         int operandRight = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression operand = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTUnaryExpression expression = new OTUnaryExpression(operand, OTUnaryOperator.not, operandLeft, operandRight);
         return new Symbol(25, ((Symbol)stack.elementAt(top - 1)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Forwards the operand at top-0 to symbol 26, unchanged.
      case 62: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression expression = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(26, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Equality at symbol 26, built like case 57. Cases 64 to 68 differ only in the
      // OTBinaryOperator passed.
      case 63: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         OTExpression leftOperand = (OTExpression)((Symbol)stack.elementAt(top - 2)).value;
         int operatorLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int operatorRight = ((Symbol)stack.elementAt(top - 1)).right;
         value1 = ((Symbol)stack.elementAt(top - 1)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression rightOperand = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTBinaryExpression expression = new OTBinaryExpression(leftOperand, rightOperand, OTBinaryOperator.equals, false, operatorLeft, operatorRight);
         return new Symbol(26, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Inequality at symbol 26, with the same three-symbol layout and false flag.
      case 64: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         OTExpression leftOperand = (OTExpression)((Symbol)stack.elementAt(top - 2)).value;
         int operatorLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int operatorRight = ((Symbol)stack.elementAt(top - 1)).right;
         value1 = ((Symbol)stack.elementAt(top - 1)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression rightOperand = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTBinaryExpression expression = new OTBinaryExpression(leftOperand, rightOperand, OTBinaryOperator.notEquals, false, operatorLeft, operatorRight);
         return new Symbol(26, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Less-than at symbol 26, with the three-symbol layout; case 69 builds the four-symbol
      // variant of this operator.
      case 65: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         OTExpression leftOperand = (OTExpression)((Symbol)stack.elementAt(top - 2)).value;
         int operatorLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int operatorRight = ((Symbol)stack.elementAt(top - 1)).right;
         value1 = ((Symbol)stack.elementAt(top - 1)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression rightOperand = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTBinaryExpression expression = new OTBinaryExpression(leftOperand, rightOperand, OTBinaryOperator.lessThan, false, operatorLeft, operatorRight);
         return new Symbol(26, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Greater-than at symbol 26, with the three-symbol layout and false flag.
      case 66: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         OTExpression leftOperand = (OTExpression)((Symbol)stack.elementAt(top - 2)).value;
         int operatorLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int operatorRight = ((Symbol)stack.elementAt(top - 1)).right;
         value1 = ((Symbol)stack.elementAt(top - 1)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression rightOperand = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTBinaryExpression expression = new OTBinaryExpression(leftOperand, rightOperand, OTBinaryOperator.greaterThan, false, operatorLeft, operatorRight);
         return new Symbol(26, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Less-or-equal at symbol 26, with the three-symbol layout and false flag.
      case 67: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         OTExpression leftOperand = (OTExpression)((Symbol)stack.elementAt(top - 2)).value;
         int operatorLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int operatorRight = ((Symbol)stack.elementAt(top - 1)).right;
         value1 = ((Symbol)stack.elementAt(top - 1)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression rightOperand = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTBinaryExpression expression = new OTBinaryExpression(leftOperand, rightOperand, OTBinaryOperator.lessEqualsThan, false, operatorLeft, operatorRight);
         return new Symbol(26, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Greater-or-equal at symbol 26, with the three-symbol layout and false flag.
      case 68: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         OTExpression leftOperand = (OTExpression)((Symbol)stack.elementAt(top - 2)).value;
         int operatorLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int operatorRight = ((Symbol)stack.elementAt(top - 1)).right;
         value1 = ((Symbol)stack.elementAt(top - 1)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression rightOperand = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTBinaryExpression expression = new OTBinaryExpression(leftOperand, rightOperand, OTBinaryOperator.greaterEqualsThan, false, operatorLeft, operatorRight);
         return new Symbol(26, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Four-symbol binary form: left operand at top-3, operator token at top-2, an extra symbol
      // at top-1 that is not read, and right operand at top-0. Apart from the offsets, its only
      // difference from case 65 is that it passes true as the boolean argument. Case 70 does the
      // same for equals.
      case 69: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 3)).left;
         right = ((Symbol)stack.elementAt(top - 3)).right;
         OTExpression leftOperand = (OTExpression)((Symbol)stack.elementAt(top - 3)).value;
         int operatorLeft = ((Symbol)stack.elementAt(top - 2)).left;
         int operatorRight = ((Symbol)stack.elementAt(top - 2)).right;
         value1 = ((Symbol)stack.elementAt(top - 2)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression rightOperand = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTBinaryExpression expression = new OTBinaryExpression(leftOperand, rightOperand, OTBinaryOperator.lessThan, true, operatorLeft, operatorRight);
         return new Symbol(26, ((Symbol)stack.elementAt(top - 3)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Equals in the four-symbol form with the true flag, mirroring case 69. The node takes the
      // operator token's position from top-2.
      case 70: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 3)).left;
         right = ((Symbol)stack.elementAt(top - 3)).right;
         OTExpression leftOperand = (OTExpression)((Symbol)stack.elementAt(top - 3)).value;
         int operatorLeft = ((Symbol)stack.elementAt(top - 2)).left;
         int operatorRight = ((Symbol)stack.elementAt(top - 2)).right;
         value1 = ((Symbol)stack.elementAt(top - 2)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression rightOperand = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTBinaryExpression expression = new OTBinaryExpression(leftOperand, rightOperand, OTBinaryOperator.equals, true, operatorLeft, operatorRight);
         return new Symbol(26, ((Symbol)stack.elementAt(top - 3)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Type test: subject at top-2, operator token at top-1 and a type name list at top-0
      // converted with Util.dotName. The node takes the operator's position.
      case 71: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         OTExpression subject = (OTExpression)((Symbol)stack.elementAt(top - 2)).value;
         int operatorLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int operatorRight = ((Symbol)stack.elementAt(top - 1)).right;
         value1 = ((Symbol)stack.elementAt(top - 1)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         List typeName = (List)((Symbol)stack.elementAt(top - 0)).value;
         OTISAExpression expression = new OTISAExpression(subject, Util.dotName(typeName), operatorLeft, operatorRight);
         return new Symbol(26, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Forwards the operand at top-0 to symbol 27, unchanged.
      case 72: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression expression = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(27, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Uses the same four-symbol, true-flag layout as case 69, here at symbol 27 for add; cases
      // 74 and 75 do sub and mul. The three-symbol, false-flag forms of add and sub sit at symbol
      // 28, and those of mul and div at symbol 29.
      case 73: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 3)).left;
         right = ((Symbol)stack.elementAt(top - 3)).right;
         OTExpression leftOperand = (OTExpression)((Symbol)stack.elementAt(top - 3)).value;
         int operatorLeft = ((Symbol)stack.elementAt(top - 2)).left;
         int operatorRight = ((Symbol)stack.elementAt(top - 2)).right;
         value1 = ((Symbol)stack.elementAt(top - 2)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression rightOperand = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTBinaryExpression expression = new OTBinaryExpression(leftOperand, rightOperand, OTBinaryOperator.add, true, operatorLeft, operatorRight);
         return new Symbol(27, ((Symbol)stack.elementAt(top - 3)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Sub in the four-symbol form with the true flag, at symbol 27.
      case 74: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 3)).left;
         right = ((Symbol)stack.elementAt(top - 3)).right;
         OTExpression leftOperand = (OTExpression)((Symbol)stack.elementAt(top - 3)).value;
         int operatorLeft = ((Symbol)stack.elementAt(top - 2)).left;
         int operatorRight = ((Symbol)stack.elementAt(top - 2)).right;
         value1 = ((Symbol)stack.elementAt(top - 2)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression rightOperand = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTBinaryExpression expression = new OTBinaryExpression(leftOperand, rightOperand, OTBinaryOperator.sub, true, operatorLeft, operatorRight);
         return new Symbol(27, ((Symbol)stack.elementAt(top - 3)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Mul in the four-symbol form with the true flag, at symbol 27.
      case 75: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 3)).left;
         right = ((Symbol)stack.elementAt(top - 3)).right;
         OTExpression leftOperand = (OTExpression)((Symbol)stack.elementAt(top - 3)).value;
         int operatorLeft = ((Symbol)stack.elementAt(top - 2)).left;
         int operatorRight = ((Symbol)stack.elementAt(top - 2)).right;
         value1 = ((Symbol)stack.elementAt(top - 2)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression rightOperand = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTBinaryExpression expression = new OTBinaryExpression(leftOperand, rightOperand, OTBinaryOperator.mul, true, operatorLeft, operatorRight);
         return new Symbol(27, ((Symbol)stack.elementAt(top - 3)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Forwards the operand at top-0 to symbol 28, unchanged.
      case 76: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression expression = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(28, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Add in the three-symbol form with the false flag, at symbol 28.
      case 77: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         OTExpression leftOperand = (OTExpression)((Symbol)stack.elementAt(top - 2)).value;
         int operatorLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int operatorRight = ((Symbol)stack.elementAt(top - 1)).right;
         value1 = ((Symbol)stack.elementAt(top - 1)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression rightOperand = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTBinaryExpression expression = new OTBinaryExpression(leftOperand, rightOperand, OTBinaryOperator.add, false, operatorLeft, operatorRight);
         return new Symbol(28, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Sub in the three-symbol form with the false flag, at symbol 28.
      case 78: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         OTExpression leftOperand = (OTExpression)((Symbol)stack.elementAt(top - 2)).value;
         int operatorLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int operatorRight = ((Symbol)stack.elementAt(top - 1)).right;
         value1 = ((Symbol)stack.elementAt(top - 1)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression rightOperand = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTBinaryExpression expression = new OTBinaryExpression(leftOperand, rightOperand, OTBinaryOperator.sub, false, operatorLeft, operatorRight);
         return new Symbol(28, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Forwards the operand at top-0 to symbol 29, unchanged.
      case 79: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression expression = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(29, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Mul in the three-symbol form with the false flag, at symbol 29.
      case 80: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         OTExpression leftOperand = (OTExpression)((Symbol)stack.elementAt(top - 2)).value;
         int operatorLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int operatorRight = ((Symbol)stack.elementAt(top - 1)).right;
         value1 = ((Symbol)stack.elementAt(top - 1)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression rightOperand = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTBinaryExpression expression = new OTBinaryExpression(leftOperand, rightOperand, OTBinaryOperator.mul, false, operatorLeft, operatorRight);
         return new Symbol(29, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Div in the three-symbol form with the false flag, at symbol 29.
      case 81: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         OTExpression leftOperand = (OTExpression)((Symbol)stack.elementAt(top - 2)).value;
         int operatorLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int operatorRight = ((Symbol)stack.elementAt(top - 1)).right;
         value1 = ((Symbol)stack.elementAt(top - 1)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression rightOperand = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTBinaryExpression expression = new OTBinaryExpression(leftOperand, rightOperand, OTBinaryOperator.div, false, operatorLeft, operatorRight);
         return new Symbol(29, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Forwards the operand at top-0 to symbol 30, unchanged.
      case 82: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression expression = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(30, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Prefix minus, built like case 61 but with OTUnaryOperator.sub; the node again takes the
      // operand's position.
      case 83: {
         result = null;
         int operandLeft = ((Symbol)stack.elementAt(top - 0)).left;
         int operandRight = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression operand = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTUnaryExpression expression = new OTUnaryExpression(operand, OTUnaryOperator.sub, operandLeft, operandRight);
         return new Symbol(30, ((Symbol)stack.elementAt(top - 1)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Forwards the expression at top-0 to symbol 32, the level where the postfix forms in cases
      // 85 to 92 are built.
      case 84: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression expression = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(32, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Filter from four symbols: receiver at top-3, opening symbol at top-2, filter expression at
      // top-1 and closing symbol at top-0. For a receiver starting at offset 10 and a closing
      // symbol ending at 17, the Symbol spans 10 to 17, while the node records the opening
      // symbol's offsets.
      case 85: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 3)).left;
         right = ((Symbol)stack.elementAt(top - 3)).right;
         OTExpression receiver = (OTExpression)((Symbol)stack.elementAt(top - 3)).value;
         int bracketLeft = ((Symbol)stack.elementAt(top - 2)).left;
         int bracketRight = ((Symbol)stack.elementAt(top - 2)).right;
         value1 = ((Symbol)stack.elementAt(top - 2)).value;
         left2 = ((Symbol)stack.elementAt(top - 1)).left;
         right2 = ((Symbol)stack.elementAt(top - 1)).right;
         OTExpression filter = (OTExpression)((Symbol)stack.elementAt(top - 1)).value;
         OTFilterExpression expression = new OTFilterExpression(receiver, filter, bracketLeft, bracketRight);
         return new Symbol(32, ((Symbol)stack.elementAt(top - 3)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Chained call: the receiver is at top-2, a separator at top-1, and the call at top-0. Case
      // 93 is the only case here that builds an OTMethodCallExpression, and it does so from a name
      // and arguments alone. Rather than building a new node, this case sets the receiver on that
      // call with setReceiver and returns the same object. The Symbol span widens to start at the
      // receiver, while the call keeps the name token's position.
      case 86: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         OTExpression receiver = (OTExpression)((Symbol)stack.elementAt(top - 2)).value;
         left1 = ((Symbol)stack.elementAt(top - 1)).left;
         right1 = ((Symbol)stack.elementAt(top - 1)).right;
         value1 = ((Symbol)stack.elementAt(top - 1)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         OTMethodCallExpression call = (OTMethodCallExpression)((Symbol)stack.elementAt(top - 0)).value;
         call.setReceiver(receiver);
         return new Symbol(32, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, call);
      }
      // Collect over an expression, from five symbols: receiver at top-4, keyword at top-2 and the
      // collected expression at top-1. top-3 is not read, and top-0 supplies only the right edge.
      case 87: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 4)).left;
         right = ((Symbol)stack.elementAt(top - 4)).right;
         OTExpression receiver = (OTExpression)((Symbol)stack.elementAt(top - 4)).value;
         int keywordLeft = ((Symbol)stack.elementAt(top - 2)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 2)).right;
         value1 = ((Symbol)stack.elementAt(top - 2)).value;
         left2 = ((Symbol)stack.elementAt(top - 1)).left;
         right2 = ((Symbol)stack.elementAt(top - 1)).right;
         OTExpression collected = (OTExpression)((Symbol)stack.elementAt(top - 1)).value;
         OTCollectExpression expression = new OTCollectExpression(receiver, collected, keywordLeft, keywordRight);
         return new Symbol(32, ((Symbol)stack.elementAt(top - 4)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Collect over a block, from six symbols: receiver at top-5, keyword at top-3 and an
      // OTBlockExpression at top-2. It builds the same node type as case 87, with the block as the
      // second argument.
      case 88: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 5)).left;
         right = ((Symbol)stack.elementAt(top - 5)).right;
         OTExpression receiver = (OTExpression)((Symbol)stack.elementAt(top - 5)).value;
         int keywordLeft = ((Symbol)stack.elementAt(top - 3)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 3)).right;
         value1 = ((Symbol)stack.elementAt(top - 3)).value;
         left2 = ((Symbol)stack.elementAt(top - 2)).left;
         right2 = ((Symbol)stack.elementAt(top - 2)).right;
         OTBlockExpression block = (OTBlockExpression)((Symbol)stack.elementAt(top - 2)).value;
         OTCollectExpression expression = new OTCollectExpression(receiver, block, keywordLeft, keywordRight);
         return new Symbol(32, ((Symbol)stack.elementAt(top - 5)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Builds an OTLoopWhenAbsentExpression from seven symbols: receiver at top-6, keyword at
      // top-3 and a block at top-2. top-5, top-4, top-1 and top-0 are not read; the node takes the
      // keyword's position.
      case 89: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 6)).left;
         right = ((Symbol)stack.elementAt(top - 6)).right;
         OTExpression receiver = (OTExpression)((Symbol)stack.elementAt(top - 6)).value;
         int keywordLeft = ((Symbol)stack.elementAt(top - 3)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 3)).right;
         value1 = ((Symbol)stack.elementAt(top - 3)).value;
         left2 = ((Symbol)stack.elementAt(top - 2)).left;
         right2 = ((Symbol)stack.elementAt(top - 2)).right;
         OTBlockExpression block = (OTBlockExpression)((Symbol)stack.elementAt(top - 2)).value;
         OTLoopWhenAbsentExpression expression = new OTLoopWhenAbsentExpression(receiver, block, keywordLeft, keywordRight);
         return new Symbol(32, ((Symbol)stack.elementAt(top - 6)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Builds an OTRecursiveLoopExpression from six symbols: receiver at top-5, keyword at top-2
      // and a step expression at top-1. The other symbols are not read.
      case 90: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 5)).left;
         right = ((Symbol)stack.elementAt(top - 5)).right;
         OTExpression receiver = (OTExpression)((Symbol)stack.elementAt(top - 5)).value;
         int keywordLeft = ((Symbol)stack.elementAt(top - 2)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 2)).right;
         value1 = ((Symbol)stack.elementAt(top - 2)).value;
         left2 = ((Symbol)stack.elementAt(top - 1)).left;
         right2 = ((Symbol)stack.elementAt(top - 1)).right;
         OTExpression step = (OTExpression)((Symbol)stack.elementAt(top - 1)).value;
         OTRecursiveLoopExpression expression = new OTRecursiveLoopExpression(receiver, step, keywordLeft, keywordRight);
         return new Symbol(32, ((Symbol)stack.elementAt(top - 5)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Builds an OTSortByExpression from six symbols: receiver at top-5, keyword at top-3 and key
      // expression at top-1. Case 92 has exactly the same layout and differs only in the node it
      // builds.
      case 91: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 5)).left;
         right = ((Symbol)stack.elementAt(top - 5)).right;
         OTExpression receiver = (OTExpression)((Symbol)stack.elementAt(top - 5)).value;
         int keywordLeft = ((Symbol)stack.elementAt(top - 3)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 3)).right;
         value1 = ((Symbol)stack.elementAt(top - 3)).value;
         left2 = ((Symbol)stack.elementAt(top - 1)).left;
         right2 = ((Symbol)stack.elementAt(top - 1)).right;
         OTExpression key = (OTExpression)((Symbol)stack.elementAt(top - 1)).value;
         OTSortByExpression expression = new OTSortByExpression(receiver, key, keywordLeft, keywordRight);
         return new Symbol(32, ((Symbol)stack.elementAt(top - 5)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Builds an OTSelectUniqueExpression with the six-symbol layout of case 91, with the node at
      // the keyword's position.
      case 92: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 5)).left;
         right = ((Symbol)stack.elementAt(top - 5)).right;
         OTExpression receiver = (OTExpression)((Symbol)stack.elementAt(top - 5)).value;
         int keywordLeft = ((Symbol)stack.elementAt(top - 3)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 3)).right;
         value1 = ((Symbol)stack.elementAt(top - 3)).value;
         left2 = ((Symbol)stack.elementAt(top - 1)).left;
         right2 = ((Symbol)stack.elementAt(top - 1)).right;
         OTExpression key = (OTExpression)((Symbol)stack.elementAt(top - 1)).value;
         OTSelectUniqueExpression expression = new OTSelectUniqueExpression(receiver, key, keywordLeft, keywordRight);
         return new Symbol(32, ((Symbol)stack.elementAt(top - 5)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Call without a receiver: the name string is at top-1 and the argument value at top-0,
      // passed as is, null included. Case 86 can attach a receiver to this node later.
      case 93: {
         result = null;
         int nameLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int nameRight = ((Symbol)stack.elementAt(top - 1)).right;
         String name = (String)((Symbol)stack.elementAt(top - 1)).value;
         left1 = ((Symbol)stack.elementAt(top - 0)).left;
         right1 = ((Symbol)stack.elementAt(top - 0)).right;
         List arguments = (List)((Symbol)stack.elementAt(top - 0)).value;
         OTMethodCallExpression expression = new OTMethodCallExpression(name, arguments, nameLeft, nameRight);
         return new Symbol(33, ((Symbol)stack.elementAt(top - 1)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Forwards a literal as a primary expression, with its span unchanged.
      case 94: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTLiteral literal = (OTLiteral)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(34, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, literal);
      }
      // Name that is either a variable or a call: a Boolean flag at top-2, the name at top-1 and
      // the arguments at top-0. The flag sits first on the stack but is the constructor's third
      // argument. The node takes the name's position, while the Symbol starts at the flag's left
      // edge, which is zero-width when the flag came from the empty case 134.
      case 95: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         Boolean flag = (Boolean)((Symbol)stack.elementAt(top - 2)).value;
         int nameLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int nameRight = ((Symbol)stack.elementAt(top - 1)).right;
         String name = (String)((Symbol)stack.elementAt(top - 1)).value;
         left2 = ((Symbol)stack.elementAt(top - 0)).left;
         right2 = ((Symbol)stack.elementAt(top - 0)).right;
         List arguments = (List)((Symbol)stack.elementAt(top - 0)).value;
         OTVarOrCallExpression expression = new OTVarOrCallExpression(name, arguments, flag, nameLeft, nameRight);
         return new Symbol(34, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Builds an OTEachExpression from an Integer depth at top-1, such as cases 112 and 113
      // compute, and a keyword at top-0. With no depth symbols the depth is 0, and with two it is
      // 2.
      case 96: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 1)).left;
         right = ((Symbol)stack.elementAt(top - 1)).right;
         Integer depth = (Integer)((Symbol)stack.elementAt(top - 1)).value;
         int keywordLeft = ((Symbol)stack.elementAt(top - 0)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 0)).right;
         value1 = ((Symbol)stack.elementAt(top - 0)).value;
         OTEachExpression expression = new OTEachExpression(depth, keywordLeft, keywordRight);
         return new Symbol(34, ((Symbol)stack.elementAt(top - 1)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Same layout as case 96, building an OTEachIndexExpression from the depth at top-1 and the
      // keyword at top-0.
      case 97: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 1)).left;
         right = ((Symbol)stack.elementAt(top - 1)).right;
         Integer depth = (Integer)((Symbol)stack.elementAt(top - 1)).value;
         int keywordLeft = ((Symbol)stack.elementAt(top - 0)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 0)).right;
         value1 = ((Symbol)stack.elementAt(top - 0)).value;
         OTEachIndexExpression expression = new OTEachIndexExpression(depth, keywordLeft, keywordRight);
         return new Symbol(34, ((Symbol)stack.elementAt(top - 1)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Builds an OTThisExpression from the single keyword's position only; the token's value does
      // not reach the node.
      case 98: {
         result = null;
         int keywordLeft = ((Symbol)stack.elementAt(top - 0)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 0)).right;
         value = ((Symbol)stack.elementAt(top - 0)).value;
         OTThisExpression expression = new OTThisExpression(keywordLeft, keywordRight);
         return new Symbol(34, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Constructor call without an argument: keyword at top-3 and type name at top-1. top-2 and
      // top-0 are not read, and null is passed as the argument.
      case 99: {
         result = null;
         int keywordLeft = ((Symbol)stack.elementAt(top - 3)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 3)).right;
         value = ((Symbol)stack.elementAt(top - 3)).value;
         left1 = ((Symbol)stack.elementAt(top - 1)).left;
         right1 = ((Symbol)stack.elementAt(top - 1)).right;
         List typeName = (List)((Symbol)stack.elementAt(top - 1)).value;
         OTConstructorExpression expression = new OTConstructorExpression(Util.dotName(typeName), null, keywordLeft, keywordRight);
         return new Symbol(34, ((Symbol)stack.elementAt(top - 3)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Constructor call with one argument expression: keyword at top-5, type name at top-3 and
      // argument at top-1; top-4, top-2 and top-0 are not read.
      case 100: {
         result = null;
         int keywordLeft = ((Symbol)stack.elementAt(top - 5)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 5)).right;
         value = ((Symbol)stack.elementAt(top - 5)).value;
         left1 = ((Symbol)stack.elementAt(top - 3)).left;
         right1 = ((Symbol)stack.elementAt(top - 3)).right;
         List typeName = (List)((Symbol)stack.elementAt(top - 3)).value;
         left2 = ((Symbol)stack.elementAt(top - 1)).left;
         right2 = ((Symbol)stack.elementAt(top - 1)).right;
         OTExpression argument = (OTExpression)((Symbol)stack.elementAt(top - 1)).value;
         OTConstructorExpression expression = new OTConstructorExpression(Util.dotName(typeName), argument, keywordLeft, keywordRight);
         return new Symbol(34, ((Symbol)stack.elementAt(top - 5)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Same six-symbol layout as case 100, building an OTGetObjectExpression from the type name
      // at top-3 and the argument at top-1.
      case 101: {
         result = null;
         int keywordLeft = ((Symbol)stack.elementAt(top - 5)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 5)).right;
         value = ((Symbol)stack.elementAt(top - 5)).value;
         left1 = ((Symbol)stack.elementAt(top - 3)).left;
         right1 = ((Symbol)stack.elementAt(top - 3)).right;
         List typeName = (List)((Symbol)stack.elementAt(top - 3)).value;
         left2 = ((Symbol)stack.elementAt(top - 1)).left;
         right2 = ((Symbol)stack.elementAt(top - 1)).right;
         OTExpression argument = (OTExpression)((Symbol)stack.elementAt(top - 1)).value;
         OTGetObjectExpression expression = new OTGetObjectExpression(Util.dotName(typeName), argument, keywordLeft, keywordRight);
         return new Symbol(34, ((Symbol)stack.elementAt(top - 5)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // All-instances form: the type name at top-1 sits inside a four-symbol production. Unlike
      // cases 99 to 101, the node records the type name's position rather than the first symbol's.
      case 102: {
         result = null;
         int nameLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int nameRight = ((Symbol)stack.elementAt(top - 1)).right;
         List typeName = (List)((Symbol)stack.elementAt(top - 1)).value;
         OTAllExpression expression = new OTAllExpression(Util.dotName(typeName), nameLeft, nameRight);
         return new Symbol(34, ((Symbol)stack.elementAt(top - 3)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Parenthesised form: the inner expression at top-1 is returned as is, so no node is added
      // for the grouping. Only the Symbol span widens to cover top-2 through top-0, and the
      // expression keeps its own recorded position.
      case 103: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 1)).left;
         right = ((Symbol)stack.elementAt(top - 1)).right;
         OTExpression expression = (OTExpression)((Symbol)stack.elementAt(top - 1)).value;
         return new Symbol(34, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, expression);
      }
      // Forwards a block at top-0 as a primary expression, with its span unchanged.
      case 104: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTBlockExpression block = (OTBlockExpression)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(34, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, block);
      }
      // Four symbols with the block at top-2; top-3, top-1 and top-0 are not read. The block
      // object is returned unchanged as symbol 31, with the span widened to all four symbols.
      case 105: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         OTBlockExpression block = (OTBlockExpression)((Symbol)stack.elementAt(top - 2)).value;
         return new Symbol(31, ((Symbol)stack.elementAt(top - 3)).left, ((Symbol)stack.elementAt(top - 0)).right, block);
      }
      // Starts a list of name lists: the single name list at top-0 becomes the first element of a
      // new ArrayList, so each element is itself a list of parts.
      case 106: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         List name = (List)((Symbol)stack.elementAt(top - 0)).value;
         List list = new ArrayList<>();
         list.add(name);
         return new Symbol(35, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, list);
      }
      // Appends another name list after a separator at top-1. Two names joined by one separator,
      // for example, leave a two-element list of lists.
      case 107: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         List names = (List)((Symbol)stack.elementAt(top - 2)).value;
         left1 = ((Symbol)stack.elementAt(top - 0)).left;
         right1 = ((Symbol)stack.elementAt(top - 0)).right;
         names.add((List)((Symbol)stack.elementAt(top - 0)).value);
         return new Symbol(35, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, names);
      }
      // Forwards the name part list at top-0 as symbol 36, keeping the same object and span.
      case 108: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         List name = (List)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(36, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, name);
      }
      // Qualified form: the symbol at top-2 contributes only its position, a separator sits at
      // top-1, and the name string is at top-0.
      case 109: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         value = ((Symbol)stack.elementAt(top - 2)).value;
         left1 = ((Symbol)stack.elementAt(top - 0)).left;
         right1 = ((Symbol)stack.elementAt(top - 0)).right;
         String name = (String)((Symbol)stack.elementAt(top - 0)).value;
         // The result is the two-element list of "DEFAULT" followed by the name. Arrays.asList
         // makes it fixed-size, so calling add on it throws UnsupportedOperationException; it must
         // not be handed to an appending case such as 111.
         List list = Arrays.asList(new String[]{"DEFAULT", name});
         return new Symbol(36, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, list);
      }
      // Starts a name part list holding one string in a growable ArrayList, which case 111
      // extends.
      case 110: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         String name = (String)((Symbol)stack.elementAt(top - 0)).value;
         List list = new ArrayList<>();
         list.add(name);
         return new Symbol(37, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, list);
      }
      // Appends the part at top-0 after a separator at top-1. For parts a, b, c the list grows
      // from [a] to [a, b] to [a, b, c], in source order.
      case 111: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         List names = (List)((Symbol)stack.elementAt(top - 2)).value;
         left1 = ((Symbol)stack.elementAt(top - 0)).left;
         right1 = ((Symbol)stack.elementAt(top - 0)).right;
         names.add((String)((Symbol)stack.elementAt(top - 0)).value);
         return new Symbol(37, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, names);
      }
      // Empty production that starts a depth count at 0 with a zero-width span.
      case 112: {
         result = null;
         Integer depth = 0;
         return new Symbol(38, ((Symbol)stack.elementAt(top - 0)).right, ((Symbol)stack.elementAt(top - 0)).right, depth);
      }
      // Adds one for each further symbol at top-0: the count at top-1 is unboxed, incremented and
      // boxed again. Three such symbols give 0, then 1, 2 and 3 across the reductions; each step
      // makes a new Integer and mutates nothing.
      case 113: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 1)).left;
         right = ((Symbol)stack.elementAt(top - 1)).right;
         Integer depth = ((Integer)((Symbol)stack.elementAt(top - 1)).value).intValue() + 1;
         return new Symbol(38, ((Symbol)stack.elementAt(top - 1)).left, ((Symbol)stack.elementAt(top - 0)).right, depth);
      }
      // Symbol 39 is null both in this empty form and in the two-symbol form of case 115, so the
      // value alone cannot tell those two apart. Only case 116 carries a list.
      case 114:
         return new Symbol(39, ((Symbol)stack.elementAt(top - 0)).right, ((Symbol)stack.elementAt(top - 0)).right, null);
      case 115:
         return new Symbol(39, ((Symbol)stack.elementAt(top - 1)).left, ((Symbol)stack.elementAt(top - 0)).right, null);
      // Three-symbol form: the expression list at top-1, between two symbols that are not read, is
      // passed on unchanged with the span widened to include them.
      case 116: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 1)).left;
         right = ((Symbol)stack.elementAt(top - 1)).right;
         List arguments = (List)((Symbol)stack.elementAt(top - 1)).value;
         return new Symbol(39, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, arguments);
      }
      // Starts an OTBlockExpression at the first expression's position and adds that expression.
      // Case 118 then reuses the same block object.
      case 117: {
         result = null;
         int expressionLeft = ((Symbol)stack.elementAt(top - 0)).left;
         int expressionRight = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression first = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         OTBlockExpression block = new OTBlockExpression(expressionLeft, expressionRight);
         block.addExpression(first);
         return new Symbol(40, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, block);
      }
      // Adds the expression at top-0 to the block at top-2, after a separator at top-1. The
      // block's own position stays that of its first expression, while the Symbol span grows to
      // end at the latest one.
      case 118: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         OTBlockExpression block = (OTBlockExpression)((Symbol)stack.elementAt(top - 2)).value;
         left1 = ((Symbol)stack.elementAt(top - 0)).left;
         right1 = ((Symbol)stack.elementAt(top - 0)).right;
         block.addExpression((OTExpression)((Symbol)stack.elementAt(top - 0)).value);
         return new Symbol(40, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, block);
      }
      // Starts an expression list holding one element in a new ArrayList; case 120 appends to it.
      case 119: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTExpression expression = (OTExpression)((Symbol)stack.elementAt(top - 0)).value;
         List list = new ArrayList<>();
         list.add(expression);
         return new Symbol(41, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, list);
      }
      // Appends the expression at top-0 to the list at top-2 in place, skipping the separator at
      // top-1, so the list keeps source order.
      case 120: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         List expressions = (List)((Symbol)stack.elementAt(top - 2)).value;
         left1 = ((Symbol)stack.elementAt(top - 0)).left;
         right1 = ((Symbol)stack.elementAt(top - 0)).right;
         expressions.add((OTExpression)((Symbol)stack.elementAt(top - 0)).value);
         return new Symbol(41, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, expressions);
      }
      // True literal built from the token's position alone; the token's value does not reach the
      // node.
      case 121: {
         result = null;
         int tokenLeft = ((Symbol)stack.elementAt(top - 0)).left;
         int tokenRight = ((Symbol)stack.elementAt(top - 0)).right;
         value = ((Symbol)stack.elementAt(top - 0)).value;
         OTLiteral.OTTrueLiteral literal = new OTLiteral.OTTrueLiteral(tokenLeft, tokenRight);
         return new Symbol(42, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, literal);
      }
      // False literal built the same way as case 121, from position only.
      case 122: {
         result = null;
         int tokenLeft = ((Symbol)stack.elementAt(top - 0)).left;
         int tokenRight = ((Symbol)stack.elementAt(top - 0)).right;
         value = ((Symbol)stack.elementAt(top - 0)).value;
         OTLiteral.OTFalseLiteral literal = new OTLiteral.OTFalseLiteral(tokenLeft, tokenRight);
         return new Symbol(42, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, literal);
      }
      // A string literal arrives already built as an OTStringLiteral and is forwarded unchanged,
      // with its span.
      case 123: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         OTLiteral.OTStringLiteral literal = (OTLiteral.OTStringLiteral)((Symbol)stack.elementAt(top - 0)).value;
         return new Symbol(42, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, literal);
      }
      // Integer literal that keeps the token text as a String. No numeric conversion happens in
      // this case, so any conversion or range check is left to OTIntegerLiteral.
      case 124: {
         result = null;
         int tokenLeft = ((Symbol)stack.elementAt(top - 0)).left;
         int tokenRight = ((Symbol)stack.elementAt(top - 0)).right;
         String text = (String)((Symbol)stack.elementAt(top - 0)).value;
         OTLiteral.OTIntegerLiteral literal = new OTLiteral.OTIntegerLiteral(text, tokenLeft, tokenRight);
         return new Symbol(42, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, literal);
      }
      // Real literal that also keeps the raw token text, passed to OTRealLiteral with the token's
      // position.
      case 125: {
         result = null;
         int tokenLeft = ((Symbol)stack.elementAt(top - 0)).left;
         int tokenRight = ((Symbol)stack.elementAt(top - 0)).right;
         String text = (String)((Symbol)stack.elementAt(top - 0)).value;
         OTLiteral.OTRealLiteral literal = new OTLiteral.OTRealLiteral(text, tokenLeft, tokenRight);
         return new Symbol(42, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, literal);
      }
      // Void literal of a type: four symbols with the type name at top-1. The node takes the type
      // name's position while the Symbol covers all four. Cases 127 and 128 use the same layout
      // for class and package literals.
      case 126: {
         result = null;
         int nameLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int nameRight = ((Symbol)stack.elementAt(top - 1)).right;
         List typeName = (List)((Symbol)stack.elementAt(top - 1)).value;
         OTLiteral.OTVoidLiteral literal = new OTLiteral.OTVoidLiteral(Util.dotName(typeName), nameLeft, nameRight);
         return new Symbol(42, ((Symbol)stack.elementAt(top - 3)).left, ((Symbol)stack.elementAt(top - 0)).right, literal);
      }
      // Class literal with the type name at top-1 converted with Util.dotName, laid out like case
      // 126.
      case 127: {
         result = null;
         int nameLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int nameRight = ((Symbol)stack.elementAt(top - 1)).right;
         List typeName = (List)((Symbol)stack.elementAt(top - 1)).value;
         OTLiteral.OTClassLiteral literal = new OTLiteral.OTClassLiteral(Util.dotName(typeName), nameLeft, nameRight);
         return new Symbol(42, ((Symbol)stack.elementAt(top - 3)).left, ((Symbol)stack.elementAt(top - 0)).right, literal);
      }
      // Package literal with the package name list at top-1 converted with Util.dotName, laid out
      // like case 126.
      case 128: {
         result = null;
         int nameLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int nameRight = ((Symbol)stack.elementAt(top - 1)).right;
         List packageName = (List)((Symbol)stack.elementAt(top - 1)).value;
         OTLiteral.OTPackageLiteral literal = new OTLiteral.OTPackageLiteral(Util.dotName(packageName), nameLeft, nameRight);
         return new Symbol(42, ((Symbol)stack.elementAt(top - 3)).left, ((Symbol)stack.elementAt(top - 0)).right, literal);
      }
      // Default-package literal from four symbols with the keyword at top-3. The value at top-1 is
      // read, but the node is given Util.DEFAULT_PKG and the keyword's position.
      case 129: {
         result = null;
         int keywordLeft = ((Symbol)stack.elementAt(top - 3)).left;
         int keywordRight = ((Symbol)stack.elementAt(top - 3)).right;
         value = ((Symbol)stack.elementAt(top - 3)).value;
         left1 = ((Symbol)stack.elementAt(top - 1)).left;
         right1 = ((Symbol)stack.elementAt(top - 1)).right;
         value1 = ((Symbol)stack.elementAt(top - 1)).value;
         OTLiteral.OTPackageLiteral literal = new OTLiteral.OTPackageLiteral(Util.DEFAULT_PKG, keywordLeft, keywordRight);
         return new Symbol(42, ((Symbol)stack.elementAt(top - 3)).left, ((Symbol)stack.elementAt(top - 0)).right, literal);
      }
      // Builds an OTStringI18NLiteral from the text at top-1 of a four-symbol production, using
      // the text's position. The Symbol itself spans top-3 through top-0.
      case 130: {
         result = null;
         int textLeft = ((Symbol)stack.elementAt(top - 1)).left;
         int textRight = ((Symbol)stack.elementAt(top - 1)).right;
         String text = (String)((Symbol)stack.elementAt(top - 1)).value;
         OTLiteral.OTStringI18NLiteral literal = new OTLiteral.OTStringI18NLiteral(text, textLeft, textRight);
         return new Symbol(43, ((Symbol)stack.elementAt(top - 3)).left, ((Symbol)stack.elementAt(top - 0)).right, literal);
      }
      // Wraps the parts array at top-0, the shape cases 132 and 133 build, in an
      // OTStringIndexedLiteral at the array's span.
      case 131: {
         result = null;
         int partsLeft = ((Symbol)stack.elementAt(top - 0)).left;
         int partsRight = ((Symbol)stack.elementAt(top - 0)).right;
         String[] parts = (String[])((Symbol)stack.elementAt(top - 0)).value;
         OTLiteral.OTStringIndexedLiteral literal = new OTLiteral.OTStringIndexedLiteral(parts, partsLeft, partsRight);
         return new Symbol(43, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, literal);
      }
      // Starts the parts array with a single element.
      case 132: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 0)).left;
         right = ((Symbol)stack.elementAt(top - 0)).right;
         String part = (String)((Symbol)stack.elementAt(top - 0)).value;
         String[] parts = {part};
         return new Symbol(44, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, parts);
      }
      // Appends by copying into a new array one element longer. For previous [a, b] and part c,
      // length 3 is allocated, two elements are copied and c is stored at index 2. The previous
      // array is left as it was, so each append costs time proportional to the current length.
      case 133: {
         result = null;
         left = ((Symbol)stack.elementAt(top - 2)).left;
         right = ((Symbol)stack.elementAt(top - 2)).right;
         String[] previous = (String[])((Symbol)stack.elementAt(top - 2)).value;
         left1 = ((Symbol)stack.elementAt(top - 0)).left;
         right1 = ((Symbol)stack.elementAt(top - 0)).right;
         String part = (String)((Symbol)stack.elementAt(top - 0)).value;
         String[] parts = new String[previous.length + 1];
         System.arraycopy(previous, 0, parts, 0, previous.length);
         parts[previous.length] = part;
         return new Symbol(44, ((Symbol)stack.elementAt(top - 2)).left, ((Symbol)stack.elementAt(top - 0)).right, parts);
      }
      // Empty form of the flag symbol gives false at a zero-width span, while case 135 gives true
      // spanning its single symbol.
      case 134: {
         result = null;
         Boolean flag = false;
         return new Symbol(45, ((Symbol)stack.elementAt(top - 0)).right, ((Symbol)stack.elementAt(top - 0)).right, flag);
      }
      case 135: {
         result = null;
         Boolean flag = true;
         return new Symbol(45, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, flag);
      }
      // Symbol 46 carries null when empty, at a zero-width span after the current top symbol.
      case 136:
         return new Symbol(46, ((Symbol)stack.elementAt(top - 0)).right, ((Symbol)stack.elementAt(top - 0)).right, null);
      // Otherwise symbol 46 carries the raw value of its single symbol; elementAt(top) is the same
      // slot as elementAt(top - 0).
      case 137: {
         result = null;
         Object tokenValue = ((Symbol)stack.elementAt(top)).value;
         return new Symbol(46, ((Symbol)stack.elementAt(top - 0)).left, ((Symbol)stack.elementAt(top - 0)).right, tokenValue);
      }
      // Reached only when the lr_parser asks for a production number with no case here. The
      // exception stops the parse.
      default:
         throw new Exception("Invalid action number found in internal parse table");
      }
   }
}
