/*
 * Receives parsed pieces: plain text segments and variant names, each through its own callback.
 */
package foundation.variant;

/**
 * 变量解析监听器
 */
public interface IVariantParseListener {
	public void onSegment(String text);

	public void addVariant(String name) throws Exception;
}
