package bidding.plan;

/** 应用计划的基类: 导出内存数据时, 按主题名调用计划中的同名方法(参数为Context, 返回DataList) **/

public abstract class Plan {
}
