/*
 * Base for SQL pieces, each of which renders its output as a string and can copy itself.
 */
package foundation.variant;

import org.apache.log4j.Logger;

// 抽象的SQL片段
// 每一个SQL片段都具有输出结果的能力
public abstract class Segment {
	protected static Logger logger = Logger.getLogger(Segment.class);

	abstract public String getValueString();

	// 拷贝一个Copy出来
	public abstract Segment newInstance();
}
