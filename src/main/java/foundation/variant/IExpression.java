/*
 * Anything that gives out a VariantList of its variables.
 */
package foundation.variant;

/**
 * 变量表达式接口
 */
public interface IExpression {
	public VariantList getVariantList();
}
