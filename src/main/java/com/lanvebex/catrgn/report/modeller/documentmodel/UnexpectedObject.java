/*
 * A document element that holds only a name, accepts any child, and passes visitors to
 * visit(this).
 */
package com.lanvebex.catrgn.report.modeller.documentmodel;

public class UnexpectedObject extends DocumentElement {

	private static final long serialVersionUID = -3943485289991368065L;
	
	String name;
	
	/**
	 * Leaves the name null.
	 */
	public UnexpectedObject(){
		this(null);
	}
	
	public UnexpectedObject(String name){
		super();
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	@Override
	public void accept(DocumentModelVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public void copyProperties(DocumentElement documentElement) {
		UnexpectedObject unexpectedObject = (UnexpectedObject)documentElement;
		unexpectedObject.name = this.name;
	}
	
	// Accepts any child
	@Override
	public boolean acceptChild(DocumentElement child) { return true ; }
}
