package foundation.variant;

import java.util.List;

/**
 * Supplies the names and string values used to fill variables.
 */
public interface IVariantRequestListener {
	/** 获取到所有的变量名称 */
	public List<String> getVariantNames();

	/**
	 * 获取到对应的变量值
	 * 
	 * @param variantName 变量名称
	 * @return
	 */
	public String getStringValue(String variantName);
}
