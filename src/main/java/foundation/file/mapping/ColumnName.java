/*
 * Keeps a column's raw text and, when that text contains variants, a parsed Expression; otherwise
 * the expression is set back to null, so isExpression reports false.
 */
package foundation.file.mapping;

import foundation.variant.Expression;

public class ColumnName {

	private Expression expression;
	private String text;
	
	public ColumnName(String name) throws Exception {
		
		text = name;
		
		expression = new Expression(name, 2);
		
		if(expression.isVariantEmpty()) {
			
			expression = null;
		}
	}

	public Expression getExpression() {
		return expression;
	}

	public String getText() {
		return text;
	}
	
	public boolean isExpression() {
		
		if(expression != null) {
			
			return true;
		}
		
		return false;
	}
}
