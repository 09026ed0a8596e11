package foundation.file.mapping.value;

/**
 * 当前日期
 */
public class NowValue {

}
