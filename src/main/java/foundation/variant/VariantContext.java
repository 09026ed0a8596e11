package foundation.variant;

/**
 * Gives the values of variables by name. A linked context answers the names this one leaves
 * null.
 */
public abstract class VariantContext {

	private VariantContext linkedContext;

	public abstract String getStringValue(String name);

	public void linkContext(VariantContext context) {
		this.linkedContext = context;
	}

	/**
	 * Sets each variable of the expression that this context or its linked one can answer; the
	 * others keep their values.
	 */
	public void setParametersTo(IExpression expression) {
		VariantList variantList = expression.getVariantList();
		for (String name : variantList) {
			// A null value means neither this context nor a linked one knows the name, and the
			// variable keeps its current value.
			String value = getValue(name);
			if (value != null) {
				variantList.setValue(name, value);
			}
		}
	}

	private String getValue(String name) {
		String value = getStringValue(name);
		if (value == null && linkedContext != null) {
			// The linked context is asked through getValue, so it can pass the name on to its own
			// linked context in turn.
			value = linkedContext.getValue(name);
		}
		return value;
	}
}
