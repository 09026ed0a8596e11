package foundation.variant;

import java.util.ArrayList;
import java.util.List;

/**
 * Text with variables. "@{name}" is replaced by the value's text; in an SQL expression ":name"
 * becomes a "?" whose value is bound as a parameter. Quoted SQL text is left as it is.
 */
public class Expression implements IExpression, IVariantParseListener {

	public static final int SQL = 1;

	private int type;
	private List<Segment> segments;
	private VariantList variantList;

	/**
	 * @param type SQL (1) reads both kinds of variable, 2 only "@{name}"
	 */
	public Expression(String text, int type) throws Exception {
		this.type = type;
		segments = new ArrayList<Segment>();
		variantList = new VariantList();
		parse(text == null ? "" : text);
	}

	private Expression() {
	}

	private void parse(String text) throws Exception {
		StringBuilder segment = new StringBuilder();
		// quote is 0 outside quotes; inside, it holds the character that opened the quoted SQL
		// text.
		char quote = 0;
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int end;
			if (quote != 0) {
				// Inside quotes every character is kept as text, so neither ":name" nor "@{name}"
				// is read there.
				if (c == quote) quote = 0;
			} else if (c == '@' && text.startsWith("{", i + 1) && (end = text.indexOf('}', i)) > 0) {
				// "@{" needs a '}' after it, otherwise the '@' stays text. The search starts at i,
				// so a '}' it finds always comes after the '{'.
				onSegment(segment.toString());
				segment.setLength(0);
				// The name is the text between '{' and '}', e.g. "@{user}" gives "user".
				addVariant(text.substring(i + 2, end));
				i = end + 1;
				continue;
			} else if (type == SQL && c == ':' && i + 1 < text.length() && Character.isJavaIdentifierStart(text.charAt(i + 1))
					&& (i == 0 || text.charAt(i - 1) != ':')) {
				// A ':' directly after another ':' is not a parameter, so a cast such as "a::text"
				// stays text.
				onSegment(segment.toString());
				segment.setLength(0);
				end = i + 1;
				while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) end++;
				// The name runs over identifier characters, e.g. ":month)" gives "month".
				addParam(text.substring(i + 1, end));
				i = end;
				continue;
			} else if (type == SQL && (c == '\'' || c == '"' || c == '`')) {
				// The opening quote is appended below as well. The text then stays literal until
				// the same quote comes again.
				quote = c;
			}
			segment.append(c);
			i++;
		}
		// This flushes the text after the last variable.
		onSegment(segment.toString());
	}

	@Override
	public void onSegment(String text) {
		// An empty run, as between two adjacent variables, makes no segment.
		if (text.length() > 0) {
			segments.add(new TextSegment(text));
		}
	}

	@Override
	public void addVariant(String name) throws Exception {
		// A name used twice gets one entry in the list but one segment per use, so each ":name"
		// gets its own '?' and value.
		append(name);
		segments.add(new VariantSegment(name, false, variantList));
	}

	private void addParam(String name) throws Exception {
		append(name);
		segments.add(new VariantSegment(name, true, variantList));
	}

	private void append(String name) throws VariantExistsException {
		// The check comes first because VariantList.add throws on a name it already has.
		if (!variantList.contains(name)) {
			variantList.add(name);
		}
	}

	public boolean isVariantEmpty() {
		return variantList.isEmpty();
	}

	@Override
	public VariantList getVariantList() {
		return variantList;
	}

	/**
	 * The text with every "@{name}" replaced, an unset one by "", and every ":name" by "?".
	 */
	public String getString() {
		StringBuilder result = new StringBuilder();
		for (Segment segment : segments) {
			result.append(segment.getValueString());
		}
		return result.toString();
	}

	/**
	 * The values of the ":name" parameters, in the order of their "?" in getString.
	 */
	public List<Object> getParamValues() throws VariantNotFoundException {
		List<Object> result = new ArrayList<Object>();
		for (Segment segment : segments) {
			// Only ":name" segments give values; getString writes "@{name}" values into the text.
			if (segment instanceof VariantSegment && ((VariantSegment) segment).param) {
				result.add(variantList.getValue(((VariantSegment) segment).name));
			}
		}
		return result;
	}

	/**
	 * A copy that keeps the values set so far; setting values on the copy leaves this one as it is.
	 */
	public Expression newInstance() {
		Expression result = new Expression();
		result.type = type;
		result.variantList = variantList.newInstance();
		result.segments = new ArrayList<Segment>();
		for (Segment segment : segments) {
			Segment copy = segment.newInstance();
			// A copied segment still points at the old list, so it is pointed at the copy's list
			// here. Otherwise the copy's text would read this expression's values.
			if (copy instanceof VariantSegment) {
				((VariantSegment) copy).variants = result.variantList;
			}
			result.segments.add(copy);
		}
		return result;
	}

	private static class TextSegment extends Segment {
		private String text;

		TextSegment(String text) {
			this.text = text;
		}

		@Override
		public String getValueString() {
			return text;
		}

		@Override
		public Segment newInstance() {
			return new TextSegment(text);
		}
	}

	private static class VariantSegment extends Segment {
		private String name;
		private boolean param;
		private VariantList variants;

		VariantSegment(String name, boolean param, VariantList variants) {
			this.name = name;
			this.param = param;
			this.variants = variants;
		}

		@Override
		public String getValueString() {
			// A parameter is always written as '?'; its value comes from getParamValues.
			if (param) return "?";
			try {
				Object value = variants.getValue(name);
				return value == null ? "" : value.toString();
			} catch (VariantNotFoundException e) {
				// A name missing from the list is logged and written as "".
				logger.error(e.getMessage());
				return "";
			}
		}

		@Override
		public Segment newInstance() {
			return new VariantSegment(name, param, variants);
		}
	}
}
