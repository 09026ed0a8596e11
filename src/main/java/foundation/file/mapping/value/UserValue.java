package foundation.file.mapping.value;

/**
 * 用户属性
 */
public class UserValue {

}
