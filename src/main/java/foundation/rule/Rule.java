/*
 * Base for validation rules: the constructor splits the given value on "_" into a field key and an
 * optional column, and newInstance picks ExistsRule, NotEmpty or SQLRule by the value's rule type.
 */
package foundation.rule;

import foundation.util.Util;

/**抽象的业务规则类
 * 该类只负责实现具体的规则的校验。其余的事情由客户端的调用者确定,比如规则如何生成，如何放入结果返回中等等。
 * 
 */
public abstract class Rule {
    protected String name;
    protected String key; //规则针对的字段,取自传入值按"_"拆分后的第一部分
    protected String column;

    /**
     * 构造函数，构成一个规则的基本信息.
     * 
     * @param name
     * @param key 按"_"拆分,第一部分为字段,第二部分(如有)为列.
     */
    public Rule(String name, String key) {
        this.name = name;
        String[] result = key.split("_");
        
        this.key = result[0];

        // For "a_b", key is "a" and column is "b"; for "a", column stays null, and any parts after
        // the second are dropped.
        if (result.length > 1) {this.column = result[1];}
    }

    public abstract void exec(IContext context, RuledResult result) throws Exception; 

    /**通过具体的参数创建一个规则
     * @param ruledValue 规则类型及规则相对应的字段名
     * @return 在这里只创建规则，没有将数据放进去
     */
    public static Rule newInstance(IRuledValue ruledValue) {
    	// An empty rule value, or a type not matched below, yields null, so callers must check the
    	// result.
    	if (Util.isEmptyStr(ruledValue.getRuledValue())) return null;
    	
    	RuleType ruleType = ruledValue.getRuledType();
    	if (RuleType.exists == ruleType) {
    		return new ExistsRule("[存在校验]", ruledValue.getRuledValue());
    	} else if (RuleType.notEmpty == ruleType) {
    		return new NotEmpty("[非空校验]", ruledValue.getRuledValue());
    	} else if (RuleType.sql == ruleType) {
    		return new SQLRule("[sql校验]", ruledValue.getRuledValue());
    	}
    	
    	return null;
    }
}
