/*
 * Defines the hook an evaluator uses to build a question dialog. createAskDialog returns an
 * AskDialog, fields are added to it, each with a caption and a return index, and showAskDialog
 * takes the evaluation context to display it. Text fields are given a TextFieldConv, which turns a
 * value into its display string and back; three shared converters cover strings, ints and doubles.
 * DUMMY and DUMMY_ASKDIALOG supply a handler whose calls do nothing.
 */
package com.lanvebex.catrgn.otscript.core;

import com.lanvebex.catrgn.otscript.eval.EvalContext;

import java.util.List;

public interface AskMethods extends SpecialMethods {

    public static AskMethods DUMMY = new AskMethods() {
        public AskDialog createAskDialog(String title) {
                        // Every title gets the same shared dialog; the field is read when this
                        // method runs, so declaring it further down does not matter here.
                        return DUMMY_ASKDIALOG;
                }
    };
    
    public AskDialog createAskDialog(String title);
    
    /**
     * fromString must accept any text the user types; the converters below map unparsable text to
     * zero rather than throwing.
     */
    public interface TextFieldConv {
        public String asString(Object obj);
        public Object fromString(String text);
        public String defaultString();
        
    }

    public interface AskDialog {
        public void showAskDialog(EvalContext eval);
        
        public void addAskCheckField(EvalContext eval, String caption, int returnIndex);
        
        public void addAskTextField(EvalContext eval, String caption, int returnIndex, 
                TextFieldConv conv, boolean numeric, boolean multiline);
        
        public void addAskComboField(
                EvalContext eval, String caption, int returnIndex, List<Object> choices);

        public void addAskListField(EvalContext eval, String caption, int returnIndex, 
                List<Object> choices, boolean dropDown);
        
        public void addAskFileField(EvalContext eval, String caption, int returnIndex, 
                String[] extensions, String[] names);
        
        public void addAskRadioField(EvalContext eval, String caption, int returnIndex,
                List<Object> choices);
        
    }
    
    public static TextFieldConv TEXTFIELD_STRING_CONV = new TextFieldConv() {

        public String asString(Object obj) {
            // Only a String or null passes the cast; any other type throws ClassCastException.
            return (String)obj;
        }

        public Object fromString(String text) {
            return text;
        }
        
        public String defaultString() {
            return "";
        }
    };
    
    public static TextFieldConv TEXTFIELD_INT_CONV = new TextFieldConv() {

        public String asString(Object obj) {
            // A null value throws NullPointerException here.
            return obj.toString();
        }
        
        public String defaultString() {
            return "0";
        }
        
        public Object fromString(String text) {
            try {
                // Integer.parseInt rejects surrounding spaces and decimals, so "12.5" or " 7" both
                // give 0.
                return Integer.parseInt(text);
            } catch (NumberFormatException ex) {
                return 0;
            }
        }
    };
    
    public static TextFieldConv TEXTFIELD_REAL_CONV = new TextFieldConv() {

        public String asString(Object obj) {
            return obj.toString();
        }
        
        public String defaultString() {
            return "0.0";
        }
        
        public Object fromString(String text) {
            try {
                // Double.parseDouble trims whitespace, so " 2.5 " gives 2.5, while "2,5" gives
                // 0.0.
                return Double.parseDouble(text);
            } catch (NumberFormatException ex) {
                return 0.0;
            }
        }
    };
    
    /**
     * Every method has an empty body, so fields added to this dialog are dropped and showing it
     * does nothing.
     */
    public static AskDialog DUMMY_ASKDIALOG = new AskDialog() {

        public void addAskCheckField(EvalContext eval, String caption, int returnIndex) {
        }

        public void addAskComboField(EvalContext eval, String caption, int returnIndex,
                List<Object> choices) {
        }

        public void addAskListField(EvalContext eval, String caption, int returnIndex,
                List<Object> choices, boolean dropDown) {
        }

        public void addAskTextField(EvalContext eval, String caption, int returnIndex,
                TextFieldConv conv, boolean numeric, boolean multiline) {
        }

        public void showAskDialog(EvalContext eval) {
        }

        public void addAskFileField(EvalContext eval, String caption,
                int returnIndex, String[] extensions, String[] names) {
        }

        public void addAskRadioField(EvalContext eval, String caption, int returnIndex,
                List<Object> choices) {
        }

        
    };
    
}
